/*
 * Event carrying the TIMER_FINISHED micro type under macro type 102, casting the stored micro type
 * back to this enum.
 */
package com.telletia.dragonships.components;

import com.telletia.infra.events.EventListener;

public class TimerEvent extends EventListener
{
	public enum MicroEvents
	{
		TIMER_FINISHED
	}
	
	public TimerEvent(MicroEvents microType) 
	{
		super(microType);
	}

	@Override
	public int getMacroType() 
	{
		return 102;
	}

	@Override
	public MicroEvents getMicroType() 
	{
		return (MicroEvents) super.getMicroType();
	}


}
