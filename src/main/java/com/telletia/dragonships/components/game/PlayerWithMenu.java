/*
 * Extends Player into the local user's panel, adding a chat button, an invitations button with a
 * count badge, a double button, a sunk-ships counter and a ships popup. init creates these
 * controls and registers this object as the click listener for the three buttons. initLayers adds
 * them and removes the inherited name child, and initLayout places them from the panel rectangle
 * and the screen resolution. Clicks are routed by button identity in onGettingUiEvent, and the
 * remaining public methods forward ship and popup calls to the counter and popup.
 */
package com.telletia.dragonships.components.game;

import android.graphics.Color;

import com.telletia.dragonships.Data.ShipData;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.MatchPopUpData;
import com.telletia.dragonships.components.game.gameboard.ShipsPopup;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.components.UIButton;
import com.telletia.infra.ui.manager.BmpResourceManager;

import java.util.ArrayList;

public class PlayerWithMenu extends Player implements IEventListener{
	private static final String ID_CHAT_BUTTON = "chatButton";
	private UIButton chatButton;
	private static final String ID_INVATATION_BUTTON = "InvatationButton";
	private UIButton invatationsButton;
	private static final String ID_DOUBLE_BUTTON = "doubleButton";
	private UIButton doubleButton;
	private BlackCounter invatationsCounter;
	private static final String ID_ENVELOPE_MOVE_ANIMATION = "EnvelopeIconMove";
	
	private ShipsCounter shipsCounter;
	private ShipsPopup popup;
	
	public PlayerWithMenu(GameView parent) {
		super(parent);
		touchable = true;
	}
	
	@Override
	protected void setBackgroundBitmaps() {
		background.setBitmap("user_box_default", true);
		backgroundMyTurn.setBitmap("user_box_active", true);
	}

	@Override
	public void init() {
		super.init();
		classLVL = 1;
		
		invatationsCounter = new BlackCounter(gameView);
		
		doubleButton = new UIButton(gameView);
		doubleButton.setIdentity(ID_DOUBLE_BUTTON);
		doubleButton.setVisible(false);
		doubleButton.setDrawbleStates("double_btn_default", "double_btn_clicked", null, true);
		doubleButton.addEventListener(UiEvent.MicroEvents.CLICK, this);
		
		popup = new ShipsPopup(gameView);
		
		invatationsButton = new UIButton(gameView);
		invatationsButton.addEventListener(UiEvent.MicroEvents.CLICK, this);
		invatationsButton.setIdentity(ID_INVATATION_BUTTON);
		invatationsButton.setDrawbleStates("invitation_btn_default", "invitation_btn_clicked", null, true);
		
		shipsCounter = new ShipsCounter(gameView);
		
		chatButton = new UIButton(gameView);
		chatButton.setIdentity(ID_CHAT_BUTTON);
		chatButton.addEventListener(UiEvent.MicroEvents.CLICK, this);
		chatButton.setDrawbleStates("chat_btn_default", "chat_btn_clicked", null, true);
		
		// Starts with a count of zero, which hides both the invitations button and its badge until
		// a positive count is set.
		setInvatationsCounter(0);
	}
	
	
	@Override
	public void initLayout(BmpResourceManager.ScreenResolution res) {
		super.initLayout(res);
		
		float buttonsBarWidth = chatButton.rect.width + shipsCounter.rect.width;
		// The width left over after the chat button and ships counter is divided by 2.8 to get one
		// gap. For example, a 300-wide panel with a 60-wide chat button and an 80-wide counter
		// leaves 160, which gives a gap of about 57.1.
		float buttonsGape = (rect.width - buttonsBarWidth) / 2.8f;
		
		// Right-aligns the double button one gap in from the right edge and stacks it above the
		// button row, two gaps plus the counter's height up from the bottom.
		doubleButton.moveToPoint(rect.x + rect.width - doubleButton.rect.width - buttonsGape,rect.y + rect.height - doubleButton.rect.height - buttonsGape*2 - shipsCounter.rect.height);
		chatButton.moveToPoint(rect.x + buttonsGape, rect.y + rect.height - buttonsGape - chatButton.rect.height);
		// Placed to the right of the chat button after a second gap and aligned with its top; with
		// the numbers above, it starts at x + 174.2.
		shipsCounter.moveToPoint(rect.x + buttonsGape*2 +chatButton.rect.width, chatButton.rect.y);
		// Aligns the popup's right edge with the counter's right edge and sets it 2 pixels above
		// the counter.
		popup.moveToPoint(shipsCounter.rect.x + shipsCounter.rect.width - popup.rect.width, shipsCounter.rect.y - popup.rect.height - 2);
		rank.moveToPoint(rect.x + rect.width * 0.01f, rect.y + rect.width * 0.01f);
		balanceHolder.moveToPoint(rect.x + buttonsGape, rect.y + rect.height * 0.65f);
		
		//invatations button
		invatationsButton.moveToPoint(rect.x + rect.width - invatationsButton.rect.width , rect.y);
		invatationsCounter.moveToPoint(rect.x + rect.width * 0.675f, rect.y + rect.height * 0.075f);
		invatationsCounter.setSize(rect.width * 0.08f, rect.width * 0.08f);
		invatationsCounter.setAnchor(3);
		invatationsCounter.getPaint().setColor(Color.WHITE);
		invatationsCounter.getPaint().setTextSize(invatationsCounter.rect.height * 0.8f);
		invatationsCounter.setText("5");
		
		// Shifts the player image down by a per-resolution amount; any resolution not listed keeps
		// 0. The circle is then moved onto the image's new position so the two stay together.
		float circleMoveOffset =0;	
		switch (res) {
			case SMALL:
				circleMoveOffset = 8;
				// On SMALL screens, the balance holder is also raised 5 pixels from the position
				// set above.
				balanceHolder.moveToPoint(balanceHolder.rect.x, balanceHolder.rect.y - 5);
			break;
			case MEDIUM:
				circleMoveOffset = 7;
			break;
			case LARGE:
				circleMoveOffset = 15;
			break;
			case X_LARGE:
				circleMoveOffset = 14;
			break;
			case XX_LARGE:
				circleMoveOffset = 21;
			break;		
		}
		
		playerImage.moveToPoint(playerImage.rect.x, playerImage.rect.y + circleMoveOffset);
		circle.moveToPoint(playerImage.rect.x,playerImage.rect.y);
		
		setImageAndLights(res);
	}
	
