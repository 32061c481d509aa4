/*
 * Defines a UI event that carries one visibility flag, tagged with macro type 101 and a single
 * micro type.
 */
package com.telletia.dragonships.components.game.events;

import com.telletia.infra.events.EventListener;

public class VisabilityEvent extends EventListener{

	public enum MicroEvents{
		VISABILITY
	}
	
	/**
	 * Set once at construction; listeners read it directly to tell whether the target became
	 * visible or hidden.
	 */
	public final boolean isVisible;
	
	public VisabilityEvent(MicroEvents microEvent,boolean isVisible) {
		super(microEvent);
		this.isVisible = isVisible;
	}
	
	@Override
	public int getMacroType() {
		return 101;
	}

	@Override
	public MicroEvents getMicroType() {
		return (MicroEvents)super.getMicroType();
	}
	
}
