/*
 * Shows an aiming marker that moves relative to holdingPoint, and in two states it draws a red
 * mark over its bitmap. It draws a cross while SCOUTING, a circle when READY and nothing extra on
 * HOLD_FIRE. Entering SCOUTING loops the sonar sound, and any other state turns that looping off.
 * The target listens to its own MoveAnimation and passes on its FINISHED event only when the last
 * moveTo asked for it. Hiding the target forces HOLD_FIRE.
 */
package com.telletia.dragonships.components.game.gameboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.telletia.dragonships.components.game.GameView;
import com.telletia.infra.R;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.animations.MoveAnimation;
import com.telletia.infra.ui.components.UiBitmap;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.mediaplayer.StreamPlayer;

public class Target extends MovementManager implements IEventListener {

	public enum TargetState {
		SCOUTING, READY, HOLD_FIRE
	}

	private UiBitmap 			background;
	private MoveAnimation 		moveAnimation;
	private float 				radius;
	private TargetState 		targetState = TargetState.SCOUTING;
	/**
	 * Set on every moveTo, so only the most recent call decides whether the next FINISHED is
	 * passed on.
	 */
	private boolean 			needToDispatch;

	public Target(GameView gameView) {
		super(gameView);
		startInitlizing();
	}

	@Override
	public void init() {
		this.background = new UiBitmap(gameView);
		background.setBitmap("target", true);
		moveAnimation = new MoveAnimation(gameView, this);
		moveAnimation.setAnimationTime(300);
		moveAnimation.addEventListener(UiEvent.MicroEvents.FINISHED, this);
		resetHoldingPoint();
	}
	
	@Override
	public void initLayers() {
		addChild(background);
	}
	
	@Override
	public void initLayout(BmpResourceManager.ScreenResolution screenRes) {
		setSize(background.rect.width, background.rect.height);
		background.setRotationPivot(rect.width / 2, rect.height / 2);
		// Stroke is 2% of the width, and radius is 8% of the width minus the stroke. A width of
		// 100 gives a stroke of 2 and a radius of 6.
		paint.setStrokeWidth(0.02f * rect.width);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		radius = rect.width * 0.08f - paint.getStrokeWidth();
	}
	
	public void moveTo(float x, float y, boolean animation, boolean needToDispatch){
		this.needToDispatch = needToDispatch;
		moveAnimation.setStartingPosition(rect.x, rect.y);
		// x and y are offsets from holdingPoint, not absolute positions.
		moveAnimation.setDestination(holdingPoint.x + x, holdingPoint.y + y);
		if(animation){
			// If an animation is already running, only its start and destination change, and play
			// is not called again.
			if(!moveAnimation.isRunning()){
				moveAnimation.play();
			}
		}else{
			moveAnimation.moveToEndPosition();
		}
	}
	
	@Override
	public void onReceivingEvent(EventListener event) {
		switch (event.getMacroType()) {
		// Only events of macro type 4 are cast to UiEvent and handled. All others are ignored.
		case 4:
			onUiEvent((UiEvent)event);
			break;
		default:
			break;
		}
	}
	
	public void setTargetState(final TargetState targetState){
			this.targetState = targetState;
			if(targetState == TargetState.SCOUTING)
			{
				// Skips the restart if the sonar is already playing, so repeated SCOUTING calls do
				// not replay it.
				if((!StreamPlayer.instance.isPlaying(R.raw.sonar_short)))
				{
					StreamPlayer.instance.setLooping(R.raw.sonar_short, true);
					StreamPlayer.instance.play(R.raw.sonar_short);
					
				}
			}
			else 
			{
				// Only turns looping off and does not call any stop on the player.
				StreamPlayer.instance.setLooping(R.raw.sonar_short, false);
			}
	}

	@Override
	protected void executeDraw(Canvas canvas, Rectangle intersectRect) {
		super.executeDraw(canvas, intersectRect);
		if(targetState != TargetState.HOLD_FIRE){
			// The centre includes half the stroke width and is rounded to whole pixels. x = 10,
			// width = 100 and stroke = 2 give xCenter = 61.
			final float xCenter = Math.round(rect.x + (rect.width + paint.getStrokeWidth()) / 2f);
			final float yCenter = Math.round(rect.y + (rect.height + paint.getStrokeWidth()) / 2f);
			switch (targetState) {
			case SCOUTING:
				// Each arm of the cross is half the circle radius.
				final float radiusLine = radius * 0.5f;
				canvas.drawLine(xCenter, yCenter - radiusLine, xCenter, yCenter + radiusLine, paint);
				canvas.drawLine(xCenter - radiusLine, yCenter, xCenter + radiusLine, yCenter, paint);
				break;
			case READY:
				canvas.drawCircle(xCenter, yCenter, radius, paint);
				break;
			default:
				break;
			}
		}
	}

	private void onUiEvent(final UiEvent event) {
		switch (event.getMicroType()) {
		case FINISHED:
			if(needToDispatch){
				// Passes on the same FINISHED event object received from moveAnimation.
				dispatchEvent(event);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Only hiding changes the state. Showing the target again leaves it in HOLD_FIRE until
		// setTargetState is called.
		if(!visible){
			setTargetState(TargetState.HOLD_FIRE);
		}
	}
}
