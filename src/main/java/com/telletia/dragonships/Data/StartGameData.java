/*
 * The start of a game: the seated players, the table id, the prize and the game type, all read
 * under one prefix.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class StartGameData extends DataObject
{
	public PlayerData[] players;
	public String tableId;
	public long prize;
	public int gameType;

	public StartGameData(StringProtocol stringProtocol, String prefix, EnumWrapperGen enumWrapper) throws Exception
	{
		super(stringProtocol, prefix, enumWrapper);
		String keyName = prefix + "Players";
		int counter = stringProtocol.getKeyInt(keyName + "." + "~Count", true);
		// A game needs at least one player. A zero count throws ProtocolException, which names the
		// fixed key "StartGame.Players.~Count" whatever the prefix is.
		if (counter == 0)
			throw new ProtocolException("StartGame.Players.~Count", "the players count is 0");
		players = new PlayerData[counter];
		for (int i = 0; i < players.length; i++)
		{
			// The players are read from "<prefix>Players<i>." with no enum wrapper.
			players[i] = new PlayerData(stringProtocol, keyName + i + ".", null);
		}
		tableId = stringProtocol.getKeyString(prefix + "TableId", true);
		prize = stringProtocol.getKeyLong(prefix + "Prize", true);
		gameType = stringProtocol.getKeyInt(prefix + "GameType", true);
	}

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		// Only the players are printed after the base text; the table id, prize and game type are
		// not.
		printObjectArray(sb, "players", players);
	}
}
