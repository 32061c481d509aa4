/*
 * login either reuses a valid session or runs Facebook.authorize, whose completed dialog saves the
 * token. Both paths then reach requestMe, which asks the Graph API for "me", keeps its id as
 * fbUid, saves again and tells sessionEvents before handing the answer to the caller's
 * ActivityRequestListener. restore reads back what save wrote under the same keys, and logout
 * clears token and uid and saves them.
 */
package com.telletia.infra.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.telletia.infra.application.AppGenManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Owns the Facebook session (token, expiry, uid), keeps it in private preferences and reports it
 * through sessionEvents.
 */
public class FBConnect {

	/**
	 * Preference file and keys shared by save and restore; renaming one makes sessions already
	 * saved unreadable.
	 */
	private static final String PREFS = "facebook-session", KEY_TOKEN = "access_token", KEY_EXPIRES = "expires_in", KEY_UID = "uid";

	public SessionEvents sessionEvents = new SessionEvents();
	private final Facebook facebook;
	private final AsyncFacebookRunner runner;
	private String fbUid;

	public FBConnect(Facebook fb) {
		facebook = fb;
		runner = new AsyncFacebookRunner(fb);
	}

	public Facebook getFacebook() {
		return facebook;
	}

	public String getFbUid() {
		return fbUid;
	}

	public boolean isSessionTokenValid() {
		return facebook.isSessionValid();
	}

	/** Reloads the saved session. */
	public void restore() {
		SharedPreferences prefs = prefs();
		facebook.setAccessToken(prefs.getString(KEY_TOKEN, null));
		facebook.setAccessExpires(prefs.getLong(KEY_EXPIRES, 0));
		fbUid = prefs.getString(KEY_UID, null);
	}

	private SharedPreferences prefs() {
		return AppGenManager.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private void save() {
		prefs().edit().putString(KEY_TOKEN, facebook.getAccessToken()).putLong(KEY_EXPIRES, facebook.getAccessExpires())
				.putString(KEY_UID, fbUid).commit();
	}

	/**
	 * Signs in (skipped when a valid session exists and mustAuthorize is false), then asks for "me";
	 * its answer sets the uid, fires onAuthSucceed and goes to meRequest.
	 */
	public void login(Activity activity, final ActivityRequestListener meRequest, boolean singleSignOn, boolean mustAuthorize, String... permissions) {
		// A valid session goes straight to the me request, with no dialog and no save here.
		if (!mustAuthorize && facebook.isSessionValid()) {
			requestMe(meRequest);
			return;
		}
		// Null permissions become an empty array; singleSignOn uses the Facebook app's sign-in,
		// otherwise the in-app dialog is forced.
		facebook.authorize(activity, permissions == null ? new String[0] : permissions,
				singleSignOn ? Facebook.DEFAULT_AUTH_ACTIVITY_CODE : Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
					public void onComplete(Bundle values) {
						// The new token is saved before the me request, so it is kept even if that
						// request fails.
						save();
						requestMe(meRequest);
					}

					public void onCancel() {
						sessionEvents.onLoginError("Facebook sign-in was canceled", 0);
					}
				});
	}

	private void requestMe(final ActivityRequestListener meRequest) {
		// Called on the caller's thread before the asynchronous request, so loading shows at once
		// unless keepLoading is set.
		meRequest.onRequestStart();
		runner.request("me", new AsyncFacebookRunner.RequestListener() {
			public void onComplete(String response, Object state) {
				try {
					fbUid = new JSONObject(response).getString("id");
				} catch (JSONException e) {
					// A malformed answer takes the failure path, so auth listeners get an error
					// and the screen stops loading.
					onIOException(new IOException("Unexpected Facebook answer: " + response), state);
					return;
				}
				// Saved a second time now that the uid is known.
				save();
				sessionEvents.onLoginSuccess();
				meRequest.onComplete(response, state);
			}

			public void onIOException(IOException e, Object state) {
				// Reported with code 0; -9 is used only for a failing logout.
				sessionEvents.onLoginError(e.getMessage(), 0);
				meRequest.onIOException(e, state);
			}
		});
	}

	/** Ends the session and fires onLogoutFinish (a failing sign-out is reported as auth error -9). */
	public void logout(Context context) {
		try {
			facebook.logout(context);
		} catch (IOException e) {
			sessionEvents.onLoginError(e.getMessage(), -9);
		}
		// Cleared even when the sign-out call threw, so the local session ends in every case.
		facebook.setAccessToken(null);
		fbUid = null;
		save();
		sessionEvents.onLogoutFinish();
	}

	public void request(String graphPath, AsyncFacebookRunner.RequestListener listener) {
		runner.request(graphPath, listener);
	}
}
