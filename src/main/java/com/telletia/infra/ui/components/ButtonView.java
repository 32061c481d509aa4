/*
 * Draws an Android image button that swaps between a normal and a pressed bitmap as a touch moves,
 * with hit testing against a circle or against the view's bounds. The owner forwards each
 * MotionEvent to updateState. dispose clears the image and recycles both bitmaps, and the fields
 * are nulled afterwards.
 */
package com.telletia.infra.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image button drawn from two bitmaps. updateState, called from the owner's touch listener,
 * shows the pressed image while a touch that began inside the button's shape is held on it.
 */
public class ButtonView extends ImageView {

	public enum BtnStructureType {
		CIRCLE_BTN
	}

	private BitmapDrawable normal;
	private BitmapDrawable pressed;
	private BtnStructureType structure;
	private Integer size;

	public ButtonView(Context context, BitmapDrawable normal, BitmapDrawable pressed, BtnStructureType structure, Integer sizePx) {
		super(context);
		this.normal = normal;
		this.pressed = pressed;
		this.structure = structure;
		this.size = sizePx;
		setScaleType(ScaleType.FIT_CENTER);
		setImageDrawable(normal);
	}

	/** Returns true while the touch belongs to this button. */
	public boolean updateState(MotionEvent event) {
		// Only ACTION_DOWN can refuse the gesture. Once it is accepted, every later action returns
		// true, so a MOVE outside the shape shows the normal image without giving up the touch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!isInside(event.getX(), event.getY()))
				return false;
			showPressed(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			showPressed(isInside(event.getX(), event.getY()));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showPressed(false);
			return true;
		default:
			return true;
		}
	}

	private void showPressed(boolean on) {
		BitmapDrawable d = on ? pressed : normal;
		// The identity check skips setImageDrawable when the wanted image is already shown, so a
		// run of MOVE events inside the shape leaves the view untouched.
		if (getDrawable() != d)
			setImageDrawable(d);
	}

	private boolean isInside(float x, float y) {
		float w = getWidth(), h = getHeight();
		// Any structure other than CIRCLE_BTN, which in practice means a null structure, is
		// hit-tested against the plain view rectangle.
		if (structure != BtnStructureType.CIRCLE_BTN)
			return x >= 0 && y >= 0 && x < w && y < h;
		// The radius comes from the given size, or else from half the shorter side. Example: a
		// 200x100 view with no size has r = 50 about (100, 50), so (140, 50) is inside (1600 <=
		// 2500) and (160, 50) is not (3600 > 2500).
		float r = (size != null ? size.intValue() : Math.min(w, h)) / 2f;
		float dx = x - w / 2f, dy = y - h / 2f;
		return dx * dx + dy * dy <= r * r;
	}

	/**
	 * The image is cleared before recycling, so the view no longer holds a drawable whose bitmap
	 * has been recycled.
	 */
	public void dispose() {
		setImageDrawable(null);
		recycle(normal);
		recycle(pressed);
		normal = null;
		pressed = null;
	}

	private static void recycle(BitmapDrawable d) {
		if (d != null) {
			Bitmap b = d.getBitmap();
			if (b != null && !b.isRecycled())
				b.recycle();
		}
	}
}
