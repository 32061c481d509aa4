/*
 * The header of a tournament table: its name, category and money amounts. The amounts are stored
 * as formatted display strings.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.utils.AppGenUtils;

public class TourTableHeaderData extends DataObject 
{
	public String name;
	public int tableCategory;
    public String entryFee;
    public String minimumRisk;
    public String maxPrize;
    public String prize;
    
    public TourTableHeaderData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception 
    {
		super(st, prefix, ew);
		name = st.getKeyString(prefix + "Name", true);
		tableCategory = st.getKeyInt(prefix + "TableCategory", true);
		// The integers are passed through AppGenUtils.getNumberDividerFormat while parsing, so
		// these fields hold formatted text and the raw numbers are not kept.
		entryFee = AppGenUtils.getNumberDividerFormat(st.getKeyInt(prefix + "EntryFee", true));
		minimumRisk = AppGenUtils.getNumberDividerFormat(st.getKeyInt(prefix + "MinimumRisk", true));
		maxPrize = AppGenUtils.getNumberDividerFormat(st.getKeyInt(prefix + "MaxPrize", true));
	}
	
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("name = " + name);
		sb.append("\n");
		sb.append("tableCategory = " + tableCategory);
		sb.append("\n");
		sb.append("entryFee = " + entryFee);
		sb.append("\n");
		sb.append("minimumRisk = " + minimumRisk);
		sb.append("\n");
		sb.append("maxPrize = " + maxPrize);
		sb.append("\n");
		sb.append("----\n");
	}
}
