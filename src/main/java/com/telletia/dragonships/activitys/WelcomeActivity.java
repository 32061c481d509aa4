/*
 * Lays out the welcome screen with its login choices, sizing every control from the screen
 * dimensions given by BmpResourceManager. The base WelcomeGenActivity receives its buttons through
 * the getter overrides, and this class sizes them and sets their pressed and default images in
 * initLayout. Back exits the app. dispose releases the Facebook drawable and the scroll background
 * before the base class cleans up.
 */
package com.telletia.dragonships.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.BackButton;
import com.telletia.infra.R;
import com.telletia.infra.activities.WelcomeGenActivity;
import com.telletia.infra.ui.components.DisposableStateListDrawable;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.AppGenUtils;

public class WelcomeActivity extends WelcomeGenActivity{

	private Bitmap scrollBitmapBg;
	private DisposableStateListDrawable facebookStateList;

	/**
	 * Share of the screen height used for the Facebook and guest buttons.
	 */
	private static final double BUTTON_HEIGHT = 0.17;
	

	@Override
	protected void initContentView() {
		setContentView(R.layout.welcome_layout);

	}
	
	@Override
	protected void initLayout() {

		// The base layout runs first; the inherited button fields sized below are used only after
		// it.
		super.initLayout();

		((BackButton) findViewById(R.id.BackBtnTop)).setButton();
		

		((ImageView) findViewById(R.id.MainBg)).setImageBitmap(AppManager.getInstance().getBackgroundBitmap());

		int screenWidth = BmpResourceManager.getInstance().getScreenWidth();
		int screenHeight = BmpResourceManager.getInstance().getScreenHeight();
		
		// The form background takes 75% of the width, with 7% of the height as top and bottom
		// margin.
		int totalFormWidth = (int)(screenWidth * 0.75f);
		int margin = (int)(screenHeight * 0.07);
		scrollBitmapBg = BmpResourceManager.getInstance().getResBitmap("inner_page_bg_box_1", false);

		ImageView scrollBg = (ImageView)findViewById(R.id.ScrollBg);
		
		scrollBg.setImageBitmap(scrollBitmapBg);
		RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(totalFormWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		bgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bgParams.setMargins(0, margin, 0, margin);
		scrollBg.setLayoutParams(bgParams);

		
		int padding = (int)(screenWidth * 0.08);
		findViewById(R.id.FormLinearLayout).setPadding(padding, 0, padding, 0);

		// With a height of 720 this gives 122 px; 100 px would give 17, raised to the 20 px
		// minimum.
		int fbHeight =  (int) (screenHeight * BUTTON_HEIGHT);
		if (fbHeight < 20)
			fbHeight = 20;

		Bitmap fdefault = BmpResourceManager.getInstance().getResBitmap("btn_f_connect_big", false);

		Bitmap fpressed = BmpResourceManager.getInstance().getResBitmap("btn_f_connect_pressed_big", false);

		facebookStateList = new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, fdefault, fpressed);
		// The width follows the aspect ratio of the default image at the chosen height, so the
		// image is not stretched.
		int fbWidth = AppGenUtils.getSizeWithAspectRatio(true, fdefault, fbHeight);
		
		LinearLayout.LayoutParams facebookParams = new LinearLayout.LayoutParams(fbWidth, fbHeight);
		facebookParams.gravity =  Gravity.CENTER_HORIZONTAL;
		facebookBtn.setLayoutParams(facebookParams);

		facebookBtn.setBackgroundDrawable(facebookStateList);

		int btnHeight = (int) (screenHeight * BUTTON_HEIGHT);
		if (btnHeight < 20)
			btnHeight = 20;

		// The guest button takes the Facebook button's width so both line up.
		int btnWidth = fbWidth;
		
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btnWidth, btnHeight);
		btnParams.topMargin = (int) (screenHeight * 0.05);
		btnParams.gravity =  Gravity.CENTER_HORIZONTAL;
		guestButton.setLayoutParams(btnParams);
		
		guestButton.setBackgroundDrawable(new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, "guest_btn_default", "guest_btn_clicked", true));
		
		// Text is 40% of the button height in pixels: 122 gives 48.
		guestButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)btnHeight * 0.4));
		
		// The login text is 30% of the button height, at least 14 px: 122 gives 36, and 20 gives
		// 6, raised to 14.
		int loginRowHeight = (int)((float)btnHeight * 0.3f);
		if (loginRowHeight < 14)
			loginRowHeight = 14;

		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginRowHeight);
		
	}
	
	@Override
	protected void setBackScreenButton()
	{
		Button backBtn = (Button)findViewById(R.id.BackBtnTop);
		if (backBtn != null)
			backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getInstance().exitApp(mActivity, false);
			}
		});
	}

	@Override
	public void dispose() {
		// Both are released before super.dispose(), and each field is nulled after its release.
		facebookStateList.dispose();
		facebookStateList = null;
		scrollBitmapBg.recycle();
		scrollBitmapBg = null;
		super.dispose();
	}

	@Override
	protected ImageButton  getFacebookButton() {
		return (ImageButton) findViewById(R.id.BtnFacebook);
	}

	
	@Override
	protected Button  getGuestButton() {
		return (Button) findViewById(R.id.BtnGuest);
	}
	
	@Override
	protected Button getLoginButton() {
		return (Button) findViewById(R.id.LoginText);
	}

	@Override
	protected Intent getLoginActivityIntent() {
		
		// The login link opens LoginRegisterActivity.
		Intent intent;
		intent = new Intent(this, LoginRegisterActivity.class);
	
		return intent;
	}
}
