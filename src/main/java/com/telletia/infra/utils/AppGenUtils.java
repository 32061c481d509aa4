package com.telletia.infra.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Shared static helpers: text formatting, validation, image sizing and error reports.
 */
public abstract class AppGenUtils {

	/**
	 * Address that error reports are posted to; null sends none (they are only logged).
	 */
	public static String LOG_URL = null;

	/**
	 * In-memory vibration switch, kept in step with the DB by the game's setVibrationEnabled.
	 */
	public static boolean isVibrationEnabled;

	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");
	private static final Pattern PROPER_PATTERN = Pattern.compile("^[A-Za-z0-9]+$");

	public static boolean isVibrationEnabled() {
		return isVibrationEnabled;
	}

	/**
	 * Server texts carry line breaks as the two characters \n.
	 */
	public static String parseNewLine(String text) {
		if (text == null)
			return null;
		return text.replace("\\n", "\n");
	}

	/**
	 * 1234567 gives "1,234,567".
	 */
	public static String getNumberDividerFormat(long number) {
		return String.format(Locale.US, "%,d", number);
	}

	/**
	 * 2500000 gives "2.5M", 3000 gives "3K"; one decimal at most, cut rather than rounded.
	 */
	public static String getShortNumberString(int number) {
		if (number >= 1000000000)
			return shortNumber(number, 1000000000, "B");
		if (number >= 1000000)
			return shortNumber(number, 1000000, "M");
		if (number >= 1000)
			return shortNumber(number, 1000, "K");
		return Integer.toString(number);
	}

	private static String shortNumber(int number, int unit, String suffix) {
		long tenths = (long) number * 10 / unit;
		return (tenths % 10 == 0 ? Long.toString(tenths / 10) : (tenths / 10) + "." + (tenths % 10)) + suffix;
	}

	/**
	 * Replaces every {KEY} in the template by the map's value for KEY.
	 */
	public static String changeTemplate(String template, HashMap<String, String> values) {
		if (template == null)
			return null;
		String result = template;
		for (Map.Entry<String, String> entry : values.entrySet()) {
			result = result.replace("{" + entry.getKey() + "}", entry.getValue() != null ? entry.getValue() : "");
		}
		return result;
	}

	public static boolean checkEmailFormat(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}

	/**
	 * True when the text holds only English letters and digits.
	 */
	public static boolean isProper(String text) {
		return text != null && PROPER_PATTERN.matcher(text).matches();
	}

	/**
	 * With fromHeight, size is a height and the matching width is returned; otherwise size is a
	 * width and the matching height is returned.
	 */
	public static int getSizeWithAspectRatio(boolean fromHeight, Bitmap bitmap, int size) {
		return getSizeWithAspectRatio(fromHeight, bitmap.getWidth(), bitmap.getHeight(), size);
	}

	public static int getSizeWithAspectRatio(Resources res, boolean fromHeight, int drawableRes, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, drawableRes, options);
		return getSizeWithAspectRatio(fromHeight, options.outWidth, options.outHeight, size);
	}

	private static int getSizeWithAspectRatio(boolean fromHeight, int width, int height, int size) {
		if (fromHeight)
			return Math.round((float) size * width / height);
		return Math.round((float) size * height / width);
	}

	public static Drawable scaleImage(Resources res, int drawableRes, int width, int height) {
		Bitmap source = BitmapFactory.decodeResource(res, drawableRes);
		Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
		if (scaled != source)
			source.recycle();
		return new BitmapDrawable(res, scaled);
	}

	/**
	 * Returns {width, height} of the default display.
	 */
	@SuppressWarnings("deprecation")
	public static int[] getScreenSize(WindowManager windowManager) {
		Display display = windowManager.getDefaultDisplay();
		return new int[] { display.getWidth(), display.getHeight() };
	}

	/**
	 * Draws the w x h region at (srcX, srcY) of the bitmap at (dstX, dstY). Anchor bit 1 centres
	 * the region horizontally on dstX and bit 2 vertically on dstY; otherwise (dstX, dstY) is its
	 * top-left corner (callers place right/bottom anchors themselves).
	 */
	public static void drawRegion(Canvas canvas, Bitmap image, float srcX, float srcY, float w, float h,
			float dstX, float dstY, int anchor, Paint paint) {
		if ((anchor & 1) == 1)
			dstX -= w / 2;
		if ((anchor & 2) == 2)
			dstY -= h / 2;
		Rect src = new Rect((int) srcX, (int) srcY, (int) (srcX + w), (int) (srcY + h));
		RectF dst = new RectF(dstX, dstY, dstX + w, dstY + h);
		canvas.drawBitmap(image, src, dst, paint);
	}

	/**
	 * Posts an error report (form fields) to url. Without synchronous it is sent on its own
	 * thread. A null url only logs the report.
	 */
	public static void postErrorToServer(final String url, Throwable t, String info, String extra,
			String versionInfo, boolean synchronous) {
		StringWriter trace = new StringWriter();
		if (t != null)
			t.printStackTrace(new PrintWriter(trace));
		final StringBuilder body = new StringBuilder();
		appendField(body, "Version", versionInfo);
		appendField(body, "Device", Build.MANUFACTURER + " " + Build.MODEL + " SDK " + Build.VERSION.SDK_INT);
		appendField(body, "Info", info);
		appendField(body, "Extra", extra);
		appendField(body, "Exception", trace.toString());
		MyLog.printLog(AppGenUtils.class, "postErrorToServer", url, body);
		if (url == null)
			return;
		Runnable send = new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					MyLog.printLog(AppGenUtils.class, "postErrorToServer response", conn.getResponseCode());
				} catch (Exception e) {
					MyLog.printException(AppGenUtils.class, e);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		};
		if (synchronous)
			send.run();
		else
			new Thread(send, "ErrorReport").start();
	}

	private static void appendField(StringBuilder body, String key, String value) {
		if (value == null)
			return;
		try {
			if (body.length() > 0)
				body.append('&');
			body.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			MyLog.printException(AppGenUtils.class, e);
		}
	}
}
