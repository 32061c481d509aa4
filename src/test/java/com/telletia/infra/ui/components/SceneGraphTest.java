/*
 * Builds component trees on a GameView under Robolectric and checks touch routing and frame-driven
 * animation. Each image's touch listener records the component it was called on into got, so touch
 * returns the component that took a touch, or null. frame plays one game-thread frame: a sleep,
 * the private and public enter-frame events, then draining the main looper. Animations and the
 * timer advance only through frame.
 */
package com.telletia.infra.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.telletia.dragonships.components.game.GameView;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.animations.FadeAnimation;
import com.telletia.infra.ui.animations.MoveAnimation;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.components.canvas.PrivteUiEvent;
import com.telletia.infra.ui.components.canvas.Timer;

@RunWith(RobolectricTestRunner.class)
public class SceneGraphTest {

	private final GameGenView view = new GameView(RuntimeEnvironment.getApplication(), null);
	private final List<Object> got = new ArrayList<Object>();
	private final IEventListener recorder = new IEventListener() {
		public void onReceivingEvent(EventListener event) {
			got.add(event.getCurrentTarget());
		}
	};

	/**
	 * A 50x50 image at (x, y); a child added later sits above its earlier siblings.
	 */
	private UIImage image(Group parent, float x, float y, boolean touchable) {
		UIImage c = new UIImage(view);
		c.rect.x = x;
		c.rect.y = y;
		c.setSize(50, 50);
		c.touchable = touchable;
		c.addEventListener(TouchEvent.MicroEvents.TOUCH_EVENT, recorder);
		parent.addChild(c);
		return c;
	}

	/** a touch as GameGenView.onTouchEvent hands it to the stage */
	private Object touch(UIContainer stage, float x, float y) {
		got.clear();
		TouchEvent e = new TouchEvent(TouchEvent.MicroEvents.TOUCH_EVENT);
		e.setTouchEvent(x, y, 0);
		boolean consumed = stage.onTouch(e);
		// A consumed touch must reach exactly one listener, and an unconsumed touch none.
		assertEquals(consumed, got.size() == 1);
		return got.isEmpty() ? null : got.get(0);
	}

	@Test
	public void touchGoesToTopVisibleTouchableComponent() {
		UIContainer stage = new UIContainer(view);
		Group inner = new Group(view);
		stage.addChild(inner);
		UIImage low = image(inner, 10, 10, true);
		UIImage high = image(inner, 20, 20, true);
		// Added after inner, this image lies over everything at (0,0) but is not touchable, so
		// touches pass through it.
		image(stage, 0, 0, false); // drawn above, not touchable
		image(stage, 0, 0, true).setVisible(false);

		// (30,30) lies in low (10..60) and in high (20..70); high, added later, wins. (15,15) lies
		// in low alone.
		assertEquals(high, touch(stage, 30, 30));
		assertEquals(low, touch(stage, 15, 15));
		// bringToFront puts low above high, so low now takes (30,30).
		inner.bringToFront(low);
		assertEquals(low, touch(stage, 30, 30));
		low.setVisible(false);
		assertEquals(high, touch(stage, 30, 30));
		inner.setVisible(false);
		assertEquals(null, touch(stage, 30, 30));
		inner.setVisible(true);
		stage.moveToPoint(100, 0); // the children move with their group
		// The stage moved by 100, so (30,30) hits nothing and (130,30) falls in high, now spanning
		// 120..170.
		assertEquals(null, touch(stage, 30, 30));
		assertEquals(high, touch(stage, 130, 30));
	}

	/** one game thread frame (animations time themselves by the wall clock) */
	private void frame() throws InterruptedException {
		// Animations time themselves by the wall clock, so each frame needs real time to pass.
		Thread.sleep(40);
		view.dispatchEvent(new PrivteUiEvent(PrivteUiEvent.MicroEvents.PRIVATE_ENTER_FRAME));
		view.dispatchEvent(new UiEvent(UiEvent.MicroEvents.ENTER_FRAME));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void runOut(MoveAnimation move) throws InterruptedException {
		// Capped at 100 frames so that an animation that never ends cannot hang the test.
		for (int i = 0; i < 100 && move.isRunning(); i++)
			frame();
	}

	@Test
	public void animationsMoveAndFadeOverFramesAndReportTheirEnd() throws Exception {
		UIImage ship = new UIImage(view);
		MoveAnimation move = new MoveAnimation(view, ship);
		move.setStartingPosition(0, 0);
		move.setDestination(100, 40);
		move.setAnimationTime(1000);
		FadeAnimation fade = new FadeAnimation(view, ship);
		fade.setFade(1f, 0f);
		fade.setAnimationTime(1000);
		// The test expects two SCHEDULE ticks from this timer, then FINISHED.
		Timer timer = new Timer(view, 100, 2);
		final List<Object> ticks = new ArrayList<Object>();
		timer.addEventListener(UiEvent.MicroEvents.SCHEDULE, new IEventListener() {
			public void onReceivingEvent(EventListener event) {
				ticks.add(event.getMicroType());
			}
		});
		timer.addEventListener(UiEvent.MicroEvents.FINISHED, recorder);
		move.addEventListener(UiEvent.MicroEvents.FINISHED, recorder);
		fade.addEventListener(UiEvent.MicroEvents.FINISHED, recorder);
		move.play();
		fade.play();
		timer.start();

		for (int i = 0; i < 3; i++)
			frame();
		float x = ship.rect.x;
		assertTrue(x > 0 && x < 100 && move.isRunning() && fade.isRunning());
		// The move goes from (0,0) to (100,40), so y stays at 0.4 of x; for example, x = 12 gives
		// y = 4.8.
		assertEquals(x * 0.4f, ship.rect.y, 0.01f);
		// The fade from 1 to 0 runs over the same 1000 ms, so alpha is about 1 - x/100.
		assertEquals(1f - x / 100, ship.getAlpha(), 0.05f);
		runOut(move);
		assertEquals(100f, ship.rect.x, 0.01f);
		assertEquals(40f, ship.rect.y, 0.01f);
		assertEquals(0f, ship.getAlpha(), 0.01f);
		assertFalse(fade.isRunning());
		assertEquals(3, got.size()); // the timer after its two repeats, each animation once
		assertTrue(got.contains(move) && got.contains(fade) && got.contains(timer));
		assertEquals(2, ticks.size());
		assertFalse(timer.isRunning());

		move.setAnimationTime(200);
		// A 200 ms reverse play returns the ship to x = 0 and adds a fourth FINISHED, from move.
		move.reversPlay();
		runOut(move);
		assertTrue(move.isPlayReverse());
		assertEquals(0f, ship.rect.x, 0.01f);
		assertEquals(4, got.size());
	}
}
