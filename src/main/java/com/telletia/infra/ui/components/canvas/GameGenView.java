/*
 * Base SurfaceView for a game screen that routes input and protocol data through its own
 * EventDispatcher and a GameThread. Touch events go to the thread's touch queue; other events are
 * handled at once on the thread named GAME_THREAD and handed to the thread from any other. On the
 * first surface creation it lays out the background by its anchor, builds the stage and calls the
 * subclass hooks, and the resulting offsets translate both drawing and touch coordinates. Data
 * objects reach the abstract onGettingDataObject either directly through dataObjectReceiver or
 * through the event path, where subclasses can park them with isDataDelayed until
 * dispatchDataObjectQueue releases them one at a time after animations end.
 */
package com.telletia.infra.ui.components.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventDispatcher;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.ui.components.UIContainer;
import com.telletia.infra.ui.components.UiBitmap;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.telletia.infra.utils.system.ScreenEvent;

import java.util.Vector;

public abstract class GameGenView extends SurfaceView implements
											SurfaceHolder.Callback ,
											UrlBitmapFactory.UrlBitmapFactoryListener,
											IEventListener,
											IEventDispatcher {

	
	/**
	 * isPause makes dataObjectReceiver drop incoming data; needToUpdateView is set by
	 * requestUpdateView to ask for a redraw.
	 */
	boolean isPause,needToUpdateView = false;	
	Handler handler;
	/**
	 * Event objects are created once and reused for every frame dispatch.
	 */
	private UiEvent enterFrameEvent = new UiEvent(UiEvent.MicroEvents.ENTER_FRAME);
	private PrivteUiEvent privateEnterFrameEvent = new PrivteUiEvent(PrivteUiEvent.MicroEvents.PRIVATE_ENTER_FRAME);
	/**
	 * One TouchEvent instance is reused; onTouchEvent overwrites its fields on each touch.
	 */
	TouchEvent touchEvent = new TouchEvent(TouchEvent.MicroEvents.TOUCH_EVENT);
	public UIContainer stage;
	/**
	 * Position of the background inside the view, set once in preFirstTimeInit.
	 */
	float screenHorizontalOffset,screenVerticalOffset;
	/**
	 * While true, isDataDelayed queues event data and dispatchDataObjectQueue releases nothing.
	 */
	private boolean animationQueueState;
	private boolean isSurfaceAlive = false;
	/**
	 * surfaceCreated calls aliveAndFocused only when this is false.
	 */
	private boolean screenFocusDelayed = true;

	/**
	 * Limits preFirstTimeInit to one run; unpause reruns init only after that run.
	 */
	private boolean alreadyInit = false;
	
	/**
	 * FIFO of data objects held back by isDataDelayed; unpause clears it.
	 */
	private Vector<DataObject> dataObjectQueue;
	
	private GameThread gameThread = new GameThread(this);
	
	protected UiBitmap background = new UiBitmap(this);
	
	
	public GameGenView(Context context, AttributeSet attrs) {
		super(context,attrs);
		// register our interest in hearing about changes to our surface
		this.gameThread.holder = getHolder();
		this.gameThread.holder.addCallback(this);

		setFocusable(true); // make sure we get key events
		setClickable(true);		
		
		dataObjectQueue = new Vector<DataObject>();
		
		// The view listens to its own dispatcher, so dispatched DATA, touch and UNPAUSE events
		// return through onReceivingEvent.
		_dispatcher = new EventDispatcher(this);
		_dispatcher.setIdentity("GameGenViewDispatcher");
		addEventListener(DataObject.MicroEvents.DATA, this);
		addEventListener(TouchEvent.MicroEvents.TOUCH_EVENT, this);
		addEventListener(UiEvent.MicroEvents.UNPAUSE, this);
	}
	
	public void onGettingCanvasEvent(EventListener event)
	{
		switch (event.getMacroType()) {
		// Macro type 5 is cast to DataObject and handled with isCallFromEvent set.
		case 5:
			onGettingData((DataObject) event);
			break;
			
		}
	}
	
	public void requestUpdateView() {
		needToUpdateView = true;
	}
	
	boolean isGotAnimations() {
		return _dispatcher.hasEventListener(UiEvent.MicroEvents.ENTER_FRAME);
	}

	public final void onReceivingEvent(EventListener event) {
		
		switch (event.getMacroType())
		{
		// Macro type 3 is cast to TouchEvent and always queued on the game thread, whatever thread
		// dispatched it.
		case 3:
			gameThread.addTouchEvent((TouchEvent) event);
			break;
		default:
			// Compares the current thread's name to decide between handling now and queueing on
			// gameThread.
			if (Thread.currentThread().getName().equals("GAME_THREAD"))
				onGettingCanvasEvent(event);
			else
				gameThread.addEvent(event);
			break;
		}
	}
	
	protected void setFrameRate(int frameRate)
	{
		// Stores a loop period in milliseconds in a static field shared by every view, e.g. 30
		// gives round(33.33) = 33.
		GameThread.FRAME_LOOP_TIME = Math.round((1000d / (double)frameRate));
	}
	
	/**
	 * Returns that period in milliseconds, not frames per second.
	 */
	public long getFrameRate()
	{
		return GameThread.FRAME_LOOP_TIME;
	}
	
	
	/* Callback invoked when the format or size of the Surface has changed.
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 */
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		MyLog.printLog(this, "*** SURFACE_CHANGED ***",holder);
		
	    this.gameThread.holder = holder;
	    this.gameThread.holder.addCallback(this);		
	}
	
	/* Callback invoked when the Surface has been created and is ready to be
	 * used
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 */
	public final void surfaceCreated(final SurfaceHolder holder )
	{
		MyLog.printLog(this, "*** SURFACE_CREATED ***",holder);
		gameThread.surfaceExist = true;
		isSurfaceAlive  = true;
		
		if (handler == null) {
			// The no-argument Handler binds to the Looper of the thread running surfaceCreated, so
			// gameThread.process runs on that thread whenever a message arrives.
			handler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					gameThread.process();
				}
			};
		}
		// start the thread here so that we don't busy-wait in run()
		// waiting for the surface to be created
		gameThread.holder = holder;
		gameThread.holder.addCallback(this);		
		
		// Runs before gameThread.start so the stage and screen offsets exist before the thread can
		// use them.
		preFirstTimeInit();
		requestUpdateView();
		
		gameThread.start();
		if (!screenFocusDelayed)
			aliveAndFocused();
		
	}
	
	/* Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
		
		MyLog.printLog(this, "*** SURFACE_DESTROYED ***",holder);
		// The thread is stopped before isSurfaceAlive is cleared and before the subclass hook
		// runs.
		gameThread.stop();
		isSurfaceAlive = false;
		
		onSurfaceDestroy();
		
		System.gc();
	}
	
	public final void onGettingScreenEvent(ScreenEvent event)
	{
		switch (event.getMicroType())
		{
		case KEY_GUARD_UNLOCK:
			// With the surface up the call happens now; otherwise the flag stays true and unpause
			// calls aliveAndFocused later.
			if (isSurfaceAlive )
			{
				MyLog.printLog(this, "~~~~~~~~~~~~~~~ starting the music immediately !");
				screenFocusDelayed = false;
				aliveAndFocused();
			}
			else
			{
				MyLog.printLog(this, "~~~~~~~~~~~~~~~ music delayed");
				screenFocusDelayed = true;
			}
			break;
		}
	}

	public void aliveAndFocused() 
	{
		screenFocusDelayed = false;
		MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~aliveAndFocused");
	}

	public void dispose() {
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
		gameThread.stop();
	}
	
	public final boolean onTouchEvent(MotionEvent event)
	{
		// Touches are refused until the subclass reports its data ready and the surface exists.
		if (!isDataInitlized() || !gameThread.surfaceExist )
			return false ;
		
		touchEvent.isNew = false;
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
			        int x = (int)event.getX();
			        int y = (int)event.getY();
			        // ignore touches outside the background area
			        if (getScreenHorizontalOffset() > 0 && (x<getScreenHorizontalOffset() || x>getScreenHorizontalOffset()+getBackgroundWidth()) || (getScreenVerticalOffset() > 0 && (y<getScreenVerticalOffset() || y>getScreenVerticalOffset()+getBackgroundHeight())) ) 
			        	return false;
			        float backgroundX = x - getScreenHorizontalOffset();
			        float backgroundY = y - getScreenVerticalOffset();
			        
					touchEvent.setTouchEvent(backgroundX, backgroundY, event.getAction());
					doTouch(touchEvent);
					requestUpdateView();
					return true;
				// Any other action, such as a cancel, is logged and not consumed.
				default:
					MyLog.printLog(this, "Event not implemented",event.getAction());
					break;
			}
			
			return false;
			
	}

	protected void doTouch(TouchEvent intent) {
		
		this.stage.onTouch(intent);
	}
	
	/**
	 * Receives a data object and dispatches it if it was handled.
	 * 
	 * @param data
	 * @return returns true if successful
	 */	
	public final  boolean dataObjectReceiver(DataObject data) {
		
		// Data arriving while paused is dropped, not queued.
		if (isPause) 
		{
			MyLog.printLog(this,"*********dataObjectReceiver isPause");
			return false;
		}
		
		// Handled synchronously with isCallFromEvent false, so isDataDelayed never queues it; only
		// handled data is dispatched to listeners, this view's DATA registration included.
		boolean retVal = isHandlingData(data);
		if (retVal) 
		{ 
			dispatchEvent(data); 
		}
		
		return retVal;
	}

	protected boolean isHandlingData(DataObject data) {
		boolean retVal;
		data.canvasData.isCallFromEvent = false;
		try {
			retVal = onGettingDataObject(data);
		} catch (ProtocolException protocolExeption) {
			retVal = false;
			protocolExeption.printStackTrace();
		}
		
		return retVal;
	}
	
	private boolean onGettingData(DataObject data) {
		// Marks the data as event-borne so the subclass may delay it through isDataDelayed.
		data.canvasData.isCallFromEvent = true;
		boolean retVal = false;
		
		try {
			
			printOnGettingDataObject(data);
			
			retVal = onGettingDataObject(data);
			
			requestUpdateView();
			
		} catch (ProtocolException protocolExeption) {
			retVal = false;
			protocolExeption.printStackTrace();
		}
		return retVal;
	}	
	
	protected abstract boolean onGettingDataObject(DataObject data)throws ProtocolException;
	
	private void printOnGettingDataObject(DataObject data) {
	}	
	
	public void pause() {
		MyLog.printLog(this, "Pause");
		
		isPause = true;
	}

	public void unpause() {
		dataObjectQueue.clear();
		isPause = false;
		if (screenFocusDelayed)
			aliveAndFocused();
		if (alreadyInit)
			init();

	}

	public void restoreState(Bundle savedState) {
	}

	public Bundle saveState(Bundle map) 
	{
		throw new NullPointerException("Not implemented");
	}

	public final boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (!gameThread.surfaceExist )
			return false;
		
		return doKeyDown(keyCode,event);
	}
	
	protected boolean doKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	
	protected void onDraw(Canvas canvas) 
	{ 
		if (isSurfaceAlive )
		{
			// Translating first lets the background and stage draw in background coordinates; the
			// stage is drawn after the background so it sits on top.
			canvas.translate(getScreenHorizontalOffset(), getScreenVerticalOffset());
					
			drawBackground(canvas);
			stage.onDraw(canvas, null);
		}
	}

	protected void drawBackground(Canvas canvas) {
		background.onDraw(canvas, null);
	}

	void onEnterPrivateFrame()
	{
		dispatchEvent(privateEnterFrameEvent);
	}

	void onEnterFrame()
	{
		dispatchEvent(enterFrameEvent);
	}
	

	protected abstract boolean isDataInitlized();
	
	private void preFirstTimeInit() {
		if (!alreadyInit)
		{
			alreadyInit = true;
			
			initBackGround();
			
			// anchor bits: 1 = horizontal center, 2 = vertical center, 4 = left,
			// 8 = right, 16 = top, 32 = bottom
			int anchor = getBackgroundAnchor();
			// Each case sums one horizontal and one vertical bit, e.g. a 1080x1920 view with a
			// 720x1280 background and anchor 3 gives offsets 180 and 320; unlisted values leave
			// both offsets at 0.
			switch (anchor)
			{
			case 3:
				screenHorizontalOffset = (getWidth() - background.rect.width)/2.0f;
				screenVerticalOffset = (getHeight() - background.rect.height)/2.0f;

				break;
			case 6:
				screenHorizontalOffset = 0;
				screenVerticalOffset = (getHeight() - background.rect.height)/2.0f;
				break;
			case 10:
				screenHorizontalOffset =  getWidth() - background.rect.width;
				screenVerticalOffset = (getHeight() - background.rect.height)/2.0f;
				break;
				
				
			case 33:
				screenHorizontalOffset = (getWidth() - background.rect.width)/2.0f;
				screenVerticalOffset = getHeight() - background.rect.height;
				break;
			case 36:
				screenHorizontalOffset = 0;
				screenVerticalOffset = getHeight() - background.rect.height;
				break;
			case 40:
				screenHorizontalOffset = getWidth() - background.rect.width;
				screenVerticalOffset = getHeight() - background.rect.height;
				break;
					
			case 17:
				screenHorizontalOffset = (getWidth() - background.rect.width)/2.0f;
				screenVerticalOffset = 0;
				break;
			case 20:
				screenHorizontalOffset = 0;
				screenVerticalOffset = 0;
				break;
			case 24:
				screenHorizontalOffset = getWidth() - background.rect.width;
				
				screenVerticalOffset = 0;
				
			}
			
			// initBackGround has already run, since firstTimeInit sizes the stage from
			// background.rect.
			firstTimeInit();
			init();
		}
	}
	
	/**
	 * Called after the first-time initialization and on every unpause.
	 */
	protected void init() {
		
	}	
	
	protected abstract void initBackGround();
	
	protected void firstTimeInit()
	{
		stage = new UIContainer(this);
		stage.setSize(background.rect.width, background.rect.height);
	
		stage.setAnimateState(2);
	}
	
	
	protected abstract void onSurfaceDestroy();

	
	public void setAnimationState(boolean state)
	{
		animationQueueState = state;
	}
	
	/**
	 * Returns true when the subclass should stop handling the data because it was queued; direct
	 * calls from dataObjectReceiver always return false.
	 */
	protected boolean isDataDelayed(DataObject data, boolean waitForAnimation)
	{
		boolean retVal = true;
		
		if (!data.canvasData.isCallFromEvent)
			return false;
		
		// Queues while animations run, or while older items wait and this one did not come from
		// the queue, which keeps arrival order.
		if (waitForAnimation &&( animationQueueState ||
				(!dataObjectQueue.isEmpty()  &&  !data.canvasData.isDispatch)
				))
		{
			dataObjectQueue.add(data);
			retVal = true;
		}
		else
			retVal = false;
		
		return retVal;
	}
	
	/**
	 * Releases at most one object per call, marked isDispatch so it is not queued behind the items
	 * still waiting unless the animation flag is set again.
	 */
	void dispatchDataObjectQueue()
	{
		if (!animationQueueState)
			if(!dataObjectQueue.isEmpty())
			{
				DataObject data = dataObjectQueue.remove(0);
				data.canvasData.isDispatch = true;
				try {
					printOnGettingDataObject(data);
					onGettingDataObject(data);
					requestUpdateView();
				} catch (ProtocolException protocolExeption) {
					protocolExeption.printStackTrace();
				}
			}
	}
	
	 /*
    * Events 
   */
	private EventDispatcher _dispatcher;

	public void addEventListener(Enum<?> type, IEventListener listener)  {
		_dispatcher.addEventListener(type, listener);
	}

	public boolean removeEventListener(Enum<?> type, IEventListener listener)  {
		return _dispatcher.removeEventListener(type, listener);
	}

	public void dispatchEvent(EventListener event)  {
		_dispatcher.dispatchEvent(event);
	}

	public void removeAllListeners()  {
		_dispatcher.removeAllListeners();
	}
	
	public float getScreenHorizontalOffset() {
		return screenHorizontalOffset;
	}

	public float getScreenVerticalOffset() {
		return screenVerticalOffset;
	}
	
	public float getScreenHeight()
	{
		return getHeight();
	}
	
	public float getScreenWidth()
	{
		return getWidth();
	}
	
	public float getBackgroundWidth()
	{
		// A null background yields 0, which makes the touch bounds check reject touches on any
		// axis with a positive offset.
		return background != null ? background.rect.width : 0;
	}
	
	public float getBackgroundHeight()
	{
		return background != null ? background.rect.height : 0;
	}
	
	public String getIdentity() {
		return "GameGenView";
	}
	
	public void setIdentity(String id) {
		throw new IllegalArgumentException("Not implemented");
	}
	
	public int getBackgroundAnchor() {
		// Default anchor; subclasses override it to select another case in preFirstTimeInit.
		return 3;
	}
}
