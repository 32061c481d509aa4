package com.telletia.infra.utils.system;

import com.telletia.infra.events.EventListener;

/**
 * Screen state event; KEY_GUARD_UNLOCK is sent when the user unlocks the device.
 */
public class ScreenEvent extends EventListener {

	public enum MicroEvents { KEY_GUARD_UNLOCK }

	public ScreenEvent(MicroEvents microType) {
		super(microType);
	}

	@Override
	public int getMacroType() {
		return 9;
	}

	@Override
	public MicroEvents getMicroType() {
		return (MicroEvents) microType;
	}
}
