/*
 * Integer event codes for status, visibility and timer events, numbered 100 to 102.
 */
package com.telletia.dragonships.utils;

public interface IMacroEventsTypeLocal {
	// Events
	public final static int STATUS_EVENT 			= 100;
	public final static int VISABILITY_EVENT 		= 101;
	public final static int TIMER_EVENT		 		= 102;

}
