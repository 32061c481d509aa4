/*
 * Holds the amount of a lottery draw. It is either parsed from the prefix plus "Amount" or left at
 * 0 when built from an enum wrapper alone.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class LotteryDrawData extends DataObject
{
	public int amount;
	
	public LotteryDrawData(EnumWrapperGen ew) 
	{
		super(ew);
		
	}
	
	public LotteryDrawData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception 
	{
		super(st, prefix, ew);
		amount			= st.getKeyInt(prefix + "Amount", true);
		
	}
	
	@Override
	public void toString(StringBuffer sb) 
	{
		// The inherited fields come first, then the amount and a separator line.
		super.toString(sb);
		
		sb.append("amount = " + amount); sb.append("\n");
		sb.append("----\n");
	}
}
