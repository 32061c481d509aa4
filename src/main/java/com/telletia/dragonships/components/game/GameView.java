package com.telletia.dragonships.components.game;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;

import com.telletia.dragonships.Data.BoardData;
import com.telletia.dragonships.Data.BoardSelectionData;
import com.telletia.dragonships.Data.BuddyRequestDeliveryData;
import com.telletia.dragonships.Data.ChatMessageData;
import com.telletia.dragonships.Data.EndGameData;
import com.telletia.dragonships.Data.FireData;
import com.telletia.dragonships.Data.GameMessage;
import com.telletia.dragonships.Data.GameNews;
import com.telletia.dragonships.Data.GameStatusData;
import com.telletia.dragonships.Data.GoodsDeliveryData;
import com.telletia.dragonships.Data.MatchRequestData;
import com.telletia.dragonships.Data.PlayerAtSeatData;
import com.telletia.dragonships.Data.PlayerData;
import com.telletia.dragonships.Data.PlayerInfoData;
import com.telletia.dragonships.Data.PlayerUpdate;
import com.telletia.dragonships.Data.ShipData;
import com.telletia.dragonships.Data.StartGameData;
import com.telletia.dragonships.Data.StartTurnData;
import com.telletia.dragonships.Data.TableData;
import com.telletia.dragonships.Data.UpdateTableBalance;
import com.telletia.dragonships.activitys.GameActivity;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.game.gameboard.Ship;
import com.telletia.dragonships.components.game.gameboard.Target;
import com.telletia.dragonships.protocol.EnumWrapper;
import com.telletia.dragonships.utils.ShipMessages;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.components.canvas.Timer;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.telletia.infra.utils.mediaplayer.StreamPlayer;

import java.util.ArrayList;

/**
 * The battle screen (R.id.game_id in game_layout). Builds the two player boxes, the board and the
 * target on the stage and turns the table's data objects into scene changes. Game flow objects
 * wait in GameGenView's queue while animationPause holds it (rocket, board switch, sinking).
 */
public class GameView extends GameGenView {

	public enum CanvasScreen {
		SELECT_SHIP, BATTLE_FIELD
	}

	private static final long MESSAGE_TIME = 3000;
	private static final long TURN_MESSAGE_TIME = 2000;
	private static final long CHAT_SHOW_TIME = 5000;
	private static final long BOARD_SWITCH_TIME = 1100;
	private static final long START_GAME_ANIMATION_TIME = 2000;
	private static final long SINK_ANIMATION_TIME = 1500;
	private static final long VIBRATE_TIME = 300;

	public PlayerWithMenu me;
	public Player opponent;
	public Target target;
	public GameBoard board;
	public CanvasScreen currentScreen = CanvasScreen.SELECT_SHIP;
	public GameActivity gameActivity;
	/** bitmaps handed out to dialogs of this screen, recycled when the view is disposed */
	public ArrayList<Bitmap> garbageContainer = new ArrayList<Bitmap>();
	public AnimationPause animationPause;

