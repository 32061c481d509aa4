/*
 * Holds the betting limits and the available game buttons read from a protocol message under a key
 * prefix, lets callers test a single button bit, and writes all values into a debug dump.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class BetOptionsData extends DataObject {
	public int minRaise;
	public int maxRaise;
	public int callAmount;
	public int gameButtons;

	public BetOptionsData(StringProtocol st, String prefix,
			EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
		minRaise = st.getKeyInt(prefix + "MinRaise", true);
		maxRaise = st.getKeyInt(prefix + "MaxRaise", true);
		callAmount = st.getKeyInt(prefix + "CallAmount", true);
		gameButtons = st.getKeyInt(prefix + "GameButtons", true);
	}

	/**
	 * gameButtons is a bit mask, so with gameButtons 5 (binary 101) an option of 4 returns true
	 * and an option of 2 returns false.
	 */
	public boolean isBetOption(int betOption) {
		return (gameButtons & betOption) != 0;
	}
	
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("minRaise = " + minRaise);sb.append("\n");
		sb.append("maxRaise = " + maxRaise);sb.append("\n");
		sb.append("callAmount = " + callAmount);sb.append("\n");
		sb.append("gameButtons = " + gameButtons);sb.append("\n");

		sb.append("----\n");
	}
}
