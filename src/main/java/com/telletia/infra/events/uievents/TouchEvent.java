package com.telletia.infra.events.uievents;

import com.telletia.infra.events.EventListener;

/**
 * A touch in background coordinates; action is the MotionEvent action (0 down, 1 up, 2 move).
 */
public class TouchEvent extends EventListener {

	public enum MicroEvents { TOUCH_EVENT }

	public float x, y;
	public int action;
	public boolean isNew;

	public TouchEvent(MicroEvents microType) {
		super(microType);
	}

	public void setTouchEvent(float x, float y, int action) {
		this.x = x;
		this.y = y;
		this.action = action;
		isNew = true;
	}

	@Override
	public int getMacroType() {
		return 3;
	}

	@Override
	public MicroEvents getMicroType() {
		return (MicroEvents) microType;
	}
}
