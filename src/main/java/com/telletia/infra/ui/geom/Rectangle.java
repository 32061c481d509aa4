/*
 * A float rectangle stored as corner plus size, with right and bottom edges derived and conversion
 * to Android's RectF.
 */
package com.telletia.infra.ui.geom;

import android.graphics.RectF;

/**
 * Axis aligned rectangle in background pixels.
 */
public class Rectangle {

	public float x, y, width, height;

	public Rectangle() {
	}

	public Rectangle(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean contains(float px, float py) {
		// Half-open: a rect 10 wide at x 0 contains 0 but not 10.
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	public float getRight() {
		return x + width;
	}

	public float getBottom() {
		return y + height;
	}

	public RectF toRectF() {
		return new RectF(x, y, x + width, y + height);
	}

	@Override
	public String toString() {
		return "Rectangle[" + x + "," + y + " " + width + "x" + height + "]";
	}
}
