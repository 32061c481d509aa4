/*
 * Reads an achievement's Url (mandatory) and Description (optional, may stay null) under the given
 * prefix, and prints both.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * An icon with its caption, e.g. "LastAchievement.Url" / "LastAchievement.Description".
 */
public class AchievementData extends DataObject {

	public String							url;
	public String							description;

	public AchievementData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		url = st.getKeyString( prefix + "Url", true );
		description = st.getKeyString( prefix + "Description", false );
	}

	@Override
	public void toString( StringBuffer sb ) {
		// With a null EnumWrapperGen, as when AccountInfoData builds it, the base header is
		// skipped and only the two fields are printed.
		if (ew != null) super.toString( sb );
		sb.append( "url = " + url );
		sb.append( "\n" );
		sb.append( "description = " + description );
		sb.append( "\n" );
		sb.append( "----\n" );
	}
}
