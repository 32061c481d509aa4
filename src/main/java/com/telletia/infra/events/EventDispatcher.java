/*
 * Listeners are stored per enum micro type in a map guarded by the map itself. dispatchEvent looks
 * up the list for the event's micro type, copies it under that lock and calls each listener
 * outside the lock, setting the event's current target before every call. A dispatcher built
 * around another IEventDispatcher reports that one as the current target instead of itself.
 */
package com.telletia.infra.events;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps listeners per micro type. Dispatch works on a copy of the list, because listeners
 * remove themselves while being called and two threads dispatch.
 */
public class EventDispatcher implements IEventDispatcher {

	protected String id;
	private IEventDispatcher target;
	private final HashMap<Enum<?>, ArrayList<IEventListener>> listeners = new HashMap<Enum<?>, ArrayList<IEventListener>>();

	public EventDispatcher() {
		target = this;
	}

	/**
	 * target is reported to listeners as the event's current target.
	 */
	public EventDispatcher(IEventDispatcher target) {
		// A null target falls back to this dispatcher, so the target set during dispatch is never
		// null.
		this.target = (target != null) ? target : this;
	}

	public void setIdentity(String id) {
		this.id = id;
	}

	public String getIdentity() {
		return id;
	}

	public void addEventListener(Enum<?> type, IEventListener listener) {
		if (listener == null) return;
		synchronized (listeners) {
			ArrayList<IEventListener> list = listeners.get(type);
			if (list == null) {
				list = new ArrayList<IEventListener>();
				listeners.put(type, list);
			}
			// A listener already in the list is not added again, so it is called once per dispatch
			// however often it registers.
			if (!list.contains(listener)) list.add(listener);
		}
	}

	public boolean removeEventListener(Enum<?> type, IEventListener listener) {
		synchronized (listeners) {
			ArrayList<IEventListener> list = listeners.get(type);
			if (list == null) return false;
			boolean removed = list.remove(listener);
			// An emptied list is dropped from the map, so hasEventListener and dispatchEvent treat
			// the type as having no listeners.
			if (list.isEmpty()) listeners.remove(type);
			return removed;
		}
	}

	public boolean hasEventListener(Enum<?> type) {
		synchronized (listeners) {
			ArrayList<IEventListener> list = listeners.get(type);
			return list != null && !list.isEmpty();
		}
	}

	public void removeAllListeners() {
		synchronized (listeners) {
			listeners.clear();
		}
	}

	public void dispatchEvent(EventListener event) {
		IEventListener[] snapshot;
		synchronized (listeners) {
			ArrayList<IEventListener> list = listeners.get(event.getMicroType());
			if (list == null || list.isEmpty()) return;
			snapshot = list.toArray(new IEventListener[list.size()]);
		}
		for (IEventListener listener : snapshot) {
			// Set again before each call, because a listener may change the event's current
			// target.
			event.setCurrentTarget(target);
			listener.onReceivingEvent(event);
		}
	}
}
