/*
 * Shows a status lamp as one of four bitmaps, chosen by the public currentColor field. init builds
 * the off, red, green and yellow bitmaps and gives them one shared PathRendrer. initLayers adds
 * all four as children, and initLayout sizes the group to the green bitmap. executeDraw then draws
 * only the bitmap that matches currentColor, so callers switch the lamp by assigning that field.
 */
package com.telletia.dragonships.components.game;

import android.graphics.Canvas;
import android.graphics.Path;

import com.telletia.dragonships.ui.components.MyGroup;
import com.telletia.infra.ui.components.PathRendrer;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.UiBitmap;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.ui.manager.BmpResourceManager;

public class Light extends MyGroup {
	public enum LightColor{
		RED,
		GREEN,		
		YELLOW,
		BLANK
	}
	
	/**
	 * Starts as BLANK, so the off bitmap is drawn until a caller assigns another color;
	 * executeDraw reads this field on every draw.
	 */
	public LightColor currentColor = LightColor.BLANK;
	private UiBitmap noLight;
	private UiBitmap redLight;
	private UiBitmap greenLight;
	private UiBitmap yellowLight;	
	
	public Light(GameView parent) {
		super(parent);
		startInitlizing();
	}

	@Override
	public void init() {
		// A single renderer instance is shared by all four bitmaps; it adds each target's own
		// rectangle to the path, counter-clockwise.
		PathRendrer render = new PathRendrer() {
			@Override
			protected void render(UIComponent target, Canvas g, Path path) {
				path.addRect(target.rect.toRectF(), Path.Direction.CCW);
			}
		};
		
		noLight = new UiBitmap(gameView);
		noLight.setBitmap("light_off", true);
		noLight.pathRendrer = render;
		
		redLight = new UiBitmap(gameView);
		redLight.setBitmap("light_on_r", true);
		redLight.pathRendrer = render;
		
		greenLight = new UiBitmap(gameView);
		greenLight.setBitmap("light_on", true);
		greenLight.pathRendrer = render;
		
		yellowLight = new UiBitmap(gameView);
		yellowLight.setBitmap("light_on_y", true);
		yellowLight.pathRendrer = render;
	}

	@Override
	public void initLayers() {
		addChild(greenLight);
		addChild(noLight);
		addChild(yellowLight);
		addChild(redLight);
	}

	@Override
	public void initLayout(BmpResourceManager.ScreenResolution res) {
		setSize(greenLight.rect.width, greenLight.rect.height);
	}
	
	@Override
	protected void executeDraw(Canvas g,Rectangle intersectRect){
		switch (currentColor){
			case RED:
				redLight.onDraw(g,intersectRect);
				break;
			case GREEN:
				greenLight.onDraw(g,intersectRect);
				break;
			case YELLOW:
				yellowLight.onDraw(g,intersectRect);
				break;
			case BLANK:
				noLight.onDraw(g,intersectRect);
				break;
		}
	}
	

}
