/*
 * An event whose micro type is PRIVATE_ENTER_FRAME and whose macro type is always 10; getMicroType
 * casts the stored type back to this enum.
 */
package com.telletia.infra.ui.components.canvas;

import com.telletia.infra.events.EventListener;

/**
 * Sent by GameGenView on every game thread tick.
 */
public class PrivteUiEvent extends EventListener {

	public enum MicroEvents { PRIVATE_ENTER_FRAME }

	public PrivteUiEvent(MicroEvents microType) {
		super(microType);
	}

	@Override
	public int getMacroType() {
		return 10;
	}

	@Override
	public MicroEvents getMicroType() {
		return (MicroEvents) microType;
	}
}
