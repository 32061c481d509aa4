package com.telletia.infra.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row holding an icon and a text. setTextAndImageSize makes the icon as high as the text size,
 * keeping the icon's aspect ratio, also for icons set afterwards.
 */
public class EnhancedTextView extends LinearLayout {

	public TextView text;
	public ImageView image;
	/** Icon height that follows the text size, or -1 when the icon has a fixed size. */
	private int imageHeightByText = -1;

	public EnhancedTextView(Context context) {
		super(context);
		init(Gravity.CENTER_VERTICAL);
	}

	public EnhancedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		boolean hasGravity = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "gravity") != null;
		init(hasGravity ? -1 : Gravity.CENTER);
	}

	private void init(int gravity) {
		setOrientation(HORIZONTAL);
		if (gravity != -1)
			setGravity(gravity);
		image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setVisibility(View.GONE);
		addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		text = new TextView(getContext());
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setSingleLine(true);
		addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Sets the icon (null hides it). position 0 puts it before the text, any other value after it.
	 */
	public void setImage(Drawable drawable, int position) {
		image.setImageDrawable(drawable);
		image.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
		int index = position == 0 ? 0 : 1;
		if (indexOfChild(image) != index) {
			removeView(image);
			addView(image, index);
		}
		if (drawable != null && imageHeightByText > 0)
			followText();
	}

	public void setImageSize(int width, int height) {
		imageHeightByText = -1;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
		lp.width = width;
		lp.height = height;
		image.setLayoutParams(lp);
	}

	public void setImageMargin(int left, int top, int right, int bottom) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		image.setLayoutParams(lp);
	}

	/** Icon of the given height with the bitmap's aspect ratio; gap is the space between icon and text. */
	public void setImageSizeWithAspectRatio(Bitmap bitmap, int height, int gap) {
		fitImageHeight(bitmap.getWidth(), bitmap.getHeight(), height);
		imageHeightByText = -1;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
		if (indexOfChild(image) == 0)
			lp.rightMargin = gap;
		else
			lp.leftMargin = gap;
		image.setLayoutParams(lp);
	}

	/** Text size in pixels. */
	public void setTextSize(int sizePx) {
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
	}

	public void setTextAndImageSize(int sizePx) {
		setTextSize(sizePx);
		imageHeightByText = sizePx;
		if (image.getDrawable() != null)
			followText();
	}

	/** Icon as high as the text, a quarter of that away from it. */
	private void followText() {
		Drawable d = image.getDrawable();
		fitImageHeight(d.getIntrinsicWidth(), d.getIntrinsicHeight(), imageHeightByText);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
		if (indexOfChild(image) == 0)
			lp.rightMargin = imageHeightByText / 4;
		else
			lp.leftMargin = imageHeightByText / 4;
		image.setLayoutParams(lp);
	}

	private void fitImageHeight(int srcWidth, int srcHeight, int height) {
		int width = srcHeight > 0 ? Math.round((float) srcWidth * height / srcHeight) : height;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
		lp.width = width;
		lp.height = height;
		image.setLayoutParams(lp);
	}
}
