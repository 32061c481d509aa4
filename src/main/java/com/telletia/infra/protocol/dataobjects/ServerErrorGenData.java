/*
 * Parses a server error from StringProtocol keys under a prefix. Title and message pass through
 * AppGenUtils.parseNewLine, the ~Code string is mapped to an ErrorCodes constant, and the buttons
 * are built through the application API. Only Registration and Redirect errors read more keys: a
 * list of invalid field numbers, or an address and a port. The class is abstract, so only
 * subclasses are created.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.utils.AppGenUtils;

public abstract class ServerErrorGenData extends DataObject {

	/** Each error is represented with its own index */
	public enum ErrorCodes {

		Registration, // 0
		General, // 1
		Login, // 2
		ReLogin, // 3
		UnSupported, // 4
		OtherClientLogin, // 5
		FacebookLogin, // 6
		ValidateFacebook, // 7
		Redirect, // 8
		UnknownApplicationError, // 9
	};

	public ErrorCodes code;

	public String title;

	public String message;
	public String url;

	public ButtonGenData[] buttons;

	public static final int INVALID_FIELD_SCREEN_NAME = 1;
	public static final int INVALID_FIELD_PASSWORD = 2;
	public static final int INVALID_FIELD_EMAIL = 3;
	public static final int INVALID_FIELD_GENDER = 4;
	public static final int INVALID_FIELD_COUNTRY = 5;

	public int[] invalidFields;

	public String redirectAddress;
	public int redirectPort;

	public ServerErrorGenData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);

		title = st.getKeyString(prefix + "Title", false);
		title = AppGenUtils.parseNewLine(title);

		message = st.getKeyString(prefix + "Message", true);
		message = AppGenUtils.parseNewLine(message);

		url = st.getKeyString(prefix + "Url", false);

		code = ErrorCodes.valueOf(st.getKeyString(prefix + "~Code", true));

		parseButtons(st, prefix);

		if (code == ErrorCodes.Registration) {
			String invalidPrefix = prefix + "InvalidFields";
			// The count key has a dot ("E.InvalidFields.~Count" for prefix "E."), but entries are
			// read without one, so a count of 2 reads "E.InvalidFields0" and "E.InvalidFields1"; a
			// missing count gives an empty array.
			int count = st.getKeyInt(invalidPrefix + "." + "~Count", false, 0);
			invalidFields = new int[count];
			for (int i = 0; i < invalidFields.length; i++) {
				invalidFields[i] = st.getKeyInt(invalidPrefix + i, true);
			}

		} else if (code == ErrorCodes.Redirect) {
			redirectAddress = st.getKeyString(prefix + "Address", false);
			redirectPort = st.getKeyInt(prefix + "Port", false);
		}

	}

	/**
	 * Button i is built from keys under prefix + "Buttons" + i + ".", for example "E.Buttons0.".
	 * The method runs from the superclass constructor, so a subclass override executes before that
	 * subclass's own field initializers.
	 */
	protected void parseButtons(StringProtocol st, String prefix) throws Exception {
		String buttonsPrefix = prefix + "Buttons";
		int count = st.getKeyInt(buttonsPrefix + "." + "~Count", true);
		buttons = new ButtonGenData[count];

		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = AppGenManager.getInstance().getApi().createButton(st, buttonsPrefix + i + ".");
		}

	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);

		sb.append("code = " + code);
		sb.append("\n");

		sb.append("title = " + title);
		sb.append("\n");

		sb.append("message = " + message);
		sb.append("\n");

		sb.append("url = " + url);
		sb.append("\n");

		printObjectArray(sb, "buttons", buttons);

		printIntArray(sb, "invalidFields", invalidFields);

		sb.append("redirectAddress = " + redirectAddress);
		sb.append("\n");

		sb.append("redirectPort = " + redirectPort);
		sb.append("\n");

		sb.append("----\n");

	}

}
