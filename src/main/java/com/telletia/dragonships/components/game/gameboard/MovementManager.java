/*
 * Lets a dragged group remember where it was grabbed: holdingPoint stores the offset from the grab
 * point to the group's top-left corner, and the getters turn it back into a position.
 */
package com.telletia.dragonships.components.game.gameboard;

import android.graphics.PointF;

import com.telletia.dragonships.components.game.GameView;
import com.telletia.dragonships.ui.components.MyGroup;

public abstract class MovementManager extends MyGroup {
	protected PointF holdingPoint = new PointF();

	public MovementManager(GameView gameView) {
		super(gameView);
	}

	/**
	 * For example, rect.x 100 and a touch at x 130 store -30, so getHoldingX returns 130.
	 */
	public void setHoldingPoint(float x, float y) {
		holdingPoint.x = rect.x - x;
		holdingPoint.y = rect.y - y;
	}

	public void resetHoldingPoint() {
		// With the offset set to minus half the size, the getters return the centre of the group.
		holdingPoint.x = -rect.width / 2.0f;
		holdingPoint.y = -rect.height / 2.0f;
	}

	public float getHoldingX() {
		return rect.x - holdingPoint.x;
	}

	public float getHoldingY() {
		return rect.y - holdingPoint.y;
	}
}
