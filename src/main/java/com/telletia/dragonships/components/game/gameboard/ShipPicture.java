/*
 * Holds an enabled and a disabled image of one ship and draws only the one that matches the public
 * enabled flag. The group does not take touches, and setDrawbleStates must run before the first
 * draw because executeDraw reads both bitmaps.
 */
package com.telletia.dragonships.components.game.gameboard;

import android.graphics.Canvas;

import com.telletia.dragonships.components.game.GameView;
import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.ui.components.Group;
import com.telletia.infra.ui.components.UiBitmap;
import com.telletia.infra.ui.geom.Rectangle;

public class ShipPicture extends Group{

	public boolean enabled = true;
	private UiBitmap enabledBitmap;
	private UiBitmap disabledBitmap;

	public ShipPicture(GameView gameView) {
		super(gameView);
		this.touchable = false;
	}
	
	public void setDrawbleStates(final String enable, final String disable, final boolean optimizeMemory){
		enabledBitmap = new UiBitmap(gameView);
		enabledBitmap.setBitmap(enable, optimizeMemory);
		addChild(enabledBitmap);
		
		disabledBitmap = new UiBitmap(gameView);
		disabledBitmap.setBitmap(disable, optimizeMemory);
		addChild(disabledBitmap);
		// Takes the larger of the two bitmaps in each dimension, so images of 40x10 and 38x12 give
		// a 40x12 picture.
		setSize(Math.max(enabledBitmap.rect.width, disabledBitmap.rect.width), Math.max(enabledBitmap.rect.height, disabledBitmap.rect.height));
	}
	
	@Override
	public boolean onTouch(TouchEvent event) {
		return super.onTouch(event);
	}
	
	@Override
	protected void executeDraw(Canvas canvas, Rectangle intersectRect) {
		// Both bitmaps are children, but super.executeDraw is not called here, so only the bitmap
		// chosen by enabled is drawn.
		if(enabled){
			enabledBitmap.onDraw(canvas, intersectRect);
		}else{
			disabledBitmap.onDraw(canvas, intersectRect);
		}
	}
}
