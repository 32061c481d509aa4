package com.telletia.infra.utils;

import android.util.Log;

/**
 * Debug logging through android.util.Log. The tag may be a String, a Class or any object (its
 * class name is used).
 */
public class MyLog {

	private static String tag(Object tag) {
		if (tag == null) return "null";
		if (tag instanceof String) return (String) tag;
		if (tag instanceof Class) return ((Class<?>) tag).getSimpleName();
		return tag.getClass().getSimpleName();
	}

	public static void printLog(Object tag, Object... parts) {
		StringBuilder sb = new StringBuilder();
		if (parts != null) {
			for (Object part : parts) {
				if (sb.length() > 0) sb.append(' ');
				sb.append(part);
			}
		}
		Log.d(tag(tag), sb.toString());
	}

	public static void printException(Object tag, Throwable t) {
		printException(tag, t, null);
	}

	public static void printException(Object tag, Throwable t, String message) {
		Log.e(tag(tag), message != null ? message : String.valueOf(t), t);
	}
}
