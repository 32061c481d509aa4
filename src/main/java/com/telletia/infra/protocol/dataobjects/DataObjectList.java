package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * A list reply. Only the count and title are read here (e.g. "Elements.~Count",
 * "Elements.Title"); the caller creates list as an array of the element class with count slots
 * and fills it, and getList returns that same array.
 */
public class DataObjectList extends DataObject {

	public int								count;
	public String							title;
	public DataObject[]						list;

	public DataObjectList( StringProtocol st, EnumWrapperGen ew ) throws Exception {
		this(st, "Elements.", ew);
	}

	public DataObjectList( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		count = st.getKeyInt( prefix + KEY_NAME_COUNT, true );
		title = st.getKeyString( prefix + "Title", false );
	}

	public DataObject[] getList() {
		return list;
	}

	@Override
	public void toString( StringBuffer sb ) {
		super.toString( sb );
		sb.append( "count = " + count + "\ntitle = " + title );
		sb.append( "\n" );
		printObjectArray( sb, "list", list );
	}
}
