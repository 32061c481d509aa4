/*
 * A TextView that counts down and shows the remaining whole seconds as "00:SS", then dispatches a
 * TIMER_FINISHED TimerEvent through its own EventDispatcher when the countdown ends. setCountDown
 * must be called to build a timer and startTimer to run it; setCountDown cancels any earlier timer
 * first. The listener methods delegate to the dispatcher.
 */
package com.telletia.dragonships.components;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventDispatcher;
import com.telletia.infra.events.IEventListener;

public class CountDownTimerText extends TextView implements IEventDispatcher
	{
		private EventDispatcher dispatcher = new EventDispatcher(this);
		
		/**
		 * Null until setCountDown runs; startTimer and stopTimer do nothing while it is null.
		 */
		private CountDownTimer timer;
		
		public CountDownTimerText(Context context, AttributeSet attrs, int defStyle) 
			{
				super(context, attrs, defStyle);
			}

		public CountDownTimerText(Context context, AttributeSet attrs) 
			{
				super(context, attrs);
			}

		public CountDownTimerText(Context context) 
			{
				super(context);
			}
		
		
		/** 'setCountDown' function generates ticks about they REMAINING TIME LEFT
		 *  
		 *  @param 'millisInFuture' - REMAINING TIME LEFT
		 *  @param 'updateInterval' - AMOUT OF DESIRE - TICK INTERVAL
		 */
		public void setCountDown(long millisInFuture, long updateInterval)
			{			
				// Cancels the previous timer so two timers never write to this text at once.
				stopTimer();
				
				// Only created here; counting begins when startTimer is called.
				timer = new CountDownTimer(millisInFuture,updateInterval) 
					{
						@Override
						public void onTick(long millisUntilFinished) 
							{
								// Whole seconds left, padded to two digits: 7300 ms gives "07",
								// 45000 gives "45"; minutes are always shown as 00, so 75000 gives
								// "00:75".
								String sec = ((int)(millisUntilFinished / 1000) < 10) ? "0" + ((int)(millisUntilFinished / 1000)) : String.valueOf((int)(millisUntilFinished / 1000)); 
								
								CountDownTimerText.this.setText("00:" + sec);
							}
	
						@Override
						public void onFinish() 
							{
								// Shows zero before dispatching, so listeners see the finished
								// text.
								CountDownTimerText.this.setText("00:00");
								
								//** DISPATCH EVENT FOR TIMER END
								
								dispatchEvent(new TimerEvent(TimerEvent.MicroEvents.TIMER_FINISHED));
							}
					};
			}
		
		
		/** IEventDispatcher METHODS */
		
		public String getIdentity() 
			{
				return "CountDownTimerText";
			}


		public void setIdentity(String i) 
			{
				// The identity is fixed at "CountDownTimerText" and cannot be changed.
				throw new IllegalArgumentException("Not implemented");
			}


		public void addEventListener(Enum<?> eventType, IEventListener listener) 
			{
				dispatcher.addEventListener(eventType, listener);
			}


		public boolean removeEventListener(Enum<?> eventType,IEventListener listener)
			{
				return dispatcher.removeEventListener(eventType, listener);
			}


		public void dispatchEvent(EventListener event) 
			{
				dispatcher.dispatchEvent(event);
			}


		public void removeAllListeners() 
			{
				 dispatcher.removeAllListeners();
			}
		
		
		public void startTimer()
			{
				if (timer != null)
					{
						timer.start();
					}
			}
		
		public void stopTimer()
			{
				if (timer != null)
					{
						timer.cancel();
					}
			}
	}
