package com.telletia.infra.ui.animations;

import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.canvas.GameGenView;

/**
 * Moves the target between a starting position and a destination. play() runs start to
 * destination (following changes made while running); reversPlay() toggles the direction and
 * runs from where the target is now.
 */
public class MoveAnimation extends Animation {

	private float startX, startY, destX, destY;
	private float fromX, fromY, toX, toY;
	private boolean playReverse;
	/** play() follows start and destination changes made while running */
	private boolean followPositions;

	public MoveAnimation(GameGenView gameView, UIComponent target) {
		super(gameView, target);
	}

	public void setStartingPosition(float x, float y) {
		startX = x;
		startY = y;
	}

	public void setDestination(float x, float y) {
		destX = x;
		destY = y;
	}

	@Override
	public void play() {
		playReverse = false;
		followPositions = true;
		super.play();
	}

	public void reversPlay() {
		playReverse = !playReverse;
		followPositions = false;
		fromX = target.rect.x;
		fromY = target.rect.y;
		toX = playReverse ? startX : destX;
		toY = playReverse ? startY : destY;
		super.play();
	}

	public boolean isPlayReverse() {
		return playReverse;
	}

	public void moveToStartPosition() {
		target.moveToPoint(startX, startY);
	}

	/**
	 * Puts the target at the destination at once, stopping a running move. Returns true when the
	 * target was not there already.
	 */
	public boolean moveToEndPosition() {
		if (isRunning())
			stop();
		boolean moved = target.rect.x != destX || target.rect.y != destY;
		target.moveToPoint(destX, destY);
		return moved;
	}

	@Override
	protected void onEnterFrame(float progress) {
		float p = Math.max(0f, Math.min(1f, progress));
		if (followPositions) {
			fromX = startX;
			fromY = startY;
			toX = destX;
			toY = destY;
		}
		target.moveToPoint(fromX + (toX - fromX) * p, fromY + (toY - fromY) * p);
	}
}
