package com.telletia.infra.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.telletia.infra.activities.AppGenActivity;
import com.telletia.infra.activities.AppGenAdapter;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.ui.manager.ResolutionException;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.LanguageManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.system.ScreenEventReceiver;

import java.util.HashMap;

/**
 * Base application: owns the DB and the API (supplied by the game's subclass), moves between
 * screens and reports statistics events.
 */
public abstract class AppGenManager extends Application {

	protected static AppGenManager instance;

	private boolean initialized;
	private ScreenEventReceiver screenEventReceiver;

	public static AppGenManager getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public abstract AppGenAdapter getAppGenAdapter(AppGenActivity activity);

	/**
	 * Creates the DB and the API; runs once, before they are initialised.
	 */
	public abstract void preInit();

	public abstract ApplicationGenAPI getApi();

	public abstract DataStoredGenManager getDB();

	public abstract void exitApp(Activity activity, boolean showDialog);

	public abstract LanguageManager getLanguageManager();

	protected abstract ResolutionException getResolutionException();

	protected abstract Intent getMainMenuIntent();

	protected abstract boolean isMainMenu(Activity activity);

	/**
	 * Called by every screen's onCreate; only the first call (after start or dispose) works:
	 * preInit, DB init, statistics key, API init, then firstTimeInit.
	 */
	public synchronized void init() {
		if (initialized)
			return;
		initialized = true;
		MyLog.printLog(this, "init()");
		preInit();
		getDB().init();
		DataStoredGenManager.STATISTIC_APP_KEY = getDB().getStatisticsProjectKey();
		getApi().init();
		firstTimeInit();
	}

	/**
	 * Starts the API: connect, game settings, goods and the stored login (login code 0).
	 */
	protected void firstTimeInit() {
		getApi().startAPI(0);
	}

	public void setActivity(Activity from, Intent to, AppGenActivity listener, DataObject forward, boolean finishFrom) {
		setActivity(from, to, listener, forward, finishFrom, false, -1);
	}

	/**
	 * Starts the screen `to` from `from`. The current listener stops receiving protocol data, so
	 * data still queued (first of all `forward`) reaches the new screen when it subscribes.
	 * A CLEAR_TOP intent also gets SINGLE_TOP, so a screen already in the stack gets onNewIntent
	 * instead of being recreated.
	 */
	public void setActivity(Activity from, Intent to, AppGenActivity listener, DataObject forward,
			boolean finishFrom, boolean forResult, int requestCode) {
		MyLog.printLog(this, "setActivity", from, to, forward, finishFrom);
		ApplicationGenAPI api = getApi();
		if (listener != null)
			api.unSubscribeListener(listener);
		if (forward != null)
			api.addForwardDataObject(forward);
		if ((to.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
			to.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (forResult)
			from.startActivityForResult(to, requestCode);
		else
			from.startActivity(to);
		if (finishFrom)
			from.finish();
	}

	/**
	 * Returns to the main menu (closing the screens above it) and finishes `from`. forceOnCreate
	 * makes an existing main menu run onCreate again. Nothing happens on the main menu itself.
	 */
	public void moveToMainMenu(Activity from, AppGenActivity listener, boolean forceOnCreate, DataObject forward) {
		if (isMainMenu(from))
			return;
		Intent intent = getMainMenuIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ForceOnCreate", forceOnCreate);
		setActivity(from, intent, listener, forward, true);
	}

	/**
	 * Statistics event with "key=value" parameters; a given activity adds Screen=its class name.
	 */
	public void statsEvent(Activity activity, String event, String... params) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String param : params) {
			int i = param.indexOf('=');
			if (i < 0)
				map.put(param, "");
			else
				map.put(param.substring(0, i), param.substring(i + 1));
		}
		if (activity != null && !map.containsKey("Screen"))
			map.put("Screen", activity.getClass().getSimpleName());
		MyLog.printLog(this, "STATS - EVENT", event, map);
		if (DataStoredGenManager.STATISTIC_APP_KEY != null)
			FlurryAgent.onEvent(event, map);
	}

	public void addEventListener(Enum<?> type, IEventListener listener) {
		if (screenEventReceiver == null) {
			screenEventReceiver = new ScreenEventReceiver();
			screenEventReceiver.register(this);
		}
		screenEventReceiver.addEventListener(type, listener);
	}

	public boolean removeEventListener(Enum<?> type, IEventListener listener) {
		return screenEventReceiver != null && screenEventReceiver.removeEventListener(type, listener);
	}

	/**
	 * Ends the application: disposes the API and, with killProcess, ends the process.
	 */
	public void onDispose(boolean killProcess) {
		MyLog.printLog(this, "onDispose", killProcess);
		dispose();
		if (killProcess)
			android.os.Process.killProcess(android.os.Process.myPid());
	}

	protected void dispose() {
		initialized = false;
		if (screenEventReceiver != null) {
			screenEventReceiver.removeAllListeners();
			screenEventReceiver.unregister(this);
			screenEventReceiver = null;
		}
		ApplicationGenAPI api = getApi();
		if (api != null) {
			api.setOnDisposing();
			api.onDispose();
		}
	}
}
