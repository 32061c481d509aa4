/*
 * Builds the main menu screen: a MenuLayout inflated from a stub hosts a horizontal row of
 * circular icon buttons, and resume, restart, new-intent, dispose, back-key, request 2402 results
 * and incoming data objects are passed on to that layout. initLayout creates the shared touch
 * listener before renderLayout and setImagesScroll build the buttons, because addIcon attaches
 * that listener to each one. On release, the listener switches on the button's MenuIcons tag to
 * open another screen or show a rate popup.
 */
package com.telletia.dragonships.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telletia.dragonships.Data.ButtonData;
import com.telletia.dragonships.Data.GameSettingsData;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.MenuLayout;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.application.IAppSettings;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.ui.components.ButtonView;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.MyLog;

import java.util.ArrayList;

public class MainMenuActivity extends ApplicationActivity {

	private MenuLayout menuLayout;

	private int screenWidth;
	public static final String FLAG_TO_CROSS_APP = "External Package";
	public static final String HASH_KEY_CROSS_APP_PKG_NAME = "Package Name";
	public static final String HASH_KEY_CROSS_APP_CLASS_NAME = "Class Name";
	public static final String FLAG_TO_ACCOUNT = "Account";
	/**
	 * When true, dispose still frees the icons and the layout but skips
	 * AppManager.onDispose(true).
	 */
	public static boolean avoidDispose = false;

	protected static final int MSG_CHECK_PERMISSION = 10;

	@Override
	protected void initContentView() {
		setContentView(R.layout.menu_layout);
	}

