/*
 * Runs the hit effect along a ship. start builds one nine-frame explosion player for each cell and
 * places it on the board. Only the hit cell's explosion starts at first. onEnterFrame then widens
 * a radius every second frame and sets off the cells at that distance on both sides. It starts the
 * ship's sinking at radius 3 and stops at radius 5.
 */
package com.telletia.dragonships.components.game.gameboard;

import com.telletia.dragonships.Data.ShipData;
import com.telletia.dragonships.components.game.GameView;
import com.telletia.infra.ui.animations.Animation;
import com.telletia.infra.ui.components.UIFramesPlayer;
import com.telletia.infra.ui.components.UiBitmap;
import com.telletia.infra.ui.components.canvas.GameGenView;

import java.util.ArrayList;

public class ShipAnimation extends Animation {

	private ArrayList<UIFramesPlayer> bombs;
	private int radius = 0;
	private int hitingPoint;
	private int delayFramesCounter;
	private int DELAY_FRAMES;

	public ShipAnimation(GameGenView gameView, Ship target) {
		super(gameView, target);
		DELAY_FRAMES = 1;
		// The counter starts equal to DELAY_FRAMES, so the first frame advances at once. After
		// that, frames alternate between waiting and advancing.
		delayFramesCounter = DELAY_FRAMES;
		bombs = new ArrayList<UIFramesPlayer>();
		setAnimationTime(0);
	}

	public void start(int hitingPoint) {
		this.hitingPoint = hitingPoint;
		Ship ship = (Ship) target;
		ShipData data = ship.getData();
		for (int i = 0; i < data.length; i++) {

			// The nine frames are six hit images followed by three smoke images that fade from
			// alpha 0.6 to 0.2 to 0.
			UiBitmap[] hittings = new UiBitmap[9];
			for (int j = 0; j < 6; j++) {
				UiBitmap bomb = new UiBitmap(gameView);
				bomb.setBitmap("hitting_aship_0" + (j + 1), true);
				hittings[j] = bomb;
			}
			UiBitmap smoke1 = new UiBitmap(gameView);
			smoke1.setBitmap("hitting_aship_06", true);
			smoke1.setAlpha(0.6f);
			hittings[6] = smoke1;

			UiBitmap smoke2 = new UiBitmap(gameView);
			smoke2.setBitmap("hitting_aship_06", true);
			smoke2.setAlpha(0.2f);
			hittings[7] = smoke2;

			UiBitmap smoke3 = new UiBitmap(gameView);
			smoke3.setBitmap("hitting_aship_06", true);
			smoke3.setAlpha(0.0f);
			hittings[8] = smoke3;

			UIFramesPlayer bomb = new UIFramesPlayer(gameView, hittings);

			int position;
			// A vertical ship steps 8 board cells per ship cell, a horizontal one steps 1. For
			// example, position 10 and length 3 give 10, 18, 26 vertically, or 10, 11, 12
			// horizontally.
			if (data.isVertical) {
				position = data.position + i * 8;
			} else {
				position = data.position + i;
			}

			// Each explosion is parked on a still smoke frame until its turn comes.
			bomb.setFrame(6);
			bomb.stop();
			((GameView) gameView).board.placeBomb((UIFramesPlayer) bomb,
					position);

			bombs.add(bomb);
		}
		// hitingPoint is a cell index within the ship and must lie from 0 up to length - 1, or get
		// throws.
		bombs.get(hitingPoint).setFrame(0);
		bombs.get(hitingPoint).play();

		radius = 0;

		// Switches the ship to its plain bitmap for the duration of the effect.
		ship.setMode(Ship.Mode.ALL_IS_GOOD);

		play();
	}

	@Override
	protected void onEnterFrame(float progressPercent) {

		if (delayFramesCounter < DELAY_FRAMES) {
			delayFramesCounter++;
			return;
		}
		delayFramesCounter = 0;

		radius++;

		if (radius == 3) {
			((Ship) target).playSinkShipAnimation();
		}

		// For example, with length 4 and a hit at 1, radius 1 sets off cells 0 and 2, and radius 2
		// sets off cell 3. Indexes outside the ship are skipped by startExplosion.
		startExplosion(hitingPoint - radius);
		startExplosion(hitingPoint + radius);

		if (radius == 5)
			stop();
	}

	private void startExplosion(int index) {
		if (index < 0 || index >= bombs.size())
			return;

		UIFramesPlayer bomb = (UIFramesPlayer) bombs.get(index);

		bomb.setFrame(0);
		bomb.play();
	}

}
