package com.telletia.infra.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventDispatcher;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.SizeChangeEvent;

/**
 * A RelativeLayout that tells its listeners when its size changes (SIZE_CHANGE). The event carries
 * the layout's new size: the listener hands it to BmpResourceManager.adjustOnSizeChange, which
 * rescales to that size (the size before the first layout is 0x0).
 */
public class SizeDispatcherLayout extends RelativeLayout implements IEventDispatcher {

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	public SizeDispatcherLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		dispatchEvent(new SizeChangeEvent(SizeChangeEvent.MicroEvents.SIZE_CHANGE, w, h));
	}

	public void addEventListener(Enum<?> type, IEventListener listener) {
		dispatcher.addEventListener(type, listener);
	}

	public boolean removeEventListener(Enum<?> type, IEventListener listener) {
		return dispatcher.removeEventListener(type, listener);
	}

	public void dispatchEvent(EventListener event) {
		dispatcher.dispatchEvent(event);
	}

	public void removeAllListeners() {
		dispatcher.removeAllListeners();
	}

	public String getIdentity() {
		return dispatcher.getIdentity();
	}

	public void setIdentity(String id) {
		dispatcher.setIdentity(id);
	}
}
