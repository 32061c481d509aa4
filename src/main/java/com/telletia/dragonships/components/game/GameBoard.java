/*
 * Draws and drives an 8x8 grid of 64 cells in one of two modes picked by gameView.currentScreen:
 * arranging your own ships before a match, or aiming and firing during battle. Ships from a
 * BoardData are lent by ShipsPull, placed in pixels from their cell index, and recorded in
 * shipsData, which lists the ships covering each cell; dragging, validation and firing all read
 * it. Touches arrive twice, through onTouch for any touch and through onReceivingEvent for touches
 * on the board, while button, animation, timer and target events are routed by identity in
 * onGettingUiEvent. init must run before initLayout, which sets squereSize and the frame offsets
 * used by every cell-to-pixel conversion.
 */
package com.telletia.dragonships.components.game;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

import com.telletia.dragonships.Data.BoardData;
import com.telletia.dragonships.Data.BoardSelectionData;
import com.telletia.dragonships.Data.FireData;
import com.telletia.dragonships.Data.Hit;
import com.telletia.dragonships.Data.ShipData;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.game.gameboard.GameMessages;
import com.telletia.dragonships.components.game.gameboard.RocketAnimation;
import com.telletia.dragonships.components.game.gameboard.Ship;
import com.telletia.dragonships.components.game.gameboard.ShipAnimation;
import com.telletia.dragonships.components.game.gameboard.ShipsPull;
import com.telletia.dragonships.components.game.gameboard.Target;
import com.telletia.dragonships.components.game.gameboard.TimerBox;
import com.telletia.dragonships.ui.components.MyGroup;
import com.telletia.dragonships.utils.ShipMessages;
import com.telletia.infra.R;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.animations.Animation;
import com.telletia.infra.ui.animations.FadeAnimation;
import com.telletia.infra.ui.animations.MoveAnimation;
import com.telletia.infra.ui.animations.RotateAnimation;
import com.telletia.infra.ui.components.PathRendrer;
import com.telletia.infra.ui.components.UIButton;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.UIFramesPlayer;
import com.telletia.infra.ui.components.UILabel;
import com.telletia.infra.ui.components.UiBitmap;
import com.telletia.infra.ui.components.canvas.Timer;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.mediaplayer.StreamPlayer;

import java.util.ArrayList;

public class GameBoard extends MyGroup implements IEventListener {

	/**
	 * Identities given to child components so onGettingUiEvent can tell which one sent an event.
	 */
	private static final String ID_RIGHT_ARROW = "RightArrow";
	private static final String ID_LEFT_ARROW = "LeftArrow";
	private static final String ID_FADE_ANIMATION = "FadeAnimation";
	private static final String ID_TIMER_BOX = "TimerBox";
	private static final String ID_SELECT_BUTTON_ANIMATION = "SelectAnimation";
	private static final String ID_SELECT_BUTTON = "Select";
	/**
	 * Both arrows are scaled by this factor in initLayout, and updateAnimations divides by it to
	 * recover the left arrow's unscaled width.
	 */
	private static final float ARROW_SIZE_MULTIPLIRE = 2.3f;
	private static final String ID_TARGET = "Target";
	private static final String ID_GAME_MESSAGE = "GameMessage";

	private UiBitmap background;
	private UIButton rightArrow;
	private UIButton leftArrow;
	private UIButton selectButton;
	private TimerBox timerBox;
	private RocketAnimation rocketAnimation;

	/**
	 * An invisible second board bitmap, placed one board height above the board, that uses the
	 * same rounded-corner renderer as background.
	 */
	UiBitmap backgroundCopy;
	private UILabel prize;
	private UiBitmap prizeBackground;
	private RotateAnimation selectButtonRotateAnimation;
	private MoveAnimation leftArrowMoveAnimation;
	private MoveAnimation rightArrowMoveAnimation;
	private GameMessages gameMessage;

	private MoveAnimation smallPipes1MoveAnimation;
	private MoveAnimation smallPipes2MoveAnimation;
	private MoveAnimation bigPipesMoveAnimation;
	UiBitmap bigPipes;
	UiBitmap smallPipes1;
	UiBitmap smallPipes2;

	/**
	 * squereSize is the pixel width of one cell, taken from the boat_2_1 bitmap. frameWidth and
	 * frameHeight are the border offsets before the first cell; initLayout sets them per
	 * resolution, and the default case leaves them at 0.
	 */
	int squereSize;
	int frameWidth;
	int frameHeight;

	/**
	 * Boards the arrows cycle through, with currentBoard as the index of the one shown.
	 */
	private BoardData[] boards;

	/**
	 * Starts as BoardData.testBoard() until setBoardsSelection, setBoard or clearBoard replaces
	 * it.
	 */
	BoardData activeBoard = BoardData.testBoard();
	/**
	 * ships holds the Ship components on the board; cells holds hit and miss markers and hit
	 * animations, which are all removed together by updateSells.
	 */
	ArrayList<Ship> ships = new ArrayList<Ship>();
	ArrayList<UIComponent> cells = new ArrayList<UIComponent>();
	private ShipsPull shipsPull;

	/**
	 * Indexed by row*8+col. Each entry is null or the list of ships covering that cell, so a list
	 * with more than one ship means an overlap. resetShipsData replaces the whole array.
	 */
	public ArrayList<Ship>[] shipsData;

	private int currentBoard = 0;
	private ShipAnimation sinkShipAnimation;
	private FadeAnimation fadeAnimation;

	public GameBoard(GameView gameView) {
		super(gameView);
		startInitlizing();

		resetShipsData();
	}

	@SuppressWarnings("unchecked")
	private void resetShipsData() {
		// Generic arrays can't be created directly, hence the unchecked raw array; all 64 entries
		// start null.
		shipsData = new ArrayList[64];
	}

