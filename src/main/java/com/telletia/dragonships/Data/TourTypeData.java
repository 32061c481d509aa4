/*
 * A tournament type with a name and an id. The constants name two type codes.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class TourTypeData extends DataObject {
	
	public static final int TOUR_TYPE_TABLES = 1;
	public static final int TOUR_TYPE_PLAY_WITH_FRIENDS = 2;
	
	public String name;
	public int id;
	
	public TourTypeData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception 
	{
		super(st, prefix, ew);
		// Both keys are required under the prefix.
		name = st.getKeyString(prefix + "Name", true);
		id = st.getKeyInt(prefix + "Id", true);
	}
	
	@Override
	public void toString(StringBuffer sb) 
	{
		super.toString(sb);
		sb.append("name = " + name);
		sb.append("\n");
		sb.append("id = " + id);
		sb.append("\n");
		sb.append("----\n");
	}

}
