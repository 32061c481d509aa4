/*
 * Plays a list of components as a frame animation. The constructor creates a Timer whose SCHEDULE
 * events reach onReceivingEvent, which moves currentFrame forward only while playing is set;
 * play() and stop() switch that flag and the timer together. executeDraw places the current frame
 * in this player's rect and draws it with the player's alpha. setFrames sizes the rect to the
 * widest and tallest frame.
 */
package com.telletia.infra.ui.components;

import android.graphics.Canvas;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.components.canvas.Timer;
import com.telletia.infra.ui.geom.Rectangle;

/**
 * Frame by frame animation. While playing it advances one frame per FRAME_TIME; at the last frame
 * it wraps when loop is set, otherwise stop() is called and the last frame stays shown. Frames
 * are placed in the rect by the anchor bits (centred by default).
 */
public class UIFramesPlayer extends UIComponent implements IEventListener {

	public static final long FRAME_TIME = 80L;

	protected UIComponent[] frames = new UIComponent[0];
	public boolean loop;
	private boolean autoStart;
	private int currentFrame;
	private boolean playing;
	private final Timer timer;

	public UIFramesPlayer(GameGenView gameView) {
		super(gameView);
		// Value 3 sets bits 1 and 2, which executeDraw reads as horizontal and vertical centring.
		anchor = 3;
		timer = new Timer(gameView, FRAME_TIME, 0);
		timer.addEventListener(UiEvent.MicroEvents.SCHEDULE, this);
	}

	public UIFramesPlayer(GameGenView gameView, boolean autoStart, String... frameResNames) {
		this(gameView);
		UiBitmap[] bitmaps = new UiBitmap[frameResNames.length];
		for (int i = 0; i < bitmaps.length; i++) {
			bitmaps[i] = new UiBitmap(gameView);
			bitmaps[i].setBitmap(frameResNames[i], true);
		}
		setFrames(bitmaps);
		this.autoStart = autoStart;
		// autoStart is stored before isAutoStart is checked, so a subclass overriding isAutoStart
		// decides whether this constructor starts playing.
		if (isAutoStart())
			play();
	}

	public UIFramesPlayer(GameGenView gameView, UiBitmap[] frames) {
		this(gameView);
		setFrames(frames);
	}

	/**
	 * With frames of 40x10 and 20x30 the rect becomes 40x30; an empty array gives 0x0.
	 */
	private void setFrames(UIComponent[] frames) {
		this.frames = frames;
		float w = 0, h = 0;
		for (UIComponent frame : frames) {
			w = Math.max(w, frame.rect.width);
			h = Math.max(h, frame.rect.height);
		}
		setSize(w, h);
	}

	protected boolean isAutoStart() {
		return autoStart;
	}

	public void play() {
		// currentFrame is not reset, so after a non-looping run ends, play() stops again on the
		// next tick at the last frame.
		playing = true;
		timer.stop();
		timer.start();
	}

	public void stop() {
		halt();
	}

	private void halt() {
		playing = false;
		timer.stop();
	}

	public void setFrame(int frame) {
		if (frames.length == 0)
			return;
		// With 5 frames, 7 becomes 4 and -2 becomes 0.
		currentFrame = Math.max(0, Math.min(frame, frames.length - 1));
	}

	@Override
	public void onReceivingEvent(EventListener event) {
		// The cast runs only after the macro type check has passed, because || stops at the first
		// true test.
		if (!playing || event.getMacroType() != 4 || ((UiEvent) event).getMicroType() != UiEvent.MicroEvents.SCHEDULE)
			return;
		// With 3 frames the index goes 0, 1, 2, then 0 when looping; otherwise stop() keeps frame
		// 2 shown.
		if (currentFrame < frames.length - 1) {
			currentFrame++;
		} else if (loop) {
			currentFrame = 0;
		} else {
			stop();
		}
	}

	@Override
	protected void executeDraw(Canvas canvas, Rectangle clip) {
		if (frames.length == 0)
			return;
		UIComponent frame = frames[currentFrame];
		if (frame == null)
			return;
		float x = rect.x, y = rect.y;
		// Bit 1 wins over bit 8 when both are set; a rect 100 wide and a frame 40 wide centred
		// gives x plus 30.
		if ((anchor & 1) == 1)
			x += (rect.width - frame.rect.width) / 2f;
		else if ((anchor & 8) == 8)
			x += rect.width - frame.rect.width;
		if ((anchor & 2) == 2)
			y += (rect.height - frame.rect.height) / 2f;
		else if ((anchor & 32) == 32)
			y += rect.height - frame.rect.height;
		frame.moveToPoint(x, y);
		// the frame is not a child, so it takes this player's alpha explicitly
		float own = frame.alpha;
		frame.alpha = own * getDrawAlpha();
		frame.onDraw(canvas, clip);
		// Restoring the frame's own alpha keeps the product from compounding over repeated draws.
		frame.alpha = own;
	}

	@Override
	public void onDispose() {
		// The timer is halted and loses its listeners before the frames are disposed; null frames
		// are skipped.
		halt();
		timer.removeAllListeners();
		for (UIComponent frame : frames) {
			if (frame != null)
				frame.onDispose();
		}
		super.onDispose();
	}
}
