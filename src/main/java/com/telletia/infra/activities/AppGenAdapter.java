/*
 * Shared lifecycle and UI plumbing that an activity hands its callbacks to. Loading dialogs and
 * popups go through a Handler, so they run in posting order on the handler's thread. Server data
 * objects are turned into popups, navigation or requests, and many calls go back through the
 * owning activity (mActivity). Popups wait in popupQueue, and only the head is built into `popup`.
 * The dismiss listener on that popup removes its entry and posts a show message for the next one.
 * isStopped is set by onResume and onPause and decides whether dialogs appear now or wait for the
 * next onResume; undismissed popups outlive recreation through onSaveInstanceState and
 * onLoadSavedState.
 */
package com.telletia.infra.activities;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.DownloadGameData;
import com.telletia.infra.protocol.dataobjects.MoveToMainMenu;
import com.telletia.infra.protocol.dataobjects.ServerErrorGenData;
import com.telletia.infra.protocol.dataobjects.ServerSavedData;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.BasicDialog;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.SoundManager;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.telletia.infra.utils.mediaplayer.StreamPlayer;
import com.telletia.infra.utils.system.ScreenEvent;
import com.telletia.infra.utils.system.ScreenEventReceiver;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Vector;

public abstract class AppGenAdapter {
	/**
	 * Boolean intent extra read by checkIntentFinishFlag; when true, onCreate skips all setup,
	 * while onResume and onNewIntent also finish the activity.
	 */
	public static final String FLAG_TO_FINISH = "Finish";
	/**
	 * Values for Message.what, routed by ActivityHandler into handleMessage on the handler's
	 * thread.
	 */
	public static final int HANDLER_MSG_STOP_LOADING = 0;
	public static final int HANDLER_MSG_START_LOADING = 1;
	public static final int HANDLER_MSG_DISPATCH_POPUP = 2;
	public static final int HANDLER_MSG_SHOW_POPUP = 3;
	public static final int HANDLER_MSG_DISMISS_ALL_POPUPS = 4;
	public static final int HANDLER_MSG_FB_CONNECT_DIALOG = 5;
	public static final int HANDLER_MSG_SET_MATCH_POPUP = 6;
	public static final int HANDLER_CLEAR_MATCH_POPUP_DATA = 7;
	public static final int HANDLER_MSG_TRY_TO_SET_MATCH_POPUP = 8;
	public static final int HANDLER_MSG_UPDATE_LOADING_MSG = 9;
	public static final int HANDLER_MSG_START_LOADING_NO_CANCEL = 10;

	public static final String HANDLER_KEY_DATA = "data";

	protected static final String HTTP_DATA_TYPE_TEXT = "Text";	
	protected static final String KEY_POPUPS = "Popups";

	public static final int DIALOG_PROGRESS = 1;

	/**
	 * Dialog built for the head of popupQueue, or null; cleared by dismissAllPopups and by
	 * ShowNextPopUp when the dismissed dialog is still this one.
	 */
	public BasicDialog popup;

	protected ProgressDialog mProgressDialog;
	/**
	 * FIFO of pending popups whose head is the one on screen; entries flagged dismissed are
	 * dropped from the head by HANDLER_MSG_SHOW_POPUP.
	 */
	public Vector<PopUpGenData> popupQueue;
	protected Handler mActivityHandler;
	protected AppGenActivity mActivity;
	protected boolean moveToActivity = false;
	public boolean isStopped = false;
	/**
	 * Set when a start-loading message arrives while stopped, so onResume can replay it; a
	 * stop-loading message clears it.
	 */
	boolean shouldStartLoadingOnResume = false;
	/**
	 * Keeps the stats session calls paired: one start per onResume, one end per onPause.
	 */
	private boolean flurrySessionStarted = false;
	/**
	 * Set through setGameLoading, for example to true once a saved TableId triggers getTable; read
	 * back by isTableTequested.
	 */
	public boolean requestTable;
	TextView messageDataLabel;

