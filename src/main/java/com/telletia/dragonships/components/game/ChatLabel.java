/*
 * Draws a bitmap background behind the label's text, and takes the label's size from that bitmap.
 */
package com.telletia.dragonships.components.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.telletia.infra.ui.components.UILabel;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.ui.manager.BmpResourceManager;

public class ChatLabel extends UILabel {

	public ChatLabel(GameView gameView, String text, Paint paint, float nX, float nY, int anchor){
		super(gameView, text, paint, nX,nY, anchor);
	}

	public ChatLabel(GameView gameView) {
		super(gameView);
	}

	public ChatLabel(GameView gameView, String text) {
		super(gameView, text);
	}

	public ChatLabel(GameView gameView, String text, Paint paint) {
		super(gameView, text, paint);
	}

	private Bitmap chatBackground;
	
	/**
	 * Must be called before the first draw, since executeDraw draws chatBackground with no null
	 * check.
	 */
	public void setBackGroundImage(String resourceName) {
		chatBackground = BmpResourceManager.getInstance().getResBitmap(resourceName,true);
		setSize(chatBackground.getWidth(), chatBackground.getHeight());
	}
	public Bitmap getBackGroundBitmap(){
		return chatBackground;
	}

	@Override
	protected void executeDraw(Canvas canvas, Rectangle invalidatedRect) {
		// The background is drawn first so the superclass text appears on top of it.
		canvas.drawBitmap(chatBackground, rect.x, rect.y, getPaint());
		super.executeDraw(canvas, invalidatedRect);
	}
	
}
