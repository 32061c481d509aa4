/*
 * Event for one of the MicroEvents UI kinds: every instance reports macro type 4, and getMicroType
 * casts the value given to the superclass back to MicroEvents.
 */
package com.telletia.infra.events.uievents;

import com.telletia.infra.events.EventListener;

public class UiEvent extends EventListener{
	public enum MicroEvents{ CLICK, INITLIZED, UNPAUSE, 
							GETTING_DATA, FINISHED, ENTER_FRAME, SCHEDULE}
	
	
	public UiEvent(MicroEvents microType) {
		super(microType);
	}


	@Override
	public int getMacroType() {
		return 4;
	}


	@Override
	public MicroEvents getMicroType() {
		return (MicroEvents) microType;
	}


}
