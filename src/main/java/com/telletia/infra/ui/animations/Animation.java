/*
 * Time-based animation driven by ENTER_FRAME UI events from a GameGenView. play requires
 * setAnimationTime first, subscribes to the view and records absolute start and finish times. Each
 * frame passes the elapsed fraction to the subclass's onEnterFrame, and once it reaches 1 the
 * animation stops itself and dispatches a FINISHED UiEvent to its own listeners. An animation time
 * of 0 loops: every frame gets progress 0 until stop is called.
 */
package com.telletia.infra.ui.animations;

import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.canvas.GameGenView;

public abstract class Animation extends EventDispatcher implements IEventListener{

	/** value for looping an animation continuously */
	public static final long LOOP = 0L;


	protected UIComponent target;

	protected long startingTime;
	protected long finishAnimationTime;
	protected boolean isRunning = false;
	/** the total animation time in milliseconds. */
	protected long totalTime = -1L;
	protected GameGenView gameView;
	protected EventListener finishListener;

	public Animation(GameGenView gameView, UIComponent target) {
		this.gameView = gameView;
		setTarget(target);
		setIdentity("Animation");
		finishListener = new UiEvent(UiEvent.MicroEvents.FINISHED);
	}

	public void setTarget(UIComponent target) {
		this.target = target;
	}

	public UIComponent getTarget() {
		return target;
	}

	@Override
	public void onReceivingEvent(EventListener event) {
		switch (event.getMacroType()) {
		case 4: // UI event
			onGettingUiEvent((UiEvent) event);
			break;
		default:
			break;
		}

	}

	private void onGettingUiEvent(UiEvent event) {
		switch (event.getMicroType()) {
		case ENTER_FRAME:

			if (finishAnimationTime == LOOP) {
				onEnterFrame(0);
			} else {
				long timePass = System.currentTimeMillis() - startingTime;
				// Progress is elapsed time over the total. With a total of 500 ms, a frame 250 ms
				// after the start gets 0.5, and a frame at 600 ms gets 1.2, so the last frame can
				// pass a value above 1 to onEnterFrame.
				float progressPercent = ((float)timePass)/(finishAnimationTime - startingTime);

				onEnterFrame(progressPercent);
				if(progressPercent >= 1)
				{
					// stop runs before the dispatch, so a FINISHED listener sees isRunning false
					// and can call play again without the reset undoing the restart.
					stop();
					dispatchEvent(finishListener);
				}
			}

			break;

		default:
			break;
		}
	}

	public void setAnimationTime(long animationMillisecondsTime) {
		totalTime = animationMillisecondsTime;
	}

	/**
	 * totalTime starts at -1, so calling play without setAnimationTime throws
	 * IllegalArgumentException.
	 */
	public void play() {
		if(totalTime == -1)
		{
			throw new IllegalArgumentException("Must set animationTime before running animation");
		}
		isRunning = true;
		gameView.addEventListener(UiEvent.MicroEvents.ENTER_FRAME, this);

		if(totalTime == 0)
		{
			finishAnimationTime = LOOP;
		}
		else
		{
			startingTime = System.currentTimeMillis();
			finishAnimationTime = totalTime + startingTime;
		}
	}

	public void stop() {
		isRunning = false;
		gameView.removeEventListener(UiEvent.MicroEvents.ENTER_FRAME, this);
		startingTime = 0;
		finishAnimationTime = 0;
	}



	protected abstract void onEnterFrame(float progress);

	@Override
	public String getIdentity() {
		return id;
	}

	public boolean isRunning()
	{
		return isRunning;
	}
}
