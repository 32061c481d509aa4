/*
 * A frame player that shows a ship going down: its frames are the ship's length-specific images
 * from intact to sunk, with the second image shown twice. Playing marks the ship's data as SUNK.
 * Stopping hands control back to the parent Ship, which disposes of this player and shows the sunk
 * bitmap.
 */
package com.telletia.dragonships.components.game.gameboard;

import com.telletia.dragonships.components.game.GameView;
import com.telletia.infra.ui.components.MatrixRenderer;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.UIFramesPlayer;
import com.telletia.infra.ui.components.UiBitmap;

public class ShipFramePlayer extends UIFramesPlayer {

	private Ship ship;
	
	public ShipFramePlayer(GameView gameView,Ship ship) {
		super(gameView);
		UiBitmap bitmap;
		
		String[] ids = new String[]{
				"boat_" + ship.getData().length + "_0",
				"boat_" + ship.getData().length + "_1",
				"boat_" + ship.getData().length + "_1",
				"boat_" + ship.getData().length + "_2",
				"boat_" + ship.getData().length + "_3",
				"boat_" + ship.getData().length + "_4"
		};
		
		frames = new UIComponent[ids.length];
		bitmap = new UiBitmap(gameView);
		// Only the first frame is loaded with true as the second argument; the others are loaded
		// with false.
		bitmap.setBitmap(ids[0], true);
		frames[0] = bitmap;
		
		for (int i = 1; i < ids.length; i++) {
			bitmap = new UiBitmap(gameView);
			bitmap.setBitmap(ids[i], false);
			frames[i] = bitmap;
		}
		
		this.ship = ship;
		anchor = 20;
		
		// Playback is started here by hand because isAutoStart returns false.
		play();
	}
	
	@Override
	protected boolean isAutoStart() {
		return false;
	}

	/**
	 * The ship calls this whenever its rotation changes, so every frame rotates the same way as
	 * the ship.
	 */
	public void setRendrer(MatrixRenderer rendrer){
		for (int i = 0; i < frames.length; i++) {
			frames[i].matrixRendrer = rendrer;
		}
	}
	
	@Override
	public void play(){
		super.play();
		// Records the sinking in ShipData as soon as the animation starts.
		ship.getData().mode = Ship.Mode.SUNK;
	}
	
	@Override
	public void stop() {
		super.stop();
		((Ship)parent).onFinishAnimation();
	}
}