	@Override
	public void init() {
		addEventListener(TouchEvent.MicroEvents.TOUCH_EVENT, this);
		touchable = true;

		background = new UiBitmap(gameView);
		background.setBitmap("game_board", true);
		backgroundCopy = new UiBitmap(gameView);
		backgroundCopy.setBitmap("game_board", true);
		backgroundCopy.setVisible(false);

		shipsPull = new ShipsPull(gameView);

		gameMessage = new GameMessages(gameView);
		gameMessage.setIdentity(ID_GAME_MESSAGE);

		// When the game message finishes, hideGameMessage shows the prize label again.
		gameMessage.addEventListener(UiEvent.MicroEvents.FINISHED, this);

		rightArrow = new UIButton(gameView);
		rightArrow.setIdentity(ID_RIGHT_ARROW);
		rightArrow.setDrawbleStates("right_arrow_default",
				"right_arrow_clicked", null, true);
		rightArrow.addEventListener(UiEvent.MicroEvents.CLICK, this);

		leftArrow = new UIButton(gameView);
		leftArrow.setIdentity(ID_LEFT_ARROW);
		leftArrow.setDrawbleStates("left_arrow_default",
				"left_arrow_clicked", null, true);
		leftArrow.addEventListener(UiEvent.MicroEvents.CLICK, this);

		timerBox = new TimerBox(gameView);
		timerBox.setIdentity(ID_TIMER_BOX);

		timerBox.addEventListener(UiEvent.MicroEvents.FINISHED, this);
		addEventListener(TouchEvent.MicroEvents.TOUCH_EVENT, this);

		selectButton = new UIButton(gameView);
		selectButton.setIdentity(ID_SELECT_BUTTON);
		selectButton.setDrawbleStates("select_btn_default",
				"select_btn_clicked", null, true);
		selectButton.addEventListener(UiEvent.MicroEvents.CLICK, this);

		rocketAnimation = new RocketAnimation(gameView);

		bigPipes = new UiBitmap(gameView);
		bigPipes.setBitmap("pipes_decoration_top", true);

		smallPipes1 = new UiBitmap(gameView);
		smallPipes1.setBitmap("pipes_decoration_right", true);

		smallPipes2 = new UiBitmap(gameView);
		smallPipes2.setBitmap("pipes_decoration_right", true);

		leftArrowMoveAnimation = new MoveAnimation(gameView, leftArrow);
		leftArrowMoveAnimation.addEventListener(UiEvent.MicroEvents.FINISHED,
				this);

		rightArrowMoveAnimation = new MoveAnimation(gameView, rightArrow);
		rightArrowMoveAnimation.addEventListener(UiEvent.MicroEvents.FINISHED,
				this);

		selectButtonRotateAnimation = new RotateAnimation(gameView, selectButton);
		selectButtonRotateAnimation.setIdentity(ID_SELECT_BUTTON_ANIMATION);
		// On selection the select button turns from 0 to -180 degrees over one second (set just
		// below).
		selectButtonRotateAnimation.setRotation(0, -180);
		selectButtonRotateAnimation.addEventListener(
				UiEvent.MicroEvents.FINISHED, this);
		selectButtonRotateAnimation
				.setAnimationTime(1000L);
		rightArrowMoveAnimation.setAnimationTime(1000L);
		leftArrowMoveAnimation.setAnimationTime(1000L);
		
		prize = new UILabel(gameView);
		prizeBackground = new UiBitmap(gameView);
		prizeBackground.setBitmap("pot_bg", true);

		// The target belongs to gameView and is never added as a child here; allowFire brings it
		// to the front of the stage, and moveToPoint keeps it centred on the board.
		gameView.target = new Target(gameView);
		gameView.target.setVisible(false);
		gameView.target.setIdentity(ID_TARGET);
		gameView.target.addEventListener(UiEvent.MicroEvents.FINISHED, this);

		smallPipes1MoveAnimation = new MoveAnimation(gameView, smallPipes1);
		smallPipes2MoveAnimation = new MoveAnimation(gameView, smallPipes2);
		bigPipesMoveAnimation = new MoveAnimation(gameView, bigPipes);

		smallPipes1MoveAnimation.setAnimationTime(2000L);
		smallPipes2MoveAnimation.setAnimationTime(2000L);
		bigPipesMoveAnimation.setAnimationTime(2000L);
		
		// Fires a SCHEDULE event after 200 ms that snaps the target to the centre of its cell.
		// onTargetGlobalTouch starts or restarts it on every touch-up.
		targetTimer = new Timer(gameView, 200L, 1);
		targetTimer.addEventListener(UiEvent.MicroEvents.SCHEDULE, this);
	}
	
	/**
	 * The ship being dragged. It is taken out of shipsData while held, so validation can't count
	 * it as overlapping its own old cells.
	 */
	private Timer targetTimer;
	private Ship lastDragedShip;
	private BoardData selectedBoard;
	/**
	 * Cell under the target's centre at touch-down, or -1 when no fire gesture is in progress.
	 */
	private int downPosition = -1;

	/**
	 * Cell where the current drag began. It becomes -1 as soon as the finger moves to another
	 * cell, which is how touch-up tells a tap, which rotates the ship, from a drag.
	 */
	private int lastShipPositoin = -1;

