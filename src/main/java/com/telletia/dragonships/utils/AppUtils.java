package com.telletia.dragonships.utils;

import android.os.Vibrator;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.utils.AppGenUtils;

public abstract class AppUtils extends AppGenUtils{
	/**
	 * set enabled device vibration , and updates the DB
	 */
	public static void setVibrationEnabled(boolean isEnabled) {
		// The in-memory flag is set before the DB write, so vibrateDevice sees it at once.
		AppGenUtils.isVibrationEnabled = isEnabled;
		// Stored as one byte under "Vibration": 1 for enabled, 0 for disabled.
		byte isVibrationEnabled = (isEnabled ? (byte) 1 : 0);
		AppGenManager.getInstance().getDB().update("Vibration", new byte[] { isVibrationEnabled });
	}

	/**
	 * Vibrate device by user definition if is exist
	 */
	public static void vibrateDevice() {
		if (isVibrationEnabled) {
			Vibrator vibrator = (Vibrator) AppGenManager.getInstance().getSystemService("vibrator");
			// Vibrates for 300 milliseconds.
			vibrator.vibrate(300);
		}
	}
}
