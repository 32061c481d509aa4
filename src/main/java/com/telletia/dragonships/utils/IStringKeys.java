/*
 * Holds a flat set of public String constants whose values each repeat their own field name
 * character for character, loosely grouped by the screen or feature the name refers to. The class
 * has no methods or state, and other code reads the constants directly. Every field is static
 * final with a literal value, so each is a compile-time constant that the Java compiler copies
 * into any class that reads it. Changing a value therefore only reaches those callers after they
 * are recompiled.
 */
package com.telletia.dragonships.utils;

/**
 * Declared final so it cannot be subclassed; since no constructor is written, Java still supplies
 * a public no-argument one, so instances can be created even though they hold nothing.
 */
public final class IStringKeys {

	/**
	 * Each value equals its field name, and field names in one class are unique, so no two
	 * constants here share a value; a key added with a value that differs from its name would end
	 * that pairing. Being literals, these are interned Strings, but a key that comes from anywhere
	 * other than these fields should be compared with equals rather than ==.
	 */
	public static final String LOADING_LIST = "LOADING_LIST";
	public static final String PLEASE_WAIT_OPPONENT = "PLEASE_WAIT_OPPONENT";
	public static final String REGISTRATION_TITLE = "REGISTRATION_TITLE";
	public static final String GENDER = "GENDER";
	public static final String EMAIL = "EMAIL";
	public static final String PASSWORD_NAME = "PASSWORD_NAME";
	public static final String RE_PASSWORD_NAME = "RE_PASSWORD_NAME";
	public static final String ENETR_PASSWORD = "ENETR_PASSWORD";
	public static final String PLAY_AS_GUEST = "PLAY_AS_GUEST";
	public static final String COMPLETE_REGISTRATION = "COMPLETE_REGISTRATION";
	/**
	 * GENDER_MALE and GENDER_FEMALE sit beside the GENDER key but are plain Strings, not an enum,
	 * so nothing in this class limits a gender value to these two.
	 */
	public static final String GENDER_MALE = "GENDER_MALE";
	public static final String GENDER_FEMALE = "GENDER_FEMALE";
	public static final String SCREEN_NAME = "SCREEN_NAME";
	/**
	 * Payment keys are spread through the class: BILLTO_MOBILE_PAY and
	 * REFER_TO_MOBILE_PAYMENT_TEXT here, the NO_PAYMENTS trio, the four *_PAY keys and
	 * MOBILE_PAYMENT with VERIZON_BILL further down, so finding all of them means searching by
	 * name, not by position.
	 */
	public static final String BILLTO_MOBILE_PAY = "BILLTO_MOBILE_PAY";
	public static final String REFER_TO_MOBILE_PAYMENT_TEXT = "REFER_TO_MOBILE_PAYMENT_TEXT";
	public static final String SELECT_PREFERRED_CHALLENGE_TEXT = "SELECT_PREFERRED_CHALLENGE_TEXT";
    public static final String ENTRY_FEE = "ENTRY_FEE";
    public static final String MINIMUM_RISK = "MINIMUM_RISK";
    public static final String BUY_WITH = "BUY_WITH";
    public static final String BUY_COINS_TITLE = "BUY_COINS_TITLE";
    public static final String BEST_VALUE = "BEST_VALUE";
    public static final String MAX_PRIZE = "MAX_PRIZE";
    public static final String BUTTON_FORGOT_PASSWORD = "BUTTON_FORGOT_PASSWORD";
    public static final String TAP_JOY_FREE_GOLD_TITLE = "TAP_JOY_FREE_GOLD_TITLE";
    public static final String WAITING_CONFIRMATION = "WAITING_CONFIRMATION";
    public static final String CONNECTING = "CONNECTING";
    public static final String ABOUT_TEXT = "ABOUT_TEXT";
    public static final String PLAYING = "PLAYING";
    public static final String ONLINE = "ONLINE";
    /**
     * OPTION_OFF and OPTION_ON are a pair of separate constants; which one applies is decided by
     * whoever reads them, not here.
     */
    public static final String OPTION_OFF = "OPTION_OFF";
    public static final String OPTION_ON = "OPTION_ON";
    public static final String OFFLINE = "OFFLINE";
    public static final String MUSIC_TEXT = "MUSIC_TEXT";
    public static final String INBOX_ALERT = "INBOX_ALERT";
    public static final String SOUND_TEXT = "SOUND_TEXT";
    /**
     * NO_PAYMENTS, NO_PAYMENTS_TITLE and NO_PAYMENTS_TEXT are three distinct values; the shared
     * prefix only names the keys and does not link them in code. RANK_DAILY_DRAW and its _TITLE,
     * _TEXT and _BUTTON keys work the same way.
     */
    public static final String NO_PAYMENTS = "NO_PAYMENTS";
    public static final String NO_PAYMENTS_TITLE = "NO_PAYMENTS_TITLE";
    public static final String NO_PAYMENTS_TEXT = "NO_PAYMENTS_TEXT";
    public static final String LEARN_MORE = "LEARN_MORE";
    public static final String MUST_CONNECT_FB_MESSAGE = "MUST_CONNECT_FB_MESSAGE";
	public static final String OR_LOGIN_DETAILS = "OR_LOGIN_DETAILS";
    public static final String FREE_COINS = "FREE_COINS";
  	public static final String BUTTON_BUY_CREDITS = "BUTTON_BUY_CREDITS";
  	public static final String BUTTON_BUY = "BUTTON_BUY";
    public static final String BUY_IN = "BUY_IN";
    public static final String BUY_CREDITS = "BUY_CREDITS";
  	public static final String BUTTON_SET_PICUTE = "BUTTON_SET_PICUTE";
  	public static final String BUTTON_SKIP_PICUTE = "BUTTON_SKIP_PICUTE";
  	public static final String BUTTON_RE_CONNECT = "BUTTON_RE_CONNECT";
  	public static final String SOUND_EFFECTS_TEXT = "SOUND_EFFECTS_TEXT";
	public static final String BUTTON_SET_IMAGE = "BUTTON_SET_IMAGE";
	public static final String SELECT_PROFILE_IMAGE = "SELECT_PROFILE_IMAGE";
	public static final String BUTTON_CHANGE_NICKNAME = "BUTTON_CHANGE_NICKNAME";
	public static final String GUEST_NOT_ALLOWED = "GUEST_NOT_ALLOWED";
	public static final String SETTINGS = "SETTINGS";
	public static final String SELECT_TABLE_TITLE = "SELECT_TABLE_TITLE";
	public static final String LOADING_DIALOG_TEXT = "LOADING_DIALOG_TEXT";
	/**
	 * CURRENCY_GOLD and CURRENCY_DIAMONDS name two currencies; the buy keys for them
	 * (BUTTON_BUY_CREDITS, BUTTON_BUY_DIAMONDS, BUY_COINS_TITLE) are separate constants, so each
	 * must be chosen by name.
	 */
	public static final String CURRENCY_GOLD = "CURRENCY_GOLD";
	public static final String CURRENCY_DIAMONDS = "CURRENCY_DIAMONDS";
	public static final String BUTTON_BUY_DIAMONDS = "BUTTON_BUY_DIAMONDS";
	public static final String BUY_SUCCESS_MESSAGE = "BUY_SUCCESS_MESSAGE";
	public static final String OFFERS = "OFFERS";
	public static final String ALREADY_SHOOT_HERE = "ALREADY_SHOOT_HERE";
	public static final String GIFT_BUY_POPUP_MESSAGE = "GIFT_BUY_POPUP_MESSAGE";
	public static final String GIFT_BUY_POPUP_TITLE = "GIFT_BUY_POPUP_TITLE";
	public static final String BUTTON_BUY_GIFT = "BUTTON_BUY_GIFT";
	public static final String BUTTON_BUY_FOR_ALL = "BUTTON_BUY_FOR_ALL";
	public static final String FB_REGISTER = "FB_REGISTER";
	public static final String GOOGLE_IN_APP_PAY = "GOOGLE_IN_APP_PAY";
	public static final String CREDIT_PAY = "CREDIT_PAY";
	public static final String ZONG_PAY = "ZONG_PAY";
	public static final String PAYPAL_PAY = "PAYPAL_PAY";
	public static final String DRAG_AND_DROP = "DRAG_AND_DROP";
	public static final String CHAT_CLICK_HERE = "CHAT_CLICK_HERE";
	public static final String EXIT_APP_TITLE = "EXIT_APP_TITLE";
	public static final String EXIT_APP_TEXT = "EXIT_APP_TEXT";
	public static final String EXIT_APP_TEXT_LOW_BALANCE = "EXIT_APP_TEXT_LOW_BALANCE";
    public static final String RESEND_TEXT = "RESEND_TEXT";
    public static final String WIN_DATE = "WIN_DATE";
    public static final String OPPONENT_MISSED = "OPPONENT_MISSED";
    public static final String YOUR_TURN = "YOUR_TURN";
    public static final String PLAY_AGAIN = "PLAY_AGAIN";
    public static final String YOUVE_BEEN_HIT = "YOUVE_BEEN_HIT";
    /**
     * YOUR_X_SUNK and YOUVE_SUNK_X differ only in word order; both are Strings, so passing one
     * where the other was meant still compiles.
     */
    public static final String YOUR_X_SUNK = "YOUR_X_SUNK";
    public static final String YOUVE_SUNK_X = "YOUVE_SUNK_X";
    public static final String HIT = "HIT";
    public static final String ALREADY_SUNK_SHIP = "ALREADY_SUNK_SHIP";
    public static final String MISS = "MISS";
    public static final String YOUR_FLEET_WAITS = "YOUR_FLEET_WAITS";
    public static final String RANK_DAILY_DRAW = "RANK_DAILY_DRAW";
    public static final String RANK_DAILY_DRAW_TITLE = "RANK_DAILY_DRAW_TITLE";
    public static final String RANK_DAILY_DRAW_TEXT = "RANK_DAILY_DRAW_TEXT";
    public static final String RANK_DAILY_DRAW_BUTTON = "RANK_DAILY_DRAW_BUTTON";
    public static final String MOBILE_PAYMENT = "MOBILE_PAYMENT";
    public static final String VERIZON_BILL= "VERIZON_BILL";
    public static final String MORE_GAMES= "MORE_GAMES";
    public static final String MORE= "MORE";
    public static final String VIBRATION_TEXT= "VIBRATION_TEXT";
    public static final String SIGN_OUT= "SIGN_OUT";
    public static final String HELP= "HELP";
    public static final String SIGN_OUT_CONFERMATION_MESSAGE= "SIGN_OUT_CONFERMATION_MESSAGE";
    /**
     * A run of ERROR_ keys starts here, but the run is not complete: ERROR_GOOGLE_IN_APP_TITLE,
     * ERROR_GOOGLE_IN_APP_TEXT and ERROR_NEW_PASSWORD_INVALID appear further down.
     */
    public static final String ERROR_PASSWORD_MISMATCH = "ERROR_PASSWORD_MISMATCH";
    public static final String ERROR_CONNECTION_TEXT = "ERROR_CONNECTION_TEXT";
    public static final String CONNECTION_PROBLEM_TEXT = "CONNECTION_PROBLEM_TEXT";
    public static final String DISCONNECT_TEXT = "DISCONNECT_TEXT";
    public static final String CHALLENGE = "CHALLENGE";
    public static final String RECONNECTING_DIALOG_TEXT = "RECONNECTING_DIALOG_TEXT";
    public static final String ERROR_SCREENNAME_EMPTY = "ERROR_SCREENNAME_EMPTY";
    public static final String ERROR_PASSWORD_INVALID = "ERROR_PASSWORD_INVALID";
    public static final String ERROR_EMAIL_INVALID = "ERROR_EMAIL_INVALID";
    public static final String ERROR_SCREENNAME_INVALID= "ERROR_SCREENNAME_INVALID";
    public static final String ERROR_GENDER_SELECTION= "ERROR_GENDER_SELECTION";
    public static final String ERROR_FB_LOGIN = "ERROR_FB_LOGIN";
    public static final String ERROR_SET_IMAGE= "ERROR_SET_IMAGE";
    public static final String ERROR_GOOGLE_IN_APP_TITLE = "ERROR_GOOGLE_IN_APP_TITLE";
    public static final String ERROR_GOOGLE_IN_APP_TEXT = "ERROR_GOOGLE_IN_APP_TEXT";
    /**
     * CHANGE_SERVER and CHANGE_SERVER_NOT_POS are separate keys with separate values; the suffix
     * alone tells them apart.
     */
    public static final String CHANGE_SERVER= "CHANGE_SERVER";
    public static final String CHANGE_SERVER_NOT_POS= "CHANGE_SERVER_NOT_POS";
    /**
     * BUTTON_PREV_PAGE, BUTTON_NEXT_PAGE and BUTTON_REMOVE_COVERSATION sit outside the main
     * BUTTON_ run below, as do BUTTON_FORGOT_PASSWORD, BUTTON_BUY and BUTTON_SET_IMAGE higher up,
     * so the prefix and not the position marks a button key.
     */
    public static final String BUTTON_PREV_PAGE= "BUTTON_PREV_PAGE";
    public static final String BUTTON_NEXT_PAGE= "BUTTON_NEXT_PAGE";
    public static final String BUTTON_REMOVE_COVERSATION= "BUTTON_REMOVE_COVERSATION";
    public static final String MESSAGES= "MESSAGES";
    public static final String CONTACT_US = "CONTACT_US";
	/**
	 * ABOUT and ABOUT_TEXT are two distinct values, just as CONTACT_US and CONTACT_US_TEXT are.
	 */
	public static final String ABOUT=  "ABOUT";
	public static final String FIND_OPPONENT = "FIND_OPPONENT";
    public static final String CONNECTED_TO = "CONNECTED_TO";
    public static final String LEAVE_TABLE = "LEAVE_TABLE";
    public static final String VERIFY_EMAIL_HEADER = "VERIFY_EMAIL_HEADER";
    public static final String VERIFY_EMAIL_POPUP = "VERIFY_EMAIL_POPUP";
    public static final String CONTACT_US_TEXT = "CONTACT_US_TEXT";
    public static final String NO_TABLES ="NO_TABLES";
    public static final String NO_MESSAGES ="NO_MESSAGES";
    public static final String SEND_MESSAGE ="SEND_MESSAGE";
    public static final String JOIN_DATE ="JOIN_DATE";
    public static final String CLICK_EMPTY_CONV_LIST= "CLICK_EMPTY_CONV_LIST";
    public static final String SHARE_APP ="SHARE_APP";
    public static final String EMPTY_CONV_LIST= "EMPTY_CONV_LIST";
    public static final String PLAYERS= "PLAYERS";
    public static final String UPLOAD_FACEBOOK_IMAGE= "UPLOAD_FACEBOOK_IMAGE";
    public static final String USE_FACEBOOK_IMAGE= "USE_FACEBOOK_IMAGE";
    public static final String POSITION= "POSITION";
    public static final String NO_HALL_OF_FAME ="NO_HALL_OF_FAME";
    public static final String FRIEND_REQUEST= "FRIEND_REQUEST";
    public static final String ADD_BUDDY= "ADD_BUDDY";
    public static final String NO_BUDDIES= "NO_BUDDIES";
    public static final String NO_BUDDIES_PANDING= "NO_BUDDIES_PANDING";
    public static final String NO_BUDDIES_ONLINE= "NO_BUDDIES_ONLINE";
    public static final String BUTTON_DELETE_FRIEND= "BUTTON_DELETE_FRIEND";
    public static final String DELETE_BUDDY_MESSAGE= "DELETE_BUDDY_MESSAGE";
    public static final String DELETE_INBOX_MESSAGE= "DELETE_INBOX_MESSAGE";
    public static final String NO_NEW_REQUESTS="NO_NEW_REQUESTS";
    public static final String FB_OR_AVATAR= "FB_OR_AVATAR";
    public static final String ERROR_NEW_PASSWORD_INVALID= "ERROR_NEW_PASSWORD_INVALID";
    public static final String CHANGE_PASSWORD= "CHANGE_PASSWORD";
    public static final String CHANGE_PASSWORD_TITLE= "CHANGE_PASSWORD_TITLE";
    public static final String FORGOT_PASSWORD= "FORGOT_PASSWORD";
    public static final String FORGOT_PASSWORD_SUCCESS= "FORGOT_PASSWORD_SUCCESS";
    public static final String START_CONVERSATION_MSG= "START_CONVERSATION_MSG";
    public static final String TEXT_HERE_HINT= "TEXT_HERE_HINT";
    public static final String BUTTON_SUBMIT= "BUTTON_SUBMIT";
    public static final String ABUSIVE_WORDS= "ABUSIVE_WORDS";
    public static final String CHANGE_NICKNAME_TITLE= "CHANGE_NICKNAME_TITLE";
    /**
     * Main run of BUTTON_ keys. Several share words with non-button keys that have different
     * values: BUTTON_SIGN_OUT and SIGN_OUT, BUTTON_LEAVE_TABLE, LEAVE_TABLE and LEAVE_TABLE_TEXT,
     * BUTTON_RE_SEND and RESEND_TEXT; swapping one for its partner compiles but yields the other
     * key.
     */
    public static final String BUTTON_OK = "BUTTON_OK";
    public static final String BUTTON_CLOSE = "BUTTON_CLOSE";
    public static final String BUTTON_CANCEL = "BUTTON_CANCEL";
    public static final String BUTTON_DELETE = "BUTTON_DELETE";
    public static final String BUTTON_LOGIN = "BUTTON_LOGIN";
    public static final String BUTTON_SIGN_OUT = "BUTTON_SIGN_OUT";
    public static final String BUTTON_BACK= "BUTTON_BACK";
    public static final String BUTTON_NEW_USER = "BUTTON_NEW_USER";
    public static final String BUTTON_REGISTER = "BUTTON_REGISTER";
    public static final String BUTTON_SEND= "BUTTON_SEND";
    public static final String BUTTON_JOIN_TABLE = "BUTTON_JOIN_TABLE";
    public static final String BUTTON_LEAVE_TABLE = "BUTTON_LEAVE_TABLE";
    public static final String BUTTON_EXIT = "BUTTON_EXIT";
    public static final String BUTTON_PLAY = "BUTTON_PLAY";
    public static final String BUTTON_QUIT = "BUTTON_QUIT";
    public static final String BUTTON_VERIFY = "BUTTON_VERIFY";
    public static final String BUTTON_YES = "BUTTON_YES";
    public static final String BUTTON_NO= "BUTTON_NO";
    public static final String BUTTON_RE_SEND= "BUTTON_RE_SEND";
    public static final String BUTTON_ACCEPT= "BUTTON_ACCEPT";
    public static final String BUTTON_REJECT= "BUTTON_REJECT";
    public static final String BUTTON_REPLY= "BUTTON_REPLY";
    public static final String CHALLENGED_FOR= "CHALLENGED_FOR";
    public static final String DOWNLOAD= "DOWNLOAD";
    public static final String LEAVE_TABLE_TEXT= "LEAVE_TABLE_TEXT";
    public static final String DRAGON_PLAY_SIGN_IN= "DRAGON_PLAY_SIGN_IN";


}
