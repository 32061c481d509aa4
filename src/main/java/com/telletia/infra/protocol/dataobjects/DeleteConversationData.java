/*
 * Carries the single mandatory BuddyId of a conversation deletion, read under the given prefix,
 * and prints it.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class DeleteConversationData extends DataObject {

	public String							buddyId;

	public DeleteConversationData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		buddyId = st.getKeyString( prefix + "BuddyId", true );
	}

	@Override
	public void toString( StringBuffer sb ) {
		// The header is skipped for nested use with a null wrapper.
		if (ew != null) super.toString( sb );
		sb.append( "buddyId = " + buddyId );
		sb.append( "\n----\n" );
	}
}
