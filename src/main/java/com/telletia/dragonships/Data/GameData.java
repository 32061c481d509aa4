/*
 * Holds the current turn state: the player whose turn it is, read under a nested "CurrentPlayer."
 * prefix, plus the action time and its end time. toString formats these for debug output.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class GameData extends DataObject
{
	public PlayerAtSeatData  currentPlayer;
	public int actionTime;
	public long endActionTime;

	public GameData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception
	{
		super(st, prefix, ew);
		
		currentPlayer		= new PlayerAtSeatData(st, prefix + "CurrentPlayer.");
		actionTime			= st.getKeyInt(prefix + "ActionTime", true);
		endActionTime		= st.getKeyLong(prefix + "EndActionTime", true);
	}
	
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		
		sb.append("currentPlayer = " + currentPlayer); sb.append("\n");
		
		// currentPlayer is always created by the parsing constructor, so this call is made without
		// a null check.
		currentPlayer.toString(sb);
		
		sb.append("endActionTime = " + endActionTime); sb.append("\n");
		sb.append("actionTime = " + actionTime); sb.append("\n");
		sb.append("----\n");
	}
}
