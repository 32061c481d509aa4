/*
 * Adds the unread count to the list header read from "Elements."; the count is read at top level,
 * with no prefix.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * The inbox list (elements are ConversationData) with the number of unread conversations.
 */
public class ConversationsObjectList extends DataObjectList {

	public int								newConversation;

	public ConversationsObjectList( StringProtocol st, EnumWrapperGen ew ) throws Exception {
		super(st, ew);

		// An absent count means 0 unread, unlike ConversationMessageData, which uses -1 for an
		// absent count.
		newConversation = st.getKeyInt( "NewConversations", false, 0 );
	}

	@Override
	public void toString( StringBuffer sb ) {
		super.toString( sb );
		sb.append( "newConversation = " + newConversation );
		sb.append( "\n----\n" );
	}
}
