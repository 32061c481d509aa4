package com.telletia.dragonships.utils;

public class Amount {
	public static enum DisplayMode {
		DEFAULT,
		COMMA,
		KM_MODE
	}
	public long					amount;
	public DisplayMode	displayMode;

	/**
	 * Starts in DEFAULT mode, which prints the plain long; set displayMode to change the format.
	 */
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
	 * The suffix is chosen by size: M from 1,000,000 up, K from 1,000 up, and none below.
	 */
	private String getKMString() {
		String returnValue = null;
		if (amount >= 1000000) {
			returnValue = Double.toString(amount / 1000000.0);
			double mod = (amount % 1000000);
			if (mod > 0) {
				returnValue += "." + Double.toString(mod / 100000);
			}
			returnValue += "M";
		} else if (amount >= 1000) {
			returnValue = Double.toString(amount / 1000.0);
			double mod = (amount % 1000);
			if (mod > 0) {
				returnValue += "." + Double.toString(mod / 100);
			}

			returnValue += "K";
		} else {
			returnValue = Double.toString(amount);
		}
		return returnValue;
	}
	
	/**
	 * Adds a comma every three digits from the right, so 1234567 gives "1,234,567" and 999 is
	 * unchanged.
	 */
	public String getCommasString() {


		String stringNumber = Long.toString(amount);
		String commentsNumber = "";
		for (int i = 0; i < stringNumber.length(); ++i) {
			if (i != 0 && i % 3 == 0){
				commentsNumber = stringNumber.charAt(stringNumber.length()-i-1) + "," + commentsNumber;
			} else {
				commentsNumber = stringNumber.charAt(stringNumber.length()-i-1) + commentsNumber;
			}
		}
		return commentsNumber;
	}
}
