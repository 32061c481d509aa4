/*
 * Shows the startup splash screen and drives its progress bar from server messages until the app
 * can move on. Each server step adds to initProgressPercentage through
 * incrementInitProgressPercentage, which restarts the run loop; run then advances the bar one unit
 * per 50 ms tick up to that target. onCreate gives 40; INIT can add up to 60; ACCOUNT_INFO adds
 * 20, either at once or after waiting for the account image. When the bar reaches its maximum the
 * screen opens WelcomeActivity, or the main menu if ACCOUNT_INFO has arrived. dispose sets the
 * disposed flag so any tick still queued does nothing.
 */
package com.telletia.dragonships.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.SizeChangeEvent;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.protocol.dataobjects.LanguageTranslationData;
import com.telletia.infra.ui.components.SizeDispatcherLayout;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.mediaplayer.StreamPlayer;

public class OpeningActivity extends ApplicationActivity implements IEventListener, Runnable {

	private static final int OPENING_SOUND = R.raw.opening;

	/**
	 * Created in onCreate, so every posted tick of run executes on that thread.
	 */
	private Handler loadingTimerHandler;
	/**
	 * The bar's current position, advanced one unit per tick.
	 */
	private int barPosition;
	/**
	 * The target in percent that the bar may climb to; values of 100 or more let it reach the
	 * maximum and leave the screen.
	 */
	private int initProgressPercentage;
	private boolean progressBarAlive;
	private BitmapDrawable loading2Bg;
	private ImageView bg;
	private Bitmap icon;
	private ImageView iconView;
	private ProgressBar progressBar;
	private SizeDispatcherLayout splash;
	private BitmapDrawable loading1Bg;
	/**
	 * Set once ACCOUNT_INFO arrives; it decides where onProgressBarCounterStop goes.
	 */
	private boolean mainMenu = false;
	private boolean disposed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.printLog(this, "OpeningActivity on create");

		loadingTimerHandler = new Handler();

