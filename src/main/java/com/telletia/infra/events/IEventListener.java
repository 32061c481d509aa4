/*
 * Single callback that receives each event a dispatcher delivers.
 */
package com.telletia.infra.events;

public interface IEventListener {

	public void onReceivingEvent(EventListener event);
}
