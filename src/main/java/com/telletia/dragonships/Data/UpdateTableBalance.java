/*
 * A message with a table's new prize and per-player balance updates.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class UpdateTableBalance extends DataObject
{
	public final long prize;
	public final PlayerUpdate[] players;

	public UpdateTableBalance(StringProtocol stringProtocol, String prefix, EnumWrapperGen enumWrapper) throws Exception
	{
		super(stringProtocol, prefix, enumWrapper);
		prize = stringProtocol.getKeyLong(prefix + "Prize", true);
		// The count is read from "<prefix>Players.~Count", and each update from
		// "<prefix>Players<i>.".
		final int numOfPLayers = stringProtocol.getKeyInt(prefix + "Players" + "." + "~Count", true);
		players = new PlayerUpdate[numOfPLayers];
		for (int i = 0; i < players.length; i++)
		{
			// Order matters: TableData.setData matches these entries to its seats by array index.
			players[i] = new PlayerUpdate(stringProtocol, prefix + "Players" + i + ".");
		}
	}
}
