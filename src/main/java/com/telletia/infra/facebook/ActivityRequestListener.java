package com.telletia.infra.facebook;

import com.facebook.android.AsyncFacebookRunner;
import com.telletia.infra.activities.IApplicationActivity;
import com.telletia.infra.utils.MyLog;

import java.io.IOException;

/**
 * Listener of a Facebook connect started from a screen: shows loading while the "me" request runs
 * and calls actionFB once the user is known. keepLoading: the screen's loading is left alone (used
 * while the start-up process shows its own progress).
 */
public abstract class ActivityRequestListener implements AsyncFacebookRunner.RequestListener {

	protected IApplicationActivity activity;
	private final boolean keepLoading;

	public ActivityRequestListener(IApplicationActivity activity, boolean keepLoading) {
		this.activity = activity;
		this.keepLoading = keepLoading;
	}

	/** Runs after sign-in and the "me" request succeeded (on a worker thread). */
	protected abstract void actionFB();

	void onRequestStart() {
		if (!keepLoading) activity.startLoading(null);
	}

	public void onComplete(String response, Object state) {
		if (!keepLoading) activity.stopLoading();
		actionFB();
	}

	public void onIOException(IOException e, Object state) {
		MyLog.printException(this, e, "Facebook request failed");
		if (!keepLoading) activity.stopLoading();
	}
}
