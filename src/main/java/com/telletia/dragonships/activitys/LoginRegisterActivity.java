/*
 * Supplies the concrete views and follow-up screens for the shared login/register base class, and
 * sizes its form to the device screen. The getter overrides hand the base class each widget by id.
 * initLayout runs the base setup first, then sizes the title, background, Facebook button, text
 * fields and action button as fractions of screen height with minimum sizes. dispose releases the
 * Facebook drawable and the background bitmap created here before the base disposes the rest.
 */
package com.telletia.dragonships.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.BackButton;
import com.telletia.infra.R;
import com.telletia.infra.activities.LoginRegisterGenActivity;
import com.telletia.infra.ui.components.DisposableStateListDrawable;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.AppGenUtils;

public class LoginRegisterActivity extends LoginRegisterGenActivity {

	/**
	 * Lower bound for text sizes derived from screen height, so tiny screens still get readable
	 * rows.
	 */
	private static final int MIN_ROW_HEIGHT = 16;
	private Bitmap scrollBitmapBg;
	private DisposableStateListDrawable facebookStateList;
	
	
	@Override
	protected void initContentView() {
		setContentView(R.layout.login_reg_options_layout);
	}


	@Override
	protected EditText getScreenNameView() {
		return (EditText) findViewById(R.id.ScreenNameEditText);
	}


	@Override
	protected Button getActionButton() {
		return (Button) findViewById(R.id.BtnAction);
	}


	@Override
	protected EditText getPasswordView() {
		return (EditText) findViewById(R.id.PasswordEditText);
	}


	@Override
	protected AutoCompleteTextView getEmailView() {
		return (AutoCompleteTextView) findViewById(R.id.EmailEditText);
	}


	@Override
	protected ImageButton getFacebookButton() {
		return (ImageButton) findViewById(R.id.BtnFacebook);
	}


	@Override
	protected Button getForgotPasswordButton() {
		return (Button) findViewById(R.id.ForgotPasswordText);
	}


	@Override
	protected TextView getSubTitleView() {
		return (TextView) findViewById(com.facebook.android.R.id.SubTitle);
	}


	@Override
	protected TextView getTitleView() {
		return (TextView) findViewById(R.id.TitleText);
	}


	@Override
	protected void initLayout()
	{		
		// Runs before any inherited view field such as title or emailET is resized below.
		super.initLayout();
	
		//button back
		BackButton btnBack = (BackButton)findViewById(R.id.BackBtnTop);
		btnBack.setButton();
		
		ImageView mainBg = (ImageView)findViewById(R.id.MainBg);
		mainBg.setImageBitmap(AppManager.getInstance().getBackgroundBitmap());
		//scale
		
		int screenWidth = BmpResourceManager.getInstance().getScreenWidth();
		int screenHeight = BmpResourceManager.getInstance().getScreenHeight();
		int totalFormWidth = (int) (screenWidth * 0.75f);
		int rowHight = (int) (screenHeight * (0.065f));
		// For example, screen height 200 gives 13, which is raised to 16.
		if (rowHight <= MIN_ROW_HEIGHT)
			rowHight = MIN_ROW_HEIGHT;
		int titleTextSize = (int) (screenHeight * (0.08f));
		if (titleTextSize <= MIN_ROW_HEIGHT)
			titleTextSize = MIN_ROW_HEIGHT;
		int margin = (int) (screenHeight * 0.033);
		// The title margin and the scroll background's top and bottom margins both use about 3.3%
		// of screen height.
		setTopMargin(margin, title);
		
						
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize); 						
		//Render Bg
		
