package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * The messages of one conversation, oldest first (elements are ConversationMessageData).
 */
public class ConversationMessagesObjectList extends DataObjectList {

	public ConversationMessagesObjectList( StringProtocol st, EnumWrapperGen ew ) throws Exception {
		super(st, ew);
	}
}
