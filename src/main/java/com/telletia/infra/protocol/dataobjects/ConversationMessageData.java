/*
 * Represents either a parsed chat message or a local day-separator row. Only the Date constructor
 * sets date, and only the parsing constructor sets hourStr and the buddy and sender fields.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One message of a conversation, or (date != null) a day separator row made locally.
 * newConversations is -1 when the message does not carry the unread count.
 */
public class ConversationMessageData extends DataObject {

	public String							buddyId;
	public String							senderId;
	public String							messageText;
	public long								messageTime;
	public String							hourStr;
	public String							date;
	/**
	 * The initializer also covers separator rows, which never read this key.
	 */
	public int								newConversations = -1;

	public ConversationMessageData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		buddyId = st.getKeyString( prefix + "BuddyId", true );
		senderId = st.getKeyString( prefix + "SenderId", true );
		messageText = st.getKeyString( prefix + "MessageText", true );
		messageTime = st.getKeyLong( prefix + "MessageTime", true );
		newConversations = st.getKeyInt( prefix + "NewConversations", false, -1 );
		// messageTime is taken as epoch milliseconds and formatted in 24-hour form in the device's
		// default time zone; for example, 0 gives "00:00" in UTC.
		hourStr = new SimpleDateFormat( "HH:mm" ).format( new Date( messageTime ) );
	}

	public ConversationMessageData( Date day ) {
		messageTime = day.getTime();
		// FULL style uses the default locale, so a separator shows the full weekday and date
		// instead of a fixed pattern.
		date = DateFormat.getDateInstance( DateFormat.FULL ).format( day );
	}

	@Override
	public void toString( StringBuffer sb ) {
		if (ew != null) super.toString( sb );
		sb.append( "buddyId = " + buddyId + "\nsenderId = " + senderId + "\nmessageText = " + messageText );
		sb.append( "\nmessageTime = " + messageTime + "\ndate = " + date + "\nnewConversations = " + newConversations );
		sb.append( "\n----\n" );
	}
}
