/*
 * Shows a full-screen dialog with another player's picture, name, balance and latest achievement,
 * along with a goods grid with tabs and buttons for a buddy action, for buying goods and for
 * closing. startPlayerInfo asks the API for a player, and the reply comes back through
 * setPlayerInfo. That call, setVisible and the bitmap callbacks only post messages, so data and
 * visibility changes run on the handler created in the constructor. Pictures come from
 * UrlBitmapFactory either at once or later through onGettingBitmap or onBitmapFactoryError; each
 * request is tagged with the player id, so results for a player no longer shown are dropped.
 * onCreate sizes every view as a fraction of the screen before any data arrives, and hiding the
 * panel clears the shown data and recycles the bitmaps it holds.
 */
package com.telletia.dragonships.components.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.dragonships.Data.PlayerInfoData;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.protocol.dataobjects.AchievementData;
import com.telletia.infra.protocol.dataobjects.GoodsCategoryData;
import com.telletia.infra.ui.components.DisposableStateListDrawable;
import com.telletia.infra.ui.components.DisposableStateListDrawable.StateListType;
import com.telletia.infra.ui.components.EnhancedTextView;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.ui.manager.BmpResourceManager.ScreenResolution;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle.DownloadMode;
import com.telletia.infra.utils.UrlBitmapFactory.UrlBitmapFactoryListener;

