/*
 * The client's state for one table: its name and id, the prize, the players at its seats and
 * whether a game is in progress. It is parsed once from the protocol, then updated in place by the
 * setData overloads as game-start, balance and single-player messages arrive.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class TableData extends DataObject
{
	public String name;
	public String tableId;
	public PlayerData[] players;
	public boolean isGame;
	public long prize;
	public PlayerAtSeatData activePlayer;

	public TableData(StringProtocol stringProtocol, String prefix, EnumWrapperGen enumWrapper) throws Exception
	{
		super(stringProtocol, prefix, enumWrapper);
		name = stringProtocol.getKeyString(prefix + "Name", true);
		tableId = stringProtocol.getKeyString(prefix + "Id", true);
		prize = stringProtocol.getKeyLong(prefix + "Prize", true);
		String keyName = prefix + "Players";
		int counter = stringProtocol.getKeyInt(keyName + "." + "~Count", true);
		// The array always has two seats. A count above two makes the loop throw, and with fewer
		// the rest of the seats stay null.
		players = new PlayerData[2];
		for (int i = 0; i < counter; i++)
		{
			players[i] = new PlayerData(stringProtocol, keyName + i + ".", null);
		}
		isGame = stringProtocol.getKeyBoolean(prefix + "IsGame", true);

	}

	/**
	 * Replaces the seat array with the start-game array, which may not have two entries, and marks
	 * the table as in a game.
	 */
	public void setData(StartGameData data)
	{
		players = data.players;
		tableId = data.tableId;
		prize = data.prize;
		isGame = true;
	}

	/**
	 * Updates are matched to seats by index and stop at the shorter array. Seats that are null are
	 * skipped, so an update for an empty seat is ignored.
	 */
	public void setData(UpdateTableBalance playerBalancesUpdate)
	{
		prize = playerBalancesUpdate.prize;
		for (int i = 0; i < playerBalancesUpdate.players.length && i<players.length; i++)
		{
			if (players[i] != null)
				players[i].setData(playerBalancesUpdate.players[i]);
		}
	}
	
	/**
	 * The player goes into the slot given by its own seatId, which must be a valid index into
	 * players. A null player leaves the table unchanged.
	 */
	public void setData(PlayerData player) 
	{
		if (player != null)
			players[player.playerAtSeat.seatId] = player;
	}

	/**
	 * True when no active player is recorded or the given player's id equals it. When one is
	 * recorded, the argument must not be null.
	 */
	public boolean validateData(PlayerAtSeatData activePlayer) 
	{
		return this.activePlayer == null || activePlayer.playerId.equals(this.activePlayer.playerId);
	}
	
	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		sb.append("name = " + name);
		sb.append("\n");
		sb.append("tableId = " + tableId);
		sb.append("\n");
		printObjectArray(sb, "players", players);
		sb.append("\n");
		sb.append("isGame = " + isGame);
		sb.append("\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("----\n");
	}

}
