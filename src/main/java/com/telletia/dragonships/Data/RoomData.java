/*
 * A room read from the protocol: its name, numeric id and category, all required keys under one
 * prefix.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class RoomData extends DataObject
{
	public String name;
	public int id;
	public int category;
	
	public RoomData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception
	{
		super(st, prefix, ew);
		name = st.getKeyString(prefix + "Name", true);
		id = st.getKeyInt(prefix + "Id", true);
		category = st.getKeyInt(prefix + "Category", true);
	}

	/**
	 * Appends the room fields after the base object's text, one per line, and ends with a "----"
	 * separator.
	 */
	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		sb.append("name = " + name);
		sb.append("\n");
		sb.append("id = " + id);
		sb.append("\n");
		sb.append("category = " + category);
		sb.append("\n");
		sb.append("----\n");
	}
}
