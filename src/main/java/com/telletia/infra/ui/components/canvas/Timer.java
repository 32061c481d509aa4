/*
 * Runs a repeating timer driven by the view's frames rather than by its own thread. While started,
 * it listens for PRIVATE_ENTER_FRAME. On each frame it checks whether the next tick's time has
 * passed; if so, it marks the view for redraw and posts a message to its Handler, which dispatches
 * SCHEDULE. Once a nonzero repeat count is reached, a second message stops the timer and
 * dispatches FINISHED.
 */
package com.telletia.infra.ui.components.canvas;

import android.os.Handler;
import android.os.Message;

import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;

public class Timer extends EventDispatcher implements IEventListener{
	
	// time to update in millisecounds
	protected long scheduleMillisecounds = 0;
	protected GameGenView gameView;
	protected long startingTime;
	protected int currentReapeatCount;
	protected int reapeatCount;
	private EventListener scheduleListener;
	private EventListener finishListener;
	private Handler handler;
	private static final int HANDLE_STOP = 1;
	private static final int HANDLE_DISPATCH = 2;
	/**
	 * Index of the next tick to wait for, counted from startingTime; tick n is due after
	 * startingTime + n * scheduleMillisecounds.
	 */
	private int scheduleTicks;
	private boolean isRunning;
	
	public Timer(GameGenView gameView){
		
		super();
		this.gameView = gameView;
		scheduleListener = new UiEvent(UiEvent.MicroEvents.SCHEDULE);
		finishListener = new UiEvent(UiEvent.MicroEvents.FINISHED);
		// A Handler built without a Looper binds to the constructing thread's Looper, so SCHEDULE
		// and FINISHED are dispatched on that thread, not the frame thread.
		handler = new MyHandler();
	}

	public Timer(GameGenView gameView,long repeatMillisecounds,int reapeatCount) {
		
		this(gameView);
		setTimer(repeatMillisecounds, reapeatCount);
	}
	
	public void setTimer(long scheduleMillisecounds,int reapeatCount){

		this.scheduleMillisecounds = scheduleMillisecounds;
		this.reapeatCount = reapeatCount;
	}
	
	@Override
	public void onReceivingEvent(EventListener eventListener) {
		
		switch (eventListener.getMacroType()) {
			case 10:
				onGettingPrivateUiEvent((PrivteUiEvent)eventListener);
				break;
		}
	}
	
	public int getScheduleTicks() {
	
		return scheduleTicks;
	}
	
	private void onGettingPrivateUiEvent(PrivteUiEvent eventListener) {
		
		switch (eventListener.getMicroType()) {
			case PRIVATE_ENTER_FRAME:
				long currentTime = System.currentTimeMillis();
				// Skipped ticks are jumped over, not replayed: with start 1000 and period 100, a
				// frame at 1250 fires once and sets ticks to 250/100+1 = 3, so the next fire waits
				// past 1300. A period of 0 or less fires every frame.
				if (scheduleMillisecounds <= 0 || (startingTime + (scheduleMillisecounds*scheduleTicks)) < currentTime) {
					// calculate passed ticks
					if (scheduleMillisecounds > 0) scheduleTicks = (int)((currentTime-startingTime)/scheduleMillisecounds)+1;
					gameView.needToUpdateView = true;
					Message.obtain(handler,HANDLE_DISPATCH).sendToTarget();
					// if need to stop after repeats (no infinit)
					if (reapeatCount != 0) {
						currentReapeatCount++;
						// Sent after HANDLE_DISPATCH, so FINISHED is dispatched after the last
						// SCHEDULE.
						if (currentReapeatCount == reapeatCount) Message.obtain(handler,HANDLE_STOP).sendToTarget();
					}
				}
				break;
		}
	}
	
	/**
	 * Restarts tick timing from now but keeps the repeat count and the frame registration.
	 */
	public void reset(){
		
		scheduleTicks = 1;
		startingTime = System.currentTimeMillis();
	}
	
	public void start() {
		
		isRunning = true;
		currentReapeatCount = 0;
		scheduleTicks = 1;
		gameView.addEventListener(PrivteUiEvent.MicroEvents.PRIVATE_ENTER_FRAME, this);
		startingTime = System.currentTimeMillis();
	}

	public void stop() {
		
		isRunning = false;
		gameView.removeEventListener(PrivteUiEvent.MicroEvents.PRIVATE_ENTER_FRAME, this);
		startingTime = 0;
	}
	
	@Override
	public String getIdentity() {
		return id;
	}

	public long getScheduleMillisecounds() {
		return scheduleMillisecounds;
	}
	
	public boolean isRunning(){
		return isRunning;
	}
	
	private class MyHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLE_STOP:
					// Stopping before dispatching means a FINISHED listener sees isRunning false
					// and can call start() again without being undone.
					stop();
					dispatchEvent(finishListener);
					break;
					
				case HANDLE_DISPATCH:
					dispatchEvent(scheduleListener);
					break;
			}
			
			super.handleMessage(msg);
		}
	}
}
