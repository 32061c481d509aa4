/*
 * A button whose background is a normal/pressed state-list drawable that is built once and then
 * shared by every instance through a static field. Either setButton variant computes width and
 * height, and setLayout then pins the button to the top-right corner of a RelativeLayout parent at
 * that size. The screen-based variant keeps the bitmap's aspect ratio, while the ratio variant
 * scales both bitmap dimensions. refresh re-applies the shared drawable.
 */
package com.telletia.dragonships.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.telletia.infra.ui.components.DisposableStateListDrawable;
import com.telletia.infra.ui.manager.BmpResourceManager;

public class BackButton extends Button 
	{
		public float width,height;
		
		/**
		 * Created by the first instance's setBackground and reused by all later ones; both
		 * setButton variants read their bitmap dimensions from it.
		 */
		private static DisposableStateListDrawable stateList;
		
		public BackButton(Context context) 
			{
				super(context);
				setBackground();
			}
		
		public BackButton(Context context, AttributeSet attrs) 
			{
				super(context, attrs);
				setBackground();
			}
		
		public BackButton(Context context, AttributeSet attrs, int defStyle) 
			{
				super(context, attrs, defStyle);
				setBackground();
			}

		
		private void setBackground() 
			{
				if (stateList == null)
					{	
						stateList = new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED,
																	"btn_back",
																	"btn_back_pressed",
																	true);
					}
				
				setBackgroundDrawable(stateList);
			}


		public void refresh()
		{
			setBackgroundDrawable(stateList);
		}
		
		
		/** 'setButton' function calculates the width & height attributes according to screen resolution */
		
		public void setButton()
			{	
				float screeHeight = BmpResourceManager.getInstance().getScreenHeight();
				
				// Height is 13% of screen height, e.g. 720 px gives 93.6; a 100 px screen gives
				// 13, which the next line raises to the 20 px minimum.
				height = screeHeight * 0.13f;
				
				height = height < 20 ? 20 : height;
				
				// The scale factor keeps the bitmap's aspect ratio, e.g. a 80x40 bitmap at height
				// 93.6 gives ratio 2.34 and width 187.2.
				float ratio = height / stateList.getBitmapDefaultBitmapHeight();
				
				width = ratio * stateList.getBitmapDefaultBitmapWidth();	
				
				setLayout();
			}
		
		
		/** 'setButton' function calculates the width & height attributes according to 'ratio' param */
		
		public void setButton(float ratio)
			{	
				// A zero or negative ratio leaves width, height and layout params unchanged.
				if (ratio <= 0)
					{
						return;
					}
				
				width = ratio * stateList.getBitmapDefaultBitmapWidth();
				
				height = ratio * stateList.getBitmapDefaultBitmapHeight();
				
				setLayout();
			}
		
		
		/** 'setLayout' function sets the Layout params for button 
		 * Place attached to PARENT.ALIGN_PARENT_TOP & PARENT.ALIGN_PARENT_RIGHT properties */
			
		private void setLayout()
			{	
				// The fields start at 0, so nothing is applied until a setButton call has computed
				// a positive size.
				if (width <= 0 || height <=0)
					{
						return;
					}
				
				// The casts truncate, so 187.2 x 93.6 becomes 187 x 93 px.
				RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams((int)width,(int)height);
				
				btnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
				btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
				setLayoutParams(btnParams);	
			}
	}
