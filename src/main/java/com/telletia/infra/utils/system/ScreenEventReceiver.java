/*
 * Turns the system's ACTION_USER_PRESENT broadcast into a ScreenEvent KEY_GUARD_UNLOCK and
 * dispatches it through its own EventDispatcher, to which every IEventDispatcher method here
 * delegates. A registered flag keeps register and unregister from running twice in a row.
 * Listeners stay on the dispatcher across unregister and register, and removeAllListeners clears
 * them.
 */
package com.telletia.infra.utils.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventDispatcher;
import com.telletia.infra.events.IEventListener;

/**
 * Listens for the user unlocking the keyguard and dispatches ScreenEvent KEY_GUARD_UNLOCK to its
 * listeners. Registered in code, so it needs no manifest entry.
 */
public class ScreenEventReceiver extends BroadcastReceiver implements IEventDispatcher {

	private EventDispatcher dispatcher;
	/**
	 * True between a register call and the next unregister call. The same context must be passed
	 * to both.
	 */
	private boolean registered;

	public ScreenEventReceiver() {
		dispatcher = new EventDispatcher(this);
	}

	public void register(Context context) {
		if (!registered) {
			context.registerReceiver(this, new IntentFilter(Intent.ACTION_USER_PRESENT));
			registered = true;
		}
	}

	/**
	 * Safe to call more than once; only the first call after register unregisters.
	 */
	public void unregister(Context context) {
		if (registered) {
			// Cleared before unregisterReceiver, so the flag already reads unregistered even if
			// that call throws.
			registered = false;
			context.unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions dispatch nothing, including when onReceive is called directly.
		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			dispatchEvent(new ScreenEvent(ScreenEvent.MicroEvents.KEY_GUARD_UNLOCK));
		}
	}

	@Override
	public void addEventListener(Enum<?> type, IEventListener listener) {
		dispatcher.addEventListener(type, listener);
	}

	@Override
	public boolean removeEventListener(Enum<?> type, IEventListener listener) {
		return dispatcher.removeEventListener(type, listener);
	}

	@Override
	public void dispatchEvent(EventListener event) {
		dispatcher.dispatchEvent(event);
	}

	@Override
	public void removeAllListeners() {
		dispatcher.removeAllListeners();
	}

	@Override
	public String getIdentity() {
		return dispatcher.getIdentity();
	}

	@Override
	public void setIdentity(String id) {
		dispatcher.setIdentity(id);
	}
}
