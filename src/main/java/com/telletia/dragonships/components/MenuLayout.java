/*
 * Builds and drives a game menu screen made of a top bar (player header, inbox, back and server
 * buttons), a bottom bar of four buttons, a stubbed-in main view and a list that swaps in for Free
 * Gold or Help & Settings items. The hosting activity calls init once the layout is inflated, then
 * forwards its lifecycle and back-key calls (onResume, onRestart, onNewIntent, onActivityResult,
 * onBackKey, onDestory). Server data reaches dataObjectReceiver and is turned into messages for
 * menuLayoutHandler, so header, inbox and server views are updated on that handler's thread. Bar
 * backgrounds and pressed-state drawables are static and shared by every instance until
 * disposeStaticsDrawbles releases them. setScreenMode rebuilds listItems, and MyAdapter renders
 * them, with each list position mapped back to a Holder action.
 */
package com.telletia.dragonships.components;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.dragonships.Data.ButtonData;
import com.telletia.dragonships.Data.GameSettingsData;
import com.telletia.dragonships.activitys.ApplicationActivity;
import com.telletia.dragonships.activitys.ChangeForgetNickPassActivity;
import com.telletia.dragonships.activitys.CompleteRegisterListActivity;
import com.telletia.dragonships.activitys.DownloadGamesListActivity;
import com.telletia.dragonships.activitys.ImageSelectionActivity;
import com.telletia.dragonships.activitys.InboxActivity;
import com.telletia.dragonships.activitys.LoginRegisterActivity;
import com.telletia.dragonships.activitys.MainMenuActivity;
import com.telletia.dragonships.activitys.PaymentMethodsActivity;
import com.telletia.dragonships.activitys.PlayerInfoListActivity;
import com.telletia.dragonships.activitys.WelcomeActivity;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.protocol.ApplicationAPI;
import com.telletia.dragonships.utils.AppUtils;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.facebook.SessionEvents;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;
import com.telletia.infra.protocol.dataobjects.ServerInfoData;
import com.telletia.infra.ui.components.DialogWebView;
import com.telletia.infra.ui.components.DisposableStateListDrawable;
import com.telletia.infra.ui.components.DisposableStateListDrawable.StateListType;
import com.telletia.infra.ui.components.EnhancedTextView;
import com.telletia.infra.ui.components.HelpWebViewClient;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.SoundManager;
import com.telletia.infra.utils.mediaplayer.StreamPlayer;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;

public class MenuLayout extends RelativeLayout{

	/**
	 * Fraction of bottomBarHeight used as bottom-button text size; initParams sets it to 0.5, or
	 * 0.45 on SMALL screens.
	 */
	float bottomTextSizePercentage;
		
	public static final int MSG_SET_SERVERS_LIST=1;
	public static final int MSG_SET_LIST=2;
	public static final int MSG_RELOAD_LIST=3;

	/**
	 * Actions a list Holder can carry; onFreeGoldItemAction and onSettingsItemAction switch on
	 * them to decide what a tapped row does.
	 */
	public enum ScreenActions{
		GET_GOLD,
		FREE_GOLD,
		GET_DIAMONDS,
		HELP_AND_SETTINGS,
		HELP,
		TOGGELED_SOUND,
		TOGGELED_MUSIC,
		TOGGELED_VIBRATION,
		CHANGE_IMAGE,
		CHANGE_NICK_NAME,
		CHANGE_PASSWARD,
		ABOUT,
		SIGN_OUT,
		MOBILE_PAYMENT,
		BUY_CREDITS,
		BUY_DIAMONDS,
		RANK_DAILY_DRAW,
		ADD_FB_IMAGE,
		GET_CREDITS_TAPJOY,
		COMPLETE_REGISTRATION,
		LOTTERY,
		OFFERS,
		WIDGET_HELP
	}
	
	/**
	 * Intent extra that asks for a fresh account-info request; the constructor reads it with a
	 * default of true, onNewIntent with a default of false.
	 */
	public static final String FLAG_TO_ACCOUNT="Account";
	
	/**
	 * Values for screenMode: MAIN shows mainLayout and hides the list, the other two hide
	 * mainLayout and fill the list.
	 */
	public static final int SCREEN_MODE_MAIN=4;
	public static final int SCREEN_MODE_FREE_GOLD=5;
	public static final int SCREEN_MODE_SETTINGS=6;

	private RelativeLayout info;
	private RelativeLayout inboxBtn;	
		
	public int screenHeight;
	public int screenWidth;
	public int topBarHeight=0;
	private BackButton backBtnBtn;
	public int bottomBarHeight=0;
	
    private RelativeLayout topLayout;
    private ImageView topBg;
    private LinearLayout bottomLayout;
    private ImageView userPicView;
    private FrameLayout friendsLayout;
    private RankBarView rankingView;
    public ListView list;
    private ArrayList<Holder> listItems;
	private MyAdapter myAdapter;
	private int listWidth;
	private int listHeight;
	RelativeLayout serverLayout;
	
	private ApplicationActivity mActivity;
	/**
	 * Current mode, one of the SCREEN_MODE_* values; setScreenMode compares against it to skip
	 * rebuilding when the mode is unchanged.
	 */
	public int screenMode;
	
	private TextView inboxText;
	private int buttonHeight;
	
	/**
	 * Pressed-state drawables shared across instances; created lazily by renderTopButtons,
	 * scaleBottomImages or initStatics, attached to views by initBgDrawables, and released by
	 * disposeStaticsDrawbles.
	 */
	private static DisposableStateListDrawable inboxSd;
	private static DisposableStateListDrawable friendsSd;
	private static DisposableStateListDrawable getGoldSd;
	private static DisposableStateListDrawable earnGoldSd;
	private static DisposableStateListDrawable settingsSd;

	public LinearLayout mLin_layout;
	/**
	 * Shared bar backgrounds with their width-to-screen scale ratios; initBackgrounds derives
	 * topBarHeight and bottomBarHeight from them.
	 */
	private static BitmapDrawable topBarBackground;
	private static BitmapDrawable bottomBarBackground;
	private static float topBarRatio=1;
	private static float bottomBarRatio=1;
	public View mainLayout;

	/**
	 * Set after a successful payment result so that the next onRestart skips one account-info
	 * request; onRestart clears it again.
	 */
	private boolean avoidGetAccountInfoOnRestart=false;
		
	private boolean isZongSupported;

	private View.OnClickListener clickListener;
	public View.OnClickListener serverChangeListener;
	
	PlayerInfoTitle header;

	public static final int UPDATE_HEADER_VIEW=0;
	/**
	 * Request code passed when opening the payment screen, and the result code that
	 * onActivityResult treats as a completed payment.
	 */
	public static final int REQUEST_CODE_FOR_PAYMENT_SCREEN=2402;
	public static final int RESULT_CODE_SUCCESS_FROM_PAYMENT_SCREEN=1712;
	/**
	 * Private message code; handled by refreshing the server label through getServerInfo.
	 */
	private static final int SET_SERVER=50;
	
	float rankBarRightMarginPercentage;
	
	public Handler menuLayoutHandler;
	
	public MenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	    	    
	    // The context must be an ApplicationActivity, because the cast here fails otherwise.
	    mActivity=(ApplicationActivity)context;
		Intent intent = mActivity.getIntent();
	    
