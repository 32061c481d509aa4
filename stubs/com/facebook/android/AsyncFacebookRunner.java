// Stand-in for the Facebook Android SDK 1.x request runner, which cannot be had (see Facebook.java).
// Runs Facebook.request on a worker thread and reports to the listener; no network is used.
package com.facebook.android;

import java.io.IOException;

public class AsyncFacebookRunner {

	private final Facebook fb;

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);
	}

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(fb.request(graphPath), null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				}
			}
		}.start();
	}
}
