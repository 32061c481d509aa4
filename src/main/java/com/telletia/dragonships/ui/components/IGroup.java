/*
 * Declares the setup steps a UI group provides: general init, layout for a screen resolution, and
 * layer setup.
 */
package com.telletia.dragonships.ui.components;

import com.telletia.infra.ui.manager.BmpResourceManager;

public interface IGroup {
	public abstract void initLayout(BmpResourceManager.ScreenResolution isLandscape);

	public abstract void initLayers();

	public abstract void init();
	
	
}
