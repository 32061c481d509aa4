package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * A translation table (the text of the translation file) and its version, compared with the
 * GameSettings TranslationVersion.
 */
public class LanguageTranslationData extends DataObject {

	public String							translation;
	public float							version;

	public LanguageTranslationData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		translation = st.getKeyString( prefix + "Translation", true );
		version = st.getKeyFloat( prefix + "Version", true );
	}

	@Override
	public void toString( StringBuffer sb ) {
		if (ew != null) super.toString( sb );
		sb.append( "version = " + version + "\ntranslation length = " + translation.length() );
		sb.append( "\n----\n" );
	}
}
