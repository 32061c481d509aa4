/*
 * Interpolates alpha linearly between fromAlpha and toAlpha (1 to 0 by default) and applies it to
 * every non-null target on each frame. The first target is also handed to the base Animation as
 * its single target.
 */
package com.telletia.infra.ui.animations;

import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.canvas.GameGenView;

/**
 * Changes the alpha of all targets from one value to another over the animation time.
 */
public class FadeAnimation extends Animation {

	private UIComponent[] targets;
	private float fromAlpha = 1f, toAlpha = 0f;

	public FadeAnimation(GameGenView gameView, UIComponent... targets) {
		// A null or empty target array gives the base class a null target.
		super(gameView, targets != null && targets.length > 0 ? targets[0] : null);
		this.targets = targets;
	}

	public void setFade(float from, float to) {
		fromAlpha = from;
		toAlpha = to;
	}

	public void setTargets(UIComponent[] targets) {
		this.targets = targets;
		setTarget(targets != null && targets.length > 0 ? targets[0] : null);
	}

	public UIComponent[] getTargets() {
		return targets;
	}

	@Override
	protected void onEnterFrame(float progress) {
		// Clamping keeps alpha between the two endpoints even when progress falls outside 0..1.
		float p = Math.max(0f, Math.min(1f, progress));
		// For example, fading from 1 to 0 at progress 0.25 gives 0.75.
		float value = fromAlpha + (toAlpha - fromAlpha) * p;
		if (targets == null)
			return;
		for (UIComponent component : targets) {
			if (component != null)
				component.setAlpha(value);
		}
	}
}
