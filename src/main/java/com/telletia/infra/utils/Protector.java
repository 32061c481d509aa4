package com.telletia.infra.utils;

import android.util.Base64;

/**
 * Encodes credentials before they are sent (IsSecured=True): the UTF-8 bytes of the text are
 * XORed with the UTF-8 bytes of the key (repeated), then Base64 encoded without line breaks.
 * The server reverses it with the same key.
 */
public class Protector {

	public static String encrypt(String text, String key) throws Exception {
		byte[] data = text.getBytes("UTF-8");
		byte[] k = key.getBytes("UTF-8");
		for (int i = 0; i < data.length; i++) {
			data[i] ^= k[i % k.length];
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
