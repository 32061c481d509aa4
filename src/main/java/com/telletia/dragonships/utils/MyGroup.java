/*
 * Base for UI groups tied to a GameView: the constructor stores the view, then runs the subclass's
 * init, layout and layer hooks in that order, and disposal drops the view reference.
 */
package com.telletia.dragonships.utils;

import com.telletia.dragonships.components.game.GameView;
import com.telletia.infra.ui.components.Group;
import com.telletia.infra.ui.manager.BmpResourceManager;

public abstract class MyGroup extends Group {

    protected GameView gameView;

    public MyGroup(GameView gameView) {
        super(gameView);

        this.gameView = gameView;

        // These abstract hooks run inside this constructor, before any subclass constructor body
        // or field initializer, so subclass fields are still at their defaults here.
        init();
        // Layout gets the screen resolution from the BmpResourceManager singleton, after init and
        // before layers are built.
        initLayout(BmpResourceManager.getInstance().getScreenRes());
        initLayers();
    }

    protected abstract void init();
    protected abstract void initLayout(BmpResourceManager.ScreenResolution screenRes);
    protected abstract void initLayers();

    @Override
    public void onDispose() {
        super.onDispose();

        // Cleared after the parent disposes, so subclasses must not use gameView once onDispose
        // has run.
        gameView = null;
    }

}
