/*
 * Holds a long amount and turns it into text in the style chosen by the public displayMode field:
 * plain digits, comma groups, or a short K/M form.
 */
package com.telletia.dragonships.utils;

public class Amount {
	public static enum DisplayMode {
		DEFAULT,
		COMMA,
		KM_MODE
	}
	public long					amount;
	public DisplayMode	displayMode;

	public Amount(long amount) {
		displayMode = DisplayMode.DEFAULT;
		this.amount = amount;
	}
	
	public String toString() {
		String returnValue = null;
		switch (displayMode) {
			case DEFAULT:
				returnValue = Long.toString(amount);
				break;
			case KM_MODE:
				returnValue = getKMString();
				break;
			case COMMA:
				returnValue = getCommasString();
				break;
		}
		return returnValue;
	}

	/**
	 * The fraction keeps one truncated digit, so 1,250,000 gives "1" plus (250000/100000)=2, which
	 * makes "1.2M". For 1,050 the digit (50/100) is 0, which gives just "1K". Values below 1000,
	 * negatives included, stay as plain digits.
	 */
	private String getKMString() {
		String returnValue = null;
		if (amount >= 1000000) {
			returnValue = Long.toString(amount / 1000000);
			long mod = (amount % 1000000) / 100000;
			if (mod > 0) {
				returnValue += "." + Long.toString(mod);
			}
			returnValue += "M";
		} else if (amount >= 1000) {
			returnValue = Long.toString(amount / 1000);
			long mod = (amount % 1000) / 100;
			if (mod > 0) {
				returnValue += "." + Long.toString(mod);
			}

			returnValue += "K";
		} else {
			returnValue = Long.toString(amount);
		}
		return returnValue;
	}
	
	/**
	 * The sign is stripped first, then the digits are read from the right with a comma before
	 * every third one, so -1234567 becomes "-1,234,567".
	 */
	public String getCommasString() {


		String sign = amount < 0 ? "-" : "";
		String stringNumber = Long.toString(amount).substring(sign.length());
		String commentsNumber = "";
		for (int i = 0; i < stringNumber.length(); ++i) {
			if (i != 0 && i % 3 == 0){
				commentsNumber = stringNumber.charAt(stringNumber.length()-i-1) + "," + commentsNumber;
			} else {
				commentsNumber = stringNumber.charAt(stringNumber.length()-i-1) + commentsNumber;
			}
		}
		return sign + commentsNumber;
	}
}
