/*
 * Contract of an event dispatcher: listeners per enum type, dispatch of events to them, and a
 * string identity.
 */
package com.telletia.infra.events;

public interface IEventDispatcher {

	public void addEventListener(Enum<?> type, IEventListener listener);

	public boolean removeEventListener(Enum<?> type, IEventListener listener);

	public void dispatchEvent(EventListener event);

	public void removeAllListeners();

	public String getIdentity();

	public void setIdentity(String id);
}
