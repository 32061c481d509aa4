/*
 * Captures a game status update: the action time, its end time and a ship count. When present, it
 * also holds the current player and the player whose board is active, each read under its own
 * nested prefix.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class GameStatusData extends DataObject
{
	public final PlayerAtSeatData currentPlayer;
	public final PlayerAtSeatData activeBoardPlayer;
	public final int actionTime;
	public final int numOfShips;
	public long endActionTime;

	public GameStatusData(StringProtocol stringProtocol, String prefix, EnumWrapperGen enumWrapper) throws Exception 
	{
		super(stringProtocol, prefix, enumWrapper);
	
		actionTime		 	= stringProtocol.getKeyInt(prefix + "ActionTime", true);
		endActionTime		= stringProtocol.getKeyLong(prefix + "EndActionTime", true);
		// -1 is the fallback when no ship count is sent.
		numOfShips			= stringProtocol.getKeyInt(prefix + "NumOfShips", false, -1);
		
		// A seat object is built only if its PlayerId key exists, so either player field may be
		// null. For that reason toString guards currentPlayer before expanding it.
		if(stringProtocol.containsKey(prefix + "ActiveBoardPlayer.PlayerId")){
			activeBoardPlayer = new PlayerAtSeatData(stringProtocol, prefix + "ActiveBoardPlayer.");
		}else{
			activeBoardPlayer = null;
		}
		
		if(stringProtocol.containsKey(prefix + "CurrentPlayer.PlayerId") ){
			currentPlayer = new PlayerAtSeatData(stringProtocol, prefix + "CurrentPlayer.");
		}else{
			currentPlayer = null;
		}
	}
	
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		
		sb.append("currentPlayer = " + currentPlayer); sb.append("\n");
		
		if (currentPlayer != null){
			currentPlayer.toString(sb);
		}
		
		// activeBoardPlayer and numOfShips are not written to this debug text.
		sb.append("endActionTime = " + endActionTime); sb.append("\n");
		sb.append("actionTime = " + actionTime); sb.append("\n");
		sb.append("----\n");
	}
}
