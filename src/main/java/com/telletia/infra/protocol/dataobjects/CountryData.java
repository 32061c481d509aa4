/*
 * Reads a country's mandatory Name and its optional Code, which stays null when absent, from keys
 * under the prefix.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class CountryData extends DataObject {

	public String							name;
	public String							code;

	public CountryData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		name = st.getKeyString( prefix + "Name", true );
		code = st.getKeyString( prefix + "Code", false );
	}

	@Override
	public void toString( StringBuffer sb ) {
		// The base header is printed only when an EnumWrapperGen was given.
		if (ew != null) super.toString( sb );
		sb.append( "name = " + name + "\ncode = " + code );
		sb.append( "\n----\n" );
	}
}