	@Override
	public void initLayout(BmpResourceManager.ScreenResolution res) {
		// Board size comes from the background bitmap; everything below is placed relative to
		// rect, so this has to run first.
		setSize(background.rect.width, background.rect.height);

		// Centres the message horizontally and puts its bottom edge at 99% of the board height.
		gameMessage.moveToPoint(rect.x
				+ (rect.width - gameMessage.rect.width) / 2f, rect.y
				+ (rect.height * .99f - gameMessage.rect.height));

		prize.setAnchor(6);
		prize.setSize(gameMessage.rect.width, gameMessage.rect.height);
		prize.fitTextSizeToLabelRect(.7f);
		prize.moveToPoint(rect.x + rect.width * .3f, gameMessage.rect.y);

		// cornet is the corner radius for the rounded background path. Only SMALL uses different
		// horizontal and vertical frame offsets (3 and 4).
		float cornet = 0;
		switch (res) {
			case SMALL:
				frameWidth = 3;
				frameHeight = 4;
				cornet = 4;
				prize.setSize(gameMessage.rect.width,
						gameMessage.rect.height / 1.8f);
				break;
			case MEDIUM:
				frameWidth = 6;
				frameHeight = 6;
				cornet = 6;
				break;
			case LARGE:
				frameWidth = 9;
				frameHeight = 9;
				cornet = 8;
				break;
			case X_LARGE:
				frameWidth = 12;
				frameHeight = 12;
				cornet = 16;
				break;
			case XX_LARGE:
				frameWidth = 18;
				frameHeight = 18;
				cornet = 20;
				break;
			default:
				cornet = 5;
		}
		rocketAnimation.moveToPoint(gameMessage.rect.x, gameMessage.rect.y);

		// Cell size follows the width of the boat_2_1 asset, so all grid maths scales with that
		// bitmap.
		squereSize = BmpResourceManager.getInstance()
				.getResBitmap("boat_2_1", true).getWidth();

		// The left arrow is sized first, while rightArrow still has its original width. For a
		// width of 20 both become 46; in the reverse order the left arrow would get 46*2.3 =
		// 105.8.
		leftArrow.setSize(rightArrow.rect.width * ARROW_SIZE_MULTIPLIRE,
				rightArrow.rect.width * ARROW_SIZE_MULTIPLIRE);
		rightArrow.setSize(rightArrow.rect.width * ARROW_SIZE_MULTIPLIRE,
				rightArrow.rect.width * ARROW_SIZE_MULTIPLIRE);

		backgroundCopy.moveToPoint(rect.x, rect.y - rect.height);
		// The timer box sits left of the board and overlaps it by 10% of its own width.
		timerBox.moveToPoint(rect.x - timerBox.rect.width * .9f, rect.y);
		selectButton.moveToPoint(rect.x + rect.width, rect.y + rect.height
				- selectButton.rect.height);
		bigPipes.moveToPoint(rect.x + rect.width - bigPipes.rect.width, rect.y);
		// The small pipes are centred on a point half the opponent's height below the top, or
		// below the top of gameView.me's area; the same formulas set their start positions in
		// updateAnimations.
		smallPipes1.moveToPoint(rect.x, rect.y + gameView.opponent.rect.height
				/ 2f - smallPipes1.rect.height / 2f);
		smallPipes2.moveToPoint(
				rect.x,
				rect.y
						+ rect.height
						- gameView.me.rect.height
						+ gameView.opponent.rect.height / 2f
						- smallPipes1.rect.height / 2f);

		gameView.target.moveToPoint(rect.x + (rect.width - gameView.target.rect.width) / 2f, rect.y + (rect.height - gameView.target.rect.height)/2f);

		prizeBackground.moveToPoint(rect.x, rect.y + rect.height
				- prizeBackground.rect.height);

		// A final copy so the anonymous renderer below can capture the radius chosen by the
		// switch.
		final float cornetFinal = cornet;
		// The renderer adds a rounded rectangle matching each component's rect, giving both
		// background bitmaps the same rounded corners.
		PathRendrer pathRendrer = new PathRendrer() {

			@Override
			protected void render(UIComponent comp, Canvas canvas,
					Path pathToDraw) {

				pathToDraw.addRoundRect(comp.rect.toRectF(), cornetFinal,
						cornetFinal, Path.Direction.CCW);
			}
		};

		background.pathRendrer = pathRendrer;
		backgroundCopy.pathRendrer = pathRendrer;

	}
	
	/**
	 * The target is not a child, so it is re-centred here each time the board moves.
	 */
	@Override
	public void moveToPoint(float x, float y) {
		super.moveToPoint(x, y);
		
		gameView.target.moveToPoint(rect.x + (rect.width - gameView.target.rect.width) / 2f, rect.y + (rect.height - gameView.target.rect.height)/2f);
	}

	@Override
	public void initLayers() {

		addChild(timerBox);

		addChild(selectButton);
		addChild(bigPipes);
		addChild(smallPipes1);
		addChild(smallPipes2);
		addChild(background);
		addChild(backgroundCopy);
		addChild(rightArrow);
		addChild(leftArrow);
		addChild(prizeBackground);
		addChild(gameMessage);
		addChild(prize);
		addChild(rocketAnimation);
	}

	public void setPrize(long prizeValue) {
		prize.setText(AppGenUtils.getNumberDividerFormat(prizeValue));
	}

	/**
	 * Always starts at the first board, with ships shuffled and no fade, and brings the arrows
	 * back to their start positions.
	 */
	public void setBoardsSelection(BoardSelectionData boardsSelectionData) {
		boards = boardsSelectionData.boards;
		this.currentBoard = 0;
		setBoard(boards[currentBoard], true, false);
		leftArrowMoveAnimation.moveToStartPosition();
		rightArrowMoveAnimation.moveToStartPosition();

	}

	/**
	 * With playAnimation set and anything on the board, this only starts a fade-out and returns.
	 * The FINISHED handler then calls setBoard again with activeBoard, which is why activeBoard is
	 * assigned before the early return.
	 */
	public void setBoard(BoardData boarData, boolean shuffleShips,
			boolean playAnimation) {
		this.activeBoard = boarData;

		if (playAnimation && playSwitchBoardAnimation(1, 0)) {
			return;
		}

		// shipsData is rebuilt from scratch, because addShip appends to the cell lists and would
		// otherwise stack duplicates.
		resetShipsData();

		// remove all ships
		for (int i = 0; i < ships.size(); i++) {
			Ship s = ships.get(i);
			removeChild(s);
			shipsPull.returnShip(s);
		}
		ships.clear();
		
		// A null board still clears the old markers, because updateSells returns early on a null
		// activeBoard.
		if (boarData == null) {
			updateSells();
			return;
		}
		
		for (int i=0; i<boarData.shipsCollection.size(); i++) {
			ShipData shipData = boarData.shipsCollection.get(i);
			Ship ship = addShip(shipData);
			if (shuffleShips) {
				ship.shuffle();
			}
		}

		updateSells();
		setBoardAlpha(1);
		
		// Outside battle, each new layout is checked and, if valid, saved as selectedBoard so the
		// select button or timer can submit it.
		if (gameView.currentScreen != GameView.CanvasScreen.BATTLE_FIELD) {
			validateBoard(true);
		}
		
	}

	private void setBoardAlpha(float value) {
		for (UIComponent ship : ships) {
			ship.setAlpha(value);
		}
		for (UIComponent cell : cells) {
			cell.setAlpha(value);
		}
	}

	/**
	 * Returns true only if a fade was started. Ships come first in the targets array and markers
	 * after them, so the FINISHED handler checks the first ship's alpha when there is one.
	 */
	private boolean playSwitchBoardAnimation(float initialFade, float finalFade) {

		// nothing on the board - so no animation
		if (cells.size() == 0 && ships.size() == 0) {
			return false;
		}

		if (fadeAnimation == null) {
			// The one-element array is only an initial value; setTargets below replaces it on
			// every call.
			fadeAnimation = new FadeAnimation(gameView, new UIComponent[] { null });
			fadeAnimation.setIdentity(ID_FADE_ANIMATION);
			fadeAnimation.addEventListener(UiEvent.MicroEvents.FINISHED, this);
		}

		UIComponent[] targets = new UIComponent[ships.size() + cells.size()];

		// add ships
		if (ships.size() > 0) {
			System.arraycopy(ships.toArray(), 0, targets, 0, ships.size());
		}

		// add marked cells after the ships
		if (cells.size() > 0) {
			System.arraycopy(cells.toArray(), 0, targets, ships.size(),
					cells.size());
		}

		fadeAnimation.setTargets(targets);
		fadeAnimation.setFade(initialFade, finalFade);
		fadeAnimation.setAnimationTime(500L);
		fadeAnimation.play();
		return true;

	}

