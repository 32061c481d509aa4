/*
 * Base for game UI groups that keeps the GameView passed in and runs the IGroup setup steps in one
 * fixed order.
 */
package com.telletia.dragonships.ui.components;

import com.telletia.dragonships.components.game.GameView;
import com.telletia.infra.ui.components.Group;
import com.telletia.infra.ui.manager.BmpResourceManager;

public abstract class MyGroup extends Group implements IGroup {

	protected GameView gameView;

	public MyGroup(GameView childView) {
		super(childView);
		gameView = childView;

	}

	/**
	 * init runs first, then initLayout with the screen resolution from BmpResourceManager, then
	 * initLayers.
	 */
	protected final void startInitlizing() {
		init();
		initLayout(BmpResourceManager.getInstance().getScreenRes());
		initLayers();
	}

	@Override
	public void onDispose() {
		super.onDispose();
		// The view reference is cleared only after the base dispose has finished.
		gameView = null;
	}

}