		scrollBitmapBg = BmpResourceManager.getInstance().getResBitmap("inner_page_bg_box_1", false);
		ImageView scrollBg = (ImageView)findViewById(R.id.ScrollBg);
		scrollBg.setImageBitmap(scrollBitmapBg);
		RelativeLayout.LayoutParams bgParams = 
				new RelativeLayout.LayoutParams(
						(int) (totalFormWidth), 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		bgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bgParams.setMargins(0,
				margin,
				0,
				margin
				);
		scrollBg.setLayoutParams(bgParams);	
		
		BmpResourceManager.ScreenResolution scrRes = BmpResourceManager.getInstance().getScreenRes();
		switch(scrRes){
		case SMALL:
			// Small screens shrink text rows by another 30% and clamp again, e.g. 480 high gives
			// 31, then 21.
			rowHight = (int) (rowHight * 0.7f);
			if (rowHight <= MIN_ROW_HEIGHT)
				rowHight = MIN_ROW_HEIGHT;
			break;
		}
		int padding = (int) (screenWidth * (0.08));
		findViewById(R.id.FormLinearLayout).setPadding(padding, 0, padding, 0);
		
		//Facebook
		int fbHeight = (int) (screenHeight * (0.1f));
		// The Facebook button is at least 20 pixels high; fbWidth is computed by AppGenUtils from
		// fdefault and that height.
		if (fbHeight < 20)
			fbHeight = 20;
		Bitmap fdefault = BmpResourceManager.getInstance().getResBitmap("btn_f_connect_big", false);
		Bitmap fpressed = BmpResourceManager.getInstance().getResBitmap("btn_f_connect_pressed_big", false);
		// Kept in a field so dispose can release both Facebook bitmaps.
		this.facebookStateList = new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, fdefault, fpressed);
		int fbWidth = AppGenUtils.getSizeWithAspectRatio(true, fdefault, fbHeight);
		LinearLayout.LayoutParams facebookParams = new LinearLayout.LayoutParams(
				fbWidth,
				fbHeight);
		facebookParams.gravity = Gravity.CENTER_HORIZONTAL;
		facebookParams.topMargin = margin;
		this.facebookBtn.setLayoutParams(facebookParams);
		this.facebookBtn.setBackgroundDrawable(this.facebookStateList);
		
		setTopMargin(margin, this.subTitle);
		this.subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHight);
		setTopMargin(margin, this.emailET);
		this.emailET.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHight);
		setTopMargin(margin, this.passwordET);
		this.passwordET.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHight);		
		
		// Height 12% of the screen with a 20-pixel floor and width 2.5 times that, e.g. 480 gives
		// 57 by 142 with text size 28.
		int btnHeight = (int) (screenHeight * (0.12));
		if (btnHeight < 20)
			btnHeight = 20;
		int btnWidth = (int) (btnHeight * 2.5);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				btnWidth,
				btnHeight);				
		btnParams.topMargin = margin;
		btnParams.gravity = Gravity.CENTER_HORIZONTAL;
		this.actionButton.setLayoutParams(btnParams);
		this.actionButton.setBackgroundDrawable(new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, "default_btn_small_normal", "default_btn_small_clicked", true));
		this.actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (btnHeight * 0.5));
		// Based on rowHight after any small-screen reduction, then clamped to MIN_ROW_HEIGHT.
		int forgotPasswordRowHeight = (int) (rowHight * 0.7f);
		if (forgotPasswordRowHeight <= MIN_ROW_HEIGHT)
			forgotPasswordRowHeight = MIN_ROW_HEIGHT;
		this.forgotPass.setTextSize(TypedValue.COMPLEX_UNIT_PX,  forgotPasswordRowHeight);
		
		// register mode also shows the screen name field
		if(this.screenMode == 1)
		{
			setTopMargin(margin, this.screenNameET);
			this.screenNameET.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHight);
		}
	}
	
	/**
	 * Replaces the view's existing LayoutParams with full-width, wrap-content LinearLayout params,
	 * so it fits only views inside a LinearLayout.
	 */
	private void setTopMargin(int margin, View view)
	{		
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,					
					LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = margin;		
		view.setLayoutParams(titleParams);
	}
	
	@Override
	public void dispose()
	{
		// Releases the resources this subclass created before the base class disposes the rest.
		this.facebookStateList.dispose();
		this.facebookStateList = null;
		this.scrollBitmapBg.recycle();
		this.scrollBitmapBg = null;
		super.dispose();
	}
	
	@Override
	protected Intent getForgotPasswordIntent()
	{
		Intent i = new Intent(this.mActivity, ChangeForgetNickPassActivity.class);
		// The forgot-password screen is opened with ScreenMode set to 2.
		i.putExtra("ScreenMode", 2);
		
		return i;
	}
	
	

	
	@Override
	protected Intent getImageSelectionIntent()
	{
		Intent i = new Intent(this, ImageSelectionActivity.class);
		// This extra uses the key SCREEN_MODE, not the ScreenMode key used for the forgot-password
		// screen.
		i.putExtra("SCREEN_MODE", 0);
		return i;
	}
	
	
	@Override
	protected Intent getWelcomeScreenIntent()
	{
		return new Intent(this, WelcomeActivity.class);
	}
	
}
