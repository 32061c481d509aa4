/*
 * A list of tournament tables that also carries the total prize.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObjectList;

public class TourTablesListData extends DataObjectList 
{
	public int totalPrize;

	public TourTablesListData(StringProtocol st, EnumWrapperGen ew) throws Exception
	{
		super(st, ew);
		// Read without a prefix and not required; when the key is missing the total is 0.
		totalPrize = st.getKeyInt("TotalPrize", false, 0);
	}

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		sb.append("totalPrize = " + totalPrize);
		sb.append("\n");
		sb.append("----\n");
	}

}