	@Override
	protected void initLayout() {
		// Assigned before renderLayout runs, since addIcon reads this field when it builds each
		// button; assigning it later would leave the buttons without a listener.
		scrollBtnTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Navigation happens only on release, while the press, move and release events all
				// still reach updateState below.
				if(event.getAction()==MotionEvent.ACTION_UP){
					AppManager app = AppManager.getInstance();
					// Every view given this listener must carry a MenuIcons tag, as addIcon sets;
					// a null tag would throw when the switch unboxes it.
					switch ( (MenuIcons) v.getTag()) {
					case FIND_OPPONENT:
						// In offline mode the table list is skipped: a seat is requested with
						// findTourSeat(1, "") and the game screen opens directly.
						if (!IAppSettings.OFFLINE_MODE) {
							Intent intentFind = new Intent(mActivity, TablesActivity.class);
							app.setActivity(mActivity, intentFind, mActivity, null, false);
						} else {
							AppManager.getInstance().getApi().findTourSeat(1, "");
							Intent intentFind = new Intent(mActivity, GameActivity.class);
							app.setActivity(mActivity, intentFind, mActivity, null, false);
						}
						break;
					case PLAY_WITH_FRIENDS:
						Intent intentFriends = new Intent(mActivity, PlayWithFriendsActivity.class);
						app.setActivity(mActivity, intentFriends, mActivity, null, false);
						break;
					case LEADER_BOARD:
						Intent intentLeaderboard = new Intent(mActivity, PlayerInfoListActivity.class);
						intentLeaderboard.putExtra("Category", 3);
						app.setActivity(mActivity, intentLeaderboard, mActivity, null, false);

						break;
					case RATE_US:
						DataStoredManager db = app.getDB();
						GameSettingsData data = db.getGameSettingsData();
						PopUpGenData popUpData = new PopUpGenData();
						// The popup text comes from stored game settings, and the two button
						// labels come from translation keys.
						popUpData.setText(data.rateUsTitle, null, data.rateUsText);
						popUpData.setButtons(
							new ButtonData(//
								new Action(false) {
	
									@Override
									protected boolean runAction() {
									// The download URI is read again from the settings when the
									// button is tapped, rather than taken from the data fetched
									// when the popup was built.
									Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(AppManager.getInstance()
											.getDB().getGameSettingsData().versionDownloadUri));
									try {
										mActivity.startActivity(launchBrowser);
									}
									catch (ActivityNotFoundException e) {
										MyLog.printException(this, e);
									}
									return false;
								}
								}, //
								db.getTranslation("RANK_DAILY_DRAW_BUTTON"), null),//
							new ButtonData(//
								new Action(false) {
	
									@Override
									protected boolean runAction() {
										return false;
									}
								}, //
								db.getTranslation("BUTTON_CANCEL"), null)//
							);
						showPopUp(popUpData);
						break;
					case COMPLETE_REGISTRATION:
						{
						Intent login = new Intent(mActivity, LoginRegisterActivity.class);
						login.putExtra("ScreenMode", 1);
						AppManager.getInstance().setActivity(mActivity, login, mActivity, null, false);
						}
						break;
					}
				}
				// Every event ends here, and the button's own result is returned as the consumed
				// flag; the cast holds for buttons made by addIcon.
				return ((ButtonView)v).updateState(event);
			}
		};

		menuLayout = (MenuLayout) findViewById(R.id.Main_Layout);
		// Must run before renderLayout, which reads screenWidth and mainLayout from the menu
		// layout.
		menuLayout.init(R.layout.main_menu_stub);
		renderLayout();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Rebuilds the icon row, so the registration icon appears or disappears according to the
		// current login method.
		setImagesScroll();
		menuLayout.onNewIntent(intent);
	}



	@Override
	protected void onResume() {
		super.onResume();
		menuLayout.onResume();
	}

	@Override
	public void dispose() {
		MyLog.printLog(this, "main menu activity dispose");
		super.dispose();
		// The list is set to null afterwards, so a repeated dispose skips this block.
		if (icons!=null){
			for (int i = 0; i < icons.size(); i++) {
				icons.get(i).dispose();
			}
			icons.clear();
			icons= null;
		}
		if (!avoidDispose)
			AppManager.getInstance().onDispose(true);
		menuLayout.onDestory();

	}

	@Override
	protected void setBackScreenButton() {
		menuLayout.setBackScreenButton();
	}

	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		// The menu layout handles the object first, and the base class sees it only when the
		// layout returns false.
		return menuLayout.dataObjectReceiver(obj) ? true : super.dataObjectReceiver(obj);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		menuLayout.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2402: {
			// Only the result code is passed on; the data intent is used only by the base class,
			// which is called for every request code.
			menuLayout.onActivityResult(resultCode);
			break;
		}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void renderLayout() {
		// Example: a width of 1080 gives icons of 270 px with 27 px margins, so each icon takes
		// 324 px and four icons need 1296 px, more than the screen.
		screenWidth = menuLayout.screenWidth;
		scrollLayout = (LinearLayout) menuLayout.mainLayout.findViewById(R.id.imageLayoutScroll);

		// Icon size is 25% of the screen width
		scrollImageSize = (int) (screenWidth * 0.25);
		// Margin on each side of an icon is 10% of the icon size
		scrollImageMargin = (int) (scrollImageSize * 0.1);

		// Must exist before setImagesScroll, which disposes and clears the list before adding to
		// it.
		icons = new ArrayList<ButtonView>();
		// MenuIcons has five values, so this always runs: the row wraps its content, is
		// left-aligned, and fills the parent's height.
		if (MenuIcons.values().length>3){
			FrameLayout.LayoutParams scrollLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
			scrollLayoutParams.gravity = Gravity.LEFT;
			scrollLayout.setLayoutParams(scrollLayoutParams);
		}
		
		setImagesScroll();
		

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Switches on the event's key code rather than the keyCode parameter.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK: {
			menuLayout.onBackKey();
			// The back key goes to the menu layout, but it is reported as not consumed.
			consumed = false;
			break;
		}
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}

		return consumed;
	}

	private enum MenuIcons {
		FIND_OPPONENT,
		LEADER_BOARD,
		PLAY_WITH_FRIENDS,
		RATE_US,
		COMPLETE_REGISTRATION
	}

	
	private ArrayList<ButtonView> icons;
	private int scrollImageSize;
	private int scrollImageMargin;
	private LinearLayout scrollLayout;
	public android.view.View.OnTouchListener scrollBtnTouchListener;
	
	/**
	 * Old buttons are removed and disposed before new ones are added; their on-screen order
	 * follows these calls, not the enum order.
	 */
	private void setImagesScroll() {
		scrollLayout.removeAllViews();
		for (int i = 0; i < icons.size(); i++) {
			icons.get(i).dispose();
		}
		icons.clear();
		addIcon(MenuIcons.FIND_OPPONENT, "find_opponents_default", "find_opponents_default");
		addIcon(MenuIcons.PLAY_WITH_FRIENDS, "play_with_friends_default", "play_with_friends_default");
		// login method 2 still needs to finish registration
		if (AppManager.getInstance().getDB().getLoginDetailes().getLoginMethod()==2)
		addIcon(MenuIcons.COMPLETE_REGISTRATION, "complete_registration_default", "complete_registration_default");
		addIcon(MenuIcons.LEADER_BOARD, "leaderboard_default", "leaderboard_default");
		addIcon(MenuIcons.RATE_US, "rateus_default", "rateus_default");

	}

	private void addIcon(MenuIcons tag, String imageOff, String imageOn)  {
		BmpResourceManager bmp = BmpResourceManager.getInstance();

		BitmapDrawable bOff = bmp.getResBitmapDrawable(imageOff, false);

		BitmapDrawable bOn = bmp.getResBitmapDrawable(imageOn, false);
		// The pressed image is the same resource, darkened by multiplying each colour channel by
		// 0x88 / 0xFF, about 53%.
		bOn.setColorFilter(0xff888888, PorterDuff.Mode.MULTIPLY);

		ButtonView btn = new ButtonView(scrollLayout.getContext(), bOff, bOn, ButtonView.BtnStructureType.CIRCLE_BTN, Integer.valueOf(scrollImageSize));
		
		btn.setTag(tag);
		// Each button is a square of scrollImageSize, with margins only on its left and right.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scrollImageSize, scrollImageSize);
		lp.leftMargin = scrollImageMargin;
		lp.rightMargin = scrollImageMargin;
		btn.setLayoutParams(lp);
		
		btn.setOnTouchListener(scrollBtnTouchListener);

		// Kept in the list so that setImagesScroll and dispose can release it later.
		icons.add(btn);

		scrollLayout.addView(btn);
	}

}
