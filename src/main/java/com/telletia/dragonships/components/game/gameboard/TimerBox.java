/*
 * Counts down to an absolute end time and shows the remaining seconds, to one decimal, over a
 * background image. setTimer starts a private TimerAnimation, which on each frame compares the
 * wall clock with endTime. While time remains it updates the label, capped at the total time. Once
 * the end time has passed, it dispatches FINISHED from the box and calls stop, which clears the
 * label and stops the animation.
 */
package com.telletia.dragonships.components.game.gameboard;

import android.graphics.Color;
import android.graphics.Typeface;

import com.telletia.dragonships.components.game.GameView;
import com.telletia.dragonships.ui.components.MyGroup;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.animations.Animation;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.UILabel;
import com.telletia.infra.ui.components.UiBitmap;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.manager.BmpResourceManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TimerBox extends MyGroup {

	private UiBitmap background;
	private UILabel counter;
	private TimerAnimation animation;

	public TimerBox(GameView gameView) {
		super(gameView);
		startInitlizing();
		// Created after startInitlizing, and it targets this box, which onEnterFrame casts back to
		// TimerBox.
		this.animation = new TimerAnimation(gameView, this);
	}

	@Override
	public void init() {
		this.background = new UiBitmap(gameView);
		background.setBitmap("start_game_timer", true);
		counter = new UILabel(gameView);
		counter.lineHeightString = "0";
	}
	
	@Override
	public void initLayers() {
		addChild(background);
		addChild(counter);
	}
	
	@Override
	public void initLayout(BmpResourceManager.ScreenResolution screenRes) {
		setSize(background.rect.width, background.rect.height);
		
		// The label fills the left 67% of the box at full height, and its text size is 20% of the
		// box width.
		final float counterWidth = rect.width * 0.67f;
		counter.getPaint().setColor(Color.argb(255, 133, 81, 42));
		counter.getPaint().setTypeface(Typeface.DEFAULT_BOLD);
		counter.getPaint().setTextSize(rect.width * 0.2f);
		counter.setAnchor(3);
		counter.setAutoExpanding(false);
		counter.moveToPoint(rect.x, rect.y);
		counter.setSize(counterWidth , rect.height);
	}

	public void setTimer(int totalTimeInSecounds, long endTime) {
		animation.play(totalTimeInSecounds, endTime);
	}
	
	public void stop(){
		counter.setText(null);
		animation.stop();
	}

	private class TimerAnimation extends Animation {

		private int 	totalTime;
		private long 	endTime;
		
		public TimerAnimation(GameGenView gameView, UIComponent target) {
			super(gameView, target);
			setAnimationTime(0);
		}

		@Override
		protected void onEnterFrame(float dt) {
			final long now = System.currentTimeMillis();
			// endTime is in epoch milliseconds, the same clock as System.currentTimeMillis.
			if(now > endTime){
				target.dispatchEvent(new UiEvent(UiEvent.MicroEvents.FINISHED));
				((TimerBox) target).stop();
			}else{
				// Converts the remaining milliseconds to seconds and caps them at totalTime. For
				// example, 12345 ms left gives 12.345, which shows as "12.3" with totalTime 20 and
				// as "10.0" with totalTime 10.
				float numberOfSecounds = (endTime - now) / 1000f;
				if(numberOfSecounds > totalTime){
					numberOfSecounds = totalTime;
				}else if(numberOfSecounds <= 0){
					numberOfSecounds = 0;
				}
				// RoundingMode.DOWN truncates, so the label reaches "0.0" only when less than 0.1
				// s is left.
				final BigDecimal res = new BigDecimal(numberOfSecounds).setScale(1, RoundingMode.DOWN);
				res.floatValue();
				counter.setText(res.toString());
			}
		}
		
		/**
		 * totalTime is in seconds and only caps the displayed value, while endTime alone decides
		 * when FINISHED fires.
		 */
		public void play(int totalTime, long endTime){
			this.totalTime = totalTime;
			this.endTime = endTime;
			play();
		}
	}
	
}