	/**
	 * Removes every marker, including hit animations added by playHitAnimation, then adds one
	 * static bitmap for each non-zero byte in activeBoard.cells.
	 */
	private void updateSells() {

		for (int i = 0; i < cells.size(); i++) {
			removeChild(cells.get(i));
		}
		cells.clear();

		if (activeBoard == null || activeBoard.cells == null) {
			return;
		}

		for (int i = 0; i < activeBoard.cells.length; i++) {
			if (activeBoard.cells[i] != 0) {
				addCell(i, activeBoard.cells[i]);
			}
		}

	}

	/**
	 * A cell type other than 1 or 2 leaves the bitmap without an image, but it is still positioned
	 * and added.
	 */
	private void addCell(int place, byte cellType) {
		UiBitmap cellBitmap = new UiBitmap(gameView);

		switch (cellType) {
			case 1: // hit ship
				cellBitmap.setBitmap("hitting_aship_06", true);
				break;
			case 2: // missed shot
				cellBitmap.setBitmap("missingashot_7", true);

				break;
		}

		moveToPosition(place, cellBitmap);

		cells.add(cellBitmap);

		addChild(cellBitmap);

	}

	/**
	 * Cell index to pixels: position 19 gives column 19%8 = 3 and row 19/8 = 2, so x = rect.x +
	 * 3*squereSize + frameWidth.
	 */
	private Ship addShip(ShipData shipData) {
		Ship ship = shipsPull.lendShip(shipData);

		int x = shipData.position % 8;
		int y = shipData.position / 8;
		ship.moveToPoint(rect.x + (squereSize * x) + frameWidth, rect.y
				+ (squereSize * y) + frameHeight);

		placeShipOnTheBoard(shipData.position, ship);
		ships.add(ship);
		addChild(ship);
		return ship;
	}

	/**
	 * Writes the position into the ship's data, then appends the ship to each cell it covers:
	 * position+i when horizontal, position+8i when vertical. Vertical, length 3 at 10 covers 10,
	 * 18 and 26. Cells past 63 end the loop. A horizontal run isn't stopped at the row's end here;
	 * validateBoard marks such ships RED.
	 */
	private void placeShipOnTheBoard(int position, Ship ship) {

		if (ship == null) {
			return;
		}

		ShipData data = ship.getData();
		data.position = position;

		int newPosiotn;
		for (int i = 0; i < data.length; i++) {

			if (data.isVertical) {
				newPosiotn = position + i * 8;
			} else {
				newPosiotn = position + i;
			}

			if (newPosiotn < 0) {
				continue;
			}
			if (newPosiotn >= 64) {
				break;
			}
			ArrayList<Ship> cell = shipsData[newPosiotn];
			if (cell == null) {
				cell = new ArrayList<Ship>();
				shipsData[newPosiotn] = cell;
			}
			cell.add(ship);
		}

	}

	/**
	 * With overlapping ships, returns the one added to the cell last, so a touch picks up the most
	 * recently dropped ship.
	 */
	private Ship getShipFromBoard(int position) {

		if (position < 0 || position >= 64) {
			return null;
		}

		ArrayList<Ship> cell = shipsData[position];
		if (cell == null || cell.size() == 0) {
			return null;
		}

		Ship ship = cell.get(cell.size() - 1);
		return ship;
	}

	/**
	 * Walks the same cells that placeShipOnTheBoard filled, starting at the ship's stored
	 * position, and stops at index 64.
	 */
	private void removeShipFromBoard(Ship ship) {
		if (ship == null) {
			return;
		}
		ArrayList<Ship> cell = shipsData[ship.getData().position];
		if (cell == null || cell.size() == 0) {
			return;
		}
		ShipData data = ship.getData();
		final int numOfCells = 64;

		for (int i = 0; i < data.length; i++) {
			if (data.isVertical) {
				if ((data.position + (i * 8)) >= numOfCells) {
					return;
				}
				removeShipFromCell(ship, data.position + (i * 8));
			} else {
				if ((data.position + i) >= numOfCells) {
					return;
				}
				removeShipFromCell(ship, data.position + i);
			}
		}

	}

	private void removeShipFromCell(Ship ship, int position) {
		ArrayList<Ship> cell = shipsData[position];
		if (cell == null || cell.size() == 0) {
			return;
		}

		for (int i = 0; i < cell.size(); i++) {
			if (cell.get(i) == ship) {
				cell.remove(i);
			}
		}

	}

	@Override
	public void onReceivingEvent(EventListener e) {
		switch (e.getMacroType()) {
			case 3: // touch event
				onTouchEvent((TouchEvent) e);
				break;
			case 4: // ui event
				onGettingUiEvent((UiEvent) e);
				break;
		}
	}

	/**
	 * Sees every touch, including those outside the board. It is used to put back a dragged ship
	 * or snap the target before the normal handling in super.
	 */
	@Override
	public boolean onTouch(TouchEvent event) {

		if (isVisible == false) {
			return super.onTouch(event);
		} else {
			if (gameView.currentScreen == GameView.CanvasScreen.BATTLE_FIELD) {
				onTargetGlobalTouch(event);
			} else {
				onShipsSelectionGlobalTouch(event);
			}

			return super.onTouch(event);
		}
	}

	/**
	 * Handles the TOUCH_EVENT this board registered for itself in init.
	 */
	private void onTouchEvent(TouchEvent event) {
		if (gameView.currentScreen == GameView.CanvasScreen.BATTLE_FIELD) {
			onTargetTouch(event);
		} else {
			onShipsSelectionTouch(event);
		}
	}