		// Everything below runs only when the Finish extra is absent or false; otherwise
		// clickListener, serverChangeListener, isZongSupported and menuLayoutHandler keep their
		// defaults.
		if(intent.getBooleanExtra("Finish", false) == false){
			boolean toAccount=intent.getBooleanExtra(FLAG_TO_ACCOUNT, true);
			MyLog.printLog(this,"onCreate FLAG_TO_ACCOUNT",toAccount);
			
			if(toAccount==true)
		    {
				AppManager.getInstance().getApi().getAccountInfo(false);
		    }
	    
			DataStoredManager db=AppManager.getInstance().getDB();

			GameSettingsGenData gameSettingsData = db.getGameSettingsData();
			
			// Mobile payment is offered only when the SDK level parsed from Build.VERSION.SDK is
			// above 4, the device supports telephony, and game settings exist with zongActive set.
			isZongSupported = (!(Integer.parseInt(Build.VERSION.SDK) <= 4)) && db.getDeviceSupportTelephony() && gameSettingsData!=null && gameSettingsData.zongActive;
	
			// One listener shared by the bottom-bar buttons, the inbox button and the friends
			// layout, dispatching on view id; setOnClickForLayoutButtons attaches it after init
			// has found the views.
			clickListener=new View.OnClickListener() {
		        public void onClick(View v) {
		        switch (v.getId()) {
		            case R.id.FreeGoldLayout:
		            			setScreenMode(SCREEN_MODE_FREE_GOLD);
		            		break;

		            	case R.id.GetGoldLayout:
		            			sendToPayments(v);
		            		break;

		            	case R.id.SettingsLayout:
			        		setScreenMode(SCREEN_MODE_SETTINGS);
		        			break;

		            	case R.id.MsgBtnTop:
		        				Intent i = new Intent(mActivity,InboxActivity.class);
					        	AppManager.getInstance().setActivity(mActivity, i, mActivity, null, false);
		        			break;
		            	case R.id.friendsLayout:
		        				i = new Intent(mActivity, PlayerInfoListActivity.class);
			        			i.putExtra("Category", 1);
			        			AppManager.getInstance().setActivity(mActivity, i, mActivity, null, false);
		        			break;
		        			
		        }
		        }
		    };
		    
		    
		    // Asks the API for the server list; the reply arrives as LIST_SERVERS in
		    // dataObjectReceiver, which opens the change-server dialog.
		    serverChangeListener = new View.OnClickListener() {
		        public void onClick(View v) {
		        	AppManager.getInstance().getApi().getList("Servers", -1,-1,-1,true, true);
		        }
		    };
		    
		    
		    // A Handler built with no Looper argument binds to the looper of the thread running
		    // the constructor, so every message posted to it is handled on that thread.
		    menuLayoutHandler=new MenuLayoutHandler();
		
		}
	}
	
	/**
	 * Turns posted messages into view updates, so code reached from dataObjectReceiver touches
	 * views only through this handler.
	 */
	private class MenuLayoutHandler extends Handler
	{
		@Override
		public void handleMessage(android.os.Message msg) {
		
			switch (msg.what) {
				case UPDATE_HEADER_VIEW:
					// Refreshes player info and the unread-conversation count; in Free Gold mode
					// it also forces a list rebuild, since which items appear depends on stored
					// settings that may have changed.
					header.setPlayerInfo();
					inboxText.setText(Integer.toString(AppManager.getInstance().getDB().getNewConversationsCount()));
					
					if(screenMode==SCREEN_MODE_FREE_GOLD){
						setScreenMode(screenMode,true);
					}
					break;

				case MSG_SET_SERVERS_LIST:
					// The message object is the DataObjectList received for LIST_SERVERS; its list
					// is cast to a ServerInfoData array.
					ServerInfoData[] servers=(ServerInfoData[])((DataObjectList)msg.obj).getList();
						startChangeServerDialog(servers);
					break;
					
				case SET_SERVER:
					getServerInfo();
					break;
			}
		}
	}
	
	/**
	 * Returns true when the object was consumed here. Only wrapper type 0 is examined;
	 * LIST_SERVERS opens the server dialog, and account info, balance updates and new messages
	 * refresh the header and then the server label, both as queued handler messages processed in
	 * that order.
	 */
	public boolean dataObjectReceiver(DataObject obj)
	{	
		EnumWrapperGen ew=obj.getEWrapper();

		if(ew.getType()==0){
			
			switch ((EnumWrapperGen.DataTypes)ew.getEnum()) {
			
				case LIST_SERVERS:
					Message.obtain(menuLayoutHandler,MSG_SET_SERVERS_LIST,obj).sendToTarget();
					return true;
					
				case ACCOUNT_INFO:
				case ACCOUNT_BALANCE_UPDATE:
				case NEW_CONVERSATION_MESSAGE:
					MenuLayout.this.updateHeader();
					Message.obtain(menuLayoutHandler, SET_SERVER).sendToTarget();
					return true;
			}
		}

		return false;
	}
	
	/**
	 * Opens the payment-methods screen as a request with REQUEST_CODE_FOR_PAYMENT_SCREEN so that
	 * the result can come back through onActivityResult.
	 */
	private void sendToPayments(View v){
		Intent i = new Intent(mActivity, PaymentMethodsActivity.class);
		i.putExtra("Currency", 5);
    	AppManager.getInstance().setActivity(mActivity, i, mActivity, null, false,true,REQUEST_CODE_FOR_PAYMENT_SCREEN);
	}
	
	public void setBackScreenButton(){
		
		Button backBtn=(Button)findViewById(R.id.BackBtnTop);
		if(backBtn!=null){
			backBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackKey();
				}
			});
		}
	}
	
	/**
	 * From any list mode, back returns to the main mode; from the main mode a MainMenuActivity
	 * exits the app through AppManager, while any other activity just finishes.
	 */
	public void onBackKey(){
		
		if(mActivity instanceof MainMenuActivity){
			
			switch (screenMode) {
			
				case SCREEN_MODE_MAIN:
					AppManager.getInstance().exitApp(mActivity, true);
				break;

				default:
					setScreenMode(SCREEN_MODE_MAIN);
				break;
			}			
		}
		else{
			
			switch (screenMode) {
			
				case SCREEN_MODE_MAIN:
					mActivity.finish();
				break;

				default:
					setScreenMode(SCREEN_MODE_MAIN);
				break;
			}
		}
	}
	
	/**
	 * Always resets to the main mode first, then requests account info only when the new intent
	 * explicitly carries FLAG_TO_ACCOUNT as true.
	 */
	public void onNewIntent(Intent intent) {

		setScreenMode(SCREEN_MODE_MAIN);
		
		boolean toAccount=intent.getBooleanExtra(FLAG_TO_ACCOUNT, false);
		MyLog.printLog(this,"onNewIntent FLAG_TO_ACCOUNT",toAccount);
		
		if(toAccount==true)
	    {
			AppManager.getInstance().getApi().getAccountInfo(false);
	    }
	    
	}

	
	/**
	 * The skip flag is cleared after every restart, so one payment success suppresses at most one
	 * account-info request.
	 */
	public void onRestart(){

		if(!avoidGetAccountInfoOnRestart)
			AppManager.getInstance().getApi().getAccountInfo(false);
		
		avoidGetAccountInfoOnRestart=false;
	}
	
	/**
	 * Posts rather than updates directly, so it can be called from dataObjectReceiver and the
	 * refresh still runs on the handler's thread.
	 */
	public void updateHeader(){
		menuLayoutHandler.sendEmptyMessage(UPDATE_HEADER_VIEW);
	}
	
	/**
	 * Leaves the server label and button untouched when no display name is stored yet.
	 */
	private void getServerInfo() {
		DataStoredManager db = AppManager.getInstance().getDB();
		String serverName = AppManager.getInstance().getDB().getGameServerDisplayName();
		
		if(serverName!=null)
		{
			((TextView)findViewById(R.id.serverText)).setText(db.getTranslation("CONNECTED_TO"));
			((Button)findViewById(R.id.serverChangeBtn)).setText(serverName);
		}
		
	}

	/**
	 * Shows a chooser of server names plus a trailing "Cancel" entry, or a not-possible popup when
	 * the list is empty.
	 */
	private void startChangeServerDialog(final ServerInfoData[] changeServersInfo)
	{
		DataStoredManager db = AppManager.getInstance().getDB();
		if(changeServersInfo.length!=0)
		{
			// One slot longer than the server array so the last index holds "Cancel"; with 3
			// servers, items 0 to 2 are servers and item 3 is Cancel.
			String[] tempServers = new String[changeServersInfo.length+1];
			
			for (int i = 0; i < changeServersInfo.length; i++) {
				tempServers[i] = changeServersInfo[i].name;
			}
			
			tempServers[tempServers.length-1] = "Cancel";
			
			final CharSequence[] items = tempServers;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(db.getTranslation("CHANGE_SERVER"));
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			        // An index equal to the server count can only be the Cancel entry, so it just
			        // closes the dialog.
			        if(item==changeServersInfo.length)
			        {
			        	dialog.dismiss();
			        }
			        else
			        {
			        	// Points the connector at the chosen server's address and port, then
			        	// reconnects before closing the dialog.
			        	AppManager.getInstance().getApi().changeConnectorAddressAndPort(changeServersInfo[item].address, changeServersInfo[item].port,changeServersInfo[item].redirectMessage);
			        	AppManager.getInstance().getApi().reConnect(false);
			        	dialog.dismiss();	        	
			        }
			       
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			mActivity.showPopUp(null, null, db.getTranslation("CHANGE_SERVER_NOT_POS"));
		}
	}
	
	/**
	 * Only the payment-success code matters: header and inbox count are refreshed from stored data
	 * immediately, and the flag stops the following onRestart from requesting account info again.
	 */
	public void onActivityResult(int resultCode){
		if(resultCode == RESULT_CODE_SUCCESS_FROM_PAYMENT_SCREEN){
			
			avoidGetAccountInfoOnRestart=true;
			
			header.setPlayerInfo();
			inboxText.setText(Integer.toString(AppManager.getInstance().getDB().getNewConversationsCount()));
		}
	}
	
	public void setMainViewVisibility(int visibility){
		mainLayout.setVisibility(visibility);	
	}
	
	/**
	 * Public entry point that never forces a rebuild; picking the current mode again leaves the
	 * list as it is.
	 */
	public void setScreenMode(int screenMode){
		setScreenMode(screenMode,false);
	}
	
	/**
	 * Reloads any statics freed by disposeStaticsDrawbles, then reattaches them, so views come
	 * back with live drawables after a dispose.
	 */
	public void onResume(){

		header.setPlayerInfo();
		inboxText.setText(Integer.toString(AppManager.getInstance().getDB().getNewConversationsCount()));
		initStatics();
		initBgDrawables();
		validateBackgrounds();
		
	}
	
	/**
	 * Rebuilds listItems only on first call, on a forced update or on a mode change. Item order
	 * matters, because the click handlers look up the Holder by tapped position.
	 */
	private void setScreenMode(int screenMode,boolean forceUpdate){
		
		if(listItems==null || forceUpdate==true || this.screenMode!=screenMode){
			
			this.screenMode=screenMode;
			
			// The same list instance is reused after the first call so that MyAdapter, which reads
			// the field, always sees the current items.
			if(listItems==null)
				listItems=new ArrayList<Holder>();
			else
				listItems.clear();
			
			DataStoredManager db=AppManager.getInstance().getDB();
			GameSettingsData settings = db.getGameSettingsData();
					
			switch (screenMode) {
				case SCREEN_MODE_MAIN:
					setListVisibility(View.GONE);
					setMainViewVisibility(View.VISIBLE);
					break;
			
				case SCREEN_MODE_FREE_GOLD:
					
					// Each Free Gold item appears only when its feature check passes, so the list
					// can have anywhere from zero to six rows.
					if(isZongSupported){
						Holder item=new Holder("zong_icon", db.getTranslation("MOBILE_PAYMENT"), ScreenActions.MOBILE_PAYMENT);
						listItems.add(item);
					}
					
					if(settings!=null && settings.facebookActive){
						Holder item=new Holder("reg_icon", db.getTranslation("COMPLETE_REGISTRATION"), ScreenActions.COMPLETE_REGISTRATION);
						listItems.add(item);	
					}
					
					// The downloaded-games array is fetched twice here; the OFFERS row needs it
					// non-null and non-empty.
					if((db.getDownloadGames()!=null) && (db.getDownloadGames().length>0)){
						Holder item=new Holder("more_games_icon", db.getTranslation("OFFERS"), ScreenActions.OFFERS);
						listItems.add(item);
					}
	 
					if(settings!=null && settings.rateUsLoterryActive){
						Holder item=new Holder("offerwall_icon", db.getTranslation("RANK_DAILY_DRAW"), ScreenActions.RANK_DAILY_DRAW);
						listItems.add(item);
					}
					
					if(settings!=null && settings.tapjoyActive){
						Holder item=new Holder("free_chips_icon", db.getTranslation("TAP_JOY_FREE_GOLD_TITLE"), ScreenActions.GET_CREDITS_TAPJOY);
				    	listItems.add(item);	
					}
					
					// The Facebook image row also needs a login method other than 1.
					if((settings!=null && settings.facebookActive) && (db.getLoginDetailes().getLoginMethod() != 1)){
						Holder item=new Holder("fb_big_icon", db.getTranslation("UPLOAD_FACEBOOK_IMAGE"), ScreenActions.ADD_FB_IMAGE);
						listItems.add(item);	
					}
					
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							onFreeGoldItemAction(position);
						}
					});

					setListVisibility(View.VISIBLE);
					setMainViewVisibility(View.GONE);
					break;
			
					
				// Help & Settings always builds the same nine rows; the three toggle rows take
				// their icon and label from the current sound, music and vibration state.
				case SCREEN_MODE_SETTINGS: //Help & Settings
					
					Holder item = new Holder("help_help_icon", db.getTranslation("HELP"), ScreenActions.HELP);
					listItems.add(item);
					
					//sound
					item=new Holder(getToggeledSoundIconId(), getToggeledSoundText(), ScreenActions.TOGGELED_SOUND);
					listItems.add(item);

					//music
					item=new Holder( getToggeledMusicIconId(), getToggeledMusicText(), ScreenActions.TOGGELED_MUSIC);
					listItems.add(item);

					//vibration
					item=new Holder( getToggeledVibIconId(), getToggeledVibText(), ScreenActions.TOGGELED_VIBRATION);
					listItems.add(item);
				
					//change pic
					item=new Holder("help_picture_icon", db.getTranslation("BUTTON_SET_IMAGE"), ScreenActions.CHANGE_IMAGE);
					listItems.add(item);

					//change nick name
					item=new Holder("help_name_icon", db.getTranslation("BUTTON_CHANGE_NICKNAME"), ScreenActions.CHANGE_NICK_NAME);
					listItems.add(item);

					//change password
					item=new Holder("help_password_icon", db.getTranslation("ENETR_PASSWORD"), ScreenActions.CHANGE_PASSWARD);
					listItems.add(item);

					//about
					item=new Holder("help_about_icon", db.getTranslation("ABOUT"), ScreenActions.ABOUT);
					listItems.add(item);

					//sign out
					item=new Holder("help_logout_icon", db.getTranslation("BUTTON_SIGN_OUT"), ScreenActions.SIGN_OUT);
					listItems.add(item);

					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							onSettingsItemAction(position);
						}
					});

					setListVisibility(View.VISIBLE);
					setMainViewVisibility(View.GONE);
					break;
			}
		}
		
		// A non-empty list gets a fresh adapter; an emptied one (main mode) only notifies the old
		// adapter, if any, so the hidden list stops showing stale rows.
		if(!listItems.isEmpty()){
			
			myAdapter = new MyAdapter();
		    
			ListView lv = (ListView) findViewById(android.R.id.list);
		    lv.setAdapter(myAdapter);
		}
		else{
			
			if(myAdapter!=null)
				myAdapter.notifyDataSetChanged();	
		}
	}
	
	 /**
	  * Reads listItems directly, so any change to the list must be followed by
	  * notifyDataSetChanged or a new adapter.
	  */
	 private class MyAdapter extends BaseAdapter {

		public int getCount() {
			return listItems.size();
		}

		/**
		 * Returns the position itself rather than the Holder; callers index listItems by position
		 * instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new row view on every call without reusing convertView; the icon and text are
		 * sized from listHeight through setListItemSize.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			EnhancedTextView textView=new EnhancedTextView(MenuLayout.this.list.getContext());
			setListItemSize(textView,listItems.get(position).res);
			textView.text.setText(listItems.get(position).title);
			textView.text.setTextColor(0xFFFFFFFF);

			// Odd positions (1, 3, 5…) get a dark background to stripe the rows; even rows keep
			// the default.
			if(position%2!= 0)
				textView.setBackgroundColor(0xFF121212);
			
			return textView;
		}

	}
	
	/**
	 * Dispatches a Free Gold row tap on its Holder action; rows with a null action are ignored.
	 */
	private void onFreeGoldItemAction(int position){

    	DataStoredManager db=AppManager.getInstance().getDB();
				
    	if(!(listItems.get(position).action==null)){
    		switch (listItems.get(position).action) {

				case MOBILE_PAYMENT:
					// Same payment screen as the bottom Get Gold button, with the extra Method
					// set, and the same request code so a success result is handled by
					// onActivityResult.
					Intent i = new Intent(mActivity, PaymentMethodsActivity.class);
						i.putExtra("Currency", 5);
						i.putExtra("Method", 3);
						AppManager.getInstance().setActivity(mActivity, i, mActivity, null, false,true,REQUEST_CODE_FOR_PAYMENT_SCREEN);
				break;
				
				case RANK_DAILY_DRAW:

			        // A two-button popup: the first opens the stored versionDownloadUri with a
			        // VIEW intent, the second runs no code of its own.
			        final PopUpGenData popUp=new PopUpGenData();

			        popUp.setText(db.getTranslation("RANK_DAILY_DRAW_TITLE"),null, db.getTranslation("RANK_DAILY_DRAW_TEXT"));
		    	
			        popUp.setButtons(new ButtonData(new Action(false) {
						
						@Override
						protected boolean runAction() {
							Intent viewIntent = new Intent("android.intent.action.VIEW",Uri.parse(AppManager.getInstance().getDB().getGameSettingsData().versionDownloadUri));
						     // When no activity can handle the URI the exception is only logged,
						     // so the tap does nothing visible.
						     try {
						    	 mActivity.startActivity(viewIntent);
						     } catch (ActivityNotFoundException e) {
						    	MyLog.printException(this, e);
						     }
							return false;
						}
					}, db.getTranslation("RANK_DAILY_DRAW_BUTTON"),null),new ButtonData(new Action(false) {
						
						@Override
						protected boolean runAction() {
								
							return false;
						}
					}, db.getTranslation("BUTTON_CANCEL"),null));
		        
			        mActivity.showPopUp(popUp);
					break;
    				    
				case ADD_FB_IMAGE:
	
					// isGuest shows its own popup and returns true for guests, so the Facebook
					// connect is skipped for them.
					if(!isGuest()){
						AppManager.getInstance().getApi().fbConnect(mActivity, new ActivityRequestListener(mActivity, false) {
							
							@Override
							protected void actionFB() {
								
								// After Facebook connects, a token is needed to set the avatar;
								// account info is then requested so the header can pick up the
								// change.
								ApplicationAPI api=AppManager.getInstance().getApi();
								String token= api.getFacebookToken();
								
								if(token!=null){
								
									api.setPlayerFBAvatar(token);
									api.getAccountInfo(false);
								}

							}
	
						},false);
					}
					break;

				case GET_CREDITS_TAPJOY:
					// Tags offers with a user id built as client name, underscore and account id,
					// e.g. "client_42".
					TapjoyConnect.getTapjoyConnectInstance().setUserID(db.getClientName()+ "_" + db.getAccountId());
					TapjoyConnect.getTapjoyConnectInstance().showOffers(); 
					break;
					    			
				case COMPLETE_REGISTRATION:
					
			    	if(!isGuest()){
						i = new Intent(mActivity, CompleteRegisterListActivity.class);
			    		AppManager.getInstance().setActivity(mActivity, i, mActivity, null, false);					    
					}
					break;

				case OFFERS:
			    	i = new Intent(mActivity, DownloadGamesListActivity.class);
		    		AppManager.getInstance().setActivity(mActivity, i, mActivity, null, false);					    
					break;

				default:
				break;
			}
    	}
	}

	/**
	 * Opens the help URL inside an in-app web dialog titled with the HELP translation, using
	 * HelpWebViewClient for page handling.
	 */
	private void onHelpClicked(String helpURL) {
		
		DataStoredManager db=AppManager.getInstance().getDB();
		
		DialogWebView helpDialogWebView=new DialogWebView(
			mActivity,helpURL, db.getTranslation("HELP"),
			null);
			
		HelpWebViewClient helpWebViewClient=new HelpWebViewClient(helpDialogWebView);
		helpDialogWebView.setWebViewClient(helpWebViewClient);
		helpDialogWebView.show();
	}
	
	/**
	 * Set only when sign-out starts; onDestory unregisters it from the Facebook session events.
	 */
	SessionEvents.LogoutListener mLogoutListener; 

	public void onDestory(){
		if (mLogoutListener != null){
			AppManager.getInstance().getApi().getFBconnect().sessionEvents.removeLogoutListener(mLogoutListener);
		}
	}
	
	/**
	 * The label names the state a tap would switch to: with sound enabled it ends with the
	 * OPTION_OFF text, otherwise OPTION_ON. The music and vibration helpers below follow the same
	 * rule.
	 */
	private String getToggeledSoundText(){
		DataStoredManager db=AppManager.getInstance().getDB();
		String txt=db.getTranslation("SOUND_TEXT");
		if(AppManager.getInstance().getDB().isSoundEnabled()){
			txt+=" "+db.getTranslation("OPTION_OFF");
		}
		else{
			txt+=" "+db.getTranslation("OPTION_ON");
		}
		return txt;
	}
	
	/**
	 * Icon names are bitmap resource names later resolved by BmpResourceManager in
	 * setListItemSize.
	 */
	private String getToggeledSoundIconId(){
		if(AppManager.getInstance().getDB().isSoundEnabled()){
			return "help_sound_icon";
		}
		else{
			return "help_sound_off_icon";
		}
	}
	
	private String getToggeledMusicText(){
		DataStoredManager db=AppManager.getInstance().getDB();
		String txt=db.getTranslation("MUSIC_TEXT");
		if(AppManager.getInstance().getDB().isMusicEnabled()){
			txt+=" "+db.getTranslation("OPTION_OFF");
		}
		else{
			txt+=" "+db.getTranslation("OPTION_ON");
		}
		return txt;
	}
	
	private String getToggeledMusicIconId(){
		if(AppManager.getInstance().getDB().isMusicEnabled()){
			return "music_icon";
		}
		else{
			return "music_icon_off";
		}
	}
	
	private String getToggeledVibText(){
		DataStoredManager db=AppManager.getInstance().getDB();
		String txt=db.getTranslation("VIBRATION_TEXT");
		if(db.isVibrationEnabled()){
			txt+=" "+db.getTranslation("OPTION_OFF");
		}
		else{
			txt+=" "+db.getTranslation("OPTION_ON");
		}
		return txt;
	}
	
	private String getToggeledVibIconId(){
		if(AppManager.getInstance().getDB().isVibrationEnabled()){
			return "help_vibration_icon";
		}
		else{
			return "help_vibration_off_icon";
		}
	}
	
	/**
	 * Settings rows always carry an action, so no null check is made before switching on it.
	 */
	private void onSettingsItemAction(int position){

		DataStoredManager db=AppManager.getInstance().getDB();
		
		switch (listItems.get(position).action) {

			case HELP:
				onHelpClicked(AppManager.getInstance().getDB().getGameSettingsData().helpLink);
				break;
				
			case TOGGELED_SOUND:
				
				// Flips the current sound flag and stores it as a one-byte record under "Sound":
				// turning sound off stores byte 0, turning it on stores byte 1.
				boolean soundSelection=SoundManager.isSoundEnabled() ? false : true;
				SoundManager.setSoundEnabled(soundSelection);
				byte old= (byte)(soundSelection?1:0);
        		AppManager.getInstance().getDB().update("Sound", new byte[] {old});
					
				// The toggled row's Holder is updated in place and the adapter notified, so only
				// the label and icon change while the list stays open.
				listItems.get(position).title=getToggeledSoundText();
				listItems.get(position).res=getToggeledSoundIconId();
				myAdapter.notifyDataSetChanged();
			break;

			case TOGGELED_MUSIC:	

				// Music reads its current state from the stored setting, applies the flipped value
				// to the stream player and persists it as a single byte under "Music".
				boolean musicSelection=AppManager.getInstance().getDB().isMusicEnabled() ? false : true;
				StreamPlayer.setMusicEnabled(musicSelection);
            	old= (byte)(musicSelection?1:0);
        		AppManager.getInstance().getDB().update("Music", new byte[] {old});

				
				listItems.get(position).title=getToggeledMusicText();
				listItems.get(position).res=getToggeledMusicIconId();
				myAdapter.notifyDataSetChanged();
			break;

			case TOGGELED_VIBRATION:
				
				// Vibration is flipped through the utility setters rather than written here, then
				// the row is refreshed from the stored state.
				AppUtils.setVibrationEnabled(!AppGenUtils.isVibrationEnabled());

				listItems.get(position).title=getToggeledVibText();
				listItems.get(position).res=getToggeledVibIconId();
				myAdapter.notifyDataSetChanged();
			break;
			
			case CHANGE_IMAGE:
				
				if(!isGuest()){
					Intent i = new Intent(mActivity, ImageSelectionActivity.class);
		        	// The three account-editing rows are blocked for guests by isGuest, which also
		        	// shows the explanatory popup.
		        	i.putExtra("SCREEN_MODE", 1);     	
		        	AppManager.getInstance().setActivity(mActivity, i, mActivity, null, false);
				}
			break;

			case CHANGE_NICK_NAME:
				
				if(!isGuest()){
					Intent i = new Intent(mActivity, ChangeForgetNickPassActivity.class);
					i.putExtra("ScreenMode", 0);
					AppManager.getInstance().setActivity(mActivity, i, mActivity, null, false);
				}
			break;

			case CHANGE_PASSWARD:
				
				if(!isGuest()){
					Intent i = new Intent(mActivity, ChangeForgetNickPassActivity.class);
					i.putExtra("ScreenMode", 1);
					AppManager.getInstance().setActivity(mActivity, i, mActivity, null, false);
				}
			break;

			case ABOUT:
				
				String message = db.getTranslation("ABOUT_TEXT");
				// Appends the version name after two spaces to the translated about text.
				message+= "  " + db.getVersionName();

				mActivity.showPopUp(db.getTranslation("ABOUT"),
					null,
					message);
			break;
				
			case SIGN_OUT:
		
				PopUpGenData popup =new PopUpGenData();
				
				// Confirmation action: shows a loading indicator, then defers the sign-out to a
				// posted runnable so it runs in a later pass of the message loop.
				Action signOutAction = new Action(false) {
					
					@Override
					protected boolean runAction() {
						
						mActivity.startLoading(AppManager.getInstance().getDB().getTranslation("SIGN_OUT"));
						
						 new Handler().post(new Runnable() {
									public void run() {
										
										MainMenuActivity.avoidDispose = true;
										// Registers a logout listener that finishes sign-out; when
										// resetLogin returns false, onSignoutFinish is called
										// straight away instead of waiting for the listener.
										mLogoutListener = new MyLogoutListener();
										AppManager.getInstance().getApi().getFBconnect().sessionEvents.addLogoutListener(mLogoutListener);
										if(!AppManager.getInstance().getApi().resetLogin(true)){
											onSignoutFinish();
										}
									}
								});
						return true;
							}
				};
		
				popup.setText(null, null, db.getTranslation("SIGN_OUT_CONFERMATION_MESSAGE"));
				// Yes runs signOutAction; No is created with no action.
				popup.setButtons(
					AppGenManager.getInstance().getApi().createButton(signOutAction, db.getTranslation("BUTTON_YES"),null ),
					AppGenManager.getInstance().getApi().createButton(null, db.getTranslation("BUTTON_NO"),null ));
				popup.type=0;
				mActivity.showPopUp(popup);
			break;
				
		}
	}
	
	/**
	 * Returns true and shows a "guest not allowed" popup when the stored login method is 2; its OK
	 * button opens the login/register screen with ScreenMode 1.
	 */
	private boolean isGuest(){

		boolean result=false;
		
		DataStoredGenManager db=AppManager.getInstance().getDB();

		if(db.getLoginDetailes().getLoginMethod() == 2){
			
			PopUpGenData popupData=new PopUpGenData();
			
			popupData.message=db.getTranslation("GUEST_NOT_ALLOWED");

			ButtonGenData buttonData=new ButtonData(new Action(false) {
				
				@Override
				protected boolean runAction() {
					Intent intent=new Intent(mActivity, LoginRegisterActivity.class);
					intent.putExtra("ScreenMode", 1);
					AppManager.getInstance().setActivity(mActivity, intent, mActivity, null, false);
					return false;
				}
			},db.getTranslation("BUTTON_OK"), null);

			
			popupData.setButtons(buttonData, null);
			
			mActivity.showPopUp(popupData);
			
			result=true;
		}
				
		return result;
	}
	
	/**
	 * Sends the user to the welcome screen through AppManager and reconnects with true; reached
	 * either directly or from MyLogoutListener.onLogoutFinish.
	 */
	public void onSignoutFinish(){
		
		Intent i = new Intent(mActivity,WelcomeActivity.class);
    	AppManager.getInstance().setActivity(mActivity, i, null, null, true);
    	AppManager.getInstance().getApi().reConnect(true);
	}
	
	/**
	 * Only the finish callback acts; the begin callback is intentionally empty here.
	 */
	private class MyLogoutListener implements SessionEvents.LogoutListener {


		public void onLogoutBegin() {
		}

		public void onLogoutFinish() {
			onSignoutFinish();
		}
		
	}
	
	/**
	 * Must run after init has looked up friendsLayout and inboxBtn, and uses the listener built in
	 * the constructor.
	 */
	public void setOnClickForLayoutButtons(){
	
	    friendsLayout.setOnClickListener(clickListener);
	    inboxBtn.setOnClickListener(clickListener);
		findViewById(R.id.FreeGoldLayout).setOnClickListener(clickListener);
	    findViewById(R.id.GetGoldLayout).setOnClickListener(clickListener);
	    findViewById(R.id.SettingsLayout).setOnClickListener(clickListener);
	}
	
	/**
	 * Order matters: views are looked up and the stub inflated before setScreenMode touches list
	 * and mainLayout, and initBackgrounds computes the bar heights before the layout methods that
	 * size views from them.
	 */
	public void init(int mainLayoutResource)
	{
	    BmpResourceManager bmp = BmpResourceManager.getInstance();

        screenWidth = bmp.getScreenWidth();
        screenHeight = bmp.getScreenHeight();
	    
        initParams();
        
	    mLin_layout=(LinearLayout)findViewById(R.id.imageLayoutScroll);

	    bottomLayout=(LinearLayout)findViewById(R.id.bottom_layout);
	    topLayout = (RelativeLayout)findViewById(R.id.UpperBar);
		backBtnBtn = (BackButton)findViewById(R.id.BackBtnTop);
		info = (RelativeLayout)findViewById(R.id.PlayerInfoTitleBg);
		topBg=(ImageView)findViewById(R.id.topBg);
		inboxText=(TextView)findViewById(R.id.inboxText);
		inboxBtn=(RelativeLayout)findViewById(R.id.MsgBtnTop);
	    userPicView=(ImageView)findViewById(R.id.user_pic);
	    friendsLayout = (FrameLayout)findViewById(R.id.friendsLayout);
	    rankingView=(RankBarView)findViewById(R.id.PlayerRank);
	    list=(ListView)findViewById(android.R.id.list);
	    
	    serverLayout=(RelativeLayout)findViewById(R.id.serverLayout);
	    
	    
	    ViewStub stub=(ViewStub)findViewById(R.id.Stub);
	    stub.setLayoutResource(mainLayoutResource);
	    
	    // The stub is replaced by the caller's layout resource; the inflated view becomes
	    // mainLayout, the view shown in main mode.
	    mainLayout = stub.inflate();

	    header = new PlayerInfoTitle(mActivity,mActivity);
	    header.playerImage = (ImageView)findViewById(R.id.user_pic);
	    	    
	    setScreenMode(SCREEN_MODE_MAIN);
	    setOnClickForLayoutButtons();
	
	 
	    
		initBackgrounds();
		validateBackgrounds();
		setTopLayout();
		setBottomLayout();
		setListSize();
		// setServer and setRankingBarParams read backBtnBtn.width, and are called after
		// setTopLayout has run backBtnBtn.setButton in renderTopButtons.
		setServer();
		setRankingBarParams();
		getServerInfo();
	}
	
	private void setBottomLayout(){

			scaleBottomImages();
	    	
	    	// The bottom bar takes the height computed in initBackgrounds and is pinned to the
	    	// parent's bottom edge.
	    	LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,bottomBarHeight);
	    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        bottomLayout.setLayoutParams(params);
	        
	        renderBottomButtons();
	    }

	/**
	 * Sizes the four bottom buttons from bottomBarHeight. Example: a 60px bar gives 30px text (or
	 * 27px on small screens), and a 480px-wide screen gives 4px side margins.
	 */
	private void renderBottomButtons(){

			BmpResourceManager bmp = BmpResourceManager.getInstance();
			DataStoredManager db=AppManager.getInstance().getDB();
		        
	        int gape = (int)(screenWidth*0.01f);
			
	        int textSize=(int)(bottomBarHeight*bottomTextSizePercentage);
		        
		    // Get Gold and Free Gold share weight 1; friends and settings share 1.10 below, so the
		    // latter two get a slightly larger share of leftover width.
		    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, buttonHeight);
	        buttonParams.weight=1f;
	        	buttonParams.setMargins(gape, 0, gape, 0);
		    
		    LinearLayout.LayoutParams fbButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, buttonHeight);
	        fbButtonParams.weight=1.10f;
	            fbButtonParams.setMargins(gape, 0, gape, 0);
	        
	        //Buy Gold Btn
		    Bitmap goldIconBmp=bmp.getResBitmap("coin_small", true);
			BitmapDrawable goldIcon=new BitmapDrawable(goldIconBmp);			
			EnhancedTextView getGold=(EnhancedTextView)findViewById(R.id.GetGoldLayout);
			getGold.setImage(goldIcon,0); 
			getGold.text.setText(db.getTranslation("BUY_CREDITS"));
			getGold.text.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			getGold.setTextAndImageSize(textSize);
			getGold.setLayoutParams(buttonParams);

		    //Earn Gold Btn
			Bitmap earnGoldIcon=bmp.getResBitmap("earngold_btn_icon_default", true);
			EnhancedTextView earnGold=(EnhancedTextView)findViewById(R.id.FreeGoldLayout);
			earnGold.setImage(new BitmapDrawable(earnGoldIcon),0); 
			earnGold.text.setText(db.getTranslation("FREE_COINS"));
			earnGold.text.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			earnGold.setTextSize(textSize);
			earnGold.setImageSizeWithAspectRatio(earnGoldIcon, textSize,0);
			earnGold.setLayoutParams(buttonParams);
			
			//Friends Btn
			Bitmap goldBmp=bmp.getResBitmap("friend_btn_icon_default", true);
			// The friends icon is textSize tall, with its width derived from the bitmap's aspect
			// ratio, and centred in its frame.
			int width = AppGenUtils.getSizeWithAspectRatio(true, goldBmp, textSize);
			int height = textSize;
			FrameLayout.LayoutParams friendsParams = new FrameLayout.LayoutParams(width, height);
			friendsParams.gravity = Gravity.CENTER;
			
			ImageView friends=(ImageView)findViewById(R.id.friendsIcon);
			friends.setLayoutParams(friendsParams);
			friends.setImageBitmap(goldBmp);

			friendsLayout.setLayoutParams(fbButtonParams);
			
			//Settings Btn
		    Bitmap settingsIconBmp=bmp.getResBitmap("settings_btn_icon_default", true);
			BitmapDrawable settingsIcon=new BitmapDrawable(settingsIconBmp);			
			EnhancedTextView settings=(EnhancedTextView)findViewById(R.id.SettingsLayout);
			settings.setImage(settingsIcon,0);
			settings.text.setText(AppManager.getInstance().getDB().getTranslation("SETTINGS"));
			settings.text.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			settings.setTextAndImageSize(textSize);
			settings.setLayoutParams(fbButtonParams);
		}

	    
	    /**
	     * Scales each bar bitmap to the screen width and derives the bar height from it: a 320x40
	     * bitmap on a 480px screen gives ratio 1.5 and height 60. Static bitmaps are loaded once
	     * and reused by later instances.
	     */
	    private void initBackgrounds(){
	    	
			if(topBarBackground==null){
				Bitmap topBounds = BmpResourceManager.getInstance().getResBitmap("top_bar_bg",false);
				topBarRatio=(float)(screenWidth)/(float)topBounds.getWidth();
				topBarBackground=new BitmapDrawable(topBounds);
		    	topBarHeight=(int)(topBarBackground.getBitmap().getHeight()*topBarRatio);
			}
			else{
				topBarRatio=(float)(screenWidth)/(float)topBarBackground.getBitmap().getWidth();
		    	topBarHeight=(int)(topBarBackground.getBitmap().getHeight()*topBarRatio);
			}
		    
			if(bottomBarBackground==null){
				Bitmap bottomBounds = BmpResourceManager.getInstance().getResBitmap("lower_bar_bg",false);
				bottomBarRatio=(float)(screenWidth)/(float)bottomBounds.getWidth();
				bottomBarBackground=new BitmapDrawable(bottomBounds);
		    	bottomBarHeight=(int)(bottomBarBackground.getBitmap().getHeight()*bottomBarRatio);	
			}
			else{
				bottomBarRatio=(float)(screenWidth)/(float)bottomBarBackground.getBitmap().getWidth();
		    	bottomBarHeight=(int)(bottomBarBackground.getBitmap().getHeight()*bottomBarRatio);
			}
			
			// keep the bottom bar at least 30px high
			if(bottomBarHeight<30){
				bottomBarHeight=30;
				bottomBarRatio=(float)bottomBarHeight/(float)bottomBarBackground.getBitmap().getHeight();
			}
	  }
	    
		/**
		 * Applies the shared backgrounds, so they must already be loaded by initBackgrounds or
		 * initStatics.
		 */
		private void validateBackgrounds(){
			ImageView mainBackground=(ImageView)findViewById(R.id.MainBg);
			mainBackground.setImageBitmap(AppManager.getInstance().getBackgroundBitmap());
			bottomLayout.setBackgroundDrawable(bottomBarBackground);
			topBg.setBackgroundDrawable(topBarBackground);
			backBtnBtn.refresh();
		}
	    
	    private void setTopLayout(){

	        // Player info spans the full screen width at bar height.
	        LayoutParams params = new LayoutParams(screenWidth, (int)(topBarHeight));
	        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        info.setLayoutParams(params);
	        
	        renderTopButtons();
	        
	        // Proportions of bar height and screen width: a 60px bar on a 480px screen gives a
	        // 48px picture, 6px top margin and 70px left margin.
	        RelativeLayout.LayoutParams userPicParams = new RelativeLayout.LayoutParams(Math.round(topBarHeight*0.795f),Math.round(topBarHeight*0.795f));
			userPicParams.topMargin = Math.round(topBarHeight*0.104f);

	        userPicParams.leftMargin = Math.round(screenWidth*0.1468f);
	        userPicParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        userPicParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        userPicView.setLayoutParams(userPicParams);
	        
	        
	        params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        topLayout.setLayoutParams(params);
	        
	        // Name and balance text take 30% of bar height, 18px for a 60px bar.
	        int textSize=(int)Math.round((float)topBarHeight*0.30f);

			TextView textView = (TextView)findViewById(R.id.user_name);
			EnhancedTextView balance = (EnhancedTextView)findViewById(R.id.user_gold);
			ViewGroup.MarginLayoutParams imageParams = null;
					
			
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
			Bitmap goldBmp=BmpResourceManager.getInstance().getResBitmap("coin_small", false);
			balance.setImage(new BitmapDrawable(goldBmp),0); 
			balance.setTextAndImageSize(textSize);
			imageParams = (ViewGroup.MarginLayoutParams) balance.image.getLayoutParams();      
			imageParams.topMargin=(int) (textSize*0.2);
			
			
			// The small user icon is 20% of bar height, overlapping the picture's top-left corner
			// by negative margins of 5% of bar height (12px with -3px margins for a 60px bar).
			int userIconSize = (int) (topBarHeight*0.2);
			int margin = (int)-(topBarHeight*0.05);
			ImageView icon = (ImageView)findViewById(R.id.user_icon);
			
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(userIconSize,userIconSize);
			iconParams.addRule(RelativeLayout.ALIGN_LEFT,R.id.user_pic);
			iconParams.addRule(RelativeLayout.ALIGN_TOP,R.id.user_pic);
			iconParams.setMargins(margin, 0, margin, 0);
			
			
			icon.setLayoutParams(iconParams);
			
		}
		
		
		/**
		 * Sizes the inbox button to the back button's width; icon and count badge each take 30% of
		 * that width, with heights following their bitmaps' aspect ratios.
		 */
		private void renderTopButtons(){

			BmpResourceManager bmp = BmpResourceManager.getInstance();

			backBtnBtn.setButton(topBarRatio);
			
			Bitmap inboxIconBmp=bmp.getResBitmap("inbox_btn_icon_normal", true);
			Bitmap inboxBgBmp=bmp.getResBitmap("inbox_btn_box_normal", true);
			
		    LayoutParams params = new LayoutParams((int)(backBtnBtn.width), (int)(topBarHeight));
		    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			inboxBtn.setLayoutParams(params);
			
			ImageView icon = (ImageView)findViewById(R.id.inboxIcon);
			int iconWidth = (int)((backBtnBtn.width)*0.3);
			int iconHeight = AppGenUtils.getSizeWithAspectRatio(false, inboxIconBmp, iconWidth);
			RelativeLayout.LayoutParams inboxIconparams = new RelativeLayout.LayoutParams(iconWidth,iconHeight);
			inboxIconparams.leftMargin = -(int)(backBtnBtn.width*0.15);
			icon.setLayoutParams(inboxIconparams);
			icon.setImageBitmap(inboxIconBmp);
			
			int textWidth = (int)((backBtnBtn.width)*0.3);
			int textHeight = AppGenUtils.getSizeWithAspectRatio(false, inboxBgBmp, textWidth);
			RelativeLayout.LayoutParams inboxTextparams = new RelativeLayout.LayoutParams(textWidth,textHeight);
			inboxTextparams.addRule(RelativeLayout.RIGHT_OF,R.id.inboxIcon);
			inboxText.setLayoutParams(inboxTextparams);
			inboxText.setBackgroundDrawable(new BitmapDrawable(inboxBgBmp));
			// Count text is 80% of the badge height.
			inboxText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(textHeight*0.8));
			

		    // The inbox pressed-state drawable is only created here; initBgDrawables attaches it
		    // on resume.
		    if(inboxSd==null)
		    	inboxSd=new DisposableStateListDrawable(StateListType.PRESSED, "inbox_btn_normal","inbox_btn_clicked", false);
		}
		
		/**
		 * Each view is null-checked, but a drawable that is still null simply clears that view's
		 * background.
		 */
		private void initBgDrawables(){

			if (friendsLayout!=null)
				friendsLayout.setBackgroundDrawable(friendsSd);
			
			if(inboxBtn!=null)
				inboxBtn.setBackgroundDrawable(inboxSd);
			
			View v=findViewById(R.id.GetGoldLayout);
			if(v!=null)
				v.setBackgroundDrawable(getGoldSd);

			v=findViewById(R.id.FreeGoldLayout);
			if(v!=null)
				v.setBackgroundDrawable(earnGoldSd);
			
			v=findViewById(R.id.SettingsLayout);
			if(v!=null)
				v.setBackgroundDrawable(settingsSd);
		}
		
	    private void setListSize(){
	    		
	        // Vertical space between the bars. Example: an 800px screen with two 60px bars leaves
	        // 680px, giving listHeight 544 and a list laid out 690px tall with 10px bottom
	        // padding.
	        int leftHeightSize = screenHeight - bottomBarHeight - topBarHeight;
	        // listHeight is not the list's laid-out height; it only feeds row text sizing in
	        // setListItemSize.
	        listWidth = Math.round(screenWidth*0.70f);
	        listHeight = Math.round(leftHeightSize*0.80f);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(listWidth, leftHeightSize+10);
			params.addRule(RelativeLayout.BELOW,R.id.UpperBar);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			list.setLayoutParams(params);
			list.setPadding(0,0,0,10);
			list.setBackgroundDrawable(BmpResourceManager.getInstance().getResBitmapDrawable("inner_page_bg_listbox_3", true));
	    }

		public void setListVisibility(int visibility){
			list.setVisibility(visibility);
		}
	    
	    /**
	     * One list row: res is a bitmap resource name for the icon, title the shown text, action
	     * what a tap does. Fields are mutable so toggle rows can be updated in place.
	     */
	    public class Holder {
			public String res;
			public String title;
			public ScreenActions action;
			
			public Holder(String res,String title, ScreenActions action) {
				this.res=res;
				this.title=title;
				this.action=action;
			}
		}
	    
	    
	    /**
	     * Row text is 9% of listHeight, icons 1.5 times that, padding 0.3 times: a listHeight of
	     * 544 gives 48px text, 72px icons and 14px padding.
	     */
	    private void setListItemSize(EnhancedTextView tv,String res){
			int textSize=(int)(listHeight*0.09);

			int drawableSize =(int)(textSize*1.5);	
			int padding = (int)(textSize*0.3);

			Bitmap bitmap=BmpResourceManager.getInstance().getResBitmap(res, true);
					
			tv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			tv.setPadding(padding, padding, padding, padding);
			tv.setImage(new BitmapDrawable(bitmap),0);
	       	tv.setImageMargin(0, 0, padding,0);
			tv.setImageSize(drawableSize, drawableSize);
			tv.text.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			tv.setTextSize(textSize);
	    }
	    
	    private void scaleBottomImages(){
	    	
	    	// Bottom buttons fill 80% of the bar height, e.g. 48px in a 60px bar.
	    	buttonHeight=Math.round(bottomBarHeight*0.8f);
			
		    // Only missing drawables are created, so repeated calls from init and onResume reuse
		    // the existing statics.
		    if(friendsSd==null)
		    	friendsSd=new DisposableStateListDrawable(StateListType.PRESSED,  "lower_bar_btn_small_default","lower_bar_btn_small_clicked", false);
		    
		    
		    if(earnGoldSd==null)
		    	earnGoldSd=new DisposableStateListDrawable(StateListType.PRESSED, "lower_bar_btn_big_default","lower_bar_btn_big_clicked", false);
		    
		    if(settingsSd==null)
		    	settingsSd=new DisposableStateListDrawable(StateListType.PRESSED, "lower_bar_btn_small_default","lower_bar_btn_small_clicked", false);

		    if(getGoldSd==null)
		    	getGoldSd=new DisposableStateListDrawable(StateListType.PRESSED, "lower_bar_btn_big_default","lower_bar_btn_big_clicked", false);

			
	    }
	   
	    /**
	     * Places the server area left of the back button at full bar height, and sizes the
	     * change-server button at 17% of screen width by 40% of bar height.
	     */
	    private void setServer()
	    {
			Button serverButton =(Button)findViewById(R.id.serverChangeBtn);
	    	
	        android.widget.RelativeLayout.LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT,(int)(topBarHeight));
	        params4.rightMargin=(int)(backBtnBtn.width);
	        params4.addRule(RelativeLayout.LEFT_OF,R.id.BackBtnTop);
	        params4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	serverLayout.setLayoutParams(params4);
	    	
	    	int height = Math.round(topBarHeight*0.4f);
	    	android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(screenWidth*0.17f), height);
	    	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.rightMargin = Math.round(screenWidth*0.02f);
			params.bottomMargin = Math.round(topBarHeight*0.05f);
	    	serverButton.setLayoutParams(params);

	    	// Unlike the shared statics, a new state drawable is built for the server button on
	    	// each call.
	    	serverButton.setBackgroundDrawable(new DisposableStateListDrawable(StateListType.PRESSED, "server_btn_default","server_btn_clicked", true));
	    	
	    	// Button text is half the button height with a 10px floor: a 40px bar gives a 16px
	    	// button and 8px text, raised to 10.
	    	int textSize = Math.round(height*0.5f);
	    	if(textSize<10){
	    		textSize=10;
	    	}
	    	
	    	serverButton.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
	    	serverButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	    	serverButton.setOnClickListener(serverChangeListener);
	    	
			TextView serverText =(TextView)findViewById(R.id.serverText);
	    	// The label text is 70% of the button height, 17px for a 24px button.
	    	textSize = Math.round(height*0.7f);
	    	serverText.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
	    	serverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	    }
	    
		private void setRankingBarParams(){
			LayoutParams rankParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rankParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rankParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// Keeps the rank bar clear of the back button plus 22% of the screen width measured
			// from the right edge.
			rankParams.rightMargin = (int)((backBtnBtn.width)+(screenWidth*0.22));
			rankingView.setLayoutParams(rankParams);
		}
		
		/**
		 * Recreates any statics freed by disposeStaticsDrawbles; bar heights are not recomputed
		 * here, so values set by init stay in use.
		 */
		private void initStatics(){

			scaleBottomImages();
			
			if(inboxSd==null){
				inboxSd=new DisposableStateListDrawable(StateListType.PRESSED, "inbox_btn_normal","inbox_btn_clicked", false);
			}
			
			if(bottomBarBackground==null){
				bottomBarBackground=new BitmapDrawable(BmpResourceManager.getInstance().getResBitmap("lower_bar_bg",false));
			}

			if(topBarBackground==null){
				topBarBackground=new BitmapDrawable(BmpResourceManager.getInstance().getResBitmap("top_bar_bg",false));
			}
			
		}
		
		/**
		 * Releases every shared drawable and recycles the bar bitmaps, then nulls the fields so
		 * the next initBackgrounds or initStatics loads them again.
		 */
		public static void disposeStaticsDrawbles(){
			if(inboxSd!=null){
				inboxSd.dispose();
				inboxSd=null;
			}
			
			if(settingsSd!=null){
				settingsSd.dispose();
				settingsSd=null;
			}
			
			if(friendsSd!=null){
				friendsSd.dispose();
				friendsSd=null;
			}
			
			if(getGoldSd!=null){
				getGoldSd.dispose();
				getGoldSd=null;
			}
			
			if(earnGoldSd!=null){
				earnGoldSd.dispose();
				earnGoldSd=null;
			}
			
			if(topBarBackground!=null){
				topBarBackground.getBitmap().recycle();
				topBarBackground=null;
			}
			
			if(bottomBarBackground!=null){
				bottomBarBackground.getBitmap().recycle();
				bottomBarBackground=null;
			}
		}
		
		private void initParams(){

	    	BmpResourceManager bmp = BmpResourceManager.getInstance();

			bottomTextSizePercentage = 0.5f;
			
			// Only the SMALL screen size changes the default; every other size keeps 0.5.
			switch (bmp.getScreenRes()) {
				case SMALL:
					bottomTextSizePercentage = 0.45f;
					break;
			}
	    }
}
