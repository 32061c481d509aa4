package com.telletia.infra.utils;

/**
 * Switch for the sound effects; the activities turn it off while paused and restore it from the DB.
 */
public class SoundManager {
	private static boolean soundEnabled;

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	public static void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}
}
