/*
 * Opens the "ships" stored-data database and, during init, applies the stored sound, music and
 * vibration settings to SoundManager, StreamPlayer and AppUtils. It also supplies the client name
 * from resources, a null statistics key, and the game settings cast to this app's type.
 */
package com.telletia.dragonships.utils;

import com.telletia.dragonships.Data.GameSettingsData;
import com.telletia.dragonships.application.AppManager;
import com.telletia.infra.R;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.SoundManager;
import com.telletia.infra.utils.mediaplayer.StreamPlayer;

public class DataStoredManager extends DataStoredGenManager {
	public final static String	DATABASE_NAME						= "ships";
	public final static String	TABLE_NAME							= "storeddata";
	public static final int	DATABASE_VERSION			= 405;
	public static final int	MIN_APPLICATION_DATABASE_VERSION		= 405;

	public DataStoredManager() {
		super(DATABASE_VERSION, MIN_APPLICATION_DATABASE_VERSION, null);
	}
	
	@Override
	public boolean init() {
		// The three settings below are applied whether or not initDb succeeded, and its result is
		// returned only afterwards.
		boolean isInitSuc = initDb(DATABASE_NAME, TABLE_NAME,R.raw.default_translation);
		SoundManager.setSoundEnabled(isSoundEnabled());
		StreamPlayer.setMusicEnabled(isMusicEnabled());
		// setVibrationEnabled also writes the flag back to the DB under "Vibration", as one byte
		// that is 1 or 0.
		AppUtils.setVibrationEnabled(isVibrationEnabled());
		return isInitSuc;
	}
	
	@Override
	public String getClientName() {
		return AppManager.getInstance().getResources().getString(R.attr.CLIENT_NAME);
	}
	
	@Override
	public String getStatisticsProjectKey(){
		return null;	
	}

	@Override
	public GameSettingsData getGameSettingsData() {
		// A ClassCastException is thrown if the inherited field holds a different settings
		// subtype.
		return (GameSettingsData) gameSettingsData;
	}
	
}
