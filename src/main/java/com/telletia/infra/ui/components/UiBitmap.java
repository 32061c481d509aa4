package com.telletia.infra.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.ui.manager.BmpResourceManager;

/**
 * A bitmap drawn stretched to its rect. Setting a bitmap sizes the rect to the bitmap times the
 * current scale.
 */
public class UiBitmap extends UIComponent {

	protected Bitmap source;
	/** true when this component owns the bitmap and recycles it on dispose */
	protected boolean recyclable;
	protected boolean filterBitmap = true;

	public UiBitmap(GameGenView gameView) {
		super(gameView);
	}

	public void setBitmap(String resName, boolean cache) {
		setBitmap(BmpResourceManager.getInstance().getResBitmap(resName, cache), !cache);
	}

	public void setBitmap(Bitmap bitmap, boolean recyclable) {
		this.source = bitmap;
		this.recyclable = recyclable;
		if (bitmap != null) {
			rect.width = bitmap.getWidth() * xRatio;
			rect.height = bitmap.getHeight() * yRatio;
		}
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		if (source != null && source.getWidth() > 0 && source.getHeight() > 0) {
			xRatio = width / source.getWidth();
			yRatio = height / source.getHeight();
		}
	}

	/**
	 * Scales to the largest size that fits in width x height keeping the current aspect ratio.
	 */
	public void scaleWithSaveRatio(int width, int height, boolean filterBitmap) {
		this.filterBitmap = filterBitmap;
		if (rect.width <= 0 || rect.height <= 0)
			return;
		float s = Math.min(width / rect.width, height / rect.height);
		scale(xRatio * s, yRatio * s);
	}

	@Override
	protected void executeDraw(Canvas canvas, Rectangle clip) {
		drawBitmap(canvas, source, filterBitmap);
	}

	@Override
	public void onDispose() {
		if (recyclable && source != null && !source.isRecycled())
			source.recycle();
		source = null;
		super.onDispose();
	}
}