	/**
	 * The cell is worked out once from the raw touch point; it is used to detect a tap, not to
	 * place the ship.
	 */
	private void onShipsSelectionTouch(TouchEvent event) {

		int position = getPosition(event.x, event.y);
		
		switch (event.action) {
			case 0: // down
				// Any touch-down marks the board as changed by the player.
				activeBoard.isDirty = true;
				
				lastDragedShip = getShipFromBoard(getPosition(event.x, event.y));
				if (lastDragedShip != null) {
					lastShipPositoin = position;
					bringToFront(lastDragedShip);
					removeShipFromBoard(lastDragedShip);

					lastDragedShip.setHoldingPoint(event.x, event.y);
				}

				break;
			case 2: // move
				// Validation runs with memorize false while dragging, so selectedBoard keeps the
				// last valid layout until the ship is dropped.
				if (lastDragedShip != null) {
					lastDragedShip.moveToPointWithHoldingOffset(event.x,
							event.y);
					validateBoard(false);
					if (position != lastShipPositoin) {
						lastShipPositoin = -1;
					}
				}

				break;

			case 1: // up

				if (lastDragedShip != null) {

					// a tap without moving rotates the ship
					if (position == lastShipPositoin) {
						lastDragedShip.setRotation(lastDragedShip.getData().isVertical == false);
					}
					
					// The drop point is the centre of the ship's first cell, passed through the
					// length-aware clamp so the whole ship stays on the grid. The cell under that
					// snapped point is then recorded in shipsData.
					lastDragedShip.resetHoldingPoint();
					PointF point = getSquerePosition(lastDragedShip.rect.x
							+ (squereSize / 2), lastDragedShip.rect.y
							+ (squereSize / 2), lastDragedShip.getData());
					lastDragedShip.moveToPoint(point.x, point.y);
					placeShipOnTheBoard(getPosition(lastDragedShip.rect.x
							+ (squereSize / 2),
							lastDragedShip.rect.y + (squereSize / 2)),
							lastDragedShip);
					lastDragedShip = null;
					validateBoard(true);

				}

				break;

			default:
				break;
		}

	}

	/**
	 * Resets all ships to ALL_IS_GOOD, then marks RED every ship that runs past the grid edge or
	 * overlaps another. The dragged ship is checked at the cell under its current pixels, not at
	 * its stored position.
	 */
	private void validateBoard(boolean memorize) {
		boolean redFounded = false;
		for (Ship ship: ships) {
			ship.setMode(Ship.Mode.ALL_IS_GOOD);
		}
		
		for (Ship ship: ships) {
			if (ship.getMode() != Ship.Mode.RED) {
				ShipData shipData = ship.getData();
				
				int position;
				if (ship == lastDragedShip) {
					position = getPosition(lastDragedShip.rect.x
						+ (squereSize / 2), lastDragedShip.rect.y
						+ (squereSize / 2));
				} else {
					position = shipData.position;
				}
				
				// For a vertical ship this is the row, otherwise the column. A horizontal ship of
				// length 3 at 14 is in column 6, and 3+6 = 9 > 8 makes it RED.
				int relativePostion;
				if (shipData.isVertical) {
					relativePostion = position / 8;
				} else {
					relativePostion = position % 8;
				}
				if (shipData.length + relativePostion > 8 || position < 0) {
					redFounded = true;
					ship.setMode(Ship.Mode.RED);
				} else {

					for (int i = 0; i < shipData.length; i++) {
						int newPosiotn;

						if (shipData.isVertical) {
							newPosiotn = position + i * 8;
						} else {
							newPosiotn = position + i;
						}
						if (newPosiotn > 63) {
							break;
						}
						if (newPosiotn >= 0) {
							ArrayList<Ship> cell = shipsData[newPosiotn];
							// A placed ship overlaps when a cell lists more than one ship, and the
							// check stops at the first such cell. The dragged ship is not in
							// shipsData, so any ship listed in a cell under it turns RED, and so
							// does the dragged ship.
							if (cell != null
									&& (cell.size() > 1 || ship == lastDragedShip)) {
								for (Ship shipInCell : cell) {
									shipInCell.setMode(Ship.Mode.RED);
									redFounded = true;
									
									if (ship ==  lastDragedShip) {
										lastDragedShip.setMode(Ship.Mode.RED);
									}
								}
								if (ship !=  lastDragedShip) {
									break;
								}
								
							}
						}
					}
				}
			}
		}
		// The select button is enabled only when nothing is RED.
		selectButton.enabled = !redFounded;
		
		
		if (memorize && redFounded == false) {
			// Only a valid layout is stored as selectedBoard, the value selectBoard submits.
			selectedBoard = activeBoard.clone();
			selectButton.enabled = true;
		}
	}

	/**
	 * A touch outside the board during a drag puts the ship back at the cell where it was picked
	 * up. data.position doesn't change while the ship is dragged.
	 */
	private void onShipsSelectionGlobalTouch(TouchEvent event) {
		if (lastDragedShip != null && !rect.contains(event.x, event.y)) {
			ShipData data = lastDragedShip.getData();

			int x = data.position % 8;
			int y = data.position/8;
			lastDragedShip.moveToPoint(rect.x + (squereSize * x) + frameWidth, rect.y
					+ (squereSize * y) + frameHeight);
			placeShipOnTheBoard(data.position, lastDragedShip);			
			lastDragedShip = null;
			validateBoard(true);
		}
		
	}

	private void onTargetGlobalTouch(TouchEvent event) {
		if (gameView.target.isVisible()) {
			
			// Action 1 is touch-up. Each release starts or restarts the 200 ms timer, so the
			// target snaps to a cell shortly after the finger lifts.
			if (event.action == 1) {
				if (!targetTimer.isRunning()) {
					targetTimer.start();
				} else {
					targetTimer.reset();
				}
			}

			// A touch outside the board snaps the target back onto the grid right away, with
			// smoothing.
			if (rect.contains(event.x, event.y) == false) {
				fixTargetPosition(true);
			}
		}
	}

	/**
	 * Dragging inside the target moves it; a touch elsewhere makes it jump to the touched cell. A
	 * shot is fired only when the finger lifts inside the target and the target's centre is in the
	 * same cell as at touch-down.
	 */
	private void onTargetTouch(TouchEvent event) {
		if (gameView.target.isVisible()) {
			
			switch (event.action) {
				case 2: // move

					if (gameView.target.rect.contains(event.x, event.y)) {
						gameView.target.moveTo(event.x, event.y,
								false, false);
					} else {
						moveTarget(event);
					}
					gameView.target.setTargetState(Target.TargetState.SCOUTING);
					break;

				case 0: // down
					if (gameView.target.rect.contains(event.x, event.y)) {
						gameView.target.setHoldingPoint(event.x, event.y);
						downPosition = getTargetPosition();
					} else {
						moveTarget(event);
					}
					gameView.target.setTargetState(Target.TargetState.SCOUTING);
					break;

				case 1: // up
					if (gameView.target.rect.contains(event.x, event.y) && downPosition != -1 && getTargetPosition() == downPosition) {
						// fire returns false for a point off the grid. The target then snaps
						// back to its cell and shows HOLD_FIRE.
						if (fire(gameView.target.rect.x + gameView.target.rect.width / 2f, gameView.target.rect.y + gameView.target.rect.height / 2f) == false) {
							fixTargetPosition(false);
							gameView.target.setTargetState(Target.TargetState.HOLD_FIRE);
						}
						downPosition = -1;
					}
					downPosition = -1;
					break;
			}
		}
	}

