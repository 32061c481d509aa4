// Stand-in for the Facebook Android SDK 1.x, which cannot be had (that SDK and its login service
// are gone). A plain local sign-in: authorize() succeeds at once with a fake token for a fixed test
// user, and request("me") answers that user as JSON. No network is used.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {

	public static final int DEFAULT_AUTH_ACTIVITY_CODE = 32665;
	public static final int FORCE_DIALOG_AUTH = -1;
	public static final String TEST_UID = "100000000000001";

	private String appId;
	private String accessToken;
	private long accessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/** Expiry 0 means the token does not expire. */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		accessToken = "local-" + appId + "-" + TEST_UID;
		accessExpires = 0;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String logout(Context context) throws IOException {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public String request(String graphPath) throws IOException {
		if (!"me".equals(graphPath)) throw new IOException("Not available in this stand-in: " + graphPath);
		if (!isSessionValid()) throw new IOException("Not signed in");
		return "{\"id\":\"" + TEST_UID + "\",\"name\":\"Test User " + TEST_UID + "\"}";
	}
}