	private TableData tableData;
	private BoardData myBoard;
	private BoardData opponentBoard;
	private String currentPlayerId;
	private PlayerInfo playerInfo;
	private ChatHider meChat, opponentChat;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof GameActivity)
			gameActivity = (GameActivity) context;
		animationPause = new AnimationPause();
	}

	/**
	 * Holds the data object queue (GameGenView.setAnimationState) for a while so that game flow
	 * objects wait for an animation. onEnd runs when the pause ends.
	 */
	public class AnimationPause implements IEventListener {

		private final Timer timer = new Timer(GameView.this);
		private long pauseEnd;
		private Runnable onEnd;

		AnimationPause() {
			timer.addEventListener(UiEvent.MicroEvents.FINISHED, this);
		}

		public void pauseAnimationFor(long milliseconds, Runnable onEnd) {
			long now = System.currentTimeMillis();
			// a running pause is only ever extended
			pauseEnd = Math.max(pauseEnd, now + milliseconds);
			if (onEnd != null)
				this.onEnd = onEnd;
			setAnimationState(true);
			timer.stop();
			timer.setTimer(pauseEnd - now, 1);
			timer.start();
		}

		void cancel() {
			timer.stop();
			pauseEnd = 0;
			onEnd = null;
			setAnimationState(false);
		}

		@Override
		public void onReceivingEvent(EventListener event) {
			pauseEnd = 0;
			setAnimationState(false);
			Runnable end = onEnd;
			onEnd = null;
			if (end != null)
				end.run();
			requestUpdateView();
		}
	}

	/** shows a player's chat bubble and hides it after CHAT_SHOW_TIME */
	private class ChatHider implements IEventListener {

		private final Player player;
		private final Timer timer;

		ChatHider(Player player) {
			this.player = player;
			timer = new Timer(GameView.this, CHAT_SHOW_TIME, 1);
			timer.addEventListener(UiEvent.MicroEvents.SCHEDULE, this);
		}

		void show(ChatMessageData chat) {
			player.setChatMessage(chat);
			timer.stop();
			timer.start();
		}

		@Override
		public void onReceivingEvent(EventListener event) {
			player.setChatMessage(null);
			requestUpdateView();
		}
	}

	/*
	 * GameGenView
	 */

	@Override
	protected void initBackGround() {
		background.setBitmap(AppManager.getInstance().getBackgroundBitmap(), false);
	}

	@Override
	protected void firstTimeInit() {
		super.firstTimeInit();

		// the board's layout reads both player boxes, and it creates the target
		opponent = new Player(this);
		me = new PlayerWithMenu(this);
		board = new GameBoard(this);
		layoutComponents();

		// the board above the boxes sees every touch first (its drags may leave its rect)
		stage.addChild(opponent);
		stage.addChild(me);
		stage.addChild(board);
		stage.addChild(target);

		// seats show once the table tells who sits there
		me.setVisible(false);
		opponent.setVisible(false);

		meChat = new ChatHider(me);
		opponentChat = new ChatHider(opponent);
	}

	/**
	 * Player boxes on the left, the board beside them with room for the pipes between; the
	 * opponent is aligned with the board's top, this player with its bottom.
	 */
	private void layoutComponents() {
		float playerWidth = Math.max(me.rect.width, opponent.rect.width);
		float gap = board.smallPipes1.rect.width;
		float free = background.rect.width - playerWidth - gap - board.rect.width;
		float playerX = free * 0.3f;
		float boardY = (background.rect.height - board.rect.height) / 2f;

		board.moveToPoint(playerX + playerWidth + gap, boardY);
		opponent.moveToPoint(playerX, boardY);
		me.moveToPoint(playerX, boardY + board.rect.height - me.rect.height);
	}

	@Override
	protected void init() {
		super.init();
		// after a pause the seats reload their images
		if (tableData != null) {
			me.restart();
			opponent.restart();
		}
		requestUpdateView();
	}

	@Override
	protected void drawBackground(Canvas canvas) {
		// the surface keeps the last frame, so the area around the background is cleared
		canvas.drawColor(Color.BLACK);
		super.drawBackground(canvas);
	}

	@Override
	protected boolean isDataInitlized() {
		return tableData != null;
	}

	@Override
	public void aliveAndFocused() {
		super.aliveAndFocused();
		if (gameActivity != null) {
			if (gameActivity.musicEnabled)
				StreamPlayer.setMusicEnabled(true);
			gameActivity.loadSoundEffects();
			gameActivity.loadBackgroundMusic();
		}
	}

	@Override
	protected void onSurfaceDestroy() {
		animationPause.cancel();
		if (playerInfo != null)
			playerInfo.setVisible(false);
	}

	@Override
	public void dispose() {
		super.dispose();
		// No timer hears the frames still queued, and the stage goes after the ticks that earlier
		// frames queued, so no tick (a seat's lights) reaches a disposed seat.
		removeAllListeners();
		animationPause.cancel();
		if (playerInfo != null) {
			playerInfo.dismiss();
			playerInfo = null;
		}
		if (stage != null)
			new Handler().post(new Runnable() {
				public void run() {
					stage.onDispose();
				}
			});
		for (Bitmap bitmap : garbageContainer) {
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
		garbageContainer.clear();
	}

	/*
	 * Bitmaps: the seats and dialogs load their own images, the view requests none
	 */

	@Override
	public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle bundle) {
	}

	@Override
	public void onBitmapFactoryError(String error, UrlBitmapFactory.BitmapFactoryBundle bundle) {
	}

	/*
	 * Data objects
	 */

	@Override
	protected boolean onGettingDataObject(DataObject data) throws ProtocolException {
		if (data.getEWrapper() == null || data.getEWrapper().getType() != 1)
			return false;
		EnumWrapper.DataTypes type = (EnumWrapper.DataTypes) data.getEWrapper().getEnum();

		// first call (from dataObjectReceiver): only tell whether this view takes the object
		if (!data.canvasData.isCallFromEvent)
			return isHandled(type);

		if (isDataDelayed(data, isWaitingForAnimation(type)))
			return true;

		switch (type) {
		case TABLE:
			onTable((TableData) data);
			break;
		case BOARD_SELECTION:
			setScreen(CanvasScreen.SELECT_SHIP);
			BoardSelectionData selection = (BoardSelectionData) data;
			if (selection.boards != null && selection.boards.length > 0)
				board.setBoardsSelection(selection);
			break;
		case GAME_STATUS:
			onGameStatus((GameStatusData) data);
			break;
		case PRE_START_GAME:
			board.stopTimer();
			if (!board.isPipesOut())
				playStartGameAnnimation();
			break;
		case START_GAME:
			onStartGame((StartGameData) data);
			break;
		case START_TURN:
			onStartTurn((StartTurnData) data);
			break;
		case FIRE:
			onFire((FireData) data);
			break;
		case BOARD:
			onBoard((BoardData) data);
			break;
		case END_GAME:
			onEndGame((EndGameData) data);
			break;
		case GAME_POPUP:
			gameActivity.showPopUp((PopUpGenData) data);
			break;
		case GAME_MESSAGE:
			board.showMessage(((GameMessage) data).message, MESSAGE_TIME);
			break;
		case GAME_NEWS:
			board.showMessage(((GameNews) data).text, MESSAGE_TIME);
			break;
		case UPDATE_TABLE_BALANCE:
			onUpdateTableBalance((UpdateTableBalance) data);
			break;
		case PLAYER:
			onPlayerSit((PlayerData) data);
			break;
		case STAND_UP:
			onStandUp((PlayerAtSeatData) data);
			break;
		case CLEAR_TABLE:
			onClearTable();
			break;
		case CHAT_MESSAGE:
			onChatMessage((ChatMessageData) data);
			break;
		case GOODS_DELIVERY:
			onGoodsDelivery((GoodsDeliveryData) data);
			break;
		case BUDDY_REQUEST_DELIVERY:
			onBuddyRequestDelivery((BuddyRequestDeliveryData) data);
			break;
		case FIND_MATCH:
			onFindMatch((MatchRequestData) data);
			break;
		case PLAYER_INFO:
			if (playerInfo == null) {
				playerInfo = new PlayerInfo(this);
				// Back dismisses it, and its onStop empties it for good: the next PLAYER_INFO gets a new one.
				playerInfo.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (playerInfo == dialog)
							playerInfo = null;
					}
				});
			}
			playerInfo.setPlayerInfo((PlayerInfoData) data);
			break;
		default:
			return false;
		}
		return true;
	}

	private static boolean isHandled(EnumWrapper.DataTypes type) {
		switch (type) {
		case TABLE:
		case BOARD_SELECTION:
		case GAME_STATUS:
		case PRE_START_GAME:
		case START_GAME:
		case START_TURN:
		case FIRE:
		case BOARD:
		case END_GAME:
		case GAME_POPUP:
		case GAME_MESSAGE:
		case GAME_NEWS:
		case UPDATE_TABLE_BALANCE:
		case PLAYER:
		case STAND_UP:
		case CLEAR_TABLE:
		case CHAT_MESSAGE:
		case GOODS_DELIVERY:
		case BUDDY_REQUEST_DELIVERY:
		case FIND_MATCH:
		case PLAYER_INFO:
			return true;
		default:
			return false;
		}
	}

	/** the game flow keeps its order behind running animations; side events do not wait */
	private static boolean isWaitingForAnimation(EnumWrapper.DataTypes type) {
		switch (type) {
		case CHAT_MESSAGE:
		case GOODS_DELIVERY:
		case BUDDY_REQUEST_DELIVERY:
		case FIND_MATCH:
		case PLAYER_INFO:
		case GAME_MESSAGE:
		case GAME_NEWS:
			return false;
		default:
			return true;
		}
	}

	private void onTable(TableData table) {
		tableData = table;
		if (gameActivity != null && table.tableId != null)
			gameActivity.tableId = table.tableId;
		setPlayers(table.players);
		board.setPrize(table.prize);

		if (table.isGame) {
			// back to a running game: both boards come with the players
			takeBoards(table.players);
			setScreen(CanvasScreen.BATTLE_FIELD);
			board.setBoard(myBoard, false, false);
			me.resetPopup();
			me.setPopup(myBoard.shipsCollection);
			for (ShipData ship : opponentBoard.shipsCollection) {
				if (ship.mode == Ship.Mode.SUNK)
					me.dropShip(ship.length);
			}
		} else {
			setScreen(CanvasScreen.SELECT_SHIP);
		}
	}

	private void onStartGame(StartGameData start) {
		if (tableData != null)
			tableData.setData(start);
		setPlayers(start.players);
		board.setPrize(start.prize);

		takeBoards(start.players);
		currentPlayerId = null;
		setScreen(CanvasScreen.BATTLE_FIELD);
		board.setBoard(myBoard, false, false);

		me.resetPopup();
		me.setPopup(myBoard.shipsCollection);
		me.showHidePopupFirstTime();
	}

	/**
	 * This player's board comes from its seat, or else is the board it selected; the opponent's
	 * board starts without ships (the server reveals them as they sink).
	 */
	private void takeBoards(PlayerData[] players) {
		myBoard = null;
		opponentBoard = null;
		if (players != null) {
			for (PlayerData player : players) {
				if (player == null)
					continue;
				if (isMe(player.playerAtSeat.playerId))
					myBoard = player.board;
				else
					opponentBoard = player.board;
			}
		}
		if ((myBoard == null || myBoard.shipsCollection.isEmpty()) && board.activeBoard != null)
			myBoard = board.activeBoard;
		if (myBoard == null)
			myBoard = new BoardData();
		myBoard.playerId = getMyId();
		if (opponentBoard == null)
			opponentBoard = new BoardData();
	}

	private void onGameStatus(GameStatusData status) {
		if (currentScreen == CanvasScreen.SELECT_SHIP) {
			board.setTimer(status.actionTime, status.endActionTime);
			return;
		}
		if (gameActivity != null)
			gameActivity.dismissMatchPopup();

		if (status.currentPlayer != null) {
			currentPlayerId = status.currentPlayer.playerId;
			Player current = isMe(currentPlayerId) ? me : opponent;
			Player other = current == me ? opponent : me;
			other.deActivate();
			other.activate(false);
			current.startTurn(status.endActionTime, status.actionTime);
		}
		// the shooter looks at the other side's board
		if (status.activeBoardPlayer != null)
			showBoard(isMe(status.activeBoardPlayer.playerId), true);
		else if (status.currentPlayer != null)
			showBoard(!isItMyTurn(), true);
	}

	private void onStartTurn(StartTurnData turn) {
		currentPlayerId = getMyId();
		if ((turn.actions & StartTurnData.ACTION_FIRE) != 0) {
			showBoard(false, false);
			board.allowFire(true);
		}
		me.showDouble((turn.actions & StartTurnData.ACTION_DOUBLE) != 0);
		board.showMessage(ShipMessages.Condition.START_TURN, TURN_MESSAGE_TIME);
		StreamPlayer.instance.play(GameActivity.SOUND_TURN);
		if (gameActivity != null)
			gameActivity.vibrate(VIBRATE_TIME);
	}

	private void onFire(FireData fire) {
		boolean myShot = isMe(fire.shooter.playerId);
		// the messages of the board follow whose shot this was
		currentPlayerId = fire.shooter.playerId;
		showBoard(!myShot, false);
		board.hideRocket();
		board.fire(fire);
		if (fire.sunkShip != null) {
			if (myShot)
				me.dropShip(fire.sunkShip.length);
			animationPause.pauseAnimationFor(SINK_ANIMATION_TIME, null);
		}
		if (!myShot && fire.hit.isHited && gameActivity != null)
			gameActivity.vibrate(VIBRATE_TIME);
	}

	/** a board without an owner is this player's own */
	private void onBoard(BoardData data) {
		boolean mine = data.playerId == null || isMe(data.playerId);
		BoardData old = mine ? myBoard : opponentBoard;
		if (mine) {
			data.playerId = getMyId();
			myBoard = data;
		} else {
			opponentBoard = data;
		}
		if (currentScreen == CanvasScreen.BATTLE_FIELD && board.activeBoard == old)
			board.setBoard(data, false, false);
	}

	private void onEndGame(EndGameData end) {
		finishTurn();
		board.stopTimer();
		currentPlayerId = null;
		me.activate(false);
		opponent.activate(false);

		PopUpGenData popup = new PopUpGenData();
		popup.type = end.won ? 100 : 101;
		popup.setText(end.title, end.subTitle, end.message);
		gameActivity.showPopUp(popup);
		if (end.won)
			StreamPlayer.instance.play(GameActivity.SOUND_WINING);
	}

	private void onUpdateTableBalance(UpdateTableBalance update) {
		if (tableData != null)
			tableData.setData(update);
		for (PlayerUpdate playerUpdate : update.players) {
			Player player = getPlayer(playerUpdate.playerAtSit.playerId);
			if (player != null)
				player.setBalance(playerUpdate.balance);
		}
		board.setPrize(update.prize);
	}

	private void onPlayerSit(PlayerData player) {
		if (tableData != null && player.playerAtSeat.seatId >= 0 && player.playerAtSeat.seatId < tableData.players.length)
			tableData.setData(player);
		setPlayerData(isMe(player.playerAtSeat.playerId) ? me : opponent, player);
	}

	private void onStandUp(PlayerAtSeatData seat) {
		if (tableData != null && seat.seatId >= 0 && seat.seatId < tableData.players.length)
			tableData.players[seat.seatId] = null;
		// this player's own box stays until the screen closes
		if (getPlayer(seat.playerId) == opponent)
			opponent.setData(null);
	}

	private void onClearTable() {
		finishTurn();
		currentPlayerId = null;
		myBoard = null;
		opponentBoard = null;
		me.activate(false);
		opponent.activate(false);
		board.clearBoard();
		me.resetPopup();
	}

	private void onChatMessage(ChatMessageData chat) {
		Player sender = chat.senderPlayer != null ? getPlayer(chat.senderPlayer.playerId) : null;
		if (sender == null && chat.sender != null) {
			if (opponent.isExist() && chat.sender.equals(opponent.playerData.name))
				sender = opponent;
			else if (me.isExist() && chat.sender.equals(me.playerData.name))
				sender = me;
		}
		if (sender == me)
			meChat.show(chat);
		else if (sender == opponent)
			opponentChat.show(chat);
	}

	/** a gift to both seats is animated from the giver to both boxes */
	private void onGoodsDelivery(GoodsDeliveryData goods) {
		if (goods.toPlayers == null || goods.toPlayers.length == 0)
			return;
		Player to = getPlayer(goods.toPlayers[0].playerId);
		if (to == null || !to.isExist())
			return;
		Player from = goods.from != null ? getPlayer(goods.from.playerId) : null;
		if (from == null)
			from = to;
		to.getGoodsFromThisPlayer(from, goods.goodsUrl, goods.toPlayers.length > 1);
	}

	/** a friend request: the envelope flies to the receiver, who gets it as a pending request */
	private void onBuddyRequestDelivery(BuddyRequestDeliveryData request) {
		Player from = getPlayer(request.from.playerId);
		Player to = getPlayer(request.toPlayer.playerId);
		if (from == null || to == null)
			return;
		to.getMessageFromThisPlayer(from);
		StreamPlayer.instance.play(GameActivity.SOUND_ENVELOP);
		if (to == me && gameActivity != null) {
			gameActivity.setPendingBuddy(new BuddyPendingView.BuddyPendingObject(
					BuddyPendingView.BuddyPendingObject.TYPE_ADD_FRIEND, from.playerData.name,
					from.getPlayerId(), from.playerData.imageUrl, null, null, null, null, 0));
		}
	}

	/** a buddy's challenge waits in the pending list; other match news go to the match dialog */
	private void onFindMatch(MatchRequestData match) {
		if (gameActivity == null)
			return;
		if (match.type == MatchRequestData.MATCH_TYPE_CHALLENGE_REQUEST) {
			gameActivity.setPendingBuddy(new BuddyPendingView.BuddyPendingObject(
					BuddyPendingView.BuddyPendingObject.TYPE_CHALLENGE, match.buddyName, match.buddyId,
					match.buddyImageUrl, match.tableId, match.message, match.redirectMessage,
					match.redirectAddress, match.redirectPort));
			StreamPlayer.instance.play(GameActivity.SOUND_ENVELOP);
		} else {
			gameActivity.tryToPushMatchPopup(match);
		}
	}

	/*
	 * Scene helpers
	 */

	private void setScreen(CanvasScreen screen) {
		boolean changed = currentScreen != screen;
		currentScreen = screen;
		if (screen == CanvasScreen.SELECT_SHIP) {
			finishTurn();
			currentPlayerId = null;
			me.activate(false);
			opponent.activate(false);
			me.resetPopup();
		}
		board.setScreen(screen);
		if (changed && gameActivity != null && gameActivity.musicEnabled)
			onloadBackGorundMusic();
	}

	/** shows this player's board (mine) or the opponent's, fading between them when animate */
	private void showBoard(boolean mine, boolean animate) {
		BoardData data = mine ? myBoard : opponentBoard;
		if (data == null || board.activeBoard == data)
			return;
		board.setBoard(data, false, animate);
		if (animate) {
			StreamPlayer.instance.play(GameActivity.SOUND_BOARD_MOVE);
			animationPause.pauseAnimationFor(BOARD_SWITCH_TIME, new Runnable() {
				@Override
				public void run() {
					StreamPlayer.instance.play(GameActivity.SOUND_BOARD_STOP);
				}
			});
		}
	}

	private void setPlayers(PlayerData[] players) {
		PlayerData mine = null, other = null;
		if (players != null) {
			for (PlayerData player : players) {
				if (player == null)
					continue;
				if (isMe(player.playerAtSeat.playerId))
					mine = player;
				else
					other = player;
			}
		}
		setPlayerData(me, mine);
		setPlayerData(opponent, other);
	}

	private void setPlayerData(Player player, PlayerData data) {
		if (data != null)
			player.setVisible(true);
		player.setData(data);
	}

	private String getMyId() {
		return AppManager.getInstance().getDB().getAccountId();
	}

	private boolean isMe(String playerId) {
		return playerId != null && playerId.equals(getMyId());
	}

	private Player getPlayer(String playerId) {
		if (playerId == null)
			return null;
		if (playerId.equals(me.getPlayerId()))
			return me;
		if (playerId.equals(opponent.getPlayerId()))
			return opponent;
		return null;
	}

	/*
	 * Used by the components
	 */

	public boolean isItMyTurn() {
		return isMe(currentPlayerId);
	}

	public boolean isMyPlayerInGame() {
		return me != null && me.isExist();
	}

	/** debug hook of the board's select button; no test mode in this build */
	public boolean test() {
		return false;
	}

	/** ends this client's part of the turn: no target, no double, lights stopped */
	public void finishTurn() {
		board.allowFire(false);
		me.showDouble(false);
		me.deActivate();
		opponent.deActivate();
	}

	/** the pipes join the boxes to the board; game data waits while they move */
	public void playStartGameAnnimation() {
		if (!board.isPipesOut())
			board.playPipesAnimation();
		animationPause.pauseAnimationFor(START_GAME_ANIMATION_TIME, null);
	}

	public void showInputLayout() {
		if (gameActivity != null)
			gameActivity.setChatVisibility(true);
	}

	public void showPendingMessage() {
		if (gameActivity != null && gameActivity.buddyPendingLayout != null)
			gameActivity.buddyPendingLayout.show();
	}

	public void updateMessagesCounter(int count) {
		if (me != null)
			me.setInvatationsCounter(count);
		requestUpdateView();
	}

	/** plays (looping) the music of the current screen once GameActivity has loaded both tracks */
	public void onloadBackGorundMusic() {
		int music, other;
		if (currentScreen == CanvasScreen.BATTLE_FIELD) {
			music = GameActivity.BACKGROUND_OPPONENT;
			other = GameActivity.BACKGROUND_MUSIC_BOARD_SELECTION;
		} else {
			music = GameActivity.BACKGROUND_MUSIC_BOARD_SELECTION;
			other = GameActivity.BACKGROUND_OPPONENT;
		}
		if (StreamPlayer.instance.isPlaying(other))
			StreamPlayer.instance.stop(other, StreamPlayer.StopAction.PAUSE);
		StreamPlayer.instance.setLooping(music, true);
		if (!StreamPlayer.instance.isPlaying(music))
			StreamPlayer.instance.play(music);
	}
}
