/*
 * Builds one player seat on the game screen from a group of child components: box background,
 * round avatar with a ring of 13 lights, name, balance, rank, chat bubble, gift box and envelope.
 * init creates the children, initLayers attaches them and initLayout places them by screen
 * resolution, so both later steps depend on init. Avatar and gift bitmaps come from
 * UrlBitmapFactory, and every result, cached or downloaded, is posted through a Handler before it
 * is applied. A turn timer recolours the lights as time runs out. The fields fromPlayer,
 * nextFromPlayer, nextGoodsUrl and nextToAll act as a one-slot queue for gift animations that move
 * between seats.
 */
package com.telletia.dragonships.components.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.telletia.dragonships.Data.ChatMessageData;
import com.telletia.dragonships.Data.PlayerData;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.ui.components.MyGroup;
import com.telletia.dragonships.utils.Amount;
import com.telletia.dragonships.utils.UiBitmapStaticSize;
import com.telletia.infra.R;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.animations.MoveAnimation;
import com.telletia.infra.ui.components.Group;
import com.telletia.infra.ui.components.PathRendrer;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.UILabel;
import com.telletia.infra.ui.components.UiBitmap;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.components.canvas.Timer;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.ui.layouts.LinearLayout;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.telletia.infra.utils.mediaplayer.StreamPlayer;

/**
 * Serves as the listener for its own bitmap requests, its lights timer, its touch area and its
 * envelope animation; touches are only handled on the battle field screen.
 */
