/*
 * Draws a bitmap scaled by one factor on both axes so that it covers the component's rectangle,
 * centred, with any overflow split evenly between the two sides. The ratio and offsets are
 * recomputed whenever the bitmap or the scale changes, and each draw reuses them.
 */
package com.telletia.dragonships.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.telletia.dragonships.components.game.GameView;
import com.telletia.infra.ui.components.UiBitmap;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.ui.manager.BmpResourceManager;

public class UiBitmapStaticSize extends UiBitmap {

	private float bitmapRatioX = 1;
	private float bitmapRatioY = 1;

	private float bitmapPositionX = 0;
	private float bitmapPositionY = 0;

	public UiBitmapStaticSize(GameView context) {
		super(context);
	}

	public void setBitmap(String resName, boolean cache) {
		recyclable = !cache;
		source = BmpResourceManager.getInstance().getResBitmap(
				resName, cache);
		validateBitmapLayout();
	}

	public void setBitmap(Bitmap bitmap, boolean isRecyclable) {
		recyclable = isRecyclable;
		source = bitmap;
		validateBitmapLayout();
	}

	/**
	 * Taking the larger ratio makes the image cover the rect. A 200x100 rect with a 100x100 bitmap
	 * gives x 2 and y 1, so the ratio is 2, the image is 200x200, and positionY is (100-200)/2 =
	 * -50.
	 */
	private void validateBitmapLayout() {
		// Calculate if x or y should be used
		float x = rect.width / source.getWidth();
		float y = rect.height / source.getHeight();
		bitmapRatioX = Math.max(x, y);
		bitmapRatioY = Math.max(x, y);
		bitmapPositionX = (rect.width - (source.getWidth() * bitmapRatioX)) / 2;
		bitmapPositionY = (rect.height - (source.getHeight() * bitmapRatioY)) / 2;
	}

	@Override
	public void scale(float scaleX, float scaleY) {
		super.scale(scaleX, scaleY);

		validateBitmapLayout();
	}

	@Override
	protected void executeDraw(Canvas canvas, Rectangle intersectRect) {
		if (isVisible && source != null && !source.isRecycled() && rect.width != 0
				&& rect.height != 0) {
			matrix.reset();
			paint.setFilterBitmap(filterBitmap);
			// The bitmap is rotated first, then scaled about the pivot, then moved to the rect
			// origin plus the centring offset; post calls apply in the order they are made.
			matrix.postRotate(getRotate(), getRotatePivotX(),
					getRotatePivotY());
			matrix.postScale(bitmapRatioX, bitmapRatioY, getScalePivotX(),
					getScalePivotY());
			matrix.postTranslate(rect.x + bitmapPositionX, rect.y + bitmapPositionY);
			canvas.drawBitmap(source, matrix, paint);
		}
	}

}
