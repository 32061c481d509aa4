/*
 * Shows a one-line text banner that appears fully opaque, stays for a set time, then fades out and
 * announces that it has finished. showMessage sets the text and starts a Timer; when the Timer
 * fires its SCHEDULE event, the fade animation plays, and the fade's FINISHED event is passed on
 * as a UiEvent FINISHED from this group. hide and a new showMessage both stop the timer and the
 * fade first, so a pending fade from an earlier message cannot cut a newer one short.
 */
package com.telletia.dragonships.components.game.gameboard;

import android.graphics.Paint;

import com.telletia.dragonships.components.game.GameView;
import com.telletia.dragonships.ui.components.MyGroup;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.animations.FadeAnimation;
import com.telletia.infra.ui.components.UILabel;
import com.telletia.infra.ui.components.canvas.Timer;
import com.telletia.infra.ui.manager.BmpResourceManager;

public class GameMessages extends MyGroup implements IEventListener {

	private UILabel message;
	private FadeAnimation fadeAnimation;
	private Timer timer;

	private static final String ID_TIMER = "Timer";
	private static final String ID_FADE = "Fade";
	/**
	 * Passing this as the duration skips the timer, so the message stays until hide or the next
	 * showMessage.
	 */
	public static final long FOR_EVER = -1;
	
	
	public GameMessages(GameView gameView) {
		super(gameView);
		startInitlizing();
		// The group starts transparent, so nothing shows until showMessage is called.
		setAlpha(0.0f);
	}
	
	@Override
	public void init() {
		message = new UILabel(gameView);
		
		// The fade runs on the whole group, not only the label, and its FINISHED event comes back
		// to onReceivingEvent.
		fadeAnimation = new FadeAnimation(gameView, this);
		fadeAnimation.setAnimationTime(1000);
		fadeAnimation.setIdentity(ID_FADE);
		fadeAnimation.addEventListener(UiEvent.MicroEvents.FINISHED, this);
		fadeAnimation.setFade(1, 0);
		
		// The timer's identity is checked in onGetingUingUiEvent to tell its SCHEDULE event apart
		// from others.
		timer = new Timer(gameView, 2000, 1);
		timer.setIdentity(ID_TIMER);
		timer.addEventListener(UiEvent.MicroEvents.SCHEDULE, this);
	}

	@Override
	public Paint getPaint(){
		return message.getPaint();
	}
	
	@Override
	public void initLayers() {
		addChild(message);
	}

	@Override
	public void initLayout(BmpResourceManager.ScreenResolution screenRes) {
		setSize(getBackgroundWidth(),getBackgroundHeight());
		message.setAnchor(3);
		message.setSize(getBackgroundWidth(),getBackgroundHeight());

		// Padding is 3% of the group's width; at MEDIUM resolution the width is 276, which gives a
		// padding of 8.28.
		float pading = rect.width * 0.03f;
		
		message.setPadding(pading,pading, 0, 0);
		message.fitTextSizeToLabelRect(0.8f);
	}
	
	/**
	 * Any resolution not listed leaves the width at 0; the height method below uses the same
	 * fallback.
	 */
	private float getBackgroundWidth() {
		float width = 0;
		switch (BmpResourceManager.getInstance().getScreenRes()) {
		case SMALL:
			width = 195;
			break;
		case MEDIUM:
			width = 276;
			break;
		case LARGE:
			width = 412;
			break;
		case X_LARGE:
			width = 481;
			break;
		case XX_LARGE:
			width = 677;
			break;
		}
		return width;
	}

	private float getBackgroundHeight() {
		float height = 0;
		switch (BmpResourceManager.getInstance().getScreenRes()) {
		case SMALL:
			height = 28;
			break;
		case MEDIUM:
			height = 21;
			break;
		case LARGE:
			height = 30;
			break;
		case X_LARGE:
			height = 35;
			break;
		case XX_LARGE:
			height = 49;
			break;
		}
		return height;
	}
	
	/**
	 * The group is made opaque before the running timer and fade are stopped and again after, so
	 * the new text is visible whatever state stopping leaves behind.
	 */
	public void showMessage(String msg,long showDurationMilliseconds) {
		message.setText(msg);
		setAlpha(1.0f);
		
		timer.stop();
		fadeAnimation.stop();
		
		setAlpha(1.0f);
		
		// The timer is re-armed with the requested duration each time, so a new message always
		// gets its full display time.
		if(showDurationMilliseconds != FOR_EVER){
			timer.setTimer(showDurationMilliseconds, 1);
			timer.start();
		}
	}
	
	public void hide(){
		message.setText("");
		
		timer.stop();
		fadeAnimation.stop();
		
		setAlpha(0.0f); 
	}
	
	@Override
	public void onReceivingEvent(EventListener event) {
		// Only events with macro type 4 are handled, and they are cast to UiEvent; all other
		// events are ignored.
		switch (event.getMacroType()) {
		case 4:
			onGetingUingUiEvent((UiEvent) event);
			break;
		default:
			break;
		}
	}
	
	private void onGetingUingUiEvent(UiEvent event) {
		String id = event.getCurrentTarget().getIdentity();
		
		switch (event.getMicroType()) {
		case SCHEDULE:
			// The timer ending starts the fade, and the fade's own end is what dispatches FINISHED
			// below.
			if(id.equals(ID_TIMER)){
				fadeAnimation.play();
			}
			break;
		case FINISHED:
			if(id.equals(ID_FADE)){
				dispatchEvent(new UiEvent(UiEvent.MicroEvents.FINISHED));
			}
			break;
		default:
			break;
		}

	}
}
