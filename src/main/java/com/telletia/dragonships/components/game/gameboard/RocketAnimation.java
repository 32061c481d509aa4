/*
 * Plays a rocket launch scene inside a rounded clipped box. start moves the rocket a short way out
 * from the cannon while the cannon slides left. When that first flight finishes, a long flight to
 * the right edge begins and the clouds start scrolling. The cloud group is replayed each time it
 * finishes, so the sky scrolls in a loop until the group is hidden. flyingToEdge separates the
 * first flight's FINISHED event from the second.
 */
package com.telletia.dragonships.components.game.gameboard;

import android.graphics.Canvas;
import android.graphics.Path;

import com.telletia.dragonships.components.game.GameView;
import com.telletia.dragonships.ui.components.MyGroup;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.animations.MoveAnimation;
import com.telletia.infra.ui.components.Group;
import com.telletia.infra.ui.components.UIFramesPlayer;
import com.telletia.infra.ui.components.UiBitmap;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.ui.manager.BmpResourceManager;

public class RocketAnimation extends MyGroup implements IEventListener {

	private static final String ID_FLY_ANIMATION = "fly";
	private static final String ID_SKY_ANIMATION = "sky";

	private Group backgroundGroup;
	private UiBitmap background;
	private UiBitmap background2;
	private UIFramesPlayer rocket;
	private MoveAnimation fly;
	private MoveAnimation skyAnimation;
	private UiBitmap cannon;
	private MoveAnimation cannonAnimation;
	private UiBitmap sky_background;
	/**
	 * False during the short launch flight and true during the long flight to the edge; start
	 * resets it.
	 */
	private boolean flyingToEdge;
	 Path path;

	public RocketAnimation(GameView gameView) {
		super(gameView);
		startInitlizing();
	}

	@Override
	public void init() {

		backgroundGroup = new Group(gameView);

		cannon = new UiBitmap(gameView);
		cannon.setBitmap("cannon", true);

		sky_background = new UiBitmap(gameView);
		sky_background.setBitmap("sky_bg", true);

		background = new UiBitmap(gameView);
		background.setBitmap("clouds", true);

		background2 = new UiBitmap(gameView);
		background2.setBitmap("clouds", true);

		// The rocket loops its two fire frames for as long as it is shown.
		rocket = new UIFramesPlayer(gameView, true, "fire_1", "fire_2");
		rocket.loop = true;

		fly = new MoveAnimation(gameView, rocket);
		fly.setIdentity(ID_FLY_ANIMATION);
		fly.addEventListener(UiEvent.MicroEvents.FINISHED, this);

		skyAnimation = new MoveAnimation(gameView, backgroundGroup);
		skyAnimation.setIdentity(ID_SKY_ANIMATION);
		skyAnimation.setAnimationTime(700);
		skyAnimation.addEventListener(UiEvent.MicroEvents.FINISHED, this);

		// No listener is added here, so the cannon's movement ends without any follow-up.
		cannonAnimation = new MoveAnimation(gameView, cannon);
		cannonAnimation.setAnimationTime(450);
		
		path = new Path();
	}

	@Override
	public void initLayers() {
		// Children are added in this order: sky, then clouds, then cannon, then rocket.
		addChild(sky_background);
		addChild(backgroundGroup);
		backgroundGroup.addChild(background);
		backgroundGroup.addChild(background2);
		addChild(cannon);
		addChild(rocket);
	}

	@Override
	public void setVisible(boolean isVisible) {
		// Hiding stops the rocket and sky loops; the cannon animation is left as it is.
		super.setVisible(isVisible);
		if(!isVisible){
			fly.stop();
			skyAnimation.stop();
		}
	}
	
	@Override
	public void initLayout(BmpResourceManager.ScreenResolution screenRes) {
		// The scene takes the size of one cloud bitmap, and the second cloud is placed directly to
		// its right. When the cloud group shifts left by one width, the second cloud takes the
		// first one's place, so restarting the scroll does not show a jump.
		setSize(background.rect.width, background.rect.height);
		rocket.moveToPoint(background.rect.x,
				(rect.height - rocket.rect.height) / 2.0f);

		background2.moveToPoint(background.rect.x + background.rect.width,
				background.rect.y);
	}

	public void start() {
		fly.setAnimationTime(300);
		flyingToEdge = false;
		// For example, with a width of 400 and a rocket 40 wide, the first flight travels (400 -
		// 40) / 2.5 = 144 to the right of a start point 1.5 cannon widths in.
		float y = rect.y + (rect.height - rocket.rect.height) / 2.0f;
		float x = rect.x + cannon.rect.width * 1.5f;
		fly.setStartingPosition(x, y);
		fly.setDestination(x + ((rect.width - rocket.rect.width) / 2.5f), y);
		fly.moveToStartPosition();
		fly.play();

		cannonAnimation.setStartingPosition(rect.x, rect.y);
		cannonAnimation.setDestination(rect.x - cannon.rect.width, rect.y);
		cannonAnimation.play();

		skyAnimation.setStartingPosition(rect.x, rect.y);
		skyAnimation.setDestination(rect.x - background.rect.width, rect.y);
		// The sky is only reset here; it starts playing when the first flight finishes.
		skyAnimation.moveToStartPosition();
	}

	@Override
	public void onReceivingEvent(EventListener event) {

		String id = event.getCurrentTarget().getIdentity();

		// The long flight ignores its own FINISHED event because the flag is already set, so the
		// rocket stops at the edge.
		if (id.equals(ID_FLY_ANIMATION)) {
			if (flyingToEdge) {
				return;
			}
			flyingToEdge = true;
			fly.setAnimationTime(5000);
			fly.setStartingPosition(rocket.rect.x, rocket.rect.y);
			// The rocket's right edge ends at the scene's right edge, vertically centred.
			fly.setDestination(
					rect.x + (rect.width - rocket.rect.width),
					rect.y + (rect.height - rocket.rect.height) / 2.0f);
			fly.play();
			skyAnimation.play();

		} else if (id.equals(ID_SKY_ANIMATION)) {
			// Replaying from the start on every finish keeps the clouds scrolling in a loop.
			skyAnimation.moveToStartPosition();
			skyAnimation.play();
			
		}

	}
	
	@Override
	protected void executeDraw(Canvas canvas,
			Rectangle intersectRect) {
		
		// The path is rebuilt on each draw so the clip follows the current rect; children are
		// clipped to a box with corners of radius 10.
		path.reset();
		path.addRoundRect(rect.toRectF(), 10, 10, Path.Direction.CCW);
		canvas.clipPath(path);
		
		super.executeDraw(canvas, intersectRect);
	}

}
