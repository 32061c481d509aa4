/*
 * Builds an inbox row either from a server reply under the prefix, or locally from a buddy's id,
 * image and name. Both paths leave messageText non-null, so display code can use it without a null
 * check.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * One inbox row: the buddy and the last message exchanged with them.
 */
public class ConversationData extends DataObject {

	public String							buddyId;
	public String							screenName;
	public String							imageUrl;
	public String							messageText;
	public long								lastMessageTime;
	public boolean							isNew;

	public ConversationData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		buddyId = st.getKeyString( prefix + "BuddyId", true );
		screenName = st.getKeyString( prefix + "ScreenName", true );
		imageUrl = st.getKeyString( prefix + "ImageUrl", true );
		messageText = st.getKeyString( prefix + "MessageText", false, "" );
		// An absent time reads as 0 (the epoch), and an absent IsNew reads as false, so the row
		// counts as already read.
		lastMessageTime = st.getKeyLong( prefix + "LastMessageTime", false, 0L );
		isNew = st.getKeyBoolean( prefix + "IsNew", false, false );
	}

	/**
	 * A conversation opened locally with a buddy, before any message is known.
	 */
	public ConversationData( String buddyId, String imageUrl, String screenName ) {
		this.buddyId = buddyId;
		this.imageUrl = imageUrl;
		this.screenName = screenName;
		// Set to empty rather than null to match the parsed default; lastMessageTime stays 0 and
		// isNew stays false from field initialisation.
		this.messageText = "";
	}

	@Override
	public void toString( StringBuffer sb ) {
		if (ew != null) super.toString( sb );
		sb.append( "buddyId = " + buddyId + "\nscreenName = " + screenName + "\nimageUrl = " + imageUrl );
		sb.append( "\nmessageText = " + messageText + "\nlastMessageTime = " + lastMessageTime + "\nisNew = " + isNew );
		sb.append( "\n----\n" );
	}
}