public class Player extends MyGroup implements
		UrlBitmapFactory.UrlBitmapFactoryListener, IEventListener {


	/**
	 * Extra key for avatar requests; its value is the key itself, and the main-thread handler
	 * checks both.
	 */
	private static final String HTTP_TYPE_PLAYER_IMAGE = "PLAYER_IMAGE";

	/**
	 * Extra key for gift requests; its value is a time-based string, so only the key's presence is
	 * checked.
	 */
	private static final String HTTP_TYPE_PLAYER_GOODS = "PLAYER_GIFT";

	/**
	 * Given to envelope move animations so that their FINISHED event hides the envelope again.
	 */
	private static final String ID_ENVELOPE_ANIM = "Envelope Animation";

	/**
	 * Identity of the invisible touch area that covers the whole box.
	 */
	private static final String ID_PLAYER_INFO = "Player Image";

	protected UiBitmap background;

	/**
	 * Shown in place of background while the seat is active; isActive reads its visibility.
	 */
	protected UiBitmap backgroundMyTurn;

	protected UiBitmap coin;

	protected Rank rank;

	/**
	 * Sends SCHEDULE events to this player, and each one runs onPing.
	 */
	private Timer lightsTimer;

	/**
	 * Absolute end of the turn in epoch milliseconds, compared with System.currentTimeMillis in
	 * onPing.
	 */
	private long endTurnTime;

	/**
	 * Turn length in seconds; onPing multiplies it by 1000 to get the divisor of the elapsed
	 * fraction.
	 */
	private int totalTimeSeconds;

	public UILabel name;

	protected Amount balance;

	protected Group balanceHolder;

	private MyHandler handler;

	public PlayerData playerData;

	/**
	 * Armed by startTurn and cleared after the warning sound plays, so the sound plays at most
	 * once per turn.
	 */
	private boolean playRedSound = false;

	private boolean playGreenSound = false;

	protected ChatLabel chat;

	/**
	 * Stroked ring drawn around the avatar, centred in its own rect.
	 */
	class Circle extends UIComponent {

		private float radius;

		public Circle(GameGenView gameView) {
			super(gameView);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3.0f);

			paint.setColor(Color.argb(0xFF, 0xDA, 0xD6, 0xD2));
		}

		public void setRadius(float radius) {
			this.radius = radius;
			// The rect is the circle's bounding square, so executeDraw centres on it; radius 42
			// gives an 84x84 rect.
			setSize(radius * 2, 2 * radius);
		}

		@Override
		protected void executeDraw(Canvas canvas, Rectangle intersectRect) {
			canvas.drawCircle(rect.x + rect.width / 2, rect.y + rect.height / 2,
					radius, paint);
		}

	}

	protected UiBitmapStaticSize playerImage;

	protected Light[] lights;

	private static final int NUM_OF_LIGHTS = 13;

	protected Circle circle;

	UiBitmapStaticSize goodsBox;

	/**
	 * The Class MyHandler.
	 */
	private class MyHandler extends Handler {

		/**
		 * The Handler is created in the constructor with no looper argument, so it binds to the
		 * constructing thread and bitmaps are applied on that thread.
		 */
		@Override
		public void handleMessage(Message msg) {
			onGettingBitmapFromMainThread((UrlBitmapFactory.BitmapFactoryBundle) msg.obj);
		}

	}

	UiBitmap envelope;

	/**
	 * While 0, envelope animations hide the envelope when they finish; any other value skips that
	 * listener.
	 */
	protected int classLVL = 0;

	/**
	 * Creates the timer that drives onPing, plus the handler that onGettingBitmap posts to.
	 */
	public Player(GameView gameView) {
		super(gameView);
		startInitlizing();
		lightsTimer = new Timer(gameView);
		lightsTimer.addEventListener(UiEvent.MicroEvents.SCHEDULE, this);
		handler = new MyHandler();
	}

	/**
	 * Creates every child; initLayers and initLayout use these fields, so this must run first.
	 */
	@Override
	public void init() {
		circle = new Circle(gameView);

		background = new UiBitmap(gameView);
		backgroundMyTurn = new UiBitmap(gameView);
		// The seat starts inactive; activate swaps the two backgrounds.
		backgroundMyTurn.setVisible(false);
		setBackgroundBitmaps();

		rank = new Rank(gameView);

		coin = new UiBitmap(gameView);
		coin.setBitmap("coin_small", true);

		balanceHolder = new Group(gameView);

		Paint paint = new Paint();
		paint.setTextSize(20);

		name = new UILabel(gameView, "", paint);
		balanceText = new UILabel(gameView, "", paint);

		balance = new Amount(0L);

		// COMMA mode formats the amount when setBalance calls toString.
		balance.displayMode = Amount.DisplayMode.COMMA;

		playerImage = new UiBitmapStaticSize(gameView);

		lights = new Light[NUM_OF_LIGHTS];
		for (int i = 0; i < NUM_OF_LIGHTS; i++) {

			lights[i] = new Light(gameView);

		}
		goodsBox = new UiBitmapStaticSize(gameView);
		envelope = new UiBitmap(gameView);
		// Hidden until a message is sent to this seat.
		envelope.setVisible(false);
		envelope.setBitmap("invitation_icon", true);
		envelope.touchable = true;

		chat = new ChatLabel(gameView);
		// Draws nothing; initLayout sizes it to the box so it catches touches that open the player
		// info.
		playerInfoOpenner = new UIComponent(gameView) {
			@Override
			protected void executeDraw(Canvas canvas, Rectangle intersectRect) {

			}
		};
		playerInfoOpenner.addEventListener(TouchEvent.MicroEvents.TOUCH_EVENT, this);
		playerInfoOpenner.setIdentity(ID_PLAYER_INFO);
		playerInfoOpenner.touchable = true;

	}

	/**
	 * Overridable hook; init calls it once both background UiBitmaps exist.
	 */
	protected void setBackgroundBitmaps() {
		background.setBitmap("player_box_default", true);
		backgroundMyTurn.setBitmap("player_box_active", true);

	}

	@Override
	public void initLayers() {

		// The background pair goes first and the envelope last; balanceHolder gets its coin and
		// text and validates its layout before it is attached.
		addChild(background);
		addChild(backgroundMyTurn);
		addChild(playerImage);
		addChild(circle);

		addChild(name);
		balanceHolder.addChild(coin);
		balanceHolder.addChild(balanceText);
		balanceHolder.validateLayout();
		addChild(balanceHolder);
		addChild(rank);

		for (int i = 0; i < lights.length; i++) {
			addChild(lights[i]);
		}

		addChild(chat);
		addChild(playerInfoOpenner);
		addChild(goodsBox);
		addChild(envelope);
	}

	@Override
	public void setVisible(boolean visible) {
		// The gift box is shown only when the seat is visible, has data and has a gift URL. The
		// envelope is hidden here but never re-shown, because it appears only when a message is
		// sent.
		goodsBox.setVisible(visible && playerData != null
				&& playerData.goodsUrl != null);

		if (!visible) {
			envelope.setVisible(visible);
		}

		super.setVisible(visible);
	}

	protected int backgroundHeight;

	protected UILabel balanceText;

	@Override
	public void initLayout(BmpResourceManager.ScreenResolution screenRes) {
		// Taken straight from the resource bitmap rather than from background.rect.
		backgroundHeight = BmpResourceManager.getInstance().getResBitmap(
				"player_box_default", true).getHeight();
		setSize(background.rect.width, background.rect.height);

		float textSize = 20;
		// An unmatched resolution keeps textSize 20 and leaves playerWidth unchanged, which is 0
		// on the first call.
		switch (screenRes) {

		case SMALL:
			playerImage.moveToPoint(rect.x + 9, rect.y + 11);
			playerWidth = 35;
			textSize = 12;
			break;

		case MEDIUM:
			playerImage.moveToPoint(rect.x + 15, rect.y + 15);
			playerWidth = 55;
			textSize = 12;
			break;

		case LARGE:
			playerImage.moveToPoint(rect.x + 28, rect.y + 24);
			playerWidth = 84;
			textSize = 24;

			break;

		case X_LARGE:
			playerImage.moveToPoint(rect.x + 27, rect.y + 26);
			playerWidth = 104;
			textSize = 27;

			break;

		case XX_LARGE:

			playerImage.moveToPoint(rect.x + 41, rect.y + 39);
			playerWidth = 142;
			textSize = 30;

			break;

		default:
			break;
		}

		// Integer division: a SMALL width of 35 gives radius 17, a 34-pixel ring.
		circle.setRadius(playerWidth / 2);
		// The ring shares its top-left corner with the avatar, so the two overlap as one square.
		circle.moveToPoint(playerImage.rect.x, playerImage.rect.y);

		playerImage.setSize(playerWidth, playerWidth);
		playerImage.setBitmap(AppManager.getInstance().getDefaultAvatar(),
				false);
		// Runs after the avatar has its final position and size, because the light positions are
		// derived from them.
		setImageAndLights(screenRes);

		name.setSize(rect.width / 2.2f, coin.rect.height);
		name.setAnchor(6);
		name.moveToPoint(rect.x + rect.width / 2, rect.y + backgroundHeight / 8);
		name.getPaint().setTextSize(textSize);
		name.getPaint().setTypeface(Typeface.DEFAULT_BOLD);

		balanceText.getPaint().setTextSize(textSize);
		balanceText.setSize(rect.width / 2, coin.rect.height);
		balanceText.setAnchor(6);
		balanceHolder.setSize(rect.width * 0.4f, rect.width * 0.1f);
		// Places the coin and balance row directly under the name label.
		balanceHolder.moveToPoint(name.rect.x, name.rect.y + name.rect.height);
		balanceHolder.setLayout(new LinearLayout(coin.rect.width * 0.3f));

		// Puts the rank's bottom edge at 90% of the box height.
		rank.moveToPoint(rect.x + rect.width / 2, rect.y + backgroundHeight
				* 0.9f - rank.rect.height);

		// The gift box is half the avatar's size and is centred on the avatar's top-right corner;
		// a LARGE 84-pixel avatar gives a 42-pixel box offset by 21.
		goodsBox.setSize(playerImage.rect.width / 2,
				playerImage.rect.height / 2);
		goodsBox.moveToPoint(playerImage.rect.x + playerImage.rect.width
				- goodsBox.rect.width / 2, playerImage.rect.y
				- goodsBox.rect.height / 2);

		// Left edge of the box, slightly above the avatar's bottom.
		envelope.moveToPoint(rect.x, playerImage.rect.getBottom()
				- playerImage.rect.height * 0.1f);

		switch (screenRes) {
		case SMALL:
			// Corner radius of the box: 5 on SMALL, 20 on XX_LARGE and 10 otherwise.
			background.pathRendrer = new PathWithRadius(5);
			break;

		case XX_LARGE:
			background.pathRendrer = new PathWithRadius(20);
			break;
		default:
			background.pathRendrer = new PathWithRadius(10);
			break;
		}

		// Both backgrounds get the same renderer instance, so they share one shape.
		backgroundMyTurn.pathRendrer = background.pathRendrer;

		playerImage.pathRendrer = new PathRendrer() {

			@Override
			protected void render(UIComponent component, Canvas canvas,
					Path path) {

				// A circle inscribed in the component's rect, with radius equal to half its
				// height.
				path.addCircle(component.rect.x + component.rect.width / 2,
						component.rect.y + component.rect.height / 2,
						component.rect.height / 2, Path.Direction.CCW);

			}
		};
		// Set before setChat, which reads it to place the bubble.
		chatDelta = 0.05f;
		setChat();
		playerInfoOpenner.setSize(background.rect.width, background.rect.height);
	}

	protected float chatDelta;

	protected void setImageAndLights(BmpResourceManager.ScreenResolution screenRes) {

		// The lights sit on a circle of radius playerWidth/1.78 around the avatar centre, spaced
		// 2π/13 apart (about 27.7°). Light 0 is at the right, and higher indices run clockwise
		// because screen y grows downward. For LARGE the radius is 84/1.78 ≈ 47.2.
		float offset = playerWidth / 1.78f;
		double delta = 2 * Math.PI / lights.length;

		for (int i = 0; i < lights.length; i++) {
			lights[i].moveToPoint(
					(float) (playerImage.rect.x
							+ (playerImage.rect.width - lights[i].rect.width)
							/ 2 + offset * Math.cos(i * delta)),
					(float) (playerImage.rect.y
							+ (playerImage.rect.height - lights[i].rect.height)
							/ 2 + offset * Math.sin(i * delta)));

		}
	}

	public Long getBalance() {
		return balance.amount;
	}

	public void setBalance(long newBalance) {
		balance.amount = newBalance;
		// A zero or negative balance is kept in the amount but shown as "0".
		if (newBalance > 0) {
			balanceText.setText(balance.toString());
		} else {
			balanceText.setText("0");
		}
	}

	/**
	 * A null value hides the seat. Otherwise the balance, name, avatar and rank are refreshed, and
	 * any stored gift is reloaded. The gift box is hidden first and reappears only in
	 * sendGoodsToThisPlayer.
	 */
	public void setData(PlayerData playerData) {

		this.playerData = playerData;
		goodsBox.setVisible(false);

		if (playerData == null) {
			setVisible(false);
		} else {

			setBalance(playerData.balance);

			name.setText(playerData.name);

			loadImage(playerData.imageUrl,
					UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.NONE,
					HTTP_TYPE_PLAYER_IMAGE, HTTP_TYPE_PLAYER_IMAGE);
			if (playerData.goodsUrl != null) {
				String goodstKey = Long.toString(System.currentTimeMillis());
				// With this seat as the sender, start and destination are the same rect, so
				// sendThingToThisPlayer runs no animation and the gift just appears.
				fromPlayer = this;
				loadImage(playerData.goodsUrl,
						UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.SAVE_DB,
						HTTP_TYPE_PLAYER_GOODS, goodstKey);
			}
			rank.setRank(playerData.rank);
		}
	}

	private void loadImage(String url,
			UrlBitmapFactory.BitmapFactoryBundle.DownloadMode downloadMode,
			String bitmapType, Object param) {
		UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(
				url, this, downloadMode);
		message.addExtra(bitmapType, param);
		Bitmap bitmap = UrlBitmapFactory.getInstance().createBitmap(message);
		// A cached bitmap returned at once goes through the same onGettingBitmap path as a
		// delivered one; a null result does nothing here.
		if (bitmap != null) {
			message.outBitmap = bitmap;
			onGettingBitmap(message);
		}
	}

	/**
	 * Failed avatar requests are not handled, so the default avatar set in initLayout stays.
	 */
	@Override
	public void onBitmapFactoryError(String error,
			UrlBitmapFactory.BitmapFactoryBundle inputMessage) {
		// A gift that can't be loaded frees the slot too, and a pending one is started.
		if (inputMessage.getExtra(HTTP_TYPE_PLAYER_GOODS) != null) {
			fromPlayer = null;
			if (nextGoodsUrl != null && nextFromPlayer != null) {
				getGoodsFromThisPlayer(nextFromPlayer, nextGoodsUrl,
						nextToAll);
			}
		}
	}

	@Override
	public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message) {
		// Every result is posted, even one returned at once from loadImage, so it is applied later
		// on the handler's thread.
		Message.obtain(handler, 0, message).sendToTarget();

	}

	/**
	 * Sender of the gift being loaded; while it is non-null, new gift requests are parked in the
	 * next* fields.
	 */
	private Player fromPlayer;

	/**
	 * Only one pending request is kept, and a second one overwrites the first.
	 */
	private Player nextFromPlayer;

	/**
	 * Handles a loaded bitmap; runs on the main thread through the handler.
	 * 
	 * @param message
	 */
	private void onGettingBitmapFromMainThread(UrlBitmapFactory.BitmapFactoryBundle message) {
		gameView.requestUpdateView();
		if (message.getExtra(HTTP_TYPE_PLAYER_IMAGE) != null
				&& message.getExtra(HTTP_TYPE_PLAYER_IMAGE).equals(
						HTTP_TYPE_PLAYER_IMAGE)) {

			playerImage.setBitmap(message.outBitmap, true);

			// Fits the bitmap into the playerWidth square while keeping its aspect ratio.
			playerImage.scaleWithSaveRatio(playerWidth, playerWidth, true);
		} else if (message.getExtra(HTTP_TYPE_PLAYER_GOODS) != null) {

			if (fromPlayer != null) {

				// If the sender has left the seat, the animation starts from the other seat, me or
				// opponent, instead.
				if (!fromPlayer.isExist()) {
					if (fromPlayer == gameView.opponent) {
						fromPlayer = gameView.me;
					} else {
						fromPlayer = gameView.opponent;
					}
				}

				// With toAll, each occupied seat animates the gift from the sender's gift box;
				// otherwise only this seat does, using its own goodsUrl.
				if (toAll) {

					if (gameView.opponent.isExist()) {
						gameView.opponent.sendGoodsToThisPlayer(
								message.getURL(),
								fromPlayer.goodsBox.rect.x,
								fromPlayer.goodsBox.rect.y, message.outBitmap);
					}
					if (gameView.me.isExist()) {
						gameView.me.sendGoodsToThisPlayer(
								message.getURL(),
								fromPlayer.goodsBox.rect.x,
								fromPlayer.goodsBox.rect.y, message.outBitmap);
					}
				} else {
					if (playerData != null)
						sendGoodsToThisPlayer(playerData.goodsUrl,
								fromPlayer.goodsBox.rect.x,
								fromPlayer.goodsBox.rect.y, message.outBitmap);
				}

			}
			// The slot is freed whether or not anything was shown; then any pending request
			// starts, and getGoodsFromThisPlayer clears the next* fields.
			fromPlayer = null;

			if (nextGoodsUrl != null && nextFromPlayer != null) {
				getGoodsFromThisPlayer(nextFromPlayer, nextGoodsUrl,
						nextToAll);
			}

		}
	}

	private boolean nextToAll = false;

	private boolean toAll = false;

	private String nextGoodsUrl;

	@Override
	public void onReceivingEvent(EventListener event) {
		// Macro type 3 is a touch and 4 is a UI event; touches count only on the battle field
		// screen.
		switch (event.getMacroType()) {
		case 3: // touch event
			if (gameView.currentScreen == GameView.CanvasScreen.BATTLE_FIELD) {
				onGettingTouchEvent((TouchEvent) event);
			}
			break;

		case 4: // ui event
			onGettingUiEvent((UiEvent) event);
			break;

		default:
			break;
		}

	}

	private void onGettingUiEvent(UiEvent uiEvent) {

		String identity = uiEvent.getCurrentTarget().getIdentity();

		switch (uiEvent.getMicroType()) {
		case FINISHED:
			if (identity.equals(ID_ENVELOPE_ANIM)) {
				envelope.setVisible(false);
			}
			break;

		case SCHEDULE:
			onPing();
			break;

		default:
			break;
		}
	}

	private void onPing() {
		long now = System.currentTimeMillis();

		// Elapsed fraction of the turn. With 30 s total and 12 s left, it is 1 - 12000/30000 =
		// 0.6, so state = (int) 7.8 = 7, and 7 > 6.5 gives yellow.
		float time = 1 - ((endTurnTime - now) / (totalTimeSeconds * 1000f));

		if (now > endTurnTime) {
			// edge case
			gameView.finishTurn();
		} else {

			int state = (int) (time * NUM_OF_LIGHTS);
			int delta = -3;

			Light.LightColor color = Light.LightColor.GREEN;

			// Red needs this to be my turn and state of at least 10; in the other seat's turn the
			// late stages stay yellow.
			if (gameView.isItMyTurn() && state > 0.75f * NUM_OF_LIGHTS) {
				if (playRedSound) {
					playRedSound = false;
					StreamPlayer.instance.play(R.raw.wakeup_player2);
				}
				color = Light.LightColor.RED;
			} else if (state > 0.5f * NUM_OF_LIGHTS) {
				color = Light.LightColor.YELLOW;
			} else {
				color = Light.LightColor.GREEN;
				if (playGreenSound) {
					playGreenSound = false;
				}
			}

			// lights are lit starting three positions before index 0, wrapping around
			for (int i = delta; i < lights.length - 3; i++) {
				int index = i;
				if (index < 0) {
					index = i + NUM_OF_LIGHTS;
				}
				// i runs from -3 to 9 and lights index i, or i+13 when negative, if i < state - 2.
				// That lights state + 1 lights: state 0 lights only index 10, and state 12 lights
				// all 13.
				if (i < state + delta + 1) {

					lights[index].currentColor = color;
				} else {
					lights[index].currentColor = Light.LightColor.BLANK;
				}
			}
		}
	}

	public void startTurn(long endTime, int totalTimeSeconds) {
		activate(true);
		// Ticks at half the time per light, with integer seconds: 30 s gives 30/13 = 2, then
		// 2000/2 = 1000 ms, and any turn under 13 seconds gives 0.
		lightsTimer.setTimer(((totalTimeSeconds / NUM_OF_LIGHTS) * 1000) / 2,
				0);
		lightsTimer.start();
		this.endTurnTime = endTime;
		this.totalTimeSeconds = totalTimeSeconds;
		// Logs now minus the end time, which is negative while time remains.
		MyLog.printLog(this, "Time =",
				(System.currentTimeMillis() - endTime) // time
				);

		playRedSound = true;
		playGreenSound = true;
	}

	public void activate(boolean flag) {
		backgroundMyTurn.setVisible(flag);
		background.setVisible(!flag);
	}

	/**
	 * Blanks the lights and stops the timer; the backgrounds change only through activate.
	 */
	public void deActivate() {
		for (int i = 0; i < lights.length; i++) {

			lights[i].currentColor = Light.LightColor.BLANK;
		}
		lightsTimer.stop();
	}

	public boolean isActive() {
		return backgroundMyTurn.isVisible();
	}

	public void getGoodsFromThisPlayer(Player fromPlayer, String presentUrl,
			boolean toAll) {
		this.toAll = toAll;
		if (this.fromPlayer == null) {
			goodsBox.setVisible(false);
			this.fromPlayer = fromPlayer;
			// Requires playerData to be set. Stores the URL so setVisible keeps the gift box shown
			// and the non-toAll branch sends this URL.
			this.playerData.goodsUrl = presentUrl;
			String goodstKey = Long.toString(System.currentTimeMillis());

			this.nextFromPlayer = null;
			this.nextGoodsUrl = null;

			loadImage(presentUrl, UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.SAVE_DB,
					HTTP_TYPE_PLAYER_GOODS, goodstKey);
		} else {
			this.nextFromPlayer = fromPlayer;
			this.nextGoodsUrl = presentUrl;
			this.nextToAll = toAll;
		}

	}

	/**
	 * Rounded-rectangle shape with the same corner radius on both axes.
	 */
	private class PathWithRadius extends PathRendrer {
		private float radius;

		public PathWithRadius(float radius) {
			this.radius = radius;
		}

		@Override
		protected void render(UIComponent component, Canvas canvas, Path path) {
			path.addRoundRect(component.rect.toRectF(), radius, radius,
					Path.Direction.CCW);
		}
	}

	protected static final int GIFT_MOVE_TIME = 1000;

	UIComponent playerInfoOpenner;

	private int playerWidth;

	/**
	 * Requests the seat's player info on finger release, and only while the seat has data.
	 */
	private void onGettingTouchEvent(TouchEvent touchEvent) {
		String identity = touchEvent.getCurrentTarget().getIdentity();

		if ((identity.equals(ID_PLAYER_INFO))
				&& touchEvent.action == MotionEvent.ACTION_UP
				&& playerData != null) {
			AppManager.getInstance().getApi()
					.getPlayerInfo(playerData.playerAtSeat.playerId);
		}
	}

	public boolean isExist() {
		return playerData != null;
	}

	public String getPlayerId() {
		return playerData != null ? playerData.playerAtSeat.playerId : null;
	}

	public void sendGoodsToThisPlayer(String goodsUrl, float startX,
			float startY, Bitmap bitmap) {

		// Sets the bitmap before showing the box, then animates it in from the sender's box.
		goodsBox.setBitmap(bitmap, true);

		goodsBox.setVisible(true);
		sendThingToThisPlayer(startX, startY, goodsBox.rect, goodsBox);

	}

	public void sendMessageToThisPlayer(float startX, float startY,
			Bitmap bitmap) {

		envelope.setBitmap(bitmap, false);

		envelope.setVisible(true);
		sendThingToThisPlayer(startX, startY, envelope.rect, envelope);

	}

	public void getMessageFromThisPlayer(Player fromPlayer) {

		// Starts from the sender's envelope position; nothing happens if the icon resource is
		// missing.
		Bitmap envelopeBitmap = BmpResourceManager.getInstance()
				.getResBitmap("invitation_icon", true);
		if (envelopeBitmap != null) {

			sendMessageToThisPlayer(fromPlayer.envelope.rect.x,
					fromPlayer.envelope.rect.y, envelopeBitmap);
		}

	}

	protected void sendThingToThisPlayer(float startX, float startY,
			Rectangle gift, UIComponent what) {
		// Skips the animation when the start point already equals the destination.
		if (startX != gift.x || startY != gift.y) {

			MoveAnimation move = new MoveAnimation(gameView, what);
			if (what == envelope && classLVL == 0) {
				move.setIdentity(ID_ENVELOPE_ANIM);
				move.addEventListener(UiEvent.MicroEvents.FINISHED, this);
			}
			move.setStartingPosition(startX, startY);
			move.setDestination(gift.x, gift.y);
			move.setAnimationTime(GIFT_MOVE_TIME);
			move.play();
			// moveToStartPosition is called right after play, with the start set from the sender's
			// coordinates.
			move.moveToStartPosition();
		}

	}

	/**
	 * Reapplies the stored data, which reloads the avatar and any gift.
	 */
	public void restart() {

		if (null != playerData) {
			setData(playerData);
		}

	}

	public void setEvlopeInvisiblity(boolean flag) {
		// A true flag shows the envelope and false hides it.
		envelope.setVisible(flag);
	}

	protected void setChatProperties() {
		chat.setMultiLine(true);
		chat.setAnchor(3);
		chat.setVisible(false);
		// The text size is 30% of the bubble height, rounded, so the bubble must be sized before
		// this runs.
		chat.getPaint().setTextSize(Math.round(chat.rect.height * 0.3f));
	}

	protected void setChat() {
		chat.setBackGroundImage("chat_bg_opponent");
		// Places the bubble below the avatar with a gap of chatDelta times the avatar height.
		chat.moveToPoint(rect.x, playerImage.rect.getBottom()
				+ playerImage.rect.height * chatDelta);
		setChatProperties();
	}

	public void setChatMessage(ChatMessageData chatMessageData) {
		// A null message hides the bubble.
		if (chatMessageData != null) {
			chat.setText(chatMessageData.message);
			chat.setVisible(true);
		} else {
			chat.setVisible(false);

		}
	}

}
