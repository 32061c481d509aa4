/*
 * Shows a sunk-ship tally as "n/5" on a button; clicking the button toggles the local player's
 * ships popup through gameView.me. dropShip and reset change numOfSinkShips and rewrite the label
 * each time.
 */
package com.telletia.dragonships.components.game;

import android.graphics.Color;

import com.telletia.dragonships.ui.components.MyGroup;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.components.UIButton;
import com.telletia.infra.ui.components.UILabel;
import com.telletia.infra.ui.manager.BmpResourceManager;

public class ShipsCounter extends MyGroup implements IEventListener{
	private UIButton background;
	private UILabel counterLabel;
	private int numOfSinkShips=0;
	
	public ShipsCounter(GameView parent) {
		super(parent);
		startInitlizing();
	}

	@Override
	public void init() {
		background = new UIButton(gameView);
		background.setDrawbleStates("flit_btn_default", "flit_btn_clicked", null, true);
		background.addEventListener(UiEvent.MicroEvents.CLICK, this);
		
		counterLabel = new UILabel(gameView);
		counterLabel.touchable = false;
		
		counterLabel.getPaint().setColor(Color.WHITE);
		// Writes the initial 0/5 text, so the label has content from creation onward.
		validateData();
	}

	@Override
	public void initLayers() {
		addChild(background);
		addChild(counterLabel);
	}

	@Override
	public void initLayout(BmpResourceManager.ScreenResolution res) {
		setSize(background.rect.width,background.rect.height);
		counterLabel.setAnchor(3);
		counterLabel.setSize(background.rect.width, background.rect.height);
		// Text size is fitted to 70% of the label rectangle, after the label has taken the
		// background's size.
		counterLabel.fitTextSizeToLabelRect(0.7f);
	}
	

	@Override
	public void onReceivingEvent(EventListener e) {		
		switch (e.getMacroType()) {
		// UI event
		case 4:
			gameView.me.showHidePopup();
			break;
		}
		
	}
	
	public void reset(){
		numOfSinkShips=0;
		validateData();	
	}

	public void dropShip() {
		// Each call adds one and redraws the label; the denominator is fixed at 5.
		numOfSinkShips++;
		validateData();
	}

	private void validateData() {
		counterLabel.setText(new StringBuilder(String.valueOf(numOfSinkShips)).append("/").append(5).toString());
	}
}
