/*
 * Holds the content of a popup (type, title, subtitle, message, image URL and buttons), either
 * parsed from StringProtocol keys under a prefix or created empty and filled through setters.
 * Every constructor and setter that replaces the buttons ends in validateButtons, which makes sure
 * at least one button is non-null by inserting a default OK button with Action.defaultAction.
 * Button 0 is read as the positive button and button 1 as the negative one.
 */
package com.telletia.infra.ui.components;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.utils.AppGenUtils;

public class PopUpGenData extends DataObject {

	public boolean dismissed;
	
	public boolean needStatistics;
	public String statisticsEventName;
	
	public boolean wasShown;
	
	public static final int POPUP_TYPE_REGULAR = 0;
	public static final int POPUP_TYPE_BONUS = 1;
	public static final int POPUP_TYPE_PURCHASE = 2;
	public static final int POPUP_TYPE_BONUS_NO_SOUND = 3;
	public static final int POPUP_TYPE_BONUS_SOUND = 4;

	/**
	 * classID copies CLASS_ID when each object is created, so changing this static value affects
	 * only objects created after the change.
	 */
	public static int CLASS_ID = 0;

	protected int classID = CLASS_ID;

	public int type;
	
	public String title;
	public String subtitle;
	public String message;

	public String imageUrl;

	protected ButtonGenData[] buttons;

	/**
	 * buttons is still null here, so validateButtons creates a single default OK button.
	 */
	public PopUpGenData() {
		this.type = POPUP_TYPE_REGULAR;
		validateButtons();
	}

	public PopUpGenData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);

		this.type = st.getKeyInt(prefix + "Type", true);
		title = st.getKeyString(prefix + "Title", false);
		title = AppGenUtils.parseNewLine(title);
		
		subtitle = st.getKeyString(prefix + "Subtitle", false);
		subtitle = AppGenUtils.parseNewLine(subtitle);

		// Message is passed as the default for Text, so Text wins when both are present, Message
		// is used when only it is sent, and a ProtocolException is thrown when neither is present.
		String temp = st.getKeyString(prefix + "Message", false);

		message = st.getKeyString(prefix + "Text", false, temp);
		if(message == null){
			throw new ProtocolException("Text and Message are null");
		}
		message = AppGenUtils.parseNewLine(message);
		imageUrl = st.getKeyString(prefix + "ImageUrl", false);

		parseButtons(st, prefix);
		validateButtons();

	}

	protected void parseButtons(StringProtocol st, String key) throws Exception {
		String buttonsKey = key + "Buttons";

		int count = st.getKeyInt(buttonsKey + "." + "~Count", true);
		// no buttons sent: use a single translated OK button
		if (count == 0) {
			buttons = new ButtonGenData[1];
			buttons[0] = AppGenManager.getInstance().getApi().createButton(Action.defaultAction, AppGenManager.getInstance().getDB().getTranslation("BUTTON_OK"), null);
		} else {
			buttons = new ButtonGenData[count];
			for (int i = 0; i < buttons.length; i++) {
				buttons[i] = AppGenManager.getInstance().getApi().createButton(st, buttonsKey + i + ".");
			}
		}
	}

	/**
	 * A null or empty array becomes one null slot. If any slot is non-null, the array is kept
	 * exactly as it is, so {null, b} keeps a null positive button. Only an all-null array gets
	 * slot 0 filled, here with the literal text "OK" rather than the translated label that
	 * parseButtons uses.
	 */
	protected void validateButtons() {
		if (buttons == null || buttons.length == 0) {
			buttons = new ButtonGenData[1];
		}

		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null) {
				return;
			}
		}
		buttons[0] = AppGenManager.getInstance().getApi().createButton(Action.defaultAction, "OK", null);
	}

	/**
	 * This method is to dynamically alter text
	 * 
	 * @param title
	 * @param subtitle
	 * @param message
	 */
	public void setText(String title, String subtitle, String message) {

		this.title = title;
		this.subtitle = subtitle;
		this.message = message;
	}

	/**
	 * Only slots 0 and 1 are reachable through these getters; any further buttons are kept but
	 * never returned.
	 */
	public ButtonGenData getNegativeButton() {
		if (buttons == null || buttons.length < 2) {
			return null;
		}
		return buttons[1];
	}

	public ButtonGenData getPositiveButton() {
		if (buttons == null || buttons.length < 1) {
			return null;
		}
		return buttons[0];
	}

	public void setButtons(ButtonGenData[] buttons) {
		this.buttons = buttons;
		validateButtons();
	}

	public void setButtons(ButtonGenData button1, ButtonGenData button2) {
		// An existing two-slot array is reused and overwritten, which includes an array the caller
		// earlier passed to setButtons(ButtonGenData[]).
		if (buttons == null || buttons.length != 2) {
			buttons = new ButtonGenData[2];
		}
		buttons[0] = button1;
		buttons[1] = button2;
		validateButtons();
	}

	public int getClassID() {
		return classID;
	}

}
