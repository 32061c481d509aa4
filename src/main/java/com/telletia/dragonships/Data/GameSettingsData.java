/*
 * Extends the generic game settings with this game's help links, tournament and platinum ports,
 * YouTube link and Tapjoy options. The values come either from prefixed protocol keys or from a
 * built-in default set.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;

public class GameSettingsData extends GameSettingsGenData
{
	public static final int TAPJOY_DONT_ALLOW = 0;
	public static final int TAPJOY_ALLOW_ON_INSTALL = 1;
	public static final int TAPJOY_ALLOW_ON_REFERENCE = 2;
	public static final int TAPJOY_ALLOW = 3;

	public String faqLink;
	public int tournamentPort;
	public String widgetHelpLink;
	public int platinumPort;
	public String youTubeLink;
	public boolean youTubeLinkNotify;
	public boolean tapjoyActive;
	public int tapjoyPPA;
	
	/**
	 * Offline defaults set only the inherited base download address, a message timeout of 20 and
	 * chat switched on. This class's own fields stay at their Java defaults: null, 0 and false.
	 */
	public GameSettingsData()
	{
		super();
		baseDownloadUrl = "http://img.gamehost.example/Android/Large/";
		messageTimeOut = 20;
		chatActive = true;
	}
	
	public GameSettingsData(StringProtocol st,String prefix, EnumWrapperGen ew) throws Exception
	{
		super(st, prefix, ew);
		faqLink		 		= st.getKeyString(prefix + "FAQLink", true);
		tournamentPort 		= st.getKeyInt(prefix + "TournamentPort", true);
		widgetHelpLink 		= st.getKeyString(prefix + "WidgetHelpLink", false);
		platinumPort 		= st.getKeyInt(prefix + "PlatinumPort", true);
		youTubeLink			= st.getKeyString(prefix + "YouTubeLink", false);
		// The last argument is the fallback, so YouTube notification defaults to off and Tapjoy
		// defaults to active.
		youTubeLinkNotify	= st.getKeyBoolean(prefix + "YouTubeLinkNotify", false, false);
		tapjoyActive		= st.getKeyBoolean(prefix + "TapjoyActive", false, true);
		tapjoyPPA			= st.getKeyInt(prefix + "TapjoyPPA", true);
		
	}
	
	@Override
	public void toString(StringBuffer sb) 
	{
		// Unlike its sibling data classes, this prints its own fields first and the inherited
		// settings after a "!!!!" marker line.
		sb.append("faqLink = " + faqLink); sb.append("\n");
		sb.append("tournamentPort = " + tournamentPort); sb.append("\n");
		sb.append("widgetHelpLink = " + widgetHelpLink); sb.append("\n");
		sb.append("platinumPort = " + platinumPort); sb.append("\n");
		sb.append("tapJoyActive = " + tapjoyActive); sb.append("\n");
		sb.append("!!!!\n"); 
		super.toString(sb);
	}
}
