package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * Reply to DoInAppGoogleBilling: the notification ids the server accepted, comma separated in
 * "NotifyIds". Never null; empty when the key is absent.
 */
public class GoogleInAppVerifyData extends DataObject {

	public String[]							notifyIds;

	public GoogleInAppVerifyData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		notifyIds = st.getKeyStringArray( prefix + "NotifyIds", false );
		if (notifyIds == null) notifyIds = new String[0];
	}

	@Override
	public void toString( StringBuffer sb ) {
		if (ew != null) super.toString( sb );
		printStringArray( sb, "notifyIds", notifyIds );
		sb.append( "----\n" );
	}
}
