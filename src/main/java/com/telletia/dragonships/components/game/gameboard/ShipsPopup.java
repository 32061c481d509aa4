/*
 * Shows a clipped panel that lists one ShipPicture per ship, grouped by ship length, inside a
 * container that slides up into view and back down out of it. A MoveAnimation moves the container
 * between rect.y (shown) and rect.y + rect.height (below the rect and clipped away in
 * executeDraw). set rebuilds the pictures from a ship list, dropShip greys out one picture of a
 * given length, and reset re-enables them all. Touching the visible panel inside its container
 * starts it hiding.
 */
package com.telletia.dragonships.components.game.gameboard;

import android.graphics.Canvas;

import com.telletia.dragonships.Data.ShipData;
import com.telletia.dragonships.components.game.GameView;
import com.telletia.dragonships.ui.components.MyGroup;
import com.telletia.infra.R;
import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.ui.animations.MoveAnimation;
import com.telletia.infra.ui.components.Group;
import com.telletia.infra.ui.components.UiBitmap;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.mediaplayer.StreamPlayer;

import java.util.ArrayList;
import java.util.LinkedList;

public class ShipsPopup extends MyGroup {

	private Group 				container;
	private UiBitmap 			bacground;
	private MoveAnimation 		moveAnimation;
	/**
	 * The index is the ship length, so every length passed to set or dropShip must be 0 to 9, or
	 * the array index throws.
	 */
	private LinkedList<ShipPicture>[] ships = new LinkedList[10];
	int numberTowCounter = 0;
	/**
	 * Set by showHidePopup, so showHidePopupFirstTime opens the panel only if it was never toggled
	 * before.
	 */
	boolean alreadyShow = false;
	public ShipsPopup(GameView gameView) {
		super(gameView);
		startInitlizing();
		// Starts the container one panel height below its own rect, where the clip in executeDraw
		// hides it.
		container.moveToPoint(rect.x, rect.y + rect.height);
	}

	@Override
	public void init() {
		touchable = true;
		bacground = new UiBitmap(gameView);
		bacground.setBitmap("shipsinfo_bg", true);
		container = new Group(gameView);
		moveAnimation = new MoveAnimation(gameView, container);
		moveAnimation.setAnimationTime(500);
	}

	@Override
	public void initLayers() {
		container.addChild(bacground);
		addChild(container);
	}

	@Override
	public boolean onTouch(TouchEvent event) {
		super.onTouch(event);
		// Returns hide's result, which is true when the hiding move was reversed or started, and
		// false for touches outside or while invisible.
		if (isVisible
				&& rect.contains(event.x, event.y)
				&& container.rect.contains(event.x, event.y)) {
			return hide();
		}else{
			return false;
		}
	}
	
	@Override
	public void initLayout(BmpResourceManager.ScreenResolution screenRes) {
		setSize(bacground.rect.width, bacground.rect.height);
		container.setSize(rect.width, rect.height);
	}

	public void showHidePopup(){
		alreadyShow = true;
		// The start is the shown position and the destination the hidden one, and each call
		// toggles the direction with reversPlay. Both branches play the same sound.
		moveAnimation.setDestination(rect.x,rect.y + rect.height);
		moveAnimation.setStartingPosition(rect.x,rect.y);
		
		if (moveAnimation.isPlayReverse()){
			StreamPlayer.instance.play(R.raw.air_pessure_release);
		}
		else
		{
			StreamPlayer.instance.play(R.raw.air_pessure_release);
		}
		moveAnimation.reversPlay();
	}
	
	public boolean isPlayReverse(){
		return moveAnimation.isPlayReverse();
	}
	
	public boolean hide(){
		boolean isAnimationPlaing = false;
		// A reversed animation is moving toward the shown start, so reversing it again sends it
		// back toward the hidden position. Otherwise the hidden destination is reset and
		// moveToEndPosition decides the result.
		if (moveAnimation.isPlayReverse()){
			moveAnimation.reversPlay();
			isAnimationPlaing = true;
		}
		else 
		{
			moveAnimation.setDestination(rect.x, rect.y + rect.height);
			isAnimationPlaing = moveAnimation.moveToEndPosition();
		}
		return isAnimationPlaing;
	}
	
	@Override
	protected void executeDraw(Canvas canvas, Rectangle intersectRect) {
		// Clips to the panel's own rect so the container is invisible while it is below. Save and
		// restore keep this clip from reaching later drawing.
		int clipSaveCount = canvas.save();
		canvas.clipRect(rect.x, rect.y, rect.x + rect.width, rect.y +rect.height);
		super.executeDraw(canvas, intersectRect);
		canvas.restoreToCount(clipSaveCount);
	}
	
	public void dropShip(int length){
		final LinkedList<ShipPicture> shipPictures = ships[length];
		if(shipPictures == null || shipPictures.isEmpty()){
			return;
		}
		// Disables only the first still-enabled picture of that length. With two ships of length
		// 3, the first call greys the first, the second call greys the second, and a third call
		// changes nothing.
		for (ShipPicture shipPicture : shipPictures) {
			if(shipPicture.enabled){
				shipPicture.enabled = false;
				break;
			}
		}
	}
	
	/**
	 * Keeps all pictures and only turns each back to enabled. It also zeroes numberTowCounter.
	 */
	public void reset(){
		numberTowCounter = 0;
		for (int i = 0; i < ships.length; i++) {
			final LinkedList<ShipPicture> shipPictures = ships[i];
			if(shipPictures == null){
				continue;
			}
			for (ShipPicture shipPicture : shipPictures) {
				if(shipPicture == null){
					continue;
				}
				shipPicture.enabled = true;
			}
		}
	}
	
	public void showHidePopupFirstTime(){
		if ( ! alreadyShow){
			showHidePopup();
		}
	}

	@SuppressWarnings("unchecked")
	public void set(final ArrayList<ShipData> shipPull){
		// Child 0 is the background added in initLayers, so every child after it is removed.
		while(container.numOfChildren() > 1){
			container.removeChildAt(1);
		}
		// The per-length lists are emptied but kept, and set refills them below.
		for (LinkedList<ShipPicture> shipPictures : ships) {
			if(shipPictures == null){
				continue;
			}
			shipPictures.clear();
		}
		for (int i = 0; i < shipPull.size(); i++) {
			final ShipData shipData = shipPull.get(i);
			LinkedList<ShipPicture> allLengthBoats = ships[shipData.length];
			if(allLengthBoats == null){
				allLengthBoats = new LinkedList<ShipPicture>();
				ships[shipData.length] = allLengthBoats; 
			}
			final ShipPicture shipPicture = new ShipPicture(gameView);
			shipPicture.setDrawbleStates("boat_" + shipData.length + "_normal", "boat_" + shipData.length + "_disabled", true);
			// Pictures are stacked by list index. With i = 2 and a picture height of 30, y is
			// container.rect.y + 60, so pictures of different heights can overlap or leave gaps.
			shipPicture.moveToPoint(container.rect.x, container.rect.y + i * shipPicture.rect.height);
			container.addChild(shipPicture);
			allLengthBoats.add(shipPicture);
		}
	}
}
