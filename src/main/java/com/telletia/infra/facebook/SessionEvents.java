/*
 * Listeners are added and removed under the object's lock. Each notification copies the matching
 * list under that lock and calls the copy outside it, so a listener can add or remove itself
 * during a callback without breaking the loop, and a listener added meanwhile is first called at
 * the next notification.
 */
package com.telletia.infra.facebook;

import java.util.ArrayList;

/**
 * Listeners of the Facebook session: sign-in result and sign-out.
 */
public class SessionEvents {

	private final ArrayList<AuthListener> authListeners = new ArrayList<AuthListener>();
	private final ArrayList<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();

	public interface AuthListener {
		void onAuthSucceed();

		/** errorCode -9: the failure comes from a logout. */
		void onAuthFail(String error, int errorCode);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}

	public synchronized void addAuthListener(AuthListener listener) {
		// No duplicate check: a listener added twice is called twice per event.
		authListeners.add(listener);
	}

	public synchronized void removeAuthListener(AuthListener listener) {
		authListeners.remove(listener);
	}

	public synchronized void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public synchronized void removeLogoutListener(LogoutListener listener) {
		logoutListeners.remove(listener);
	}

	/**
	 * Package-private, so notifications come only from code in this package, such as FBConnect.
	 */
	void onLoginSuccess() {
		for (AuthListener listener : authCopy()) listener.onAuthSucceed();
	}

	void onLoginError(String error, int errorCode) {
		for (AuthListener listener : authCopy()) listener.onAuthFail(error, errorCode);
	}

	void onLogoutFinish() {
		for (LogoutListener listener : logoutCopy()) listener.onLogoutFinish();
	}

	private synchronized ArrayList<AuthListener> authCopy() {
		return new ArrayList<AuthListener>(authListeners);
	}

	private synchronized ArrayList<LogoutListener> logoutCopy() {
		return new ArrayList<LogoutListener>(logoutListeners);
	}
}
