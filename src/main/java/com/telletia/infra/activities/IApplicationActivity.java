package com.telletia.infra.activities;

import com.telletia.infra.ui.components.PopUpGenData;

/**
 * What request listeners and pop-up data may ask of the current screen.
 */
public interface IApplicationActivity {
	void startLoading(String message);
	void startLoading(String message, boolean isKioskMode);
	void stopLoading();
	void setGameLoading(boolean isLoading);
	void showPopUp(PopUpGenData data);
	void showPopUp(String title, String subtitle, String text);
}
