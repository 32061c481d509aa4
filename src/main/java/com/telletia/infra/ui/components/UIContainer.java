package com.telletia.infra.ui.components;

import com.telletia.infra.ui.components.canvas.GameGenView;

/**
 * The stage of a GameGenView: the root group covering the background.
 */
public class UIContainer extends Group {

	private int animateState;

	public UIContainer(GameGenView gameView) {
		super(gameView);
	}

	public void setAnimateState(int animateState) {
		this.animateState = animateState;
	}
}
