/*
 * Parses game-wide settings from a StringProtocol key/value source, naming each key as the prefix
 * plus a fixed suffix. Lookups that pass false also pass a fallback value; the others pass true
 * and no fallback. Some keys are looked up only when an enabling flag was read as true. Otherwise
 * the matching fields keep their Java default of null. After the named fields, every key under
 * "<prefix>Extra." is copied into a private map, which is served by getExtraGameSettings and
 * dumped by toString.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.utils.AppGenUtils;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

public abstract class GameSettingsGenData extends DataObject {
	public String							baseDownloadUrl;
	public float							translationVersion;
	public float							goodsVersion;
	public String							logerUrl;
	public int								messageTimeOut;
	public boolean							zongActive;
	public String							helpLink;	
	public String							versionDownloadUri;
	public boolean							rateUsActive;
	public boolean							rateUsLoterryActive;

	public String							shareTitle;
	public String							shareMailSubject;
	public String							shareDownloadUri;
	
	public int								creditCardClearanceMethod;
	
	public String							rateUsText;
	public String							rateUsTitle;
	
	public boolean							facebookActive;
	public String							facebookApplicationId;
	public boolean							trustFacebookConnect;
	public boolean							facebookSingleSignOn;
	public int								facebookLoginDays;
	
	public boolean							chatActive;
	
	public boolean							composeMessagesActive;
	
	public int								iMMaxMessageLength;
	
	public boolean							inviteFriendsActive;
	
	public String						statisticsAppKey;
	
	private final String EXTRA_PREFIX = "Extra.";
	/**
	 * Stays null until the first extra key is found, which is why the getter and the dump both
	 * check for null.
	 */
	private HashMap<String, String>	extraGameSettings;
	
	public boolean							dynamicLinkActive;
	public String							dynamicLink;
    public String 							dynamicLinkIconUrl;
    
    /**
     * Each threshold falls back to the DEFAULT_ constants below when its key is absent.
     */
    public long                           messageThresholdServerProcessing;
    public long                            messageThresholdClientOut;
    public long                            messageThresholdServerOut;
    public static final long DEFAULT_MESSAGE_THRESHOLD_SERVER = 1000;
    public static final long DEFAULT_MESSAGE_THRESHOLD_CLIENT = 2000;
	
	public static final int DEFAULT_FACEBOOK_LOGIN_DAYS = 14;
	
	public static final int DEFAULT_IM_MAX_MESSAGE_LENGTH = 140;
	
	/**
	 * st must be non-null because it is dereferenced on the first read. Any exception thrown by a
	 * lookup propagates, and no partial object is returned.
	 */
	public GameSettingsGenData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);
		
		baseDownloadUrl = st.getKeyString( prefix + "BaseDownloadUrl", true );
		translationVersion = st.getKeyFloat( prefix + "TranslationVersion", true );
		// Falls back to 1.0 when the key is absent, while TranslationVersion above takes no
		// fallback.
		goodsVersion = st.getKeyFloat( prefix + "GoodsVersion", false, 1.0F );
		logerUrl = st.getKeyString( prefix + "LoggerUrl", true );
		messageTimeOut = st.getKeyInt( prefix + "MessageTimeOut", true );
		zongActive = st.getKeyBoolean( prefix + "ZongActive", false, true );
		helpLink = st.getKeyString( prefix + "HelpUrl", true );
		versionDownloadUri = st.getKeyString( prefix + "VersionDownloadUri", false, "" );
		rateUsActive = st.getKeyBoolean( prefix + "RateUsActive", true );
		rateUsLoterryActive = st.getKeyBoolean( prefix + "RateUsLoterryActive", false, false );
		
		shareTitle = st.getKeyString( prefix + "ShareTitle" , true );
		shareMailSubject = st.getKeyString( prefix + "ShareMailSubject" , true );
		shareDownloadUri = st.getKeyString( prefix + "ShareDownloadUri" , true );
		creditCardClearanceMethod = st.getKeyInt( prefix + "CreditCardClearanceMethod" , false, 2 );
		
		// Rate-us title and text are only looked up when rateUsActive is true. When they are read,
		// both are passed through AppGenUtils.parseNewLine. When the flag is false they stay null,
		// and toString prints "null".
		if(rateUsActive){
			rateUsText = st.getKeyString( prefix + "RateUsText" , true );
			rateUsText = AppGenUtils.parseNewLine(rateUsText);
			rateUsTitle = st.getKeyString( prefix + "RateUsTitle" , true );
			rateUsTitle = AppGenUtils.parseNewLine(rateUsTitle);
		}
		
		facebookActive = st.getKeyBoolean( prefix + "FacebookActive", false, true );
		facebookApplicationId = st.getKeyString( prefix + "FacebookApplicationId", false, null );
		trustFacebookConnect = st.getKeyBoolean( prefix + "TrustFacebookConnect", false, true );
		facebookSingleSignOn = st.getKeyBoolean( prefix + "FacebookSingleSignOn", false, true );
		facebookLoginDays = st.getKeyInt( prefix + "FacebookLoginDays", false, DEFAULT_FACEBOOK_LOGIN_DAYS );
		
		chatActive = st.getKeyBoolean( prefix + "ChatActive", false, true );
		
		composeMessagesActive = st.getKeyBoolean( prefix + "ComposeMessagesActive", false, true );
		
		iMMaxMessageLength =  st.getKeyInt( prefix + "IMMaxMessageLength", false, DEFAULT_IM_MAX_MESSAGE_LENGTH );
		
		inviteFriendsActive = st.getKeyBoolean( prefix + "InviteFriendsActive", false, true );

        // The flag is only a local variable and is not stored, so statisticsAppKey being null is
        // the only trace of statistics being off.
        boolean statisticsActive = st.getKeyBoolean(prefix + "StatisticsActive", false, false);
        if (statisticsActive) {
            statisticsAppKey = st.getKeyString(prefix + "StatisticsAppKey", true);
        }

        dynamicLinkActive = st.getKeyBoolean(prefix + "DynamicLinkActive", false, false);

        // Both link fields are looked up only when the flag is true, and they stay null otherwise.
        if (dynamicLinkActive) {
            dynamicLink = st.getKeyString(prefix + "DynamicLink", true);
            dynamicLinkIconUrl = st.getKeyString(prefix + "DynamicLinkIconUrl", true);
        }
        
    	messageThresholdServerProcessing = st.getKeyLong(prefix + "MessageThresholdServerProcessing", false, DEFAULT_MESSAGE_THRESHOLD_SERVER);
    	messageThresholdClientOut = st.getKeyLong(prefix + "MessageThresholdClientOut", false, DEFAULT_MESSAGE_THRESHOLD_CLIENT);
    	// Like ClientOut, this falls back to the client default of 2000, not the server default of
    	// 1000.
    	messageThresholdServerOut = st.getKeyLong(prefix + "MessageThresholdServerOut", false, DEFAULT_MESSAGE_THRESHOLD_CLIENT);

		// Runs last and scans every entry in st, not only the keys already read.
		parseExtraGameSettings(st, prefix);
	}
	
	/**
	 * Leaves every field at its Java default and ew null, so the inherited toString would fail on
	 * a record built this way.
	 */
	public GameSettingsGenData() {}

	// Collects every "<prefix>Extra.<name>" entry under <name>
	private void parseExtraGameSettings(StringProtocol st, String prefix) throws Exception {
		// For example, with prefix "GS." the key "GS.Extra.Theme" is stored under "Theme".
		String extraPrefix = prefix + EXTRA_PREFIX; 

		Set<Entry<String, String>> params = st.entrySet();

		for (Entry<String, String> iterator : params) {
			if (iterator.getKey().startsWith(extraPrefix)) {
				// Created lazily on the first match, so a source with no extra keys leaves the map
				// null.
				if (extraGameSettings == null) {
					extraGameSettings = new HashMap<String, String>();
				}

				extraGameSettings.put(iterator.getKey().substring(extraPrefix.length()), iterator.getValue());
			}
		}
	}
	
	/**
	 * Returns null both when no extras exist and when the key is absent. Callers cannot tell these
	 * two cases apart.
	 */
	public String getExtraGameSettings(String key){
		return extraGameSettings != null ? extraGameSettings.get(key) : null;
	}
	
    /**
     * The order is the base header, then the named fields (not in the order they were read), then
     * the extra entries, then a closing separator.
     */
    @Override
    public void toString( StringBuffer sb ) {
        super.toString( sb );

        sb.append( "baseDownloadUrl = " + baseDownloadUrl );
        sb.append( "\n" );
        sb.append( "translationVersion = " + translationVersion );
        sb.append( "\n" );
        sb.append( "goodsVersion = " + goodsVersion );
        sb.append( "\n" );
        sb.append( "logerUrl = " + logerUrl );
        sb.append( "\n" );
        sb.append( "messageTimeOut = " + messageTimeOut );
        sb.append( "\n" );
        sb.append( "zongActive = " + zongActive );
        sb.append( "\n" );
        sb.append( "versionDownloadUri = " + versionDownloadUri );
        sb.append( "\n" );
        sb.append( "helpLink = " + helpLink );
        sb.append( "\n" );
        sb.append( "rateUsActive = " + rateUsActive );
        sb.append( "\n" );
        sb.append( "rateUsLoterryActive = " + rateUsLoterryActive );
        sb.append( "\n" );
        sb.append( "facebookActive = " + facebookActive );
        sb.append( "\n" );
		sb.append( "facebookApplicationId = " + facebookApplicationId );
		sb.append( "\n" );
		sb.append( "trustFacebookConnect = " + trustFacebookConnect );
		sb.append( "\n" );
		sb.append( "facebookSingleSignOn = " + facebookSingleSignOn );
		sb.append( "\n" );
		sb.append( "facebookLoginDays = " + facebookLoginDays );
		sb.append( "\n" );
		
		sb.append( "chatActive = " + chatActive );
		sb.append( "\n" );
		
		sb.append( "shareTitle = " + shareTitle );
		sb.append( "\n" );
		sb.append( "shareMailSubject = " + shareMailSubject );
		sb.append( "\n" );
		sb.append( "shareDownloadUri = " + shareDownloadUri );
		sb.append( "\n" );
		
		sb.append( "composeMessagesActive = " + composeMessagesActive );
		sb.append( "\n" );
			
		sb.append( "rateUsText = " + rateUsText );
		sb.append( "\n" );
		
		sb.append( "rateUsTitle = " + rateUsTitle );
		sb.append( "\n" );
		
		sb.append( "inviteFriendsActive = " + inviteFriendsActive );
		sb.append( "\n" );
		
		sb.append( "statisticsAppKey = " + statisticsAppKey );
		sb.append( "\n" );
		
		// Prints only whether any extras were found; the entries themselves follow through
		// extraGameSettingsToString.
		sb.append( "extraSettingsExist = " + (extraGameSettings != null) );
		sb.append( "\n" );
		
		sb.append( "dynamicLinkActive = " + dynamicLinkActive );
		sb.append( "\n" );
		sb.append( "dynamicLink = " + dynamicLink );
		sb.append( "\n" );
		sb.append( "dynamicLinkIconUrl = " + dynamicLinkIconUrl );
		sb.append( "\n" );
		
        sb.append( "messageThresholdServerProcessing = " + messageThresholdServerProcessing );
        sb.append( "\n" );
        sb.append( "messageThresholdClientOut = " + messageThresholdClientOut );
        sb.append( "\n" );
        sb.append( "messageThresholdServerOut = " + messageThresholdServerOut );
        sb.append( "\n" );

		extraGameSettingsToString(sb);
		
        sb.append( "----\n" );
	}
	
	/**
	 * Entries come from a HashMap, so the order of the extra lines is not fixed. A null or empty
	 * map appends nothing.
	 */
	private void extraGameSettingsToString(StringBuffer sb) {
		if (extraGameSettings != null && !extraGameSettings.isEmpty()) {
			Set<Entry<String, String>> extraSettings = extraGameSettings.entrySet();
			
			for (Entry<String, String> iterator : extraSettings) {
				sb.append(iterator.getKey() + " = " + iterator.getValue());
				sb.append("\n");
			}
		} else {
			return;
		}
	}
}
