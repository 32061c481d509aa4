/*
 * Shows a URL in a WebView inside a dialog sized to 90% of the screen, with a translucent black
 * overlay holding a progress bar and an optional label centred above the page. The constructor
 * builds the views and leaves the overlay hidden. onCreate shows the overlay and starts loading.
 * The inner PageClient shows the overlay when a page starts and hides it when the page finishes or
 * fails, then forwards each callback to the caller's client, which setWebViewClient can swap at
 * any time. The back key walks the page history before the dialog handles it.
 */
package com.telletia.infra.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telletia.infra.R;

/**
 * A web page in a dialog (help, payments, Facebook like). A spinner with mSpinnerText covers the
 * page while it loads; the page events are passed on to the WebViewClient the caller sets.
 */
public class DialogWebView extends Dialog {

	private final String url;
	private String mSpinnerText;
	private WebViewClient client;
	private final WebView webView;
	private final LinearLayout spinner;
	private final TextView spinnerLabel;

	public DialogWebView(Activity activity, String url, String spinnerText, WebViewClient client) {
		super(activity, R.style.CustomDialog);
		setOwnerActivity(activity);
		this.url = url;
		this.client = client;

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		FrameLayout root = new FrameLayout(activity);
		root.setBackgroundColor(0xff000000);
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageClient());
		root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		spinner = new LinearLayout(activity);
		spinner.setOrientation(LinearLayout.VERTICAL);
		spinner.setGravity(Gravity.CENTER);
		spinner.setBackgroundColor(0xcc000000);
		// The padding is a thirtieth of the shorter screen side, for example 36 px on a 1080x1920
		// display.
		int pad = Math.min(dm.widthPixels, dm.heightPixels) / 30;
		spinner.setPadding(pad, pad, pad, pad);
		spinner.addView(new ProgressBar(activity));
		spinnerLabel = new TextView(activity);
		spinnerLabel.setTextColor(0xffffffff);
		spinner.addView(spinnerLabel);
		root.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		setContentView(root);
		// The window is set to 90% of each screen side after setContentView; a 1080x1920 display
		// gives a 972x1728 dialog.
		getWindow().setLayout((int) (dm.widthPixels * 0.9f), (int) (dm.heightPixels * 0.9f));
		// The overlay starts hidden. The text is stored in mSpinnerText so that onCreate can show
		// the overlay again with the same label.
		setSpinnerText(false, spinnerText);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The overlay is shown before loadUrl so it covers the page from the start; PageClient
		// hides it when the page finishes or fails.
		setSpinnerText(true, mSpinnerText);
		webView.loadUrl(url);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Once the dialog stops, for example on dismiss, any page load still in progress is
		// halted.
		webView.stopLoading();
	}

	public void setWebViewClient(WebViewClient client) {
		this.client = client;
	}

	public String getmSpinnerText() {
		return mSpinnerText;
	}

	public void setSpinnerText(boolean show, String text) {
		mSpinnerText = text;
		spinnerLabel.setText(text);
		// A null text hides only the label; the progress bar still shows whenever the overlay is
		// visible.
		spinnerLabel.setVisibility(text == null ? View.GONE : View.VISIBLE);
		spinner.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's history; only when there is none does the dialog
		// handle the key itself.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stays installed on the WebView for the dialog's life and reads the outer client field at
	 * each callback, so a client set later through setWebViewClient takes effect from the next
	 * event.
	 */
	private class PageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// With no caller client this returns false, and the WebView loads the link itself.
			return client != null && client.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			spinner.setVisibility(View.VISIBLE);
			if (client != null)
				client.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			spinner.setVisibility(View.GONE);
			if (client != null)
				client.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			spinner.setVisibility(View.GONE);
			if (client != null)
				client.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
