package com.telletia.infra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures by URL on worker threads. SAVE_DB pictures are kept in the DB under the bundle's
 * data id (the URL unless set) and come back at once from createBitmap; everything else is
 * downloaded and handed to the bundle's listener on the UI thread. Every caller gets its own
 * Bitmap, so callers may recycle what they get.
 */
public class UrlBitmapFactory {

	private static UrlBitmapFactory instance;

	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "UrlBitmapFactory");
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	/** Data ids being downloaded, with every bundle waiting for each. */
	private final HashMap<String, ArrayList<BitmapFactoryBundle>> downloading = new HashMap<String, ArrayList<BitmapFactoryBundle>>();
	private volatile boolean connected = true;

	private UrlBitmapFactory() {
	}

	public static synchronized UrlBitmapFactory getInstance() {
		if (instance == null)
			instance = new UrlBitmapFactory();
		return instance;
	}

	/** A URL without a scheme is a server asset under the game settings' download base. */
	public static boolean isRelativeUrl(String url) {
		return url != null && !url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*");
	}

	public boolean isIdDownloading(String id) {
		synchronized (downloading) {
			return downloading.containsKey(id);
		}
	}

	/** Re-reads whether a network is up (called when an activity resumes). */
	public void changeConnectorState() {
		try {
			ConnectivityManager cm = (ConnectivityManager) AppGenManager.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			connected = info != null && info.isConnected();
		} catch (Exception e) {
			connected = true;
		}
	}

	/**
	 * Returns the stored picture at once for SAVE_DB when the DB has it; otherwise returns null and
	 * starts (or joins) a download that ends in onGettingBitmap or onBitmapFactoryError.
	 */
	public Bitmap createBitmap(BitmapFactoryBundle bundle) {
		String id = bundle.getDataId();
		if (bundle.getDownloadMode() == BitmapFactoryBundle.DownloadMode.SAVE_DB && id != null) {
			DataStoredGenManager db = AppGenManager.getInstance().getDB();
			byte[] data = db.getBytesValue(id);
			if (data != null) {
				if (!bundle.createImage) {
					deliver(bundle, null);
					return null;
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null)
					return bitmap;
				db.delete(id);
			}
		}
		if (bundle.getURL() == null) {
			deliver(bundle, "No URL");
			return null;
		}
		if (!connected)
			changeConnectorState();
		if (!connected) {
			deliver(bundle, "No network connection");
			return null;
		}
		synchronized (downloading) {
			ArrayList<BitmapFactoryBundle> waiting = downloading.get(id);
			if (waiting != null) {
				waiting.add(bundle);
				return null;
			}
			waiting = new ArrayList<BitmapFactoryBundle>();
			waiting.add(bundle);
			downloading.put(id, waiting);
		}
		executor.execute(new Download(bundle));
		return null;
	}

	private void deliver(final BitmapFactoryBundle bundle, final String error) {
		uiHandler.post(new Runnable() {
			public void run() {
				if (bundle.getListener() == null)
					return;
				if (error != null)
					bundle.getListener().onBitmapFactoryError(error, bundle);
				else
					bundle.getListener().onGettingBitmap(bundle);
			}
		});
	}

	private static String resolveUrl(String url) {
		if (!isRelativeUrl(url))
			return url;
		GameSettingsGenData settings = AppGenManager.getInstance().getDB().getGameSettingsData();
		String base = settings == null ? null : settings.baseDownloadUrl;
		if (base == null)
			return url;
		if (base.endsWith("/") && url.startsWith("/"))
			return base + url.substring(1);
		if (!base.endsWith("/") && !url.startsWith("/"))
			return base + "/" + url;
		return base + url;
	}

	/** HttpURLConnection does not follow redirects between http and https, so they are followed here. */
	private static byte[] download(String address) throws IOException {
		for (int redirects = 0; redirects < 5; redirects++) {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			try {
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(20000);
				int code = conn.getResponseCode();
				String location = conn.getHeaderField("Location");
				if (code >= 300 && code < 400 && location != null) {
					address = new URL(new URL(address), location).toString();
					continue;
				}
				if (code != HttpURLConnection.HTTP_OK)
					throw new IOException("HTTP " + code + " for " + address);
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
				in.close();
				return out.toByteArray();
			} finally {
				conn.disconnect();
			}
		}
		throw new IOException("Too many redirects for " + address);
	}

	private class Download implements Runnable {
		private final BitmapFactoryBundle bundle;

		Download(BitmapFactoryBundle bundle) {
			this.bundle = bundle;
		}

		public void run() {
			String error = null;
			byte[] data = null;
			try {
				data = download(resolveUrl(bundle.getURL()));
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
				if (bounds.outWidth <= 0)
					throw new IOException("Not a picture: " + bundle.getURL());
				if (bundle.getDownloadMode() == BitmapFactoryBundle.DownloadMode.SAVE_DB)
					AppGenManager.getInstance().getDB().update(bundle.getDataId(), data);
			} catch (Exception e) {
				MyLog.printException(UrlBitmapFactory.this, e, "download failed: " + bundle.getURL());
				error = e.toString();
			}
			ArrayList<BitmapFactoryBundle> waiting;
			synchronized (downloading) {
				waiting = downloading.remove(bundle.getDataId());
			}
			if (waiting == null)
				return;
			for (BitmapFactoryBundle b : waiting) {
				String result = error;
				if (result == null && b.createImage) {
					b.outBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (b.outBitmap == null)
						result = "Can't decode " + b.getURL();
				}
				deliver(b, result);
			}
		}
	}

	public interface UrlBitmapFactoryListener {
		void onGettingBitmap(BitmapFactoryBundle bundle);

		void onBitmapFactoryError(String error, BitmapFactoryBundle bundle);
	}

	/** One request: its URL, listener, storage mode, DB key and the caller's extras. */
	public static class BitmapFactoryBundle {
		public enum DownloadMode {
			NONE, SAVE_DB
		}

		public Bitmap outBitmap;
		private final String url;
		private final UrlBitmapFactoryListener listener;
		private final DownloadMode downloadMode;
		private String dataId;
		private boolean createImage = true;
		private final HashMap<String, Object> extras = new HashMap<String, Object>();

		public BitmapFactoryBundle(String url, UrlBitmapFactoryListener listener, DownloadMode downloadMode) {
			this.url = url;
			this.listener = listener;
			this.downloadMode = downloadMode;
			this.dataId = url;
		}

		public String getURL() {
			return url;
		}

		public UrlBitmapFactoryListener getListener() {
			return listener;
		}

		public DownloadMode getDownloadMode() {
			return downloadMode;
		}

		public String getDataId() {
			return dataId;
		}

		public void setDataId(String dataId) {
			this.dataId = dataId;
		}

		/** false: only store the downloaded bytes, no Bitmap is made. */
		public void setCreateImage(boolean createImage) {
			this.createImage = createImage;
		}

		public void addExtra(String key, Object value) {
			extras.put(key, value);
		}

		public Object getExtra(String key) {
			return extras.get(key);
		}
	}
}
