/*
 * Reads an offered game's ids, icon, description and download link from keys under the prefix.
 * Four keys are mandatory, and the description falls back to an empty string.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * Another game offered for download. applicationId is its package name; isExists is set on the
 * device after checking whether that package is installed.
 */
public class DownloadGameData extends DataObject {

	public String							gameId;
	public String							applicationId;
	public String							iconUrl;
	public String							description;
	public String							downloadLink;
	public boolean							notifyAnyway;
	/**
	 * The constructor does not read this field, so it starts false and stays false until code
	 * outside this class sets it.
	 */
	public boolean							isExists;

	public DownloadGameData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		gameId = st.getKeyString( prefix + "GameId", true );
		applicationId = st.getKeyString( prefix + "ApplicationId", true );
		iconUrl = st.getKeyString( prefix + "IconUrl", true );
		description = st.getKeyString( prefix + "Description", false, "" );
		downloadLink = st.getKeyString( prefix + "DownloadLink", true );
		// An absent NotifyAnyway reads as false.
		notifyAnyway = st.getKeyBoolean( prefix + "NotifyAnyway", false, false );
	}

	@Override
	public void toString( StringBuffer sb ) {
		// The base header is printed only when an EnumWrapperGen was supplied.
		if (ew != null) super.toString( sb );
		sb.append( "gameId = " + gameId + "\napplicationId = " + applicationId + "\niconUrl = " + iconUrl );
		sb.append( "\ndescription = " + description + "\ndownloadLink = " + downloadLink );
		sb.append( "\nnotifyAnyway = " + notifyAnyway + "\nisExists = " + isExists );
		sb.append( "\n----\n" );
	}
}
