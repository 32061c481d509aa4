package com.telletia.infra.events.uievents;

import com.telletia.infra.events.EventListener;

/**
 * Sent when a layout changes size. SizeDispatcherLayout hands in its new size, which the
 * listener (OpeningActivity) reads through getOldWidth/getOldHeight and gives to
 * BmpResourceManager.adjustOnSizeChange as the screen size.
 */
public class SizeChangeEvent extends EventListener {

	public enum MicroEvents { SIZE_CHANGE }

	private int oldWidth, oldHeight;

	public SizeChangeEvent(MicroEvents microType, int oldWidth, int oldHeight) {
		super(microType);
		this.oldWidth = oldWidth;
		this.oldHeight = oldHeight;
	}

	public int getOldWidth() {
		return oldWidth;
	}

	public int getOldHeight() {
		return oldHeight;
	}

	@Override
	public int getMacroType() {
		return 2;
	}

	@Override
	public MicroEvents getMicroType() {
		return (MicroEvents) microType;
	}
}