		// The first share of progress, given before any server data arrives.
		incrementInitProgressPercentage(40);
		if (AppManager.getInstance().getDB().isSoundEnabled()) {
			StreamPlayer.instance.load(OPENING_SOUND);
			StreamPlayer.instance.play(OPENING_SOUND);
		}
		
	}

	/**
	 * Starting the progress bar counting
	 */
	private void startProgressBar() {
		progressBarAlive = true;
		// Any tick already pending is removed first, so repeated increments never queue two loops
		// and never double the speed.
		loadingTimerHandler.removeCallbacks(this);
		loadingTimerHandler.post(this);
	}

	/**
	 * Stopping the progress bar counting - NOT removing it though
	 */
	private void stopProgressBar() {
		progressBarAlive = false;
	}

	@Override
	public void run() {

		if (disposed) {
			return;
		}

		// For example, initProgressPercentage 60 gives 0.6.
		float completePercent = (float) ((initProgressPercentage) / (float) 100);

		boolean needPostDelayed = true;

		// Animating Progress Bar
		barPosition += 1;
		float currentPercent = barPosition / (float) progressBar.getMax();
		// If the max were 100 and the target 40%, position 41 gives 0.41, which is clamped back to
		// 40; the loop then stops until the next increment raises the target.
		if (currentPercent > completePercent) {
			currentPercent = completePercent;
        	barPosition = (int) ((float)progressBar.getMax() * currentPercent);
			needPostDelayed = false;
		}

		// This can only happen once the target is 100% or more.
		if (barPosition >= (progressBar.getMax())) {
			progressBar.setProgress(progressBar.getMax());
			onProgressBarCounterStop();
		}

		// Past half way, the background changes once from loading1Bg to loading2Bg and the logo
		// appears; the reference check keeps this from repeating on every tick.
		if (progressBar.getProgress() >= (progressBar.getMax() / 2)) {
			if (bg.getDrawable() != loading2Bg) {
				bg.setImageDrawable(loading2Bg);
				iconView.setVisibility(View.VISIBLE);
			}
		}

		progressBar.setProgress(barPosition);

		// A stopped or clamped bar is not rescheduled; only startProgressBar restarts it.
		if (progressBarAlive && needPostDelayed) {
			loadingTimerHandler.postDelayed(this, 50);
		} else {
			loadingTimerHandler.removeCallbacks(this);
		}
	}

	private void onProgressBarCounterStop() {
		MyLog.printLog(this, "onProgressBarCounterStop()");
		progressBar.setProgress(progressBar.getMax());
		stopProgressBar();

		// With no account info yet, the welcome screen comes next; otherwise the main menu.
		if (!mainMenu){
			Intent in = new Intent(mActivity, WelcomeActivity.class);
			AppManager.getInstance().setActivity(mActivity, in, null, null, true);
		}
		else
			AppManager.getInstance().moveToMainMenu(mActivity, mActivity, false, null);
	}

	@Override
	public void dispose() {
		super.dispose();
		disposed = true;
		loadingTimerHandler.removeCallbacks(this);

		if (loading1Bg != null) {
			loading1Bg.getBitmap().recycle();
			loading1Bg = null;
		}

		// Only the reference is dropped; its bitmap comes from AppManager.getBackgroundBitmap(),
		// which WelcomeActivity also shows.
		if (loading2Bg != null) {
			loading2Bg = null;
		}
		if(icon != null)
		{
			icon.recycle();
			icon = null;
		}
		stopProgressBar();
		StreamPlayer.instance.dispose();
	}

	@Override
	public void startLoading(String message) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back exits the app, and false is still returned for it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			AppManager.getInstance().exitApp(mActivity, false);
		}
		else{
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	public boolean dataObjectReceiver(DataObject dataObject) {
		boolean consumed = true;
		DataStoredManager db = AppManager.getInstance().getDB();
		EnumWrapperGen ew = dataObject.getEWrapper();
		// Only wrappers of type 0 are cast to the generic DataTypes enum; all others go to the
		// base class.
		if (ew.getType() == 0) {

			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew.getEnum();
			switch (genType) {
				case INIT:
					// A stored login status of NONE adds 20, and any loginCode other than 4 adds
					// 40, so INIT adds 0, 20, 40 or 60.
					if (db.getLoginDetailes().getDetailesStatus() == DataStoredGenManager.LoginDetailesStatus.NONE){
						incrementInitProgressPercentage(20);
					}
					if (((InitData)dataObject).loginCode != 4)
						incrementInitProgressPercentage(40);
					break;
				case SERVER_ERROR:
					stopProgressBar();
					consumed = super.dataObjectReceiver(dataObject);
					break;
				case ACCOUNT_INFO:
					// After account info this screen listens for no more server data.
					AppManager.getInstance().getApi().unSubscribeListener(OpeningActivity.this);
					mainMenu = true;
					Bitmap buffer = db.getAccountImage(null);
					// A cached account image lets the bar finish at once.
					if (buffer != null) {
						incrementInitProgressPercentage(20);
						return true;
					}

					startLoading(null);
					// Wait up to 3 seconds for the account image before continuing
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The image is polled every 200 ms for up to 3 seconds; the last 20%
							// is added whether or not it arrives.
							long stopTime = System.currentTimeMillis() + 3000;
							while (System.currentTimeMillis() < stopTime) {
								Bitmap buffer = AppManager.getInstance().getDB().getAccountImage(null);
								if (buffer != null)
									break;
								else{
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
										MyLog.printException(this, e);
									}
								}
							}	
							stopLoading();
							incrementInitProgressPercentage(20);
							}
						}).start();
					break;
					case LANGUAGE_TRANSLATION:
						// Adding zero just restarts the bar's loop without moving its target.
						incrementInitProgressPercentage(0);
						LanguageTranslationData lt = (LanguageTranslationData)dataObject;
						db.updateTranslation(lt.translation, lt.version);
	
						break;
					default:
						consumed = super.dataObjectReceiver(dataObject);
					break;
				}
			}
			else {
				consumed = super.dataObjectReceiver(dataObject);
			}
	
			return consumed;
	
		}
	
	
	@Override
	public void onReceivingEvent(EventListener event) {
		// Only events of macro type 2 are treated as size changes.
		if (event.getMacroType() == 2) {
			SizeChangeEvent ev = (SizeChangeEvent)event;
			boolean isAdjusted  = BmpResourceManager.getInstance().adjustOnSizeChange((int)ev.getOldWidth(), (int)ev.getOldHeight(), true);
			if (isAdjusted){
				{
					BmpResourceManager bmp = BmpResourceManager.getInstance();
					icon = bmp.getResBitmap("game_logo", false);
					iconView.setImageBitmap(icon);
					int width = bmp.getScreenWidth();
					int height = bmp.getScreenHeight();
					// The bar spans 90% of the screen width and sits 5% of the height above the
					// bottom; a 1280x720 screen gives 1152 px wide and a 36 px margin.
					RelativeLayout.LayoutParams proParams = new RelativeLayout.LayoutParams((int)(width * 0.9), RelativeLayout.LayoutParams.WRAP_CONTENT);
					proParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					proParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					proParams.bottomMargin = (int)(height * 0.05);
					progressBar.setLayoutParams(proParams);
				}
			}
		}
	}

	@Override
	public void protocolProblem(String msg, int responseType){
		super.protocolProblem(msg, responseType);
		// A protocol problem freezes the bar where it is, so the screen does not move on.
		stopProgressBar();
	}

	void incrementInitProgressPercentage(int addInitProgressPercentage) {
		MyLog.printLog(this, "incrementInitProgressPercentage()",
				"addInitProgressPercentage = ", addInitProgressPercentage);

		initProgressPercentage += addInitProgressPercentage;
		startProgressBar();
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.opening_layout);
		
	}

	@Override
	protected void initLayout() {

		progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
		splash = (SizeDispatcherLayout) findViewById(R.id.Splash);
		splash.addEventListener(SizeChangeEvent.MicroEvents.SIZE_CHANGE, OpeningActivity.this);
		splash.setKeepScreenOn(true);

		loading1Bg = (BitmapDrawable) BmpResourceManager.getInstance().getResBitmapDrawable("loading1", false);
		loading2Bg = (BitmapDrawable) new BitmapDrawable(AppManager.getInstance().getBackgroundBitmap());
		bg = (ImageView) findViewById(R.id.MainBg);
		iconView = (ImageView) findViewById(com.facebook.android.R.id.Icon);
		
		// Posting defers setting the first background until the view's message queue runs.
		bg.post(new Runnable() {

			@Override
			public void run() {
				bg.setImageDrawable(loading1Bg);
			}
		});

	}
}
