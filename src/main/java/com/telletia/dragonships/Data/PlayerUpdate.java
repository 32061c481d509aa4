/*
 * Reads a player's new balance and seat data from protocol keys under one prefix.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;

public class PlayerUpdate
{
	public final long balance;
	public final PlayerAtSeatData playerAtSit;

	public PlayerUpdate(StringProtocol stringProtocol, String prefix) throws Exception
	{
		balance = stringProtocol.getKeyLong(prefix + "Balance", true);
		// The seat data is read from its own nested prefix, "<prefix>PlayerAtSeat.".
		playerAtSit = new PlayerAtSeatData(stringProtocol, prefix + "PlayerAtSeat.");
	}
}
