/*
 * Canvas button that chooses a normal, pressed or disabled bitmap on each frame and tracks the
 * pressed state from raw touch actions. setDrawbleStates loads the three bitmaps and sizes rect to
 * the normal bitmap at the current scale. The touch handler dispatches a single CLICK event
 * object, reused for every click.
 */
package com.telletia.infra.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.ui.manager.BmpResourceManager;

/**
 * Bitmap button. The state bitmap is drawn centred in the rect (a larger rect only widens the
 * touch area) and rotated about its centre. A release inside the rect after a press inside it
 * dispatches CLICK while enabled.
 */
public class UIButton extends UIComponent {

	public boolean enabled = true;
	private Bitmap normal, pressed, disabled;
	private boolean isPressed;
	private final UiEvent clickEvent = new UiEvent(UiEvent.MicroEvents.CLICK);

	public UIButton(GameGenView gameView) {
		super(gameView);
		touchable = true;
	}

	public void setDrawbleStates(String normalRes, String pressedRes, String disabledRes, boolean cache) {
		BmpResourceManager manager = BmpResourceManager.getInstance();
		normal = manager.getResBitmap(normalRes, cache);
		pressed = manager.getResBitmap(pressedRes, cache);
		disabled = manager.getResBitmap(disabledRes, cache);
		// The size is the normal bitmap's size times the current ratios; for example, a 100x40
		// bitmap at ratio 1.5 gives a 150x60 rect.
		if (normal != null)
			setSize(normal.getWidth() * xRatio, normal.getHeight() * yRatio);
	}

	@Override
	public boolean onTouch(TouchEvent event) {
		if (!isVisible || !touchable) {
			isPressed = false;
			return false;
		}
		boolean inside = rect.contains(event.x, event.y);
		switch (event.action) {
		case 0: // down
			// A press that starts outside the rect, or while the button is disabled, never arms a
			// click.
			isPressed = inside && enabled;
			break;
		case 2: // move
			// Leaving the rect drops the press for the rest of the gesture; moving back inside
			// does not re-arm it.
			if (!inside)
				isPressed = false;
			break;
		case 1: // up
			boolean click = isPressed && inside && enabled;
			isPressed = false;
			if (click) {
				dispatchEvent(clickEvent);
				return true;
			}
			break;
		}
		// Any touch inside the rect counts as consumed even when no click follows, so a Group does
		// not pass it on to components beneath or to itself.
		return inside;
	}

	@Override
	protected void executeDraw(Canvas canvas, Rectangle clip) {
		Bitmap bitmap = normal;
		if (!enabled) {
			// Without a disabled bitmap, the normal one is drawn at half the alpha onDraw just
			// set. onDraw resets the alpha on every frame, so the halving does not build up.
			if (disabled != null)
				bitmap = disabled;
			else
				paint.setAlpha(paint.getAlpha() / 2);
		} else if (isPressed && pressed != null) {
			bitmap = pressed;
		}
		if (bitmap == null || bitmap.isRecycled())
			return;
		checkMatrixSupport();
		float w = bitmap.getWidth() * xRatio;
		float h = bitmap.getHeight() * yRatio;
		paint.setFilterBitmap(true);
		matrix.reset();
		matrix.postScale(xRatio, yRatio);
		// The rotation is about the centre of the scaled bitmap, before the move into rect.
		matrix.postRotate(rotate, w / 2f, h / 2f);
		// The bitmap is centred in rect: a 150x60 scaled bitmap in a 200x100 rect at (0, 0) is
		// drawn from (25, 20).
		matrix.postTranslate(rect.x + (rect.width - w) / 2f, rect.y + (rect.height - h) / 2f);
		canvas.drawBitmap(bitmap, matrix, paint);
	}
}
