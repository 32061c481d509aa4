/*
 * Dialog hosting the pending buddy list from pending_list_layout, inflated in the constructor so
 * that setPendingBuddy can find its views. setPendingBuddy sizes the background to 80% of screen
 * height with a width from the bitmap's aspect ratio, places a close button at its right edge, and
 * hands the activity and width to the BuddyPendingView. Visibility is tracked in a flag that show,
 * hide, onStart and onStop maintain and isShowing returns.
 */
package com.telletia.dragonships.components.game;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.telletia.dragonships.activitys.GameActivity;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.AppGenUtils;
import com.facebook.android.R;

public class BuddyPendingDialog extends Dialog {
	public BuddyPendingView buddyPendingView;
	/**
	 * Set in show and onStart, and cleared in hide and onStop. isShowing reports this flag.
	 */
	private boolean 		pendingDialogVisible = false;
	private GameActivity 	activity;

	public BuddyPendingDialog(GameActivity context) {
		super(context, R.style.CustomDialog);
		this.activity = context;
		// The content view has to exist before setPendingBuddy calls findViewById.
		onCreate();
	}

	private void onCreate() {
		setContentView(com.telletia.infra.R.layout.pending_list_layout);
	}

	@Override
	public void hide() {
		pendingDialogVisible = false;
		super.hide();
	}

	@Override
	public void show() {
		super.show();
		pendingDialogVisible = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		pendingDialogVisible = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		pendingDialogVisible = false;
	}

	@Override
	public boolean isShowing() {
		return pendingDialogVisible;
	}

	public void setPendingBuddy() {
		BmpResourceManager bmpResManager = BmpResourceManager.getInstance();
		Bitmap bg = bmpResManager.getResBitmap("system_popup_bg", true);
		// A 720-pixel-high screen gives a 576-pixel background, and the width is then derived from
		// the bitmap's aspect ratio.
		int pendingBgHeight = (int) (bmpResManager.getScreenHeight() * .8);
		int pendingBgWidth = AppGenUtils.getSizeWithAspectRatio(true, bg, pendingBgHeight);
		
		Button closeButton = (Button) findViewById(com.telletia.infra.R.id.ClosePendingBtn);
		// The close button takes 13% of the background width and 17% of its height, aligned to the
		// background's right edge.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(pendingBgWidth * 0.13), (int) (pendingBgHeight * 0.17)); 
		lp.addRule(RelativeLayout.ALIGN_RIGHT, com.telletia.infra.R.id.PendingListBg);
		closeButton.setLayoutParams(lp);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses hide rather than dismiss, so the dialog and its views remain for the next
				// show.
				BuddyPendingDialog.this.hide();			
			}
		});
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pendingBgWidth, pendingBgHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		View bgView = findViewById(com.telletia.infra.R.id.PendingListBg);
		bgView.setLayoutParams(params);
		bgView.setBackgroundDrawable(new BitmapDrawable(bg));
		
		buddyPendingView = (BuddyPendingView) findViewById(com.telletia.infra.R.id.PendingList);
		buddyPendingView.setContext(activity);
		buddyPendingView.setSize(pendingBgWidth);
		// Only small screens get 3% top padding; every screen gets 3% left padding.
		if(bmpResManager.getScreenRes() == BmpResourceManager.ScreenResolution.SMALL) {
			buddyPendingView.setPadding((int) (pendingBgWidth * 0.03), (int) (pendingBgHeight * 0.03), 0, 0);
		} else {
			buddyPendingView.setPadding((int) (pendingBgWidth * 0.03), 0, 0, 0);
		}
	}
}
