package com.telletia.infra.ui.components.canvas;

/**
 * Per data object bookkeeping for GameGenView: whether the object came through an event and
 * whether it was already dispatched from the queue.
 */
public class CanvasData {

	public boolean isCallFromEvent;
	public boolean isDispatch;
}
