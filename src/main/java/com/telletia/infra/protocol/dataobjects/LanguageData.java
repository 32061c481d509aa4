/*
 * Parses one language entry from a StringProtocol under a key prefix. It reads display name,
 * locale name and id, text and graphics versions, file and graphics URLs, a loading message and a
 * change-language prompt. Only the prompt is given a fallback text. toString writes these values
 * without the base wrapper header.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class LanguageData extends DataObject {

	public String							displayName;
	/**
	 * Filled from the "LocaleName" key, not from a key named after the field.
	 */
	public String							isoName;
	public int								id;
	public int								textVersion;
	public int								graphicsVersion;
	public String							textFileUrl;
	public String							graphicsUrl;
	public String							loadingMessage;
	/**
	 * Falls back to a fixed English confirmation question when the ChangeLanguageMessage key is
	 * absent.
	 */
	public String							changeLanguageMsg; 

	public LanguageData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);
		
		displayName = st.getKeyString( prefix + "DisplayName", true );
		isoName = st.getKeyString( prefix + "LocaleName", true );
		id = st.getKeyInt( prefix + "LocaleId", true );
		textVersion = st.getKeyInt( prefix + "TextVersion", true );
		graphicsVersion = st.getKeyInt( prefix + "GraphicsVersion", true );
		graphicsUrl = st.getKeyString( prefix + "GraphicsUrl", false );
		textFileUrl = st.getKeyString( prefix + "TextFileUrl", true );
		loadingMessage = st.getKeyString( prefix + "LoadingMessage", true );
		displayName = st.getKeyString( prefix + "DisplayName", true );
		id = st.getKeyInt( prefix + "LocaleId", true );
		graphicsUrl = st.getKeyString( prefix + "GraphicsUrl", true );
		changeLanguageMsg = st.getKeyString( prefix + "ChangeLanguageMessage", false, "Are you sure you want to change the language?" );
		
	}

    @Override
    public void toString( StringBuffer sb ) {
        sb.append( "language display name = " + displayName );
        sb.append( "\n" );
        sb.append( "language IDO name = " + isoName );
        sb.append( "\n" );
        sb.append( "language id = " + id );
        sb.append( "\n" );
        sb.append( "language display name = " + displayName );
        sb.append( "\n" );
        sb.append( "language id = " + id );
        sb.append( "\n" );
        sb.append( "language flag URL = " + graphicsUrl );
        sb.append( "\n" );
        sb.append( "language change message = " + changeLanguageMsg );
        sb.append( "\n" );
        sb.append( "language text version = " + textVersion );
        sb.append( "\n" );
        sb.append( "language graphics version = " + graphicsVersion );
        sb.append( "\n" );
        sb.append( "language flag URL = " + graphicsUrl );
        sb.append( "\n" );
        sb.append( "language text file URL = " + textFileUrl );
        sb.append( "\n" );
        sb.append( "language loading message = " + loadingMessage );
        sb.append( "\n" );
        sb.append( "----\n" );
    }
}
