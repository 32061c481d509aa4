/*
 * Holds the position, size, scale, rotation, alpha and visibility of one element of the canvas
 * scene, and wraps an EventDispatcher so each component has its own listeners. onDraw is the entry
 * point. It skips components that are invisible or fully transparent, applies any clip path inside
 * a saved canvas state, sets the paint alpha from the parent chain and calls executeDraw, which
 * subclasses override, with drawBitmap as a helper for them. scale keeps the ratio fields and the
 * rect size in step, so the unscaled size can always be recovered.
 */
package com.telletia.infra.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventDispatcher;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.geom.Rectangle;

/**
 * Base node of the canvas scene graph drawn by GameGenView. Coordinates are absolute background
 * pixels; a group moves its children along with it. A visible, touchable component dispatches
 * TOUCH_EVENT for touches inside its rect and reports them as consumed.
 */
public abstract class UIComponent implements IEventDispatcher {

	public Rectangle rect = new Rectangle();
	protected GameGenView gameView;
	/**
	 * onDraw overwrites this paint's alpha before every executeDraw, so any alpha a subclass sets
	 * lasts only until the next frame.
	 */
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Matrix matrix;
	public MatrixRenderer matrixRendrer;
	public PathRendrer pathRendrer;
	public boolean isVisible = true;
	public boolean touchable = false;
	/** bits: 1 h-centre, 2 v-centre, 4 left, 8 right, 16 top, 32 bottom */
	public int anchor;
	/**
	 * Set and cleared by Group's add and remove methods; getDrawAlpha walks this chain upward.
	 */
	public Group parent;

	protected float alpha = 1f;
	protected float xRatio = 1f, yRatio = 1f;
	protected float rotate;
	protected float rotatePivotX, rotatePivotY;
	protected float scalePivotX, scalePivotY;

	private final EventDispatcher dispatcher;
	private Path clipPath;

	public UIComponent(GameGenView gameView) {
		this.gameView = gameView;
		dispatcher = new EventDispatcher(this);
	}

	/*
	 * Drawing
	 */

	public void onDraw(Canvas canvas, Rectangle clip) {
		if (!isVisible)
			return;
		// Example: alpha 0.5 inside a group at 0.5 gives 0.25, and the paint alpha becomes
		// round(63.75) = 64.
		float drawAlpha = getDrawAlpha();
		if (drawAlpha <= 0f)
			return;
		checkMatrixSupport();
		// restoreToCount in finally undoes the clip even if executeDraw throws, so later siblings
		// are not drawn clipped.
		int saveCount = canvas.save();
		try {
			if (pathRendrer != null) {
				// The path is allocated once per component and reset on each frame.
				if (clipPath == null)
					clipPath = new Path();
				clipPath.reset();
				pathRendrer.render(this, canvas, clipPath);
				canvas.clipPath(clipPath);
			}
			paint.setAlpha(Math.round(255 * drawAlpha));
			executeDraw(canvas, clip);
		} finally {
			canvas.restoreToCount(saveCount);
		}
	}

	protected void executeDraw(Canvas canvas, Rectangle clip) {
	}

	protected void checkMatrixSupport() {
		if (matrix == null)
			matrix = new Matrix();
	}

	/**
	 * Draws bitmap into rect (scaled to it) through matrixRendrer when set, else rotated about the
	 * rotation pivot (local unscaled pixels).
	 */
	protected void drawBitmap(Canvas canvas, Bitmap bitmap, boolean filterBitmap) {
		// A recycled bitmap or an empty rect draws nothing.
		if (bitmap == null || bitmap.isRecycled() || rect.width == 0 || rect.height == 0)
			return;
		checkMatrixSupport();
		paint.setFilterBitmap(filterBitmap);
		if (matrixRendrer != null) {
			// A matrixRendrer replaces the whole transform, including the move to rect.x and
			// rect.y.
			matrixRendrer.render(matrix, this, filterBitmap);
		} else {
			// The default order is to rotate in bitmap pixels, stretch to rect, then move to
			// rect's corner. A 50x50 bitmap in a 100x100 rect at (10, 20), with no rotation and
			// zero pivots, covers (10, 20) to (110, 120).
			matrix.reset();
			matrix.postRotate(rotate, rotatePivotX, rotatePivotY);
			matrix.postScale(rect.width / bitmap.getWidth(), rect.height / bitmap.getHeight(), scalePivotX, scalePivotY);
			matrix.postTranslate(rect.x, rect.y);
		}
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	/** own alpha times the alpha of every parent */
	protected float getDrawAlpha() {
		float a = alpha;
		// Multiplies in every ancestor's alpha up to the root.
		for (Group p = parent; p != null; p = p.parent)
			a *= p.alpha;
		return a;
	}

	/*
	 * State
	 */

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void moveToPoint(float x, float y) {
		rect.x = x;
		rect.y = y;
	}

	public void setSize(float width, float height) {
		rect.width = width;
		rect.height = height;
	}

	/** Sets the absolute scale; the rect is resized from its unscaled size. */
	public void scale(float scaleX, float scaleY) {
		// The unscaled size is rect size over the old ratio: a 40 px width at ratio 2 rescaled to
		// 3 becomes 40 / 2 * 3 = 60. At a ratio of 0 the size is left as it is.
		if (xRatio != 0)
			rect.width = rect.width / xRatio * scaleX;
		if (yRatio != 0)
			rect.height = rect.height / yRatio * scaleY;
		xRatio = scaleX;
		yRatio = scaleY;
	}

	public float getxRatio() {
		return xRatio;
	}

	public float getyRatio() {
		return yRatio;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha < 0 ? 0 : (alpha > 1 ? 1 : alpha);
	}

	public float getAlpha() {
		return alpha;
	}

	public void setRotate(float degrees) {
		rotate = degrees;
	}

	public float getRotate() {
		return rotate;
	}

	public void setRotationPivot(float x, float y) {
		rotatePivotX = x;
		rotatePivotY = y;
	}

	public float getRotatePivotX() {
		return rotatePivotX;
	}

	public float getRotatePivotY() {
		return rotatePivotY;
	}

	public float getScalePivotX() {
		return scalePivotX;
	}

	public float getScalePivotY() {
		return scalePivotY;
	}

	public Paint getPaint() {
		return paint;
	}

	public boolean onTouch(TouchEvent event) {
		// Only touchable components consume a touch, and touchable is false unless a subclass or
		// the caller sets it.
		if (isVisible && touchable && rect.contains(event.x, event.y)) {
			dispatchEvent(event);
			return true;
		}
		return false;
	}

	/**
	 * Only listeners are dropped here; Group extends this to dispose its children first.
	 */
	public void onDispose() {
		removeAllListeners();
	}

	/*
	 * Events
	 */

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
