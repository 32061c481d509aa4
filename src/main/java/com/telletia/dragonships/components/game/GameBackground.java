/*
 * Fills the view with a radial red-to-blue gradient centred just outside the top-left corner,
 * recomputing its radius and bounds from the canvas on every draw.
 */
package com.telletia.dragonships.components.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;

import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.geom.Rectangle;

public class GameBackground extends UIComponent {
	private GradientDrawable gradient = new GradientDrawable(
			  GradientDrawable.Orientation.LEFT_RIGHT,
			    new int[] {Color.RED,Color.BLUE});

	public GameBackground(GameView gameView) {
		super(gameView);
		gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		gradient.setDither(true);
		gradient.setGradientCenter(-0.1f, -0.1f);
		matrix = new Matrix();
	}

	@Override
	protected void checkMatrixSupport() {
	}

	@Override
	protected void executeDraw(Canvas canvas, Rectangle invalidatedRect) {
		// Example: on an 800-pixel-wide canvas the radius is 1600, so the gradient spreads well
		// past the opposite edge.
		gradient.setGradientRadius(canvas.getWidth()*2);
		gradient.setBounds((int)(gameView.getScreenHorizontalOffset()),(int)(gameView.getScreenVerticalOffset()), canvas.getWidth(), canvas.getHeight());
		gradient.draw(canvas);
	}
}
