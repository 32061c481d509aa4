/*
 * Parses a single required LocaleId key under the prefix. Its toString skips the base header and
 * writes only the id and a separator.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class LanguageChangedData extends DataObject {
	
	public int								localeId;
	
	public LanguageChangedData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

	    localeId = st.getKeyInt( prefix + "LocaleId", true );
	}
	
    @Override
    public void toString( StringBuffer sb ) {
        sb.append( "locale id = " + localeId );
        sb.append( "\n" );
        
        sb.append( "----\n" );
    }

}
