/*
 * Holds one integer event constant, BUTTON_DATA, with the value 100.
 */
package com.telletia.dragonships.macros;

public interface IMyMacroClass {
	// Events
	public final static int BUTTON_DATA = 100;
}
