/*
 * Draws a bitmap unscaled at the rect's top-left corner, clipped to the rect. The bitmap
 * constructors size the rect from it. The resource constructor marks the bitmap recyclable only
 * when it was not cached, so onDispose recycles only bitmaps this image owns.
 */
package com.telletia.infra.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.ui.manager.BmpResourceManager;

/**
 * An image drawn at its natural size at the rect's corner, clipped to the rect.
 */
public class UIImage extends UIComponent {

	protected Bitmap image;
	protected boolean recyclable;

	public UIImage(GameGenView gameView) {
		super(gameView);
	}

	public UIImage(GameGenView gameView, String resName, boolean cacheable) {
		this(gameView, BmpResourceManager.getInstance().getResBitmap(resName, cacheable), !cacheable);
	}

	public UIImage(GameGenView gameView, Bitmap image, boolean recyclable) {
		super(gameView);
		this.image = image;
		this.recyclable = recyclable;
		if (image != null) {
			rect.width = image.getWidth();
			rect.height = image.getHeight();
		}
	}

	/** Clips the canvas to the rect (and to clip when given). */
	protected void setComponentClip(Canvas canvas, Rectangle clip) {
		// Each clipRect call intersects the canvas's current clip, so the drawable area is the
		// overlap of rect and clip.
		canvas.clipRect(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
		if (clip != null)
			canvas.clipRect(clip.x, clip.y, clip.x + clip.width, clip.y + clip.height);
	}

	@Override
	protected void executeDraw(Canvas canvas, Rectangle clip) {
		// A missing or recycled bitmap draws nothing.
		if (image != null && !image.isRecycled()) {
			setComponentClip(canvas, clip);
			canvas.drawBitmap(image, rect.x, rect.y, paint);
		}
	}

	@Override
	public void onDispose() {
		if (recyclable && image != null && !image.isRecycled())
			image.recycle();
		image = null;
		super.onDispose();
	}
}
