/*
 * Reads a server's name, address and port, all mandatory, plus an optional redirect message that
 * stays null when absent.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * A game server the player can switch to.
 */
public class ServerInfoData extends DataObject {

	public String							name;
	public String							address;
	public int								port;
	public String							redirectMessage;

	public ServerInfoData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		name = st.getKeyString( prefix + "Name", true );
		address = st.getKeyString( prefix + "Address", true );
		// The port is stored exactly as getKeyInt parses it; this class applies no range check of
		// its own.
		port = st.getKeyInt( prefix + "Port", true );
		redirectMessage = st.getKeyString( prefix + "RedirectMessage", false );
	}

	@Override
	public void toString( StringBuffer sb ) {
		// The base header is printed only when an EnumWrapperGen was supplied.
		if (ew != null) super.toString( sb );
		sb.append( "name = " + name + "\naddress = " + address + "\nport = " + port + "\nredirectMessage = " + redirectMessage );
		sb.append( "\n----\n" );
	}
}
