package com.telletia.infra.ui.components;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telletia.infra.utils.MyLog;

/**
 * Keeps web links inside the dialog's WebView and hands other links (mailto:, market:, tel:) to
 * the apps that open them.
 */
public class HelpWebViewClient extends WebViewClient {

	private final DialogWebView dialog;

	public HelpWebViewClient(DialogWebView dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http:") || url.startsWith("https:"))
			return false;
		try {
			dialog.getOwnerActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			MyLog.printException(this, e, url);
		}
		return true;
	}
}