	public AppGenAdapter(AppGenActivity activity){
		mActivity = activity;
		mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		popupQueue = new Vector<PopUpGenData>();
		// A Handler made with no Looper argument binds to the constructing thread's looper, so all
		// posted messages run on that thread.
		mActivityHandler = new ActivityHandler();
	}

	protected void onCreate(Bundle savedInstanceState){
		// Passing false only checks the flag here; a finishing intent skips every setup step.
		if (!mActivity.checkIntentFinishFlag(mActivity.getIntent(), false)){
			Display d = mActivity.getWindowManager().getDefaultDisplay(); 
			BmpResourceManager.getInstance().initBmpRM(d.getWidth(), d.getHeight(), true);
			AppGenManager.getInstance().init();

			// Created once per adapter so a second onCreate (see onNewIntent's ForceOnCreate) does
			// not register a second receiver.
			if(screenEventReceiver == null){
				screenEventReceiver = new ScreenEventReceiver();
				screenEventReceiver.addEventListener(ScreenEvent.MicroEvents.KEY_GUARD_UNLOCK, mActivity);		
				screenEventReceiver.register(mActivity);
			}
			
			// Saved popups are reloaded only when the activity is recreated from saved state.
			if (savedInstanceState != null)
				onLoadSavedState();
		}
	}

	protected void onResume(){		
		if (!mActivity.checkIntentFinishFlag(mActivity.getIntent(), true)){
			AppGenManager.getInstance().getApi().subscribeListener(mActivity);

			// Sound is restored from the DB only while the keyguard is not showing; otherwise the
			// KEY_GUARD_UNLOCK screen event restores it later in onGettingScreenEvent.
			KeyguardManager km = (KeyguardManager)mActivity.getSystemService (Context.KEYGUARD_SERVICE);
			final boolean locked = km.inKeyguardRestrictedInputMode();
			if (!locked){
				MyLog.printLog(this, "onResume - SOUND SET BY DB");
				SoundManager.setSoundEnabled(AppGenManager.getInstance().getDB().isSoundEnabled());
			}
			
			isStopped = false;

			// A popup kept through onPause was only hidden, so it is shown again; with no current
			// popup, the handler is asked to show the queue head.
			if (popup != null){
				popup.show();
			} else if (!popupQueue.isEmpty())
				Message.obtain(mActivityHandler, HANDLER_MSG_SHOW_POPUP).sendToTarget();

			// A loading request that arrived while stopped is replayed with the default translated
			// text, because a null message selects LOADING_DIALOG_TEXT.
			if (shouldStartLoadingOnResume){
				mActivity.startLoading(null);
			}
			
			shouldStartLoadingOnResume = false;
			
			UrlBitmapFactory.getInstance().changeConnectorState();
			
			// The stats session starts only when a key is configured, and only once until onPause
			// ends it.
			if (DataStoredGenManager.STATISTIC_APP_KEY != null){
				if (!flurrySessionStarted){
					flurrySessionStarted = true;
					FlurryAgent.onStartSession(mActivity, DataStoredGenManager.STATISTIC_APP_KEY);
					MyLog.printLog(this, "STATS - START SESSION (AppActivity)");
					FlurryAgent.setUserId(AppGenManager.getInstance().getDB().getAccountId());
				}
			}
		}
	}

