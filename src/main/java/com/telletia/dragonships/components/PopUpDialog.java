/*
 * Landscape pop-up that picks its icon and background from the numeric type in popData, with every
 * type sharing "system_bg" and the same yellow button images. For type 13 the icon is built from
 * popData.imageUrl through UrlBitmapFactory, falling back to the shared default avatar, and
 * disposeIconBitmap later frees only a bitmap obtained that way.
 */
package com.telletia.dragonships.components;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.telletia.dragonships.application.AppManager;
import com.telletia.infra.ui.components.PopUpDialogLandscape;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.utils.UrlBitmapFactory;

public class PopUpDialog extends PopUpDialogLandscape {
	/**
	 * This value is not a case in setResourcesByType, so a pop-up of this type takes the default
	 * branch and gets no icon resource.
	 */
	public static final int CHALLENGE_POPUP  = 1000;
	public PopUpDialog(Activity context, PopUpGenData data) {
		super(context, data);
	}
	
	public PopUpDialog(Activity context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener, PopUpGenData data) {
		super(context, cancelable, cancelListener, data);
	}

	public PopUpDialog(Activity context, int theme, PopUpGenData data) {
		super(context, theme, data);
	}
	
	@Override
	protected void setResourcesByType() {
		// Each case only names resources by string; any type not listed falls to default.
		switch (popData.type) {
		case 1:
			resStrIcon = "daily_bonus_image";
			bgString = "system_bg";
			break;
		case 2:
			resStrIcon = null;
			bgString = "system_bg";
			break;
		case 11:
			resStrIcon = "bonus_popup_icon";
			bgString = "system_bg";
			break;
		case 12:
			resStrIcon = "rank_image";
			bgString = "system_bg";
			break;
		case 13:
			bgString = "system_bg";
			if (popData.imageUrl != null) {
				// Type 13 leaves resStrIcon untouched and fills iconBitmap instead; when imageUrl
				// is null no icon is set here at all.
				UrlBitmapFactory.BitmapFactoryBundle bundle = new UrlBitmapFactory.BitmapFactoryBundle(popData.imageUrl, this, UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.NONE);
                Bitmap imageBMP = UrlBitmapFactory.getInstance().createBitmap(bundle);
                if (imageBMP != null) {
                	bundle.outBitmap = imageBMP;
                	// A bitmap returned at once is handed to onGettingBitmap in a bundle, the same
                	// bundle that receives this dialog as its second argument.
                	onGettingBitmap(bundle);
                } else {
                	iconBitmap = AppManager.getInstance().getDefaultAvatar();
                }
			} 
			break;
		case 100:
			resStrIcon = "victory_image";
			bgString = "system_bg";
			break;
		case 101:
			resStrIcon = "lost_image";
			bgString = "system_bg";
			break;
		default:
			resStrIcon = null;
			bgString = "system_bg";
			break;
		}

		posButtonDefaultResString = "yellow_btn_default";
		posButtonClickedResString = "yellow_btn_clicked";
		negButtonDefaultResString = "yellow_btn_default";
		negButtonClickedResString = "yellow_btn_clicked";
	}
	
	@Override
	protected void disposeIconBitmap() {
		// The default avatar is shared through AppManager, so it is excluded, since recycling it
		// would break every other view drawing it; nulling the field stops a second call from
		// recycling the same bitmap again.
		if (popData.imageUrl != null && iconBitmap != null && iconBitmap != AppManager.getInstance().getDefaultAvatar()) {
			iconBitmap.recycle();
			iconBitmap = null;
		}
	}
	@Override
	protected void setAppManager() {
		appManager = AppManager.getInstance();
	}
}
