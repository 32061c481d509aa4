package com.telletia.infra.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.telletia.infra.ui.components.PopUpGenData;

/**
 * Base of the popups the activities queue and show one at a time.
 */
public abstract class BasicDialog extends Dialog {

	public BasicDialog(Activity activity, int theme) {
		super(activity, theme);
		setOwnerActivity(activity);
	}

	public BasicDialog(Activity activity, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(activity, cancelable, cancelListener);
		setOwnerActivity(activity);
	}

	public abstract PopUpGenData getData();

	public abstract int getType();
}
