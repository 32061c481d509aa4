package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * The client data saved on the server by SetClientData, itself a StringProtocol held in the
 * "SavedData" value (keys such as TableId and Port).
 */
public class ServerSavedData extends DataObject {

	public StringProtocol					savedData;

	public ServerSavedData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		savedData = StringProtocol.parse( st.getKeyString( prefix + "SavedData", true ) );
	}

	@Override
	public void toString( StringBuffer sb ) {
		if (ew != null) super.toString( sb );
		sb.append( "savedData = " + savedData );
		sb.append( "\n----\n" );
	}
}
