/*
 * Plays an animation from a single strip image whose frames sit side by side, or stacked when
 * isVertical is set, by drawing one frame-sized region at a time. A Timer owned by the player
 * sends SCHEDULE events back to this object through onReceivingEvent, and each one advances the
 * frame with nextFrame. init must run after the image is set, because setFrameSize splits that
 * image into equal frames and sizes the component to one frame. A non-cyclic strip stops its own
 * timer on the last frame (or first, going backwards).
 */
package com.telletia.infra.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.components.canvas.Timer;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.utils.AppGenUtils;

public class UIStripPlayer extends UIImage implements IEventListener{
	/**
	 * Sentinel with only the sign bit set (Integer.MIN_VALUE): executeDraw draws nothing and
	 * nextFrame/prevFrame do nothing while currentFrame holds it.
	 */
	public static final int FRAME_NONE = 0x80000000;
	
	
	private Timer playerTimer;
	private int numOfFrames; // number of frames in the strip
	private int currentFrame; 
	/**
	 * Derived in setFrameSize by dividing the image along the strip axis; both stay 0 until the
	 * image exists and numOfFrames > 0.
	 */
	private float frameW,frameH; // sizeW/H of each frame
	protected boolean isCyclic; // if true the animation is cyclic else on the end the animation is stopped
	protected boolean isVertical;

	
	public UIStripPlayer(GameGenView gameView) {
		super(gameView);
		init(gameView, 0, false,false);
	}
	
	public UIStripPlayer(GameGenView gameView, String resName, boolean cacheable, int frames,boolean isCyclic,boolean isVertical) {
		super(gameView,resName,cacheable);
		init(gameView, frames,isCyclic,isVertical);
	}
	
	public UIStripPlayer(GameGenView gameView, Bitmap image, int frames,boolean isCyclic,boolean isVertical, boolean recyclable) {
		super(gameView,image,recyclable);
		init(gameView, frames,isCyclic,isVertical);
	}
	
		
	/**
	 * Order matters: numOfFrames and isVertical must be set before setFrameSize, and playerTimer
	 * must exist before resetAnim stops it.
	 */
	private void init(GameGenView gameView, int frames,boolean isCyclic,boolean isVertical)
	{
		numOfFrames = frames;
		this.isCyclic = isCyclic;
		this.isVertical = isVertical;
		playerTimer = new Timer(gameView);
		playerTimer.addEventListener(UiEvent.MicroEvents.SCHEDULE, this);
		resetAnim();
		setFrameSize();
		setSize(frameW, frameH);
	}
	
	public void start(long scheduleMillisecounds)
	{
		playerTimer.setTimer(scheduleMillisecounds,0);
		playerTimer.start();
	}
	
	public void stop()
	{
		playerTimer.stop();
	}
	
	@Override
	protected void executeDraw(Canvas g, Rectangle intersectRect) {
		float imgPosY,imgPosX;
		// Source offset is currentFrame times the frame size on the strip axis, e.g. horizontal
		// frames 100 wide at frame 2 read from x = 200.
		if (image != null && currentFrame != FRAME_NONE)
		{		
			setComponentClip(g, intersectRect);
			imgPosY = rect.y;
			imgPosX = rect.x;
			
			// anchor bits: 1 = horizontal center, 8 = right, 2 = vertical center, 32 = bottom
			if ( (anchor & 1) == 1)
				imgPosX += rect.width/2;
			else if ( (anchor & 8) == 8)
				imgPosX += rect.width - frameW;
				
			if ((anchor & 2) == 2)
				imgPosY += rect.height/2;
			else if ((anchor & 32) == 32)
				imgPosY += rect.height - frameH;
			
			
		
			if (isVertical)
				AppGenUtils.drawRegion(g, this.image, 0, currentFrame*frameH, frameW, frameH, imgPosX, imgPosY, anchor, paint);
			else
				AppGenUtils.drawRegion(g, this.image, currentFrame*frameW, 0, frameW, frameH, imgPosX, imgPosY, anchor, paint);
		}
	}
	
	public int getFrames()
	{
		return numOfFrames;
	}
	
	public int getCurrentFrame() {
		return currentFrame;
	}
	
	/**
	 * Any index outside 0..numOfFrames-1, negative included, hides the player; calling
	 * setCurrentFrame with a valid index or resetAnim shows it again.
	 */
	public void setCurrentFrame(int i_currentFrame) {
		if (i_currentFrame >= 0 && i_currentFrame < numOfFrames)
			currentFrame = i_currentFrame;
		else
			currentFrame = FRAME_NONE;
	}
	
	public void nextFrame() {
		if (currentFrame != FRAME_NONE)
		{
			currentFrame++;
			// With 4 frames at frame 3: cyclic wraps to 0; otherwise the timer stops and the frame
			// stays at 3.
			if (currentFrame >= numOfFrames)
			{	
				if (isCyclic)	
					currentFrame = 0;
				else
				{	
					playerTimer.stop();
					currentFrame = numOfFrames-1; 
				}
			}		
		}
	}
	
	public void prevFrame() {
		if (currentFrame != FRAME_NONE)
		{	
			currentFrame--;
			if (currentFrame < 0)
			{
				if (isCyclic)	
					currentFrame = numOfFrames-1;
				else
				{
					playerTimer.stop();
					currentFrame = 0;
				}
			}
		}
	}
	
	/**
	 * Also clears FRAME_NONE, since it always writes 0.
	 */
	public void resetAnim()
	{
		currentFrame = 0;
		playerTimer.stop();
	}
	
	/**
	 * Integer division drops remainder pixels, e.g. a 402-pixel-wide strip of 4 frames gives
	 * 100-pixel frames.
	 */
	private void setFrameSize()
	{
		if (image != null)
		{
			if (numOfFrames > 0)
				if (isVertical)
				{
					frameH = image.getHeight()/numOfFrames;
					frameW = image.getWidth();
				}
				else
				{
					frameH = image.getHeight();
					frameW = image.getWidth()/numOfFrames;
				}
			float t_width,t_height;
			// A width equal to the whole strip is taken as unsized and shrunk to one frame; any
			// other width set by the caller is kept.
			if (rect.width == image.getWidth())
				t_width = frameW;
			else
				t_width = rect.width;
			if (rect.height == image.getHeight())
				t_height = frameH;
			else
				t_height = rect.height;
			// Calls super.setSize so the override below does not call setFrameSize again and
			// recurse.
			super.setSize(t_width, t_height);
		}
		
	}
	
	@Override
	public void setSize(float i_width,float i_height)
	{
		super.setSize(i_width, i_height);
		setFrameSize();
	}
	


	@Override
	public void onReceivingEvent(EventListener event) {
		switch (event.getMacroType())
		{
		// Macro type 4 is cast to UiEvent; other types are ignored.
		case 4:
			onGettingUiEvent((UiEvent) event);
			break;
		}
	}

	private void onGettingUiEvent(UiEvent event) {
		switch (event.getMicroType()) {
		case SCHEDULE:
			nextFrame();
			break;
		}
	}
}