	/**
	 * READY only if the cell under the target can still be fired at, by the same test fire uses.
	 */
	private void setTargetState() {
		if (isAlloudToFire(getTargetPosition())) {			
			gameView.target.setTargetState(Target.TargetState.READY);
		} else {
			gameView.target.setTargetState(Target.TargetState.HOLD_FIRE);
		}
	}

	private int getTargetPosition() {
		float x = gameView.target.rect.x + gameView.target.rect.width/2f;
		float y = gameView.target.rect.y + gameView.target.rect.height/2f;
		
		int position = getPosition(x, y); 
				
		return position;
	}

	/**
	 * getSquerePosition returns the cell's top-left corner, and adding half a square centres the
	 * target in that cell. Stopping the timer and clearing downPosition ends any pending snap and
	 * fire gesture.
	 */
	private void moveTarget(TouchEvent event) {
		targetTimer.stop();
		gameView.target.resetHoldingPoint();
		PointF point = getSquerePosition(event.x, event.y);
		gameView.target.moveTo(point.x + squereSize / 2, point.y
				+ squereSize / 2, true, true);
		downPosition = -1;

	}

	private void fixTargetPosition(boolean smooth) {
		PointF point = getSquerePosition(gameView.target.rect.x
				+ (gameView.target.rect.width / 2f),
				gameView.target.rect.y + (gameView.target.rect.height / 2f));
		gameView.target.resetHoldingPoint();
		gameView.target.moveTo(point.x + squereSize / 2, point.y
				+ squereSize / 2, smooth, true);
	}

	/**
	 * A shot is refused when activeBoard says the cell was already bombed, or when a ship is
	 * listed there. Either way the target goes to HOLD_FIRE, and the state is updated again when
	 * fire(FireData) brings the result.
	 */
	private boolean fire(float x, float y) {
		int position = getPosition(x, y);

		if (position < 0 || position > 63) {
			return false;
		}
		
		boolean allowToShoot = true;

		if (activeBoard.isAllowedToBomb(position) == false) {
			showMessage(AppManager.getInstance().getDB().getTranslation("ALREADY_SHOOT_HERE"), 2000);
			allowToShoot = false;
		}
		 
		if (shipsData[position] != null) {
			showMessage(AppManager.getInstance().getDB().getTranslation("ALREADY_SUNK_SHIP"), 2000);
			allowToShoot = false;
		}
		
		if (allowToShoot) {
			// Sends the shot, ends the turn and starts the rocket, in that order.
			AppManager.getInstance().getApi().fire(position);
			gameView.finishTurn();
			showRocket();
		}
		gameView.target.setTargetState(Target.TargetState.HOLD_FIRE);

		return true;
	}

	/**
	 * The same test as fire, without messages: inside 0..63, no ship listed in the cell, and
	 * activeBoard allows bombing it.
	 */
	private boolean isAlloudToFire(int position) {
		return position > 63 ? false : position < 0 ? false : shipsData[position] == null ? activeBoard
				.isAllowedToBomb(position) 
				: 
					false; 
	}

	/**
	 * Computed as row*8+col with no clamping. With rect at (0,0), a frame of 6 and cells of 40,
	 * the point (130,95) gives row 2 and column 3, so 19. The int cast truncates toward zero, so a
	 * point up to one cell left of or above the grid still counts as column or row 0. Callers
	 * check the 0..63 range.
	 */
	private int getPosition(float x, float y) {

		int position = (int) ((y - frameHeight - rect.y) / squereSize) * 8
				+ (int) ((x - frameWidth - rect.x) / squereSize);

		return position;
	}

	/**
	 * Clamps the point into the 8x8 grid, then rounds it down to the top-left corner of its cell.
	 * A point 8.5 cells right of the grid's origin is first pulled back to column 7.
	 */
	private PointF getSquerePosition(float x, float y) {

		if (x >= frameWidth + rect.x + squereSize * 8) {
			x = frameWidth + rect.x + squereSize * 7;
		}

		if (x < frameWidth + rect.x) {
			x = frameWidth + rect.x;
		}

		if (y >= frameWidth + rect.y + squereSize * 8) {
			y = frameWidth + rect.y + squereSize * 7;
		}

		if (y < frameWidth + rect.y) {
			y = frameWidth + rect.y;
		}

		x = x - (x - frameWidth - rect.x) % squereSize;
		y = y - (y - frameHeight - rect.y) % squereSize;

		return new PointF(x, y);
	}

	/**
	 * Like the version above, but the last allowed start cell along the ship's axis is 8-length. A
	 * horizontal ship of length 3 can start no further right than column 5, so it never sticks out
	 * of the grid.
	 */
	private PointF getSquerePosition(float x, float y, ShipData shipData) {

		if (shipData.isVertical) {

			if (x >= frameWidth + rect.x + squereSize * 8) {
				x = frameWidth + rect.x + squereSize * 7;
			}

			if (x < frameWidth + rect.x) {
				x = frameWidth + rect.x;
			}

			if (y >= frameWidth + rect.y + squereSize * (8 - shipData.length + 1)) {
				y = frameWidth + rect.y + squereSize * (8 - shipData.length);
			}

			if (y < frameWidth + rect.y) {
				y = frameWidth + rect.y;
			}

		} else {

			if (x >= frameWidth + rect.x + squereSize * (8 - shipData.length + 1)) {
				x = frameWidth + rect.x + squereSize * (8 - shipData.length);
			}

			if (x < frameWidth + rect.x) {
				x = frameWidth + rect.x;
			}

			if (y >= frameWidth + rect.y + squereSize * 8) {
				y = frameWidth + rect.y + squereSize * 7;
			}

			if (y < frameWidth + rect.y) {
				y = frameWidth + rect.y;
			}

		}

		x = x - (x - frameWidth - rect.x) % squereSize;
		y = y - (y - frameHeight - rect.y) % squereSize;

		return new PointF(x, y);
	}

