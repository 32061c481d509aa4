/*
 * Holds the application-wide state for the game and supplies MyAdapter to every activity through
 * getAppGenAdapter. preInit creates the local data manager and server API, which getDB and getApi
 * then return until dispose. A static key/value store, guarded by one lock, passes objects between
 * activities, such as the table data that MyAdapter stores before opening the game screen. exitApp
 * either quits at once or asks first through a translated yes/no popup whose yes button runs
 * ExitAction. Menu bitmaps are loaded on first use and cached in static fields.
 */
package com.telletia.dragonships.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.telletia.dragonships.Data.ButtonData;
import com.telletia.dragonships.activitys.ApplicationActivity;
import com.telletia.dragonships.activitys.MainMenuActivity;
import com.telletia.dragonships.adapters.MyAdapter;
import com.telletia.dragonships.protocol.ApplicationAPI;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.activities.AppGenActivity;
import com.telletia.infra.activities.AppGenAdapter;
import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.application.IAppSettings;
import com.telletia.infra.logic.Action;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.ui.manager.ResolutionException;
import com.telletia.infra.utils.LanguageManager;
import com.telletia.infra.utils.MyLog;
import com.tapjoy.TapjoyConnect;

import java.util.Hashtable;

public class AppManager extends AppGenManager{

	public static final String KEY_TABLE_DATA = "TableData";
	
	private static Bitmap defaultAvatar;
	private static Bitmap menuBackgroundBitmap;
	/**
	 * Lock for every read and write of dataStore, so a remove in getData and a put cannot
	 * interleave.
	 */
	private static Object synObject = new Object();
	private static Hashtable<String, Object> dataStore = new Hashtable<String, Object>();
	private ApplicationAPI api;
	private DataStoredManager db;

	public static AppManager getInstance(){
		// Casts the base class's shared instance; this returns null after dispose has cleared it.
		return (AppManager)instance;
	}
	
	@Override
	public AppGenAdapter getAppGenAdapter(AppGenActivity mActivity) {
		return new MyAdapter(mActivity);
	}

	@Override
	public void preInit() {
		MyLog.printLog(this, "START APPLICATION");
		db = new DataStoredManager();
		api = new ApplicationAPI();
	}

	@Override
	protected void firstTimeInit() {
		super.firstTimeInit();
		TapjoyConnect.requestTapjoyConnect(AppManager.getInstance()
				, getResources().getString(R.attr.TAPJOY_APP_ID)
				, getResources().getString(R.attr.TAPJOY_APP_SECRET_KEY));
	}
	
	public static void putData(String key, Object objectData){
		synchronized (synObject) {
			// Hashtable throws a NullPointerException for a null key or value, so null cannot be
			// stored to mean "absent".
			dataStore.put(key, objectData);
		}
	}
	
	public static Object getData(String key, boolean clear){
		synchronized (synObject) {
			// With clear set to true, the entry is removed as it is read, giving a one-time
			// hand-off. A missing key returns null in both modes.
			return clear ? dataStore.remove(key) : dataStore.get(key);
		}
	}
	
	public static void clear(){
		synchronized (synObject) {
			dataStore.clear();
		}
	}
	
	@Override
	public ApplicationAPI getApi() {
		return api;
	}

	@Override
	public DataStoredManager getDB() {
		return db;
	}

	@Override
	public void exitApp(Activity activity, boolean showDialog) {
		MyLog.printLog("", "exitApp popup");
		ExitAction exitAction = new ExitAction(activity);
		// Offline mode is reset before either exit path runs.
		IAppSettings.OFFLINE_MODE = false;
		
		if(!showDialog)
			exitAction.activate();
		else {
			DataStoredManager db = AppManager.getInstance().getDB();
			String	title	= db.getTranslation("EXIT_APP_TITLE"),
					text	= null,
					yes 	= db.getTranslation("BUTTON_YES"), 
					no 		= db.getTranslation("BUTTON_NO");
			
			// A balance above 5000 picks the normal exit text; 5000 or less picks the low-balance
			// text.
			if(db.getAccountBalance() > 5000)
				text = db.getTranslation("EXIT_APP_TEXT");
			else
				text = db.getTranslation("EXIT_APP_TEXT_LOW_BALANCE");
			
			PopUpGenData popUpData = new PopUpGenData();

			popUpData.setText(title, null, text);
			// The no button has no action, so it only closes the popup.
			popUpData.setButtons(new ButtonData(exitAction, yes, null), new ButtonData((Action) null, no, (String) null));
			
			// Only an ApplicationActivity can show the popup; any other activity exits without
			// being asked.
			if(activity instanceof ApplicationActivity){
				((ApplicationActivity)activity).showPopUp(popUpData);
			} else {
				exitAction.activate();
			}
		}
	}

	@Override
	protected void dispose(){
		super.dispose();
		// api and instance are cleared, so later getApi or getInstance calls return null; db is
		// not cleared here.
		api = null;
		instance = null;
	}
	
	public Bitmap getBackgroundBitmap(){
		// Loaded once and kept in a static field, so later instances reuse the same bitmap.
		if(menuBackgroundBitmap == null){
			menuBackgroundBitmap = BmpResourceManager.getInstance().getResBitmap("game_bg", false);
		}
		return menuBackgroundBitmap;
	}
	
	public Bitmap getDefaultAvatar(){
		if(defaultAvatar == null){
			defaultAvatar = BmpResourceManager.getInstance().getResBitmap("default_avatar", false);
		}
		return defaultAvatar;
	}
	
	@Override
	public LanguageManager getLanguageManager() {
		return null;
	}

	@Override
	protected ResolutionException getResolutionException() {
		return null;
	}
	
	@Override
	protected Intent getMainMenuIntent() {
		return new Intent(getApplicationContext(), MainMenuActivity.class);
	}

	@Override
	protected boolean isMainMenu(Activity activity) {
		return activity instanceof MainMenuActivity;
	}

	private static class ExitAction extends Action{

		private Activity activity;

		public ExitAction(Activity activity) {
			super(false);
			this.activity = activity;
		}

		@Override
		protected boolean runAction() {
			// The main menu simply finishes itself. Any other activity opens the main menu with
			// CLEAR_TOP, removing the activities above it, and passes a "Finish" extra so the menu
			// knows it should finish.
			if(activity instanceof MainMenuActivity){
				activity.finish();
			} else {
				Intent intent = new Intent(activity, MainMenuActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("Finish", true);
				getInstance().setActivity(activity, intent, null, null, true);
			}
			return false;
		}
	}
}
