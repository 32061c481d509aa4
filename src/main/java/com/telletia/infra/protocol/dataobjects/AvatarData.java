/*
 * Reads an avatar's numeric Id and its ImageUrl from keys under the prefix; both are mandatory, so
 * the parse fails if either is missing.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class AvatarData extends DataObject {

	public int								id;
	public String							imageUrl;

	public AvatarData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		id = st.getKeyInt( prefix + "Id", true );
		imageUrl = st.getKeyString( prefix + "ImageUrl", true );
	}

	@Override
	public void toString( StringBuffer sb ) {
		// The base header appears only when an EnumWrapperGen was given.
		if (ew != null) super.toString( sb );
		sb.append( "id = " + id + "\nimageUrl = " + imageUrl );
		sb.append( "\n----\n" );
	}
}