	private void onGettingUiEvent(UiEvent event) {

		String id = event.getCurrentTarget().getIdentity();

		switch (event.getMicroType()) {

			case CLICK:

				// The arrows wrap around: with 3 boards, right from index 2 goes to 0 and left
				// from 0 goes to 2.
				if (id.equals(ID_RIGHT_ARROW)) {
					if (boards != null) {
						currentBoard++;

						if (currentBoard >= boards.length) {
							currentBoard = 0;
						}
						setBoard(boards[currentBoard], true, false);
					}
					break;
				}

				if (id.equals(ID_LEFT_ARROW)) {
					if (boards != null) {
						currentBoard--;

						if (currentBoard < 0) {
							currentBoard = boards.length - 1;
						}
						setBoard(boards[currentBoard], true, false);
					}
					break;
				}

				// Select does nothing while gameView.test() returns true.
				if (id.equals(ID_SELECT_BUTTON) && !gameView.test()) {
					selectBoard();
				}
				break;

			case FINISHED:
				id = event.getCurrentTarget().getIdentity();
				if (id.equals(ID_FADE_ANIMATION)) {
					FadeAnimation fade = (FadeAnimation) event.getCurrentTarget();
					UIComponent[] targets = fade.getTargets();
					// Only a finished fade-out, with the first target at alpha 0, rebuilds the
					// board and starts the fade-in. The new pieces are set to alpha 0 first so
					// they don't flash at full opacity. When the fade-in ends, alpha is 1 and
					// nothing happens.
					if (targets.length > 0 && targets[0].getAlpha() == 0) {
						setBoard(activeBoard, false, false);
						setBoardAlpha(0);
						playSwitchBoardAnimation(0, 1);
					}

					break;
				}
				
				if (id.equals(ID_GAME_MESSAGE)) {
					hideGameMessage();
					break;
				}
				
				// When the timer box runs out, the current selection is submitted as if select had
				// been pressed.
				if (id.equals(ID_TIMER_BOX)) {
					selectBoard();
					break;
				}
				
				if (id.equals(ID_TARGET)) {
					setTargetState();
					break;
				}
				
				// Any other FINISHED source is taken to be an Animation, such as the arrow move
				// and select rotate animations, and its target is hidden. A source of another type
				// fails the cast and is logged.
				try {
					Animation anim = (Animation) event.getCurrentTarget();
					anim.getTarget().setVisible(false);
					
				} catch (Exception e) {
					MyLog.printLog(this, e);
				}
				break;
			case SCHEDULE:
				// The targetTimer tick snaps the target to its cell.
				fixTargetPosition(true);
				
				break;

		}

	}

	/**
	 * Sends the last valid layout saved by validateBoard, starts the exit animations, and marks
	 * activeBoard as this account's board.
	 */
	private void selectBoard() {
		AppManager.getInstance().getApi().selectBoard(selectedBoard);
		playSelectAnimation();
		selectButton.enabled = false;
		activeBoard.playerId = AppManager.getInstance().getDB().getAccountId();
	}

	/**
	 * Applies a shot result. A sunk ship redraws the markers, reuses or adds the ship, and plays
	 * its sinking from the hit cell. Any other result adds a hit or miss animation. The target
	 * state is refreshed last.
	 */
	public void fire(FireData fireData) {
		activeBoard.updateFire(fireData);

		// Rebuilding the markers replaces the temporary hit animations in cells with static
		// bitmaps from the updated board data.
		if (fireData.sunkShip != null) {
			updateSells();
		}

		if (fireData.sunkShip != null) {
			showMessage(ShipMessages.Condition.SUNK_SHIP, 2000, fireData.sunkShip.shipName);
			Ship ship = getShipFromBoard(fireData.sunkShip.position);
			fireData.sunkShip.mode = Ship.Mode.SUNK;
			if (ship == null) {
				ship = addShip(fireData.sunkShip);

			} else {
				ship.setData(fireData.sunkShip);
			}
			
			ship.setAlpha(1);
			sinkShipAnimation = new ShipAnimation(gameView, ship);
			int hitingPoint;
			
			// Index of the hit along the ship: vertical at 12 hit at 28 gives (28-12)/8 = 2;
			// horizontal at 12 hit at 14 gives 2.
			if (ship.getData().isVertical) {
				hitingPoint = (fireData.hit.position - ship.getData().position)/8;
			} else {
				hitingPoint = fireData.hit.position - ship.getData().position;
			}
			sinkShipAnimation.start(hitingPoint);
			activeBoard.add(fireData.sunkShip);
		} else {
			playHitAnimation(fireData.hit);
		}
		setTargetState();
	}

	private void playHitAnimation(Hit hit) {
		UIFramesPlayer aniamtion;

		if (hit.isHited) {
			aniamtion = createHitedAnimation();
			StreamPlayer.instance
					.play(R.raw.small_explosion);
			showMessage(ShipMessages.Condition.FIRE_HIT, 2000);
		} else {
			aniamtion = createMissHitAnimation();
			StreamPlayer.instance.play(R.raw.missed_bomb);
			showMessage(ShipMessages.Condition.FIRE_MISSED, 2000);
		}

		moveToPosition(hit.position, aniamtion);
		cells.add(aniamtion);
		addChild(aniamtion);
	}

	/**
	 * x = cell left + frame - (squereSize - width)/2, and likewise for y. With cells of 40, a
	 * 60-wide component at position 9 gets x = 40 + rect.x + frame + 10.
	 */
	private void moveToPosition(int position, UIComponent component) {
		float x = position % 8;
		float y = position / 8;

		x = (this.squereSize * x) + rect.x + frameWidth -
				(this.squereSize - component.rect.width)/2f;
		y = (this.squereSize * y) + rect.y + frameHeight -
				(this.squereSize - component.rect.height)/2f;

		component.moveToPoint(x, y);
	}

	private UIFramesPlayer createMissHitAnimation() {
		UIFramesPlayer framesPlayer = new UIFramesPlayer(gameView, true,
				"missingashot_1", "missingashot_2", "missingashot_3",
				"missingashot_4", "missingashot_5", "missingashot_6",
				"missingashot_7");
		return framesPlayer;
	}

	
	/**
	 * The bomb is not added to cells, so updateSells never removes it.
	 */
	public void placeBomb(UIFramesPlayer bomb, int position) {
		addChild(bomb);
		moveToPosition(position, bomb);
	}
	
	private UIFramesPlayer createHitedAnimation() {
		UIFramesPlayer framesPlayer = new UIFramesPlayer(gameView, true,
			"hitting_aship_01", "hitting_aship_02",
			"hitting_aship_03", "hitting_aship_04",
			"hitting_aship_05", "hitting_aship_06");
		return framesPlayer;
	}

	public void setTimer(int timeInSeconds, long finishedTime) {
		timerBox.setTimer(timeInSeconds, finishedTime);
	}