	protected void onPause(){
		if (DataStoredGenManager.STATISTIC_APP_KEY != null){
			if (flurrySessionStarted){
				flurrySessionStarted = false;
				MyLog.printLog(this, "STATS - END SESSION (AppActivity)");
				FlurryAgent.onEndSession(mActivity);
			}
		}

		AppGenManager.getInstance().getApi().unSubscribeListener(mActivity);

		MyLog.printLog(this, "onPause - SOUND OFF");
		// Sound and music are switched off on every pause; onResume or a keyguard unlock turns
		// sound back on from the DB setting.
		SoundManager.setSoundEnabled(false);
		StreamPlayer.setMusicEnabled(false);

		// From here on, the handler defers loading dialogs and leaves queued popups waiting.
		isStopped = true;

		// A pause that is not finishing keeps the popup for onResume and only hides it; a
		// finishing pause hides the content and disposes right away.
		if (!mActivity.isFinishing()){
			mActivity.stopLoading();

			if (popup != null){
				popup.hide();
			}
		} else {
			mActivity.findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
			mActivity.dispose();
		}
	}	
	
	/**
	 * Set by finish(); onDestroy disposes only when this is set and dispose has not already run,
	 * for example from a finishing onPause.
	 */
	private boolean callToKill;
	
	protected void finish(){
		callToKill = true;
	}
	
	private boolean wasDisposed;
	
	protected void onDestroy(){
		if (!wasDisposed && callToKill)
			mActivity.dispose();		
	}

