/*
 * Builds a challenge request from protocol keys under a caller-given prefix. It groups the display
 * text, the challenging buddy and table, and the redirect connection details, and toString renders
 * them for debug output.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class ChallengeRequestData extends DataObject{

	public String title;
	public String subtitle;
	public String text;
	public String buddyId;
	public String buddyImageUrl;
	public String buddyName;
	public int tableId;
	public String redirectMessage;
	public String redirectAddress;
	public int redirectPort;
	
	public ChallengeRequestData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception
	{
		super(st, prefix, ew);
		
		// Each key is the prefix with a suffix appended, so a prefix of "Req." reads "Req.Title".
		// The boolean argument differs by group: false for the display and redirect fields, true
		// for the buddy and table fields.
		title				= st.getKeyString(prefix + "Title", false);
		subtitle			= st.getKeyString(prefix + "Subtitle", false);
		text				= st.getKeyString(prefix + "Text", false);
		
		buddyId				= st.getKeyString(prefix + "BuddyId", true);
		buddyImageUrl		= st.getKeyString(prefix + "BuddyImageURL", true);		
		buddyName			= st.getKeyString(prefix + "BuddyName", true);
		tableId				= st.getKeyInt(prefix + "TableId", true);
		
		// The address and port keys have no Redirect part: their suffixes are plain "Address" and
		// "Port".
		redirectMessage		= st.getKeyString(prefix + "RedirectMessage", false);
		redirectAddress		= st.getKeyString(prefix + "Address", false);	
		// -1 is passed as the fallback value for the port.
		redirectPort		= st.getKeyInt(prefix + "Port", false ,-1);
	}
	
	@Override
	public void toString(StringBuffer sb) {
		// Appends the inherited fields first, then this object's fields, closing with a separator
		// line.
		super.toString(sb);
		
		sb.append("title = " + title); sb.append("\n");
		sb.append("subtitle = " + subtitle); sb.append("\n");
		sb.append("text = " + text); sb.append("\n");
		sb.append("buddyId = " + buddyId); sb.append("\n");
		sb.append("tableId = " + tableId); sb.append("\n");
		sb.append("redirectMessage = " + redirectMessage ); sb.append("\n");
		sb.append("address = " + redirectAddress ); sb.append("\n");
		sb.append("port = " + redirectPort ); sb.append("\n");
		sb.append("----\n");
		
	}

}
