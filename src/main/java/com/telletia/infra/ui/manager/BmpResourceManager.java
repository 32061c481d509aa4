package com.telletia.infra.ui.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import com.telletia.infra.application.AppGenManager;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads the art from res/raw by base name. Every image exists as name + suffix per resolution
 * (_s _m _l _xl _xxl); a name missing at the screen's resolution is taken from the nearest
 * existing one and scaled to the screen's resolution.
 */
public class BmpResourceManager {

	public enum ScreenResolution {
		SMALL, MEDIUM, LARGE, X_LARGE, XX_LARGE
	}

	public enum KeepRatio {
		/** stretch to exactly w x h */
		NONE,
		/** fit inside w x h keeping the aspect ratio */
		FIT
	}

	public static class ScreenResInfo {
		public final int screen_width;
		public final int screen_height;
		public final String suffix;

		ScreenResInfo(int screen_width, int screen_height, String suffix) {
			this.screen_width = screen_width;
			this.screen_height = screen_height;
			this.suffix = suffix;
		}
	}

	/** Reference (landscape) screen of every resolution, indexed by ScreenResolution.ordinal(). */
	public static final ScreenResInfo[] SCREEN_RES_INFO = {
		new ScreenResInfo(320, 240, "_s"),
		new ScreenResInfo(480, 320, "_m"),
		new ScreenResInfo(800, 480, "_l"),
		new ScreenResInfo(1024, 600, "_xl"),
		new ScreenResInfo(1280, 800, "_xxl")
	};

	private static BmpResourceManager instance;

	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private ScreenResolution screenRes = ScreenResolution.LARGE;
	private int screenWidth = SCREEN_RES_INFO[ScreenResolution.LARGE.ordinal()].screen_width;
	private int screenHeight = SCREEN_RES_INFO[ScreenResolution.LARGE.ordinal()].screen_height;
	private boolean initialized;

	private BmpResourceManager() {
	}

	public static synchronized BmpResourceManager getInstance() {
		if (instance == null)
			instance = new BmpResourceManager();
		return instance;
	}

	/**
	 * Picks the largest resolution whose reference screen fits the given screen. With isLandscape
	 * the longer side is taken as the width.
	 */
	public synchronized void initBmpRM(int width, int height, boolean isLandscape) {
		if (isLandscape && height > width) {
			int t = width;
			width = height;
			height = t;
		}
		ScreenResolution res = ScreenResolution.SMALL;
		for (ScreenResolution r : ScreenResolution.values()) {
			ScreenResInfo info = SCREEN_RES_INFO[r.ordinal()];
			if (info.screen_width <= width && info.screen_height <= height)
				res = r;
		}
		if (initialized && res != screenRes)
			clearCache();
		screenRes = res;
		screenWidth = width;
		screenHeight = height;
		initialized = true;
	}

	/**
	 * Re-evaluates the screen after a layout size change. Returns true when the size changed and
	 * the bitmaps may have to be taken again.
	 */
	public synchronized boolean adjustOnSizeChange(int width, int height, boolean isLandscape) {
		if (width <= 0 || height <= 0)
			return false;
		int w = width, h = height;
		if (isLandscape && h > w) {
			w = height;
			h = width;
		}
		if (initialized && w == screenWidth && h == screenHeight)
			return false;
		initBmpRM(width, height, isLandscape);
		return true;
	}

	private void checkInit() {
		if (!initialized) {
			Context context = AppGenManager.getInstance();
			if (context != null) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				initBmpRM(dm.widthPixels, dm.heightPixels, true);
			}
		}
	}

	public ScreenResolution getScreenRes() {
		checkInit();
		return screenRes;
	}

	public int getScreenWidth() {
		checkInit();
		return screenWidth;
	}

	public int getScreenHeight() {
		checkInit();
		return screenHeight;
	}

	/**
	 * Returns the bitmap of name at the screen's resolution, or null when no size of it exists.
	 * With cache the bitmap is kept and shared (callers must not recycle it); without, a new
	 * bitmap is returned on every call.
	 */
	public Bitmap getResBitmap(String name, boolean cache) {
		if (name == null)
			return null;
		checkInit();
		if (cache) {
			synchronized (this.cache) {
				Bitmap bitmap = this.cache.get(name);
				if (bitmap != null && !bitmap.isRecycled())
					return bitmap;
			}
		}
		Bitmap bitmap = loadBitmap(name);
		if (bitmap != null && cache) {
			synchronized (this.cache) {
				this.cache.put(name, bitmap);
			}
		}
		return bitmap;
	}

	public BitmapDrawable getResBitmapDrawable(String name, boolean cache) {
		Bitmap bitmap = getResBitmap(name, cache);
		if (bitmap == null)
			return null;
		return new BitmapDrawable(AppGenManager.getInstance().getResources(), bitmap);
	}

	public void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

	private Bitmap loadBitmap(String name) {
		Context context = AppGenManager.getInstance();
		if (context == null)
			return null;
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		int target = screenRes.ordinal();
		// nearest existing size, the larger one first on equal distance
		for (int distance = 0; distance < SCREEN_RES_INFO.length; distance++) {
			int[] candidates = { target + distance, target - distance };
			for (int i = 0; i < (distance == 0 ? 1 : 2); i++) {
				int source = candidates[i];
				if (source < 0 || source >= SCREEN_RES_INFO.length)
					continue;
				int id = res.getIdentifier(name + SCREEN_RES_INFO[source].suffix, "raw", pkg);
				if (id == 0)
					continue;
				Bitmap bitmap = decode(res, id);
				if (bitmap == null)
					continue;
				if (source != target)
					bitmap = scaleToResolution(bitmap, source, target);
				return bitmap;
			}
		}
		return null;
	}

	private static Bitmap decode(Resources res, int id) {
		InputStream in = null;
		try {
			// read the stream directly, so no density scaling is applied
			in = res.openRawResource(id);
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static Bitmap scaleToResolution(Bitmap bitmap, int from, int to) {
		float ratio = Math.min((float) SCREEN_RES_INFO[to].screen_width / SCREEN_RES_INFO[from].screen_width,
				(float) SCREEN_RES_INFO[to].screen_height / SCREEN_RES_INFO[from].screen_height);
		int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
		int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		if (scaled != bitmap)
			bitmap.recycle();
		return scaled;
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height, KeepRatio keepRatio) {
		if (bitmap == null || width <= 0 || height <= 0)
			return bitmap;
		if (keepRatio == KeepRatio.FIT) {
			float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
			height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
