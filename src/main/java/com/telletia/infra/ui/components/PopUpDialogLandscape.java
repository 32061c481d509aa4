/*
 * Derives the popup's sizes from the screen and lays out the title, subtitle, icon, message and up
 * to two buttons with RelativeLayout rules, then styles each text part. initLayout fills the size
 * fields shared with the superclass (screen, dialog, padding) as well as textSize and iconSize.
 * The init*Layout callbacks read those sizes, and styleButton reads the button height set there,
 * so initLayout has to run before them. Whether the two buttons sit side by side or centred
 * depends on whether popData has both a positive and a negative button.
 */
package com.telletia.infra.ui.components;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.infra.R;
import com.telletia.infra.ui.manager.BmpResourceManager;

/**
 * Landscape layout of the generic popup: a dialog 60% of the screen wide, title and subtitle on
 * top, the icon left of the text, the buttons centred below. All parts of dialog_layout must be
 * direct children of MainLayout (a RelativeLayout); initLayout places them.
 */
public abstract class PopUpDialogLandscape extends PopUpGenDialog {

	private int textSize;
	private int iconSize;

	public PopUpDialogLandscape(Activity activity, PopUpGenData data) {
		super(activity, data);
	}

	public PopUpDialogLandscape(Activity activity, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener, PopUpGenData data) {
		super(activity, cancelable, cancelListener, data);
	}

	public PopUpDialogLandscape(Activity activity, int theme, PopUpGenData data) {
		super(activity, theme, data);
	}

	/** Example: 1280x720 gives a 768 px wide dialog, 432 px minimum height, 30 px text. */
	@Override
	protected void initLayout() {
		BmpResourceManager bmp = BmpResourceManager.getInstance();
		screenWidth = bmp.getScreenWidth();
		screenHeight = bmp.getScreenHeight();
		dialogWidth = (int) (screenWidth * 0.6f);
		dialogHeight = (int) (screenHeight * 0.6f);
		// On the same 1280x720 screen the vertical padding is 25 px (432 * 0.06), the side padding
		// 38 px (768 * 0.05) and the icon 151 px square.
		padding = (int) (dialogHeight * 0.06f);
		widthPadding = (int) (dialogWidth * 0.05f);
		// The 8 px floor applies only when the dialog height is 114 px or less, where 0.07 of it
		// truncates below 8.
		textSize = Math.max(8, (int) (dialogHeight * 0.07f));
		iconSize = (int) (dialogHeight * 0.35f);
		// Only the width is fixed; the height wraps the content, and the 60% height is applied
		// just as MainLayout's minimum height below.
		getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

		View main = findViewById(R.id.MainLayout);
		main.setMinimumHeight(dialogHeight);
		main.setPadding(widthPadding, padding, widthPadding, padding);

		RelativeLayout.LayoutParams lp = params(ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		findViewById(R.id.Title).setLayoutParams(lp);

		lp = params(ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, R.id.Title);
		lp.topMargin = padding / 2;
		findViewById(R.id.SubTitle).setLayoutParams(lp);

		lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The icon's top lines up with the message's top, while the message itself sits to the
		// right of the icon, so the two are placed through sibling rules on each other.
		lp.addRule(RelativeLayout.ALIGN_TOP, R.id.Desc);
		lp.rightMargin = widthPadding;
		findViewById(R.id.Icon).setLayoutParams(lp);

		lp = params(ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, R.id.SubTitle);
		lp.addRule(RelativeLayout.RIGHT_OF, R.id.Icon);
		lp.topMargin = padding;
		findViewById(R.id.Desc).setLayoutParams(lp);

		// Buttons are 15% of the dialog height and 2.5 times as wide as they are high, which gives
		// 64x160 px at 1280x720.
		int buttonHeight = (int) (dialogHeight * 0.15f);
		int buttonWidth = (int) (buttonHeight * 2.5f);
		boolean both = popData.getPositiveButton() != null && popData.getNegativeButton() != null;
		RelativeLayout.LayoutParams pos = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		pos.addRule(RelativeLayout.BELOW, R.id.Desc);
		pos.topMargin = padding;
		RelativeLayout.LayoutParams neg = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		if (both) {
			pos.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// The margin centres both buttons and the widthPadding gap between them inside the
			// padded width: at 1280x720, (768 - 76 - 320 - 38) / 2 = 167 px. The margin is clamped
			// to 0 when the row does not fit.
			pos.leftMargin = Math.max(0, (dialogWidth - 2 * widthPadding - 2 * buttonWidth - widthPadding) / 2);
			neg.addRule(RelativeLayout.RIGHT_OF, R.id.button1);
			neg.addRule(RelativeLayout.ALIGN_TOP, R.id.button1);
			neg.leftMargin = widthPadding;
		} else {
			pos.addRule(RelativeLayout.CENTER_HORIZONTAL);
			neg.addRule(RelativeLayout.BELOW, R.id.Desc);
			neg.addRule(RelativeLayout.CENTER_HORIZONTAL);
			neg.topMargin = padding;
		}
		findViewById(R.id.button1).setLayoutParams(pos);
		findViewById(R.id.button2).setLayoutParams(neg);
	}

	private static RelativeLayout.LayoutParams params(int width) {
		return new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private int color(int id) {
		return getContext().getResources().getColor(id);
	}

	@Override
	protected void initTitleLayout(TextView title) {
		title.setText(popData.title);
		// The title is 1.4 times and the subtitle 1.15 times the message size, which is 42 px and
		// 34.5 px for 30 px text.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.4f);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setTextColor(color(R.color.DialogTextColor));
		title.setGravity(Gravity.CENTER);
	}

	@Override
	protected void initSubTitleLayout(TextView subTitle) {
		subTitle.setText(popData.subtitle);
		subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.15f);
		subTitle.setTextColor(color(R.color.DialogSubTitleColor));
		subTitle.setGravity(Gravity.CENTER);
	}

	/** Beside a visible icon the text is left-aligned and at least as high as the icon. */
	@Override
	protected void initDescLayout(TextView desc) {
		desc.setText(popData.message);
		desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		desc.setTextColor(color(R.color.DialogTextColor));
		// This reads the icon's current visibility, so the alignment depends on whether
		// initIconLayout has already made the icon visible.
		if (icon != null && icon.getVisibility() == View.VISIBLE) {
			desc.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			desc.setMinHeight(iconSize);
		} else {
			desc.setGravity(Gravity.CENTER);
		}
	}

	@Override
	protected void initIconLayout() {
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		icon.setImageBitmap(iconBitmap);
		icon.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initPosButtonLayout(Button button) {
		styleButton(button);
	}

	@Override
	protected void initNegButtonLayout(Button button) {
		styleButton(button);
	}

	private void styleButton(Button button) {
		// The button text is 45% of the layout height set in initLayout; a 64 px button gives 28.8
		// px text.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getLayoutParams().height * 0.45f);
		button.setTextColor(color(R.color.DialogTextColor));
		// With the padding at zero, the text gets the whole fixed-size button box.
		button.setPadding(0, 0, 0, 0);
	}
}
