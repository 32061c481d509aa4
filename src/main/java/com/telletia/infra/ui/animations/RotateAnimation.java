package com.telletia.infra.ui.animations;

import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.canvas.GameGenView;

/**
 * Rotates the target about its centre from one angle (degrees) to another.
 */
public class RotateAnimation extends Animation {

	private int fromDegrees, toDegrees;

	public RotateAnimation(GameGenView gameView, UIComponent target) {
		super(gameView, target);
	}

	public void setRotation(int fromDegrees, int toDegrees) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
	}

	public void resetRotation() {
		if (isRunning())
			stop();
		target.setRotate(fromDegrees);
	}

	@Override
	protected void onEnterFrame(float progress) {
		float p = Math.max(0f, Math.min(1f, progress));
		// pivot in the target's unscaled local pixels
		target.setRotationPivot(target.rect.width / target.getxRatio() / 2f, target.rect.height / target.getyRatio() / 2f);
		target.setRotate(fromDegrees + (toDegrees - fromDegrees) * p);
	}
}
