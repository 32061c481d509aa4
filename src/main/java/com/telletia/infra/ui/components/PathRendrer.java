package com.telletia.infra.ui.components;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Adds the clip shape of a component to path; the component is drawn clipped to it.
 */
public abstract class PathRendrer {

	public PathRendrer() {
	}

	protected abstract void render(UIComponent target, Canvas canvas, Path path);
}
