/*
 * Label drawn over a filled, anti-aliased black circle centred in its rect.
 */
package com.telletia.dragonships.components.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.telletia.infra.ui.components.UILabel;
import com.telletia.infra.ui.geom.Rectangle;

public class BlackCounter extends UILabel
{

	private Paint myPaint = new Paint();
	
	public BlackCounter(GameView pcoGame)
	{
		super(pcoGame);
		myPaint.setStyle(Paint.Style.FILL);
		myPaint.setAntiAlias(true);
		myPaint.setColor(Color.BLACK);
	}
	
	@Override
	protected void executeDraw(Canvas pcoCanvas, Rectangle pcoCanvasRect)
	{
		// The radius is half the rect width, and the circle is painted first so the label's own
		// drawing lands on top.
		pcoCanvas.drawCircle(rect.x + rect.width/2.0f,rect.y + rect.height/2.0f, rect.width/2.0f, myPaint);
		super.executeDraw(pcoCanvas, pcoCanvasRect);
	}

}
