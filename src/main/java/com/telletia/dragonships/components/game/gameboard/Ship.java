/*
 * A draggable ship on the game board whose look follows its ShipData: the length and Mode choose
 * the bitmap, and isVertical chooses a MatrixRenderer that rotates it. playSinkShipAnimation
 * replaces the static bitmap with a ShipFramePlayer. When that player stops, it calls back
 * onFinishAnimation, which puts the bitmap back in SUNK mode. The same renderer is shared by the
 * ship, its bitmap and any player frames, so rotation changes reach all of them.
 */
package com.telletia.dragonships.components.game.gameboard;

import android.graphics.Matrix;

import com.telletia.dragonships.Data.ShipData;
import com.telletia.dragonships.components.game.GameView;
import com.telletia.infra.R;
import com.telletia.infra.ui.components.MatrixRenderer;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.UiBitmap;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.mediaplayer.StreamPlayer;

public class Ship extends MovementManager {
	private ShipData data;
	private UiBitmap backgroud;
	private GameView gameView;
	private ShipFramePlayer player;
	private Mode mode;
	
	public enum Mode{
		SUNK,
		RED,
		ALL_IS_GOOD
	}
	
	public Ship(GameView gameView, ShipData data) {
		super(gameView);
		// The bitmap must exist before setData, because setMode sets a bitmap on it and
		// validateRotation assigns its renderer.
		backgroud = new UiBitmap(gameView);
		addChild(backgroud);
		this.gameView = gameView;
		setData(data);
		startInitlizing();
	}

	@Override
	public void init() {

	}

	@Override
	public void initLayers() {

	}

	@Override
	public void initLayout(BmpResourceManager.ScreenResolution screenRes) {
		setSize(backgroud.rect.width, backgroud.rect.height);
	}

	public void shuffle() {
		data.shuffle();
	}

	public void moveToPointWithHoldingOffset(float x, float y) {
		// Adding the offset from setHoldingPoint keeps the grab point under the finger; for
		// example, x 150 with an offset of -30 moves the ship to 120.
		moveToPoint(holdingPoint.x + x, holdingPoint.y + y);
	}

	public ShipData getData() {
		return data;
	}
	
	/**
	 * The data object is kept rather than copied, so setRotation changes its isVertical directly.
	 */
	public void setData(ShipData data){
		this.data = data;
		setMode(data.mode);
		validateRotation(data);
	}
	
	public void setMode(Mode mode){
		this.mode = mode;
		switch (mode) {
		case SUNK:
			// For example, a ship of length 3 uses boat_3_4 when sunk, boat_3_0_red when red, and
			// boat_3_0 otherwise.
			backgroud.setBitmap("boat_" + data.length + "_4", true);
			break;
		case RED:
			backgroud.setBitmap("boat_" + data.length + "_0_red", true);
			break;
		case ALL_IS_GOOD:
			backgroud.setBitmap("boat_" + data.length + "_0", true);
			break;
		default:
			break;
		}
	}
	
	public Mode getMode(){
		return mode;
	}

	/**
	 * Updates the shared ShipData as well as the drawing.
	 */
	public void setRotation(boolean isVertical) {
		data.isVertical = isVertical;
		validateRotation(data);
	}

	private void validateRotation(final ShipData data) {
		MatrixRenderer rendrer;
		if (!data.isVertical) {
			// Rotating by 270 degrees maps the bitmap into negative y. Shifting down by the
			// component's width then puts its top back at rect.y, so a horizontal ship fills the
			// same box a vertical one would.
			rendrer = new MatrixRenderer() {
				@Override
				public void render(Matrix matrix, UIComponent component,
						boolean filterBitmap) {
					matrix.reset();
					matrix.postRotate(270.0f);
					matrix.postTranslate(component.rect.x, component.rect.y
							+ component.rect.width);
				}
			};
		} else {
			rendrer = new MatrixRenderer() {
				@Override
				public void render(Matrix matrix, UIComponent component,
						boolean filterBitmap) {
					matrix.reset();
					matrix.postTranslate(component.rect.x, component.rect.y);
				}
			};
		}
		// Stored on the ship as well, so a player created later or a bitmap re-added later can
		// pick it up.
		matrixRendrer = rendrer;
		backgroud.matrixRendrer = rendrer;

		if (player != null)
			player.setRendrer(rendrer);
	}

	public void playSinkShipAnimation() {
		// The sound plays on every call, but the frame player is created only once, until
		// onFinishAnimation clears it.
		StreamPlayer.instance.play(R.raw.ship_sunk);
		if (player == null) {
			player = new ShipFramePlayer(gameView, this);
			player.setRendrer(matrixRendrer);
			addChild(player);
			player.moveToPoint(rect.x, rect.y);
			// The static bitmap is removed while the frames play, so the two do not draw on top of
			// each other.
			removeChild(backgroud);
		}
	}

	/**
	 * Called by ShipFramePlayer.stop. It disposes of the player, switches the bitmap to the sunk
	 * image and re-adds it at the ship's position with the shared renderer.
	 */
	void onFinishAnimation() {
		removeChild(player);
		player.onDispose();
		player = null;
		setMode(Mode.SUNK);
		backgroud.moveToPoint(rect.x, rect.y);
		addChild(backgroud);
		backgroud.matrixRendrer = matrixRendrer;

	}

}