public class PlayerInfo extends Dialog implements
		android.content.DialogInterface.OnClickListener, IEventListener,
		UrlBitmapFactoryListener {

	/**
	 * The what codes of the messages that mHandler runs; each one maps to a single case in
	 * handleMessage.
	 */
	private static final int MSG_SET_INFO = 0;
	private static final int MSG_SET_IMAGE = 1;
	private static final int MSG_SET_ON_CREATE = 2;
	private static final int MSG_SET_VISIBLE = 3;
	private static final int MSG_SET_ACHIEVMENT = 4;

	/**
	 * Each fraction scales the size it is applied to in scalePlayerInfo or scaleGoods, for example
	 * infoWidthPercentage times the outer panel width.
	 */
	private static final float infoWidthPercentage = 0.3f;
	private static final float infoHeightPercentage = 1.0f;
	private static final float infoBtnWidthPercentage = 0.7f;
	private static final float infoBtnHeightPercentage = 0.12f;
	private static final float infoCloseBtnPercentage = 0.06f;
	private static final float playerInfoButtonsMarginPercentage = 0.08f;

	private static final float goodsTabWidthPercentage = 0.9f;
	private static final float goodsTabHeightPercentage = 0.132f;
	private static final float goodsVerticalSpacePercentage = 0.05f;
	private static final float goodsWidthPercentage = 0.75f;
	private static final float goodsMarginPercentage = 0.015f;
	private static final float goodsTabTextSizePercentage = 0.4f;
	private static final float goodsTabMarginPercentage = 0.02f;

	/**
	 * These two are static and not final because initAttrs overwrites them on small screens, and
	 * the change then holds for every instance; no other branch sets them back.
	 */
	private static float infoBtnTextPercentage = 0.09f;
	private static float playerNameTextPercentage = 0.07f;
	private static final float mainInfoOutterPercentage = 0.9f;

	private Button playerActionBtn, buyGoodsBtn;
	private ImageView playerImage, playerAchievementImage;
	private FrameLayout playerImageBorder;
	private TextView playerName, playerAchievementDesc;
	private EnhancedTextView playerBalanceLayout;
	private GameView gameView;
	private int screenWidth;
	private int screenHeight;
	private PlayerInfoData playerInfoData;
	/**
	 * Holds the id of a request still in flight, so startPlayerInfo sends at most one at a time;
	 * it goes back to null when info arrives, on any event, and in clearPlayerInfo and dispose.
	 */
	private String lastPlayerId;
	private Handler mHandler;
	/**
	 * Refers to the dialog from inside anonymous listeners, where this would mean the listener
	 * itself.
	 */
	private PlayerInfo mInstance;

	/**
	 * Must run on a thread with a Looper, because the no-argument Handler below binds to the
	 * current thread and all MSG_* work runs there.
	 */
	public PlayerInfo(GameView gameview) {
		super(gameview.getContext(), com.facebook.android.R.style.CustomDialog);
		this.gameView = gameview;
		mInstance = this;
		// onCreate runs before mHandler exists, so nothing it calls may post a message.
		onCreate();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window reach the windows behind it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		mHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case MSG_SET_INFO:
					// The old data is kept only so that each field below is redrawn just when it
					// differs from what is already shown.
					PlayerInfoData oldData = playerInfoData;
					playerInfoData = (PlayerInfoData) msg.obj;
					// A null payload only drops the current data; the views and the visibility
					// stay as they are.
					if (playerInfoData != null) {
						// Clearing the pending id lets the next startPlayerInfo call reach the API
						// again.
						lastPlayerId = null;

						// display update
						if (oldData == null
								|| !oldData.imageUrl
										.equals(playerInfoData.imageUrl)) {
							// clearImage runs first so setPlayerImage finds bmpPlayerImage null
							// and fetches the new URL instead of keeping the old bitmap.
							clearImage();
							setPlayerImage(playerInfoData.imageUrl);
						}
						if (oldData == null
								|| !oldData.name.equals(playerInfoData.name)) {
							setName(playerInfoData.name);
						}
						if (oldData == null
								|| oldData.balance != playerInfoData.balance) {
							setBalance(playerInfoData.balance);
						}
						// Another player's achievement bitmap is dropped, so setLastAchievement
						// fetches this player's.
						if (oldData != null && !oldData.id.equals(playerInfoData.id)
								&& bmpAchievement != null) {
							bmpAchievement.recycle();
							bmpAchievement = null;
						}
						// These three run on every update, because the achievement, the status and
						// the in-game state can change without any field above changing.
						setLastAchievement();
						setButtons();
						executeVisible(true);
					}
					break;
				case MSG_SET_ON_CREATE:
					onCreate();
					break;
				case MSG_SET_IMAGE:
					// The bitmap may arrive after the panel was cleared, so it is applied only
					// while a player is still shown.
					if (playerInfoData != null)
						playerImage.setImageBitmap(bmpPlayerImage);
					break;
				case MSG_SET_VISIBLE:
					executeVisible((Boolean) msg.obj);
					break;
				case MSG_SET_ACHIEVMENT:
					if (playerInfoData != null)
						setLastAchievement();
					break;
				}
			}

		};
	}

	/**
	 * Also reachable through MSG_SET_ON_CREATE, which rebuilds the content view and every listener
	 * from scratch.
	 */
	private void onCreate() {
		DataStoredManager db = AppManager.getInstance().getDB();

		getScreenSize();

		// initAttrs must come before the scale calls, since it sets the text fractions they read.
		initAttrs();

		setContentView(R.layout.player_info_layout);

		playerName = (TextView) findViewById(R.id.PlayerName);

		playerImage = (ImageView) findViewById(R.id.PlayerImage);
		playerImageBorder = (FrameLayout) findViewById(R.id.PlayerImageBorder);
		playerBalanceLayout = (EnhancedTextView) findViewById(R.id.PlayerBalanceLayout);
		playerAchievementDesc = (TextView) findViewById(R.id.PlayerAchievementDesc);
		playerAchievementImage = (ImageView) findViewById(R.id.PlayerAchievementImage);

		// The 90% outer size must be set before scalePlayerInfo and scaleGoods, which derive every
		// other size from it; for a 1280x800 screen it is 1152x720.
		mainPlayerInfoWidth = (int) (screenWidth * mainInfoOutterPercentage);
		mainPlayerInfoHeight = (int) (screenHeight * mainInfoOutterPercentage);

		goodsGridLayout = (RelativeLayout) findViewById(R.id.GoodsGridLayout);
		goodsTabs = (LinearLayout) findViewById(R.id.TabsLayout);
		goodsBg = findViewById(R.id.GoodsBg);
		goodsView = (GoodsView) findViewById(R.id.GoodsView);
		goodsView.onCreate(this);
		// The goods list starts from the categories stored in the DB; setGoodsList and dispose
		// replace it later.
		goodsView.setGoodsList(db.getGoodsCategories(), this);

		scalePlayerInfo();
		scaleGoods();

		buyGoodsBtn = (Button) findViewById(R.id.BuyGoodsBtn);
		buyGoodsBtn.setBackgroundDrawable(new DisposableStateListDrawable(
				StateListType.PRESSED, "gift_default", "gift_clicked", true));
		buyGoodsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The grid opens only while it is hidden, so repeated taps do nothing;
				// executeVisible(false) hides it again.
				if (goodsGridLayout.getVisibility() == View.INVISIBLE) {
					setGoodsVisibilty(View.VISIBLE);
				}
			}
		});

		playerActionBtn = (Button) findViewById(R.id.PlayerActionBtn);
		playerActionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataStoredManager db = AppManager.getInstance().getDB();

				if (playerInfoData != null) {
					// Status 2 sends action code 5 and closes, status 3 opens the accept, reject
					// and cancel list, and any other status just closes.
					switch (playerInfoData.status) {
					case 2:

						AppManager.getInstance()
								.getApi()
								.buddyAction(
										playerInfoData.id,
										5,
										false);
						setVisible(false);
						break;
					case 3:

						// The list items keep this order, so onClick below gets index 0, 1 or 2
						// for accept, reject and cancel.
						executeListPopUp(db.getTranslation("MORE"),
								new String[] {
										db.getTranslation("BUTTON_ACCEPT"),
										db.getTranslation("BUTTON_REJECT"),
										db.getTranslation("BUTTON_CANCEL") }, mInstance);
						break;
					default:
						setVisible(false);
						break;
					}
				}
			}
		});

		View closePlayerInfo = findViewById(R.id.CloseInfoBtn);
		closePlayerInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisible(false);
			}
		});

	}

	/**
	 * Builds and shows a plain item list; the index of the tapped item goes to onClick as which,
	 * and the list closes after the tap.
	 */
	private void executeListPopUp(String listPopUpTitle,
			String[] listPopUpelements,
			android.content.DialogInterface.OnClickListener onClick) {

		AlertDialog.Builder listPopUp = new AlertDialog.Builder(getContext());
		listPopUp.setTitle(listPopUpTitle);

		listPopUp.setItems(listPopUpelements, onClick);
		listPopUp.create().show();

	}

	private void getScreenSize() {
		screenWidth = BmpResourceManager.getInstance().getScreenWidth();
		screenHeight = BmpResourceManager.getInstance().getScreenHeight();
	}

	/**
	 * Returns every view to an empty state, with a blank name, a zero balance and no pictures, so
	 * the next player never shows stale values.
	 */
	private void clearPlayerInfo() {
		playerInfoData = null;
		lastPlayerId = null;

		setName("");
		setBalance(0);
		playerImage.setImageBitmap(null);
		clearImage();
		playerAchievementImage.setImageBitmap(null);
		// The achievement bitmap is owned here and recycled, since setLastAchievement fetches a
		// new one whenever this field is null.
		if (bmpAchievement != null)
			bmpAchievement.recycle();
		bmpAchievement = null;
		if (goodsView != null)
			goodsView.init();
	}

	/**
	 * The default avatar comes from AppManager and is shared, so it is never recycled; any other
	 * bitmap is recycled and the field is always left null.
	 */
	private void clearImage() {
		if (bmpPlayerImage != null
				&& bmpPlayerImage != AppManager.getInstance()
						.getDefaultAvatar())
			bmpPlayerImage.recycle();
		bmpPlayerImage = null;
	}

	/**
	 * Can be called from any thread; the change runs later on the handler thread.
	 */
	public void setVisible(boolean visibility) {
		Message.obtain(mHandler, MSG_SET_VISIBLE, (Boolean) visibility)
				.sendToTarget();
	}

	private void executeVisible(boolean visibility) {
		// Nothing happens when the panel is already in the wanted state, so repeated hides do not
		// clear the data twice.
		if (visibility != isShowing()) {
			if (!visibility) {
				this.hide();
				setGoodsVisibilty(View.INVISIBLE);
				// Clearing happens only after hiding, so the cleared fields are never visible on
				// screen.
				clearPlayerInfo();
			} else {
				this.show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Uses the local flag, so the back key closes the panel only while it is shown, and the
		// event still goes on to Dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isShowing)
			setVisible(false);

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When Dialog does not handle the touch, the panel hides at once; unlike
		// setVisible(false), this path leaves the player data and the goods panel as they are.
		boolean returnValue = super.onTouchEvent(event);

		if (!returnValue) {
			this.hide();
		}

		return returnValue;
	}

	@Override
	public void show() {
		super.show();
		isShowing = true;
	}

	@Override
	public void hide() {
		super.hide();
		isShowing = false;
	}

	/**
	 * Set only by show and hide below, so isShowing reports the last of those calls rather than
	 * the dialog's own state.
	 */
	boolean isShowing;

	@Override
	public boolean isShowing() {
		return isShowing;
	}

	public void setGoodsList(GoodsCategoryData[] gcd) {
		if (goodsView != null)
			goodsView.setGoodsList(gcd, this);
	}

	private void setName(String name) {
		playerName.setText(name);
	}

	/**
	 * The default avatar appears at once; a fetch starts only when no player bitmap of its own is
	 * held, and a bitmap returned right away replaces the avatar.
	 */
	private void setPlayerImage(String imageUrl) {
		if (imageUrl != null) {
			playerImage.setImageBitmap(AppManager.getInstance()
					.getDefaultAvatar());
			// After the fetch bmpPlayerImage is never null, because a missing player image falls
			// back to the default avatar in getImageFromUrlBitmapFactory.
			if (bmpPlayerImage == null
					|| bmpPlayerImage == AppManager.getInstance()
							.getDefaultAvatar())
				bmpPlayerImage = getImageFromUrlBitmapFactory(imageUrl,
						EXTRA_PLAYER_IMAGE);
			if (bmpPlayerImage != null) {
				playerImage.setImageBitmap(bmpPlayerImage);
			}
		}
	}

	private void setBalance(long balance) {
		// The balance is shown with digit grouping from AppGenUtils.getNumberDividerFormat.
		playerBalanceLayout.text.setText(AppGenUtils
				.getNumberDividerFormat(balance));
	}

	/**
	 * Buttons appear only while my player is in the game: status 1 hides the action button, 2 and
	 * 3 give it different icons, and any other status leaves it as it was.
	 */
	private void setButtons() {
		if (playerInfoData != null) {
			if (gameView.isMyPlayerInGame()) {
				buyGoodsBtn.setVisibility(View.VISIBLE);

				switch (playerInfoData.status) {
				case 1:
					playerActionBtn.setVisibility(View.INVISIBLE);
					break;
				case 2:
					playerActionBtn.setVisibility(View.VISIBLE);
					playerActionBtn.setBackgroundDrawable(new DisposableStateListDrawable(
							StateListType.PRESSED, "add_default",
							"add_clicked", true));
					break;
				case 3:
					playerActionBtn.setVisibility(View.VISIBLE);
					playerActionBtn.setBackgroundDrawable(new DisposableStateListDrawable(
							StateListType.PRESSED, "more_default",
							"more_clicked", true));
					break;
				default:
					break;
				}

			} else {
				buyGoodsBtn.setVisibility(View.INVISIBLE);
				playerActionBtn.setVisibility(View.INVISIBLE);
			}
		}
	}

	private Bitmap bmpAchievement;

	/**
	 * clientLoginSource takes precedence over lastAchievement, and with neither present both views
	 * are GONE, so they take no space.
	 */
	private void setLastAchievement() {
		if (playerInfoData != null) {

			AchievementData lastAchievement;
			if (playerInfoData.clientLoginSource != null)
				lastAchievement = playerInfoData.clientLoginSource;
			else
				lastAchievement = playerInfoData.lastAchievement;

			if (lastAchievement != null) {
				playerAchievementDesc.setText(lastAchievement.description);
				// The text is 5% of the outer height, for example 720 * 0.05 = 36 px.
				playerAchievementDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (mainPlayerInfoHeight * 0.05));
				playerAchievementDesc.setVisibility(View.VISIBLE);

				// The achievement bitmap is fetched once per shown player. clearPlayerInfo, or
				// info for another player, recycles it and resets it to null.
				if (bmpAchievement == null)
					bmpAchievement = getImageFromUrlBitmapFactory(
							lastAchievement.url, EXTRA_ACHIEVEMENT_IMAGE);

				// The icon is a square of 8% of the screen height, for example 800 * 0.08 = 64 px.
				LinearLayout.LayoutParams achParams = new LinearLayout.LayoutParams(
						(int) (screenHeight * 0.08),
						(int) (screenHeight * 0.08));
				playerAchievementImage.setLayoutParams(achParams);
				if (bmpAchievement != null) {
					playerAchievementImage.setImageBitmap(bmpAchievement);
					playerAchievementImage.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the icon's space while a fetch is pending;
					// MSG_SET_ACHIEVMENT runs this method again once the bitmap arrives.
					playerAchievementImage.setVisibility(View.INVISIBLE);
				}
			} else {
				playerAchievementDesc.setVisibility(View.GONE);
				playerAchievementImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A call while another request is pending is ignored, even when it is for a different player.
	 */
	public void startPlayerInfo(String playerId) {
		if (lastPlayerId == null) {
			lastPlayerId = playerId;
			AppManager.getInstance().getApi().getPlayerInfo(playerId);
		}
	}

	@Override
	public void onReceivingEvent(EventListener event) {
		// allow the player info to be requested again
		lastPlayerId = null;
	}

	/**
	 * The reply is applied on the handler thread, where MSG_SET_INFO compares it with the data
	 * already shown.
	 */
	public void setPlayerInfo(PlayerInfoData pid) {
		Message.obtain(mHandler, MSG_SET_INFO, pid).sendToTarget();
	}

	public PlayerInfoData getPlayerInfoData() {
		return this.playerInfoData;
	}

	/**
	 * Handles the list from executeListPopUp: index 0 sends action code 3, index 1 sends 4, and
	 * index 2 closes the list without a call.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			AppManager.getInstance()
					.getApi()
					.buddyAction(
							playerInfoData.id,
							3,
							false);
			setVisible(false);
			break;
		case 1:
			AppManager.getInstance()
					.getApi()
					.buddyAction(
							playerInfoData.id,
							4,
							false);
			setVisible(false);
			break;
		case 2:
			break;
		}

	}

	@Override
	protected void onStop() {
		// The root view is hidden before the data is dropped, so no half-cleared content shows.
		findViewById(R.id.PlayerInfo).setVisibility(View.INVISIBLE);
		dispose();
		super.onStop();
	}

	/**
	 * Drops the data and the player bitmap, except for the shared default avatar, and empties the
	 * goods list by passing null.
	 */
	public void dispose() {
		playerInfoData = null;
		lastPlayerId = null;
		if (bmpPlayerImage != null
				&& bmpPlayerImage != AppManager.getInstance()
						.getDefaultAvatar())
			bmpPlayerImage.recycle();
		bmpPlayerImage = null;

		if (goodsView != null)
			goodsView.setGoodsList(null, this);

	}

	private GoodsView goodsView;
	private RelativeLayout goodsGridLayout;
	private LinearLayout goodsTabs;
	private View goodsBg;
	/**
	 * Keys of the extras on each bitmap request; the value is always the player id, so the
	 * callbacks can tell which image it is and for whom.
	 */
	private static final String EXTRA_PLAYER_IMAGE = "Player";
	private static final String EXTRA_ACHIEVEMENT_IMAGE = "Achievement";

	/**
	 * The grid and the tabs always change together.
	 */
	private void setGoodsVisibilty(int visibilty) {
		goodsGridLayout.setVisibility(visibilty);
		goodsTabs.setVisibility(visibilty);
	}

	/**
	 * Example for a 1152x720 outer panel: the info column is 345x720, the buttons 241x86 (never
	 * under 30 px high), the button text 31 px and the close button 43 px.
	 */
	private void scalePlayerInfo() {
		int infoWidth = (int) (mainPlayerInfoWidth * infoWidthPercentage);
		int infoHeight = (int) (mainPlayerInfoHeight * infoHeightPercentage);
		int btnWidth = (int) (infoWidth * infoBtnWidthPercentage);
		int btnHeight = (int) (infoHeight * infoBtnHeightPercentage);
		if (btnHeight < 30)
			btnHeight = 30;
		int btnTextSize = (int) (infoWidth * infoBtnTextPercentage);
		int infoCloseBtnSize = (int) (infoHeight * infoCloseBtnPercentage);

		// renderOutterInfoScreen runs first because the other views are placed inside the root it
		// sizes.
		renderOutterInfoScreen();
		renderInfoScreen(infoWidth, infoHeight);
		renderInfoCloseBtn(infoHeight, infoCloseBtnSize);
		// The width of the picture frame becomes the width of the name, so the name lines up with
		// the picture above it.
		int playerImageWidth = renderPlayerImage(infoHeight);
		renderPlayerName(playerImageWidth, infoHeight);
		renderPlayerBalance(infoWidth);
		renderInfoBtns(infoHeight, btnWidth, btnHeight, btnTextSize);

	}

	private void renderPlayerBalance(int infoWidth) {
		Bitmap balanceBg = BmpResourceManager.getInstance().getResBitmap(
				"balance_box", true);

		// The box is 78% of the info width, for example 345 * 0.78 = 269 px; its height follows
		// from the balance_box bitmap and that width, and the text is 70% of that height.
		int layoutWidth = (int) (infoWidth * 0.78);
		int layoutHeight = AppGenUtils.getSizeWithAspectRatio(false, balanceBg,
				layoutWidth);
		int textSize = (int) (layoutHeight * 0.7);
		RelativeLayout.LayoutParams balanceParams = new RelativeLayout.LayoutParams(
				layoutWidth, layoutHeight);
		balanceParams.addRule(RelativeLayout.BELOW, R.id.PlayerName);
		balanceParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		balanceParams.leftMargin = (int) (infoWidth * 0.2); // a slight move to
															// the right
		playerBalanceLayout.setLayoutParams(balanceParams);
		playerBalanceLayout
				.setBackgroundDrawable(new BitmapDrawable(balanceBg));
		playerBalanceLayout.setTextAndImageSize(textSize);
		playerBalanceLayout.text.setTextColor(Color.WHITE);
		playerBalanceLayout.text.setPaintFlags(Paint.ANTI_ALIAS_FLAG);

		Bitmap bitmap = BmpResourceManager.getInstance().getResBitmap(
				"coin_small", false);
		playerBalanceLayout.setImage(new BitmapDrawable(bitmap), 0);
		// Bitmaps fetched here with false are added to gameView.garbageContainer, and those
		// fetched with true are not.
		gameView.garbageContainer.add(bitmap);
	}

	/**
	 * Sizes the root PlayerInfo view to the 90% outer size worked out in onCreate.
	 */
	private void renderOutterInfoScreen() {
		FrameLayout.LayoutParams mainPlayerInfoParams = new FrameLayout.LayoutParams(
				mainPlayerInfoWidth, mainPlayerInfoHeight);
		findViewById(R.id.PlayerInfo).setLayoutParams(mainPlayerInfoParams);
	}

	private void renderInfoScreen(int width, int height) {
		RelativeLayout playerInfoLayout = (RelativeLayout) findViewById(R.id.Info);
		RelativeLayout.LayoutParams playerInfoParams = new RelativeLayout.LayoutParams(width,
				height);
		// The info column sits to the right of the goods grid, so the negative right margin of the
		// grid makes the two overlap slightly.
		playerInfoParams.addRule(RelativeLayout.RIGHT_OF,
				R.id.GoodsGridLayout);
		playerInfoParams.addRule(RelativeLayout.CENTER_VERTICAL);
		playerInfoLayout.setLayoutParams(playerInfoParams);
		Bitmap origBitmap = BmpResourceManager.getInstance().getResBitmap(
				"info_right_side", false);
		BitmapDrawable imgDrawable = new BitmapDrawable(origBitmap);
		playerInfoLayout.setBackgroundDrawable(imgDrawable);
		gameView.garbageContainer.add(origBitmap);
	}

	private void renderInfoCloseBtn(int infoHeight, int size) {
		ImageView playerInfoCloseBtn = (ImageView) findViewById(R.id.CloseInfoBtn);
		// The margin is 2% of the screen height, for example 16 px on an 800 px screen, applied to
		// the top and right edges.
		int margin = Math.round(screenHeight * 0.02f);
		RelativeLayout.LayoutParams closeInfoBtn = new RelativeLayout.LayoutParams(
				size, size);
		closeInfoBtn.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeInfoBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeInfoBtn.setMargins(0, margin, margin, 0);
		playerInfoCloseBtn.setLayoutParams(closeInfoBtn);
		playerInfoCloseBtn.setImageBitmap(BmpResourceManager.getInstance()
				.getResBitmap("x_icon", true));
	}

	private int renderPlayerImage(int infoHeight) {
		Bitmap borderBitmap = BmpResourceManager.getInstance().getResBitmap(
				"player_pic_box", true);

		// The frame is 30% of the info height, for example 216 px for 720; its width comes from
		// the player_pic_box bitmap.
		int borderHeight = Math.round(infoHeight * 0.3f);
		int borderWidth = AppGenUtils.getSizeWithAspectRatio(true,
				borderBitmap, borderHeight);

		RelativeLayout.LayoutParams playerImageBorderParams = new RelativeLayout.LayoutParams(
				borderWidth, borderHeight);
		playerImageBorderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		playerImageBorderParams.topMargin = Math.round(screenHeight * 0.05f);
		playerImageBorder.setLayoutParams(playerImageBorderParams);
		playerImageBorder.setForeground(new BitmapDrawable(borderBitmap));

		// A square of side d / sqrt(2) has a diagonal of d, so the picture fits inside a circle
		// the height of the frame: round(216 / 1.414) = 153, times 0.97 gives 148 px.
		int imageSize = (int) (Math.round(borderHeight / Math.sqrt(2)) * 0.97);
		FrameLayout.LayoutParams playerImageParams = new FrameLayout.LayoutParams(
				imageSize, imageSize);
		playerImageParams.gravity = Gravity.CENTER;

		// Equal right and bottom margins of 2.3% of the frame width nudge the centred picture up
		// and to the left.
		int marginImageRight = Math.round(borderWidth * 0.023f);
		int marginImageBottom = Math.round(borderWidth * 0.023f);

		playerImageParams.setMargins(0, 0, marginImageRight, marginImageBottom);
		playerImage.setLayoutParams(playerImageParams);

		return borderWidth;
	}

	private void renderPlayerName(int infoWidth, int infoHeight) {
		TextView playerName = (TextView) findViewById(R.id.PlayerName);
		ViewGroup.MarginLayoutParams pnp = (ViewGroup.MarginLayoutParams) playerName
				.getLayoutParams();
		// The layout params are changed in place; the negative margin, for example -24 px on an
		// 800 px screen, pulls the name up toward the picture.
		pnp.topMargin = -Math.round(screenHeight * 0.03f);
		// The text is 7% of the info height (5% on small screens), for example 720 * 0.07 = 50 px.
		playerName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (infoHeight * playerNameTextPercentage));
		playerName.setWidth(infoWidth);

	}

	/**
	 * The action button is anchored to the bottom with a margin of 8% of the info height (57 px
	 * for 720), and the buy button sits directly above it.
	 */
	private void renderInfoBtns(int infoHeight, int width, int height,
			int btnTextSize) {
		Button[] playerInfoButtons = new Button[] {
				(Button) findViewById(R.id.PlayerActionBtn),
				(Button) findViewById(R.id.BuyGoodsBtn) };

		RelativeLayout.LayoutParams buttonsParams0 = new RelativeLayout.LayoutParams(
				width, height);
		buttonsParams0.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonsParams0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonsParams0.bottomMargin = (int) (infoHeight * playerInfoButtonsMarginPercentage);
		playerInfoButtons[0].setLayoutParams(buttonsParams0);
		playerInfoButtons[0].setTextSize(TypedValue.COMPLEX_UNIT_PX,
				btnTextSize);

		RelativeLayout.LayoutParams buttonsParams1 = new RelativeLayout.LayoutParams(
				width, height);
		buttonsParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonsParams1.addRule(RelativeLayout.ABOVE, R.id.PlayerActionBtn);
		playerInfoButtons[1].setLayoutParams(buttonsParams1);
		playerInfoButtons[1].setTextSize(TypedValue.COMPLEX_UNIT_PX,
				btnTextSize);

	}

	/**
	 * Example for a 1152x720 outer panel: the grid is 864x720, the tabs are 95 px high with 38 px
	 * text, and the tab margin is 15 px.
	 */
	private void scaleGoods() {
		int goodsWidth = (int) (mainPlayerInfoWidth * goodsWidthPercentage);
		int goodsHeight = mainPlayerInfoHeight;
		int tabWidth = (int) (goodsWidth * goodsTabWidthPercentage);
		int tabHeight = (int) (goodsHeight * goodsTabHeightPercentage);
		int tabTextSize = (int) (tabHeight * goodsTabTextSizePercentage);
		int tabrightMargin = (int) (tabWidth * goodsTabMarginPercentage);

		renderMainGoodsScreen(goodsWidth, goodsHeight);
		renderTabButtons(goodsWidth, tabWidth, tabHeight, tabrightMargin,
				tabTextSize);

	}

	private void renderMainGoodsScreen(int width, int height) {
		MyLog.printLog(this, "renderMainGoodsScreen", width, height);
		RelativeLayout.LayoutParams mainGoodsParams = new RelativeLayout.LayoutParams(
				width, height);
		// The negative right margin, -(864 * 0.015) = -12 px, lets the info column placed to its
		// right start inside the grid.
		mainGoodsParams.rightMargin = -(int) (width * goodsMarginPercentage);
		mainGoodsParams.addRule(RelativeLayout.CENTER_VERTICAL);
		goodsGridLayout.setLayoutParams(mainGoodsParams);

		Bitmap origBitmap = BmpResourceManager.getInstance().getResBitmap(
				"info_left_side", false);
		BitmapDrawable imgDrawable = new BitmapDrawable(origBitmap);
		goodsGridLayout.setBackgroundDrawable(imgDrawable);

		// The gap between rows is 5% of the grid width (43 px for 864), and the selector shows
		// gift_box_chosen on press.
		goodsView.setVerticalSpacing((int) (width * goodsVerticalSpacePercentage));
		goodsView.setSelector(new DisposableStateListDrawable(
				StateListType.PRESSED, null, "gift_box_chosen", true));

		gameView.garbageContainer.add(origBitmap);

		// The inner background is inset on all four sides by 3% of the grid width, 26 px for 864.
		int goodsBgMargin = Math.round(width * 0.03f);
		((ViewGroup.MarginLayoutParams) goodsBg.getLayoutParams()).setMargins(
				goodsBgMargin, goodsBgMargin, goodsBgMargin, goodsBgMargin);
	}

	private void renderTabButtons(int goodsWidth, int width, int height,
			int margin, int textSize) {
		Button[] tabButtons = new Button[] { (Button) findViewById(R.id.Tab1Btn),
				(Button) findViewById(R.id.Tab2Btn),
				(Button) findViewById(R.id.Tab3Btn) };

		// The tabs row spans the parent width; its margins are then set through getLayoutParams,
		// which works because RelativeLayout params extend MarginLayoutParams.
		goodsTabs.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height));
		goodsTabs.setBackgroundDrawable(new BitmapDrawable(
				BmpResourceManager.getInstance().getResBitmap("tabs_box", true)));
		int layoutMargin = (int) (goodsWidth * 0.03);
		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) goodsTabs
				.getLayoutParams();
		margins.setMargins(layoutMargin, layoutMargin, layoutMargin, 0);

		// Small screens always get a fixed 8 px tab text instead of the computed size.
		if (BmpResourceManager.getInstance().getScreenRes() == ScreenResolution.SMALL)
			textSize = 8;
		for (int i = 0; i < tabButtons.length; i++) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabButtons[i]
					.getLayoutParams();
			// Each tab gets the full margin left and right and 30% of it above and below, for
			// example 15 and 4 px.
			params.setMargins(margin, (int) (margin * 0.3), margin,
					(int) (margin * 0.3));
			tabButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

	}

	/**
	 * Needs playerInfoData to be set, since the player id is read here. Relative URLs are
	 * downloaded with SAVE_DB, others with NONE. A null result falls back to the default avatar
	 * only for the player image, so a missing achievement stays null until its callback arrives.
	 */
	private Bitmap getImageFromUrlBitmapFactory(String url, String extra) {
		BitmapFactoryBundle message = new BitmapFactoryBundle(url, this,
				UrlBitmapFactory.isRelativeUrl(url) ? DownloadMode.SAVE_DB
						: DownloadMode.NONE);

		message.addExtra(extra, playerInfoData.id);
		Bitmap image = UrlBitmapFactory.getInstance().createBitmap(message);
		if (image == null && extra.equals(EXTRA_PLAYER_IMAGE))
			image = AppManager.getInstance().getDefaultAvatar();
		return image;
	}

	@Override
	public void onBitmapFactoryError(String error, BitmapFactoryBundle message) {

		// An error for the shown player's picture keeps the default avatar and redraws it on the
		// handler thread, without a new download. An achievement error leaves the picture alone.
		if (playerInfoData != null
				&& playerInfoData.id.equals(message.getExtra(EXTRA_PLAYER_IMAGE))) {
			bmpPlayerImage = AppManager.getInstance().getDefaultAvatar();
			mHandler.sendEmptyMessage(MSG_SET_IMAGE);
		}
	}

	/**
	 * Results for a player who is no longer shown are ignored; a match updates the field here and
	 * leaves the view update to the handler thread. The player-image extra is checked first.
	 */
	@Override
	public void onGettingBitmap(BitmapFactoryBundle message) {
		if (playerInfoData != null) {

			if (message.getExtra(EXTRA_PLAYER_IMAGE) != null
					&& message.getExtra(EXTRA_PLAYER_IMAGE).equals(
							playerInfoData.id)) {
				bmpPlayerImage = message.outBitmap;
				mHandler.sendEmptyMessage(MSG_SET_IMAGE);
			} else if (message.getExtra(EXTRA_ACHIEVEMENT_IMAGE) != null
					&& message.getExtra(EXTRA_ACHIEVEMENT_IMAGE).equals(
							playerInfoData.id)) {
				bmpAchievement = message.outBitmap;
				mHandler.sendEmptyMessage(MSG_SET_ACHIEVMENT);
			}
		}
	}

	private Bitmap bmpPlayerImage;
	private int mainPlayerInfoWidth;
	private int mainPlayerInfoHeight;

	private void initAttrs() {
		ScreenResolution scrRes = BmpResourceManager.getInstance()
				.getScreenRes();
		switch (scrRes) {
		case SMALL:
			infoBtnTextPercentage = 0.15f;
			playerNameTextPercentage = 0.05f;
			break;
		default:
			break;
		}
	}

}