	@Override
	public void initLayers() {
		super.initLayers();
		addChild(chatButton);
		addChild(invatationsButton);
		addChild(shipsCounter);
		addChild(invatationsCounter);
		addChild(doubleButton);
		addChild(popup);
		removeChild(name);
	}
	
	@Override
	public void onReceivingEvent(EventListener e) {
		super.onReceivingEvent(e);
		
		// Macro type 4 marks UI events; other types are handled only by the Player call above.
		switch (e.getMacroType()) {
		// UI event
		case 4:
				onGettingUiEvent((UiEvent)e);
			break;
		}
		
	}
	
	public void setInvatationsCounter(int count){
		// Zero or negative counts hide both the button and the badge; positive counts show both
		// and write the number into the badge.
		if (count <= 0){
			invatationsCounter.setVisible(false);
			invatationsButton.setVisible(false);
		}
		else{
			invatationsButton.setVisible(true);
			invatationsCounter.setVisible(true);
			invatationsCounter.setText(Integer.toString(count));
		}	
	}
	
	@Override
	public void getMessageFromThisPlayer(Player player) {
		//do nothing...
	}
	
	private void onGettingUiEvent(UiEvent e) {
		switch (e.getMicroType()) {
			case CLICK:
				String id = e.getCurrentTarget().getIdentity();
				// Double click ends the turn locally, sends the double request through the API,
				// then shows a match popup saying it is waiting for the opponent's response.
				if (id.equals(ID_DOUBLE_BUTTON)){
					gameView.finishTurn();
					AppManager.getInstance().getApi().doubleAction("Request");
					
					MatchPopUpData data = new MatchPopUpData();	
					data.type = 12;
					data.message = "Waiting for " + gameView.opponent.playerData.name + " response";
					gameView.gameActivity.showMatchPopup(data);
					
				}else if (id.equals(ID_CHAT_BUTTON)) {
					// Chat input opens only while the battle field screen is showing; on any other
					// screen the click does nothing.
					if (gameView.currentScreen == GameView.CanvasScreen.BATTLE_FIELD) {
						gameView.showInputLayout();
					}
					
				}else if (id.equals(ID_INVATATION_BUTTON)) {
					gameView.showPendingMessage();
				}
			break;
			case FINISHED:
				e.getCurrentTarget().getIdentity().equals(ID_ENVELOPE_MOVE_ANIMATION);
			break;
		}
	}

	public void showDouble(boolean show) {
		doubleButton.setVisible(show);
	}

	@Override
	protected void setChat() {
		chat.setBackGroundImage("chat_bg_user");
		chat.moveToPoint(rect.x, playerImage.rect.y - chat.rect.height - playerImage.rect.height * chatDelta);
		setChatProperties();
	}

	/**
	 * Counts one sunk ship on the counter and passes the ship's length to the popup.
	 */
	public void dropShip(int shipLength) {
		shipsCounter.dropShip();
		popup.dropShip(shipLength);
	}

	public void hideShipsInfoPopup() {
		popup.hide();
	}

	public void showHidePopup() {
		popup.showHidePopup();		
	}

	public void showHidePopupFirstTime() {
		popup.showHidePopupFirstTime();
	}

	public void resetPopup() {
		// Resets the popup and the sunk-ship counter together, so the counter returns to 0/5.
		popup.reset();
		shipsCounter.reset();		
	}

	public void setPopup(ArrayList<ShipData> shaipsCollection) {
		popup.set(shaipsCollection);
	}
}
