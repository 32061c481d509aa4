/*
 * Event whose macro type is always 100 and whose micro type is a MicroEvents value, stored by
 * EventListener and cast back on read.
 */
package com.telletia.dragonships.utils.events;

import com.telletia.infra.events.EventListener;

public class StatusEvent extends EventListener{ 
		
	public enum MicroEvents{INITLIZED,FINISHED};

	public StatusEvent(MicroEvents type) {
		super(type);
	}
	
	@Override
	public int getMacroType() {
		return 100;
	}

	@Override
	public MicroEvents getMicroType() {
		return (MicroEvents)super.getMicroType();
	}

}
