package com.telletia.infra.ui.components.canvas;

import android.graphics.Canvas;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.utils.MyLog;

import java.util.ArrayList;

class GameThread implements Runnable {

	static final String GAME_THREAD = "GAME_THREAD";
	private GameGenView gameView;
	SurfaceHolder holder;
	private Thread gameThread;
	// true when the surface is ready to be draw
	boolean surfaceExist;
	// set to false to stop the run method
	private volatile boolean alive;
	// for global events list
	private ArrayList<EventListener> events = new ArrayList<EventListener>();
	// time for each cicle in millisecounds (50 will make it 20 fps)
	static long FRAME_LOOP_TIME = 50;
	// touch events list
	private ArrayList<TouchEvent> touchBuffer = new ArrayList<TouchEvent>();

	private Object synGlobalEvents = new Object();
	private Object synTouchEvents = new Object();
	// event proirity
	private static final int[] EVENTS_PROIORITY = new int[3];
	static {
		EVENTS_PROIORITY[1] = 2;
		EVENTS_PROIORITY[2] = 1;
	}
	// false while a frame is being processed, no new frame message is sent until it is done
	private volatile boolean isAllowToObtainNext = true;
	private long lastUpdateTest = -1;
	
	/**
	 * Runs process() only when the handler message posted by run() is handled, which is expected
	 * to happen on the thread that owns gameView.handler.
	 */
	public GameThread(GameGenView gameView) {

		MyLog.printLog(this, "Game thread constructed");
		this.gameView = gameView;
	}

	void addEvent(EventListener eventListener) {

		synchronized (synGlobalEvents) {
			events.add(eventListener);
		}
	}

	public void start() {

		// if thread still running kill it before starting new one
		killGameThread();
		alive = true;
		surfaceExist = true;
		gameThread = new Thread(this, GAME_THREAD);
		gameThread.start();

	}

	public void stop() {

		surfaceExist = false;
		killGameThread();
		gameThread = null;
	}

	/**
	 * Clears alive before joining so the run() loop can exit. join() blocks the caller until the
	 * old loop has returned.
	 */
	private void killGameThread() {

		alive = false;
		try {
			if (gameThread != null) gameThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {

		// Posts at most one frame message at a time. isAllowToObtainNext is set back only at the
		// end of process().
		while (alive) {
			if (isAllowToObtainNext) {
				//lock
				isAllowToObtainNext = false;
				// notify handler
				Message.obtain(gameView.handler).sendToTarget();
			}
			Thread.yield();

		}
	}

	private int fPSCounter = 0;
	private long totalTime = 0;
	
	void  process() {
		
		long startTime = System.currentTimeMillis();
		EventListener eventListener = null;
		// take the next global event, if any
		if (!events.isEmpty()) {
			// The unlocked check skips the lock on frames with no events. It is checked again
			// under the lock before removing. Only one global event is taken per frame.
			synchronized (synGlobalEvents) {
				if (!events.isEmpty()) eventListener = events.remove(0);
			}
			if (eventListener != null) gameView.onGettingCanvasEvent(eventListener);
		}

		gameView.onEnterPrivateFrame();
		if (gameView.isGotAnimations() || gameView.needToUpdateView || eventListener != null) {
			gameView.needToUpdateView = false;
			updateView();
		} else {
			lastUpdateTest = -1;
		}
		long timePass = System.currentTimeMillis() - startTime;
		// Pads each frame to at least 16 ms. For example, 5 ms of work sleeps 11 ms.
		if (timePass < 16) {
			try {
				Thread.sleep(16 - timePass);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		isAllowToObtainNext = true;
	}
	
	void  updateView() {
		
		Canvas c = null;
		try {

			gameView.onEnterFrame();
			gameView.dispatchDataObjectQueue();
			if (surfaceExist) {
				c = holder.lockCanvas(null);
				if (c != null) gameView.onDraw(c);
			}
		} catch (Exception exeption) {
			MyLog.printException(this, exeption, "problem at GameGenView run()");
		} finally {
			// Posts the canvas even if onEnterFrame or onDraw throws, so the surface is never left
			// locked.
			if (c != null) holder.unlockCanvasAndPost(c);
		}
		
	}
	
	/**
	 * 
	 * @param timePath =
	 *            endtime(when finish) - last time
	 */
	private void calculateFrameRate(long timePath) {

		totalTime += timePath;
		fPSCounter++;
		if (fPSCounter == FPS_COUNTER) {
			// Averages over 10 frames. For example, 500 ms in total gives 50 ms per frame, so 20
			// FPS. The check avoids dividing by zero when the average is under 1 ms.
			if ((totalTime > 0) && (totalTime / fPSCounter) > 0) {
				long fps = 1000 / (totalTime / fPSCounter);
				Log.d("FPS", "FPS " + fps);
			}
			fPSCounter = 0;
			totalTime = 0;
		}
	}

	private static final int FPS_COUNTER = 10;

	/**
	 * stores the event in the buffer slot of its action, if the action is one of the prioritized ones
	 */
	public void addTouchEvent(TouchEvent event) {

		synchronized (synTouchEvents) {

			// Only actions 0, 1 and 2 are stored, at the index equal to the action. Other actions
			// are dropped.
			for (int i = 0; i < EVENTS_PROIORITY.length; i++) {
				if (event.action == EVENTS_PROIORITY[i]) {
					while (touchBuffer.size() <= event.action) touchBuffer.add(null);
					touchBuffer.set(event.action, event);
					break;
				}
			}
		}
	}	
}