	/**
	 * Animation endpoints are recomputed first, so the resets and jumps below use the current
	 * layout. SELECT_SHIP brings the controls and pipes back to their start positions;
	 * BATTLE_FIELD hides the controls and jumps the pipes to their end positions without playing.
	 */
	public void setScreen(GameView.CanvasScreen screen) {

		gameView.me.hideShipsInfoPopup();
		
		updateAnimations();

		switch (screen) {
			case SELECT_SHIP:
				selectButton.touchable = true;
				shipsPull.reset();
				timerBox.setVisible(true);
				leftArrow.setVisible(true);
				rightArrow.setVisible(true);
				selectButton.setVisible(true);
				
				selectButton.enabled = true;
				
				leftArrowMoveAnimation.moveToStartPosition();
				rightArrowMoveAnimation.moveToStartPosition();
				selectButtonRotateAnimation.resetRotation();

				smallPipes1MoveAnimation.moveToStartPosition();
				smallPipes2MoveAnimation.moveToStartPosition();
				bigPipesMoveAnimation.moveToStartPosition();
				pipesOut = false;
				
				break;

			case BATTLE_FIELD:
				timerBox.setVisible(false);
				leftArrow.setVisible(false);
				rightArrow.setVisible(false);
				selectButton.setVisible(false);

				smallPipes1MoveAnimation.moveToEndPosition();
				smallPipes2MoveAnimation.moveToEndPosition();
				bigPipesMoveAnimation.moveToEndPosition();				
				break;
		}

	}

	/**
	 * The arrows slide off screen, the left one to minus its own width and the right one to the
	 * background's width, both at the board's vertical centre.
	 */
	private void updateAnimations() {
		float yDestination = rect.y + (rect.height - rightArrow.rect.height)
				/ 2f;
		
		rightArrowMoveAnimation.setStartingPosition(rect.x + rect.width + rightArrow.rect.width,
				yDestination);
		leftArrowMoveAnimation.setStartingPosition(rect.x - rightArrow.rect.width - leftArrow.rect.width/ARROW_SIZE_MULTIPLIRE,
				yDestination);

		
		leftArrowMoveAnimation.setDestination(-leftArrow.rect.width,
				yDestination);
		
		rightArrowMoveAnimation.setDestination(gameView.getBackgroundWidth(),
				yDestination);
				
		smallPipes1MoveAnimation.setDestination(rect.x - smallPipes1.rect.width,
				smallPipes1.rect.y);
		
		smallPipes2MoveAnimation.setDestination(rect.x - smallPipes1.rect.width,
				smallPipes2.rect.y);
		bigPipesMoveAnimation.setDestination(rect.x + rect.width - 1,
				bigPipes.rect.y);
				
		smallPipes1MoveAnimation.setStartingPosition(rect.x, rect.y  + gameView.opponent.rect.height
				/ 2f - smallPipes1.rect.height / 2f);
		
		smallPipes2MoveAnimation.setStartingPosition(
				rect.x,
				rect.y
						+ rect.height
						- gameView.me.rect.height
						+ gameView.opponent.rect.height / 2f
						- smallPipes1.rect.height / 2f);
		bigPipesMoveAnimation.setStartingPosition(rect.x + rect.width - bigPipes.rect.width,
				rect.y);

	}

	public int getActiveBoardId() {
		return activeBoard != null ? activeBoard.id : -1;
	}

	public void clearBoard() {
		activeBoard = new BoardData();
		setBoard(activeBoard, false, false);

	}

	public void allowFire(boolean allowed) {
		
		gameView.target.setVisible(allowed);
		gameView.stage.bringToFront(gameView.target);
		
	}

	/**
	 * The arrow and select animations that start here end in the generic FINISHED branch, which
	 * hides their targets.
	 */
	void playSelectAnimation() {
		timerBox.stop();
		rightArrowMoveAnimation.play();
		leftArrowMoveAnimation.play();
		selectButtonRotateAnimation.play();
		timerBox.setVisible(false);
		gameView.playStartGameAnnimation();
		selectButton.touchable = false;

	}

	private boolean pipesOut = false;

	public boolean isPipesOut() {
		return pipesOut;
	}

	/**
	 * pipesOut stays true until setScreen(SELECT_SHIP) clears it.
	 */
	public void playPipesAnimation() {
		updateAnimations();
		smallPipes1MoveAnimation.play();
		smallPipes2MoveAnimation.play();
		bigPipesMoveAnimation.play();
		StreamPlayer.instance.play(R.raw.air_pessure_release);
		pipesOut = true;
	}

	/**
	 * The colour is set after showMessage(String), which always sets black first, so the colour
	 * for the player's own turn or the opponent's turn replaces it.
	 */
	public void showMessage(ShipMessages.Condition title, long showDurationMilliseconds) {
		boolean myTurn = gameView.isItMyTurn();
		showMessage(ShipMessages.getMessage(myTurn, title),
				showDurationMilliseconds);
		
		if (myTurn) {
			gameMessage.getPaint().setColor(0xfff7f0e5);
		} else {
			gameMessage.getPaint().setColor(0xffffc30b);
		}
		
	}

	private void showMessage(
			ShipMessages.Condition title, int showDurationMilliseconds, String shipName) {
		boolean myTurn = gameView.isItMyTurn();
		String message = ShipMessages.getMessage(myTurn, title);
		
		// The first "XXX" in the message is replaced by the ship name, or by "Ship" when the name
		// is null.
		message = message.replaceFirst("XXX", shipName==null ? "Ship" : shipName);

		showMessage(message, showDurationMilliseconds);

		if (myTurn) {
			gameMessage.getPaint().setColor(0xfff7f0e5);
		} else {
			gameMessage.getPaint().setColor(0xffffc30b);
		}
	}

	public void showRocket() {
		// Animations in gameView are paused for 1000 ms while the rocket plays, and the prize is
		// hidden.
		gameView.animationPause.pauseAnimationFor(1000, null);
		rocketAnimation.start();
		StreamPlayer.instance
				.play(R.raw.small_explosion);
		rocketAnimation.setVisible(true);
		prize.setVisible(false);
		prizeBackground.setVisible(false);

	}

	public void hideRocket() {
		rocketAnimation.setVisible(false);
	}

	/**
	 * The prize and its background stay hidden until the message finishes and hideGameMessage
	 * shows them again.
	 */
	public void showMessage(String message, long showDurationMilliseconds) {
		
		gameMessage.getPaint().setColor(0xff000000);
		gameMessage.showMessage(message, showDurationMilliseconds);
		prize.setVisible(false);
		prizeBackground.setVisible(false);

	}

	public void hideGameMessage() {
		gameMessage.hide();
		prize.setVisible(true);
		prizeBackground.setVisible(true);
	}

	public void stopTimer() {
		timerBox.stop();
	}
	
}
