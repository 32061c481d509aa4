/*
 * Pairs an enum constant with a number naming its enum family; toString joins both, so
 * DataTypes.LOGIN_INFO in this base class prints as "0:LOGIN_INFO".
 */
package com.telletia.infra.protocol;

/**
 * Wraps a message data type. Type 0 holds an EnumWrapperGen.DataTypes; subclasses wrap their
 * own enums and return another type.
 */
public class EnumWrapperGen {

	/**
	 * The data types the base wrapper holds, all reported with type 0.
	 */
	public enum DataTypes {
		INIT, INTERNAL_INFO_DATA, INTERNAL_MOVE_MAIN_MENU, FB_API_CONNECT, INAPP_INTERNAL_PAYMENT_MSG,
		END_PROCESS, SERVER_POPUP, SERVER_ERROR, SERVER_SAVED_DATA, SERVER_NOTIFY, SERVER_ID,
		LOGIN_INFO, PONG, LIST, LIST_LANGUAGES, LIST_COUNTRIES, LIST_PAYMENT_METHODS, LIST_AVATARS,
		LIST_PROCESS_OPTIONS, LIST_VIRTUAL_GOODS, LIST_GAME_DOWNLOADS, LIST_SERVERS, LIST_CONVERSATIONS,
		LIST_CONVERSATION_MESSAGES, NEW_CONVERSATION_MESSAGE, SET_EXPRESS_CHECKOUT, BILL_TO_MOBILE,
		ACCOUNT_INFO, ACCOUNT_BALANCE_UPDATE, GAME_SETTINGS, LANGUAGE_TRANSLATION, CHANGE_LANGUAGE,
		ACTIVE_LANGUAGE, AVATAR, COUNTRY, BUTTON, SUPPORTED_LANGUAGES, MAIL_MESSAGE, EMAIL_SENT,
		DELETE_CONVERSATION, GOOGLE_VERIFIED_TRANSACTION
	}

	protected Enum<?> e;

	public EnumWrapperGen(Enum<?> e) {
		this.e = e;
	}

	public Enum<?> getEnum() {
		return e;
	}

	/**
	 * Subclasses override this so the type tells which enum getEnum returns.
	 */
	public int getType() {
		return 0;
	}

	@Override
	public String toString() {
		return getType() + ":" + e;
	}
}
