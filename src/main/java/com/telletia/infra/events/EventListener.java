package com.telletia.infra.events;

/**
 * The event object handed to IEventListener.onReceivingEvent. The macro type tells the event
 * class apart, the micro type the kind of event within it.
 */
public abstract class EventListener {

	protected Enum<?> microType;
	private IEventDispatcher currentTarget;

	public EventListener(Enum<?> microType) {
		this.microType = microType;
	}

	public abstract int getMacroType();

	public Enum<?> getMicroType() {
		return microType;
	}

	public IEventDispatcher getCurrentTarget() {
		return currentTarget;
	}

	public void setCurrentTarget(IEventDispatcher currentTarget) {
		this.currentTarget = currentTarget;
	}
}
