package com.telletia.infra.ui.components;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.ui.manager.BmpResourceManager;

/**
 * Two-bitmap state list: the second bitmap shows in the chosen state, the first otherwise (a null
 * first bitmap shows nothing). dispose() recycles the bitmaps this drawable owns; bitmaps taken
 * from the resource manager's cache are shared and left alone.
 */
public class DisposableStateListDrawable extends StateListDrawable {

	public enum StateListType {
		PRESSED(android.R.attr.state_pressed), SELECTED(android.R.attr.state_selected), CHECKED(android.R.attr.state_checked);

		final int stateAttr;

		StateListType(int stateAttr) {
			this.stateAttr = stateAttr;
		}
	}

	private Bitmap normal;
	private Bitmap state;
	private boolean recyclable;

	public DisposableStateListDrawable(StateListType type, String normalRes, String stateRes, boolean cache) {
		this(type, normalRes == null ? null : BmpResourceManager.getInstance().getResBitmap(normalRes, cache),
				stateRes == null ? null : BmpResourceManager.getInstance().getResBitmap(stateRes, cache));
		recyclable = !cache;
	}

	public DisposableStateListDrawable(StateListType type, Bitmap normal, Bitmap state) {
		this.normal = normal;
		this.state = state;
		this.recyclable = true;
		if (state != null)
			addState(new int[] { type.stateAttr }, toDrawable(state));
		if (normal != null)
			addState(new int[0], toDrawable(normal));
	}

	private static BitmapDrawable toDrawable(Bitmap bitmap) {
		return new BitmapDrawable(AppGenManager.getInstance().getResources(), bitmap);
	}

	/** Width of the default bitmap (of the state bitmap when there is no default). */
	public float getBitmapDefaultBitmapWidth() {
		Bitmap b = normal != null ? normal : state;
		return b == null ? 0 : b.getWidth();
	}

	public float getBitmapDefaultBitmapHeight() {
		Bitmap b = normal != null ? normal : state;
		return b == null ? 0 : b.getHeight();
	}

	public void dispose() {
		if (recyclable) {
			if (normal != null && !normal.isRecycled())
				normal.recycle();
			if (state != null && !state.isRecycled())
				state.recycle();
		}
	}
}
