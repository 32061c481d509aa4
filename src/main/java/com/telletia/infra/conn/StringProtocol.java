/*
 * Parses a wire string into an ordered key/value map and writes it back out. parse cuts at each
 * '|' before it unescapes, so an escaped separator inside a value never splits a field; toString
 * escapes only values and writes keys as given. Every typed getter goes through value(), which
 * applies the mandatory check, and then parses the trimmed text with the standard Java parsers.
 */
package com.telletia.infra.conn;

import com.telletia.infra.protocol.ProtocolException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Key/value message codec. Wire text: fields joined by '|', key and value split at the first
 * '='; in values '%' is written %25, '=' %3D and '|' %7C, so a whole StringProtocol can be a
 * value. Keys keep insertion order. getKey* with mandatory=true throw ProtocolException for a
 * missing key; otherwise the default (null, 0, false) is returned.
 */
public class StringProtocol {

	/**
	 * A repeated key replaces its value but keeps the position where it was first inserted.
	 */
	private final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

	public StringProtocol() {
	}

	public static StringProtocol parse(String wire) throws ProtocolException {
		if (wire == null) throw new ProtocolException("StringProtocol.parse", "null message");
		StringProtocol st = new StringProtocol();
		int start = 0;
		int len = wire.length();
		// Empty fields, such as the one between "||" or after a trailing '|', are skipped; for
		// example "a=1||b" yields a=1 and b="".
		while (start < len) {
			int end = wire.indexOf('|', start);
			if (end < 0) end = len;
			if (end > start) {
				String field = wire.substring(start, end);
				int eq = field.indexOf('=');
				// A field without '=' becomes a key with an empty value; the split is at the first
				// '=', so "k=a=b" gives key k the value "a=b".
				if (eq < 0) {
					st.fields.put(field, "");
				} else {
					st.fields.put(field.substring(0, eq), unescape(field.substring(eq + 1)));
				}
			}
			start = end + 1;
		}
		return st;
	}

	private static String escape(String value) {
		// Null is written as an empty value, so it parses back as "" rather than null.
		if (value == null) return "";
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '%': sb.append("%25"); break;
			case '=': sb.append("%3D"); break;
			case '|': sb.append("%7C"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String unescape(String value) {
		if (value.indexOf('%') < 0) return value;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Only the three known codes, in either case, are decoded; "%41", or a '%' without two
			// characters after it, stays literal, so "5%" stays "5%" and "%3d" becomes '='.
			if (c == '%' && i + 2 < value.length()) {
				String code = value.substring(i + 1, i + 3).toUpperCase();
				char dec = code.equals("25") ? '%' : code.equals("3D") ? '=' : code.equals("7C") ? '|' : 0;
				if (dec != 0) {
					sb.append(dec);
					i += 2;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public void put(String key, String value) {
		fields.put(key, value);
	}

	public String get(String key) {
		return fields.get(key);
	}

	public boolean isEmpty() {
		return fields.isEmpty();
	}

	public boolean containsKey(String key) {
		return fields.containsKey(key);
	}

	public Set<Map.Entry<String, String>> entrySet() {
		return fields.entrySet();
	}

	private String value(String key, boolean mandatory) throws ProtocolException {
		String value = fields.get(key);
		// Only a missing key fails the mandatory check; a key present with an empty value passes.
		if (value == null && mandatory) throw new ProtocolException("StringProtocol", "mandatory key [" + key + "] is missing");
		return value;
	}

	public String getKeyString(String key, boolean mandatory) throws ProtocolException {
		return getKeyString(key, mandatory, null);
	}

	public String getKeyString(String key, boolean mandatory, String def) throws ProtocolException {
		String value = value(key, mandatory);
		return value != null ? value : def;
	}

	public int getKeyInt(String key, boolean mandatory) throws ProtocolException {
		return getKeyInt(key, mandatory, 0);
	}

	public int getKeyInt(String key, boolean mandatory, int def) throws ProtocolException {
		String value = value(key, mandatory);
		// After trimming, an empty or non-numeric value throws NumberFormatException from
		// Integer.parseInt, not ProtocolException.
		return value != null ? Integer.parseInt(value.trim()) : def;
	}

	public long getKeyLong(String key, boolean mandatory) throws ProtocolException {
		return getKeyLong(key, mandatory, 0L);
	}

	public long getKeyLong(String key, boolean mandatory, long def) throws ProtocolException {
		String value = value(key, mandatory);
		return value != null ? Long.parseLong(value.trim()) : def;
	}

	public float getKeyFloat(String key, boolean mandatory) throws ProtocolException {
		return getKeyFloat(key, mandatory, 0F);
	}

	public float getKeyFloat(String key, boolean mandatory, float def) throws ProtocolException {
		String value = value(key, mandatory);
		return value != null ? Float.parseFloat(value.trim()) : def;
	}

	public boolean getKeyBoolean(String key, boolean mandatory) throws ProtocolException {
		return getKeyBoolean(key, mandatory, false);
	}

	/**
	 * "True"/"False", any case.
	 */
	public boolean getKeyBoolean(String key, boolean mandatory, boolean def) throws ProtocolException {
		String value = value(key, mandatory);
		// Any text other than "true" in some case reads as false, for example "yes" or "1".
		return value != null ? Boolean.parseBoolean(value.trim()) : def;
	}

	/**
	 * Comma separated values, e.g. "0_5_58,0_4_28"; null when absent, empty for an empty value.
	 */
	public String[] getKeyStringArray(String key, boolean mandatory) throws ProtocolException {
		String value = value(key, mandatory);
		if (value == null) return null;
		if (value.length() == 0) return new String[0];
		// String.split drops trailing empty items, so "a,,b" gives three items while "a,b," gives
		// two.
		return value.split(",");
	}

	/**
	 * The wire text.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			// The separator goes before every field except the first; for example put("a","x=1")
			// then put("b","y") writes "a=x%3D1|b=y".
			if (sb.length() > 0) sb.append('|');
			sb.append(e.getKey()).append('=').append(escape(e.getValue()));
		}
		return sb.toString();
	}
}