	/**
	 * wasDisposed is set first so that a later onDestroy does not dispose a second time.
	 */
	protected void dispose(){
		wasDisposed = true;

		if (mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		dismissAllPopups();		
		DataStoredGenManager.clearAllDataByObjectsKey(mActivity);
		
		if(screenEventReceiver != null){
			screenEventReceiver.unregister(mActivity);
		}
	}

	/**
	 * Only popups not yet dismissed are kept, and nothing is stored when the queue is empty; the
	 * list goes to DataStoredGenManager under KEY_POPUPS rather than into the Bundle.
	 */
	protected void onSaveInstanceState(Bundle outState){
		if (!popupQueue.isEmpty()) {
			ArrayList<PopUpGenData> tempQueue = new ArrayList<PopUpGenData>();

			for (PopUpGenData popUpGenData : popupQueue) {
				if (!popUpGenData.dismissed){
					// set wasShow to false if it was shown, cause it's saved for later use and needs to be shown again when activity is restored
					popUpGenData.wasShown = false;
					tempQueue.add(popUpGenData);
				}
			}

			DataStoredGenManager.putDataByObjectsKey(mActivity, KEY_POPUPS, tempQueue);
		}
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState){	
		onLoadSavedState();
	}
	
	/**
	 * Runs from onCreate with saved state and from onRestoreInstanceState; the entry is popped, so
	 * whichever runs second gets null and leaves the queue as it is.
	 */
	private void onLoadSavedState(){
		ArrayList<PopUpGenData> tempQueue = (ArrayList<PopUpGenData>)DataStoredGenManager.popDataByObjectsKey(mActivity, KEY_POPUPS);
		if (tempQueue != null){
			// Non-null saved data replaces the current queue, keeping only entries not yet
			// dismissed.
			popupQueue.clear();
			for (PopUpGenData popUpGenData : tempQueue) {
				if (!popUpGenData.dismissed)
					popupQueue.add(popUpGenData);
			}
		}
	}

	/**
	 * Activity results are passed to the Facebook authorization callback.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		AppGenManager.getInstance().getApi().getFBconnect().getFacebook().authorizeCallback(requestCode, resultCode, data);
	}

	protected void onNewIntent(Intent intent){
		if (!mActivity.checkIntentFinishFlag(intent, true)){
			// The ForceOnCreate extra reruns the activity's onCreate with a null state, so saved
			// popups are not reloaded on that path.
			if (intent.getBooleanExtra("ForceOnCreate", false))
				mActivity.onCreate(null);
		}
	}

	/**
	 * Returns the flag in every case, but finishes the activity only when callForFinish is true.
	 */
	protected boolean checkIntentFinishFlag(Intent intent, boolean callForFinish){
		boolean isFinish = intent.getBooleanExtra(FLAG_TO_FINISH, false);
		if (callForFinish && isFinish)
			mActivity.finish();			
		return isFinish;
	}

	protected void setBmpResourceManagerExceptions(){
	}

	protected abstract boolean isInstanceOfMainMenuActivity();

	protected abstract View getBackBtn();

	/**
	 * The back button, if there is one, logs a "Back" stats event with the screen's class name
	 * before calling the activity's onBack.
	 */
	protected void setBackScreenButton(){
		View backBtn = getBackBtn();
		if (backBtn != null)
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppGenManager.getInstance().statsEvent(null, "Back", "Screen=" + mActivity.getClass().getSimpleName());
					mActivity.onBack();
				}
			});
	}

	protected void onBack(){
		mActivity.finish();
	}

	/**
	 * Only synchronous requests show the loading dialog; asynchronous ones show nothing here.
	 */
	protected void startRequest(boolean isSyncronic, String loadingMesssage){
		if(isSyncronic){
			mActivity.startLoading(loadingMesssage);
		}
	}

	protected void stopRequest(){
		mActivity.stopLoading();
	}

	protected void startLoading(String message){
		startLoading(message, true);
	}

	protected void startLoading(String message, boolean cancelable){		
		// Posts instead of showing directly, so it can be called from another thread; a null
		// message uses the translated default, and cancelable picks between the two start codes.
		Message.obtain(mActivityHandler, cancelable ? HANDLER_MSG_START_LOADING : HANDLER_MSG_START_LOADING_NO_CANCEL, message == null ? AppGenManager.getInstance().getDB().getTranslation("LOADING_DIALOG_TEXT") : message).sendToTarget();
	}
	
	protected void updateLoadingMsg(String newMessage){
		Message.obtain(mActivityHandler, HANDLER_MSG_UPDATE_LOADING_MSG, newMessage).sendToTarget();
	}

	protected void stopLoading(){
		Message.obtain(mActivityHandler, HANDLER_MSG_STOP_LOADING).sendToTarget();
	}
	
	protected void setGameLoading(boolean isLoading){
		requestTable = isLoading;
	}

	/**
	 * Enqueues through the handler, so popups are added and shown in the order they were posted.
	 */
	protected void showPopUp(PopUpGenData popUpGenData){
		Message.obtain(mActivityHandler, HANDLER_MSG_DISPATCH_POPUP, popUpGenData).sendToTarget();
	}

	protected abstract BasicDialog getPopupDialogByData(PopUpGenData popUpGenData);

	protected void showPopUp(String title, String subtitle, String text){
		PopUpGenData popUpGenData = new PopUpGenData();
		popUpGenData.setText(title, subtitle, text);
		mActivity.showPopUp(popUpGenData);
	}
	
	/**
	 * wasShown is set before the dialog is built so later SHOW_POPUP messages do not rebuild the
	 * head. The dismiss listener holds this data so that dismissing removes exactly this entry.
	 * While stopped, the dialog is built but not shown until onResume.
	 */
	void executeShowPopUp(PopUpGenData popUpGenData){		
		popUpGenData.wasShown = true;

		popup = mActivity.getPopupDialogByData(popUpGenData);
		if(popup != null){			
			popup.setOnDismissListener(new ShowNextPopUp(popUpGenData));

			if(!isStopped){
				popup.show();			
			}
		}
	}
	
	/**
	 * The dialog is dismissed, even for a stopped activity, and the reference is dropped. The
	 * saved popups entry is also removed.
	 */
	private void dismissAllPopups(){		
		// The queue is emptied before the dialog is dismissed, so ShowNextPopUp finds it empty and
		// posts no follow-up show.
		popupQueue.clear();

		if (popup != null){
			popup.dismiss();
		}

		popup = null;

		DataStoredGenManager.popDataByObjectsKey(mActivity, KEY_POPUPS);
	}

	/**
	 * Returns true when this adapter handled the object, and false for a wrapper type other than 0
	 * or a DataTypes value not listed below.
	 */
	protected boolean dataObjectReceiver(DataObject dataObject) {
		DataStoredGenManager db = AppGenManager.getInstance().getDB();
		EnumWrapperGen enumW = dataObject.getEWrapper();
		
		switch (enumW.getType()) {		
			case 0:
				EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) enumW.getEnum();
				switch (genType) {
					case SERVER_POPUP: {				
						mActivity.showPopUp((PopUpGenData)dataObject);			
						return true;
					}	
					case SERVER_ERROR: {	
						// Queued and visible popups are discarded through a posted message before
						// the error popup is built.
						Message.obtain(mActivityHandler, HANDLER_MSG_DISMISS_ALL_POPUPS).sendToTarget();

						ServerErrorGenData serverErrorGenData = (ServerErrorGenData)dataObject;
						MyLog.printLog(mActivity, genType + "!!!!");

						ButtonGenData bt1 = null, bt2 = null;

						ButtonGenData btnExit = AppGenManager.getInstance().getApi().createButton(ButtonGenData.ButtonActions.Exit, 1, db.getTranslation("BUTTON_EXIT"));

						// ReLogin offers Exit only; UnSupported offers an OK that closes the
						// screen, and only on the main menu, with no buttons elsewhere. Any other
						// code takes up to the first two server buttons, ignores the rest, and
						// offers none when the array is null.
						switch (serverErrorGenData.code){
							case ReLogin: {
								bt1 = btnExit;
								break;
							}
							case UnSupported: {
								if (isInstanceOfMainMenuActivity()){
									bt1 = AppGenManager.getInstance().getApi().createButton(ButtonGenData.ButtonActions.CloseScreen, 1, db.getTranslation("BUTTON_OK"));
								}

								break;
							}
							default: {
								if (serverErrorGenData.buttons != null){
									for (int i=0; i<serverErrorGenData.buttons.length; i++) {
										switch (i) {
											case 0 : bt1 = serverErrorGenData.buttons[i]; break;
											case 1 : bt2 = serverErrorGenData.buttons[i]; break;
											default:
												break;
										}
									}
								}					
								break;
							}

						}

						PopUpGenData popUpGenData = new PopUpGenData(); 
						popUpGenData.setText(serverErrorGenData.title, null, serverErrorGenData.message);
						popUpGenData.setButtons(bt1, bt2);

						mActivity.showPopUp(popUpGenData);
						return true;	
					}
					case PONG: {
						return true;	
					}
					case SERVER_SAVED_DATA: {
						// If the saved protocol carries a TableId, that table is requested and the
						// game is marked loading; read errors are logged and the object still
						// counts as handled.
						DataObject dataToSeve = (ServerSavedData)dataObject;

						StringProtocol savedProtocol = ((ServerSavedData)dataToSeve).savedData;
						try {
							String tableId = savedProtocol.getKeyString("TableId", false);
							if (tableId != null) {
								AppGenManager.getInstance().getApi().getTable(tableId, true);
								mActivity.setGameLoading(true);
							} 
						} catch (Exception e) {
							MyLog.printException(this, e);
						}									
						return true;
					}
					case FB_API_CONNECT: {
						Message.obtain(mActivityHandler, HANDLER_MSG_FB_CONNECT_DIALOG).sendToTarget();					
						return true;
					}
					// Away from the main menu, the object is passed along while moving there. On
					// the main menu itself, a problem popup is shown only when a code other than
					// -1 and a message are both present.
					case INTERNAL_MOVE_MAIN_MENU:{		

						if (!isInstanceOfMainMenuActivity()){						
							AppGenManager.getInstance().moveToMainMenu(mActivity, mActivity, false, dataObject);
						} else {
							MoveToMainMenu mtmm = (MoveToMainMenu)dataObject;
							if (mtmm.protocolProblem != -1 && mtmm.protocolProblemMessage != null){
								mActivity.protocolProblem(mtmm.protocolProblemMessage, mtmm.protocolProblem);
							}
						}						
						return true;
					}
					case LIST_GAME_DOWNLOADS:{
						DataObjectList dataObject2 = (DataObjectList)dataObject;
						
						// The list is cast to DownloadGameData[] before it is checked against
						// installed packages.
						checkGameDownloads((DownloadGameData[]) ((DataObjectList)dataObject2).list);
						
						return true;
					}
				}
		}
		return false;
	}
	
	/**
	 * Stops loading and game loading, discards popups, then shows the message with Exit as the
	 * second button. The first button depends on the code. Code 6 reconnects with startAPI(2) and
	 * returns to the main menu. Code 1 resends the last request. Codes 2 and 3 open the login
	 * screen with param1 "1". Any other code only reconnects. For 6, 1 and other codes, the first
	 * button exists only when the stored login status is not NONE; otherwise Exit stands alone.
	 */
	protected void protocolProblem(String message, int code){
		mActivity.stopLoading();
		mActivity.setGameLoading(false);
		Message.obtain(mActivityHandler, HANDLER_MSG_DISMISS_ALL_POPUPS).sendToTarget();

		DataStoredGenManager db = AppGenManager.getInstance().getDB();

		DataStoredGenManager.LoginDetailesStatus loginDetailesStatus;		
		loginDetailesStatus = db.getLoginDetailes().getDetailesStatus();

		MyLog.printLog(this, "protocolProblem code = " + code + "    loginDetailesStatus = " + loginDetailesStatus);

		ButtonGenData bt1 = null, bt2 = null;

		bt2 = AppGenManager.getInstance().getApi().createButton(ButtonGenData.ButtonActions.Exit, 1, db.getTranslation("BUTTON_EXIT"));

		switch (code){
			case 6:		
				if (db.getLoginDetailes().getDetailesStatus() != DataStoredGenManager.LoginDetailesStatus.NONE)
					bt1 = AppGenManager.getInstance().getApi().createButton(new Action(false) {				
						@Override
						protected boolean runAction() {
							AppGenManager.getInstance().getApi().startAPI(2);					
							AppGenManager.getInstance().moveToMainMenu(mActivity, mActivity, false, null);	
							return false;	
						}
					}, db.getTranslation("BUTTON_RE_CONNECT"), null);
				break;
			case 1:				
				if (db.getLoginDetailes().getDetailesStatus() != DataStoredGenManager.LoginDetailesStatus.NONE)
					bt1 = AppGenManager.getInstance().getApi().createButton(new Action(false) {				
						@Override
						protected boolean runAction() {
							AppGenManager.getInstance().getApi().resendLast();
							return false;
						}
					}, db.getTranslation("BUTTON_RE_SEND"), Integer.toString(1));				
				break;
			case 2:		
				MyLog.printLog(this, "login error status message receivied!!!");
				bt1 = AppGenManager.getInstance().getApi().createButton(ButtonGenData.ButtonActions.Screen, 1, db.getTranslation("BUTTON_LOGIN"));
				bt1.param1 = Integer.toString(1);				
				break;
			case 3:		
				bt1 = AppGenManager.getInstance().getApi().createButton(ButtonGenData.ButtonActions.Screen, 1, db.getTranslation("BUTTON_LOGIN"));
				bt1.param1 = Integer.toString(1);				
				break;	
			default:
				if (db.getLoginDetailes().getDetailesStatus() != DataStoredGenManager.LoginDetailesStatus.NONE)
					bt1 = AppGenManager.getInstance().getApi().createButton(new Action(false) {				
						@Override
						protected boolean runAction() {
							AppGenManager.getInstance().getApi().startAPI(2);
							return false;
						}
					}, db.getTranslation("BUTTON_RE_CONNECT"), null);
				break;
		}

		PopUpGenData popUpGenData1 = new PopUpGenData();
		popUpGenData1.message = message;
		popUpGenData1.setButtons(bt1, bt2);

		mActivity.showPopUp(popUpGenData1);
	}
	
	/**
	 * An installed package is reported with isExists true. A missing one is reported with isExists
	 * false only when notifyAnyway is set, and every missing one is stored through
	 * addDownloadGames. For example, A installed, B missing with notifyAnyway, and C missing
	 * without it gives the report [A(true), B(false)], with B and C stored. The list is sent once,
	 * even when empty.
	 */
	private void checkGameDownloads(DownloadGameData[] checkDownloadGames){
		
		PackageManager packageManager = mActivity.getPackageManager();
		ArrayList<DownloadGameData> gamesForNotify = new ArrayList<DownloadGameData>();
		
		for (DownloadGameData downloadGameData : checkDownloadGames) {
			try{
				packageManager.getPackageInfo(downloadGameData.applicationId, 0);
				downloadGameData.isExists = true;
				gamesForNotify.add(downloadGameData);
			} catch (PackageManager.NameNotFoundException ngo){
				if(downloadGameData.notifyAnyway){
					downloadGameData.isExists = false;
					gamesForNotify.add(downloadGameData);
				}
				
				AppGenManager.getInstance().getDB().addDownloadGames(downloadGameData);
			}
		}
		
		AppGenManager.getInstance().getApi().downloadGamesStatus(gamesForNotify);
	}

	private ScreenEventReceiver screenEventReceiver;
	
	/**
	 * Forwards every message to the overridable handleMessage(msg, what).
	 */
	private class ActivityHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			AppGenAdapter.this.handleMessage(msg, msg.what);
		}
	}

	protected void handleMessage(Message msg, int what) {
		switch (what) {
			// The dialog is hidden, not dismissed, so the next start reuses the same object; this
			// also cancels a start deferred for onResume.
			case HANDLER_MSG_STOP_LOADING: {
				if (mProgressDialog != null)
					mProgressDialog.hide();
				shouldStartLoadingOnResume = false;
				break;
			}
			// The update is dropped while stopped or while the dialog is not showing; it is not
			// kept for later.
			case HANDLER_MSG_UPDATE_LOADING_MSG:{
				if (!isStopped){
					if (!isStopped && mProgressDialog != null && mProgressDialog.isShowing() && msg.obj != null)
						mProgressDialog.setMessage((CharSequence) msg.obj);
				}
	
				break;
			}
			// Both show the same dialog, which is made cancelable for HANDLER_MSG_START_LOADING only
			// and non-cancelable for HANDLER_MSG_START_LOADING_NO_CANCEL, just before it shows.
			case HANDLER_MSG_START_LOADING_NO_CANCEL:
			case HANDLER_MSG_START_LOADING: {	
				if (!isStopped) {				
					if (mProgressDialog == null){
						mProgressDialog = new ProgressDialog(mActivity);
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

						// Touches outside never cancel; whether back cancels is decided per
						// message by setCancelable below.
						mProgressDialog.setCanceledOnTouchOutside(false);
					}

					mProgressDialog.setCancelable(what != HANDLER_MSG_START_LOADING_NO_CANCEL);
					mProgressDialog.show();

					// The text is set after show; a null obj keeps the dialog's previous text.
					if (mProgressDialog != null && msg.obj != null)
						mProgressDialog.setMessage((CharSequence) msg.obj);					
				} else {
					MyLog.printLog(mActivity, "try to open dialog when Activity is no longer shown");
					// Only the request is remembered; its text is lost, and onResume uses the
					// default text.
					shouldStartLoadingOnResume = true;
				}
				break;
			}		
			case HANDLER_MSG_DISPATCH_POPUP: {
				PopUpGenData popUpGenData = (PopUpGenData)msg.obj;
				if (popUpGenData != null){
					// The show step is posted rather than run inline, so it runs after any
					// messages already waiting.
					popupQueue.add(popUpGenData);				
					Message.obtain(mActivityHandler, HANDLER_MSG_SHOW_POPUP).sendToTarget();
				}
				break;
			}
			// Dismissed entries are dropped from the head, and nothing is done while a dialog is
			// showing, which leaves the next show to its dismiss listener. A head already marked
			// wasShown is left alone. An empty queue resets popup and the stored entry. A stopped
			// activity leaves entries for onResume. For example, with queue [A dismissed, B], no
			// dialog and not stopped, A is removed and B is shown.
			case HANDLER_MSG_SHOW_POPUP: {
				while(!popupQueue.isEmpty()){
					if (popupQueue.firstElement().dismissed == true){
						popupQueue.remove(0);
					}else 
						break;
				}

				if (popup != null && popup.isShowing()) {
					break;
				}

				MyLog.printLog(this, "HANDLER_MSG_SHOW_POPUP", popupQueue.isEmpty() ? "null" : popupQueue.lastElement());

				if (!popupQueue.isEmpty() && !isStopped){
					PopUpGenData popUpGenData = popupQueue.firstElement();
					if (!popUpGenData.wasShown){					
						mActivity.executeShowPopUp(popUpGenData);		
					}
				}  else if(popupQueue.isEmpty()){
					MyLog.printLog(this, "no other popups to display, set popup to null");
					dismissAllPopups();
				} else {
					MyLog.printLog(this, "popups to display, waiting in queue.");					
				}
				break;
			}	
			case HANDLER_MSG_DISMISS_ALL_POPUPS: {
				dismissAllPopups();					
				break;
			}
			case HANDLER_MSG_FB_CONNECT_DIALOG: {
				// Starts the Facebook connect flow with a listener whose actionFB does nothing.
				AppGenManager.getInstance().getApi().fbConnect(mActivity, new ActivityRequestListener(mActivity, true) {

					@Override
					protected void actionFB() {
					}
				}, false);
				break;
			}
		}
	}

	/**
	 * Created per popup in executeShowPopUp, keeping the data of the dialog it is attached to.
	 */
	private class ShowNextPopUp implements DialogInterface.OnDismissListener{
		PopUpGenData popUpGenData;

		public ShowNextPopUp(PopUpGenData popUpGenData) {
			this.popUpGenData = popUpGenData;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// popup is cleared only if it still refers to this dialog, so a newer popup reference
			// is not lost.
			if (popup == dialog)
				popup = null;

			// An empty queue means dismissAllPopups already ran, so nothing follows. Otherwise
			// this entry is removed by equals, and the next show is posted only when not stopped;
			// onResume posts it later because popup is now null.
			if (!popupQueue.isEmpty()){
				popupQueue.removeElement(popUpGenData);
				if (!isStopped){
					Message.obtain(mActivityHandler, HANDLER_MSG_SHOW_POPUP).sendToTarget();						
				}
			}
		}
	}
	
	/**
	 * Events with macro type 9 are cast to ScreenEvent and forwarded to the activity; all other
	 * types are ignored.
	 */
	protected void onReceivingEvent(EventListener event){
		switch (event.getMacroType()) {
			case 9: mActivity.onGettingScreenEvent((ScreenEvent) event); break;
		}
	}

	/**
	 * On keyguard unlock, sound is restored from the DB, which covers the case onResume skipped
	 * while the screen was locked.
	 */
	protected void onGettingScreenEvent(ScreenEvent screenEvent){
		String name = screenEvent.getCurrentTarget().getIdentity();
		switch (screenEvent.getMicroType()) {
			case KEY_GUARD_UNLOCK: {
				MyLog.printLog(this, "onGettingUIEvent - KEY_GUARD_UNLOCK", name, "SOUND SET BY DB");

				DataStoredGenManager db = AppGenManager.getInstance().getDB();

				SoundManager.setSoundEnabled(db.isSoundEnabled());
				break;
			}
		}
	}
	
	public boolean isTableTequested(){
		return requestTable;
	}
}
