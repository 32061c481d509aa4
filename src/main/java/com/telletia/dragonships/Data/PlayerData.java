/*
 * Parses a seated player, with nested seat data under "PlayerAtSeat." and a board under "Board.".
 * The board is then linked to the player by copying the seat's playerId into it. setData later
 * refreshes the balance and the seat values from a PlayerUpdate, and toString writes a debug dump
 * that includes the nested seat.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AchievementData;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class PlayerData extends DataObject {

	public final PlayerAtSeatData playerAtSeat;
	public final String name;
	public long balance;
	public final String imageUrl;	
	public final int rank;
	public AchievementData lastAchievement;
	public String goodsUrl;
	public final BoardData board;
	
	public PlayerData(StringProtocol sp, String pre, EnumWrapperGen enumListRef) throws Exception {
		super(sp, pre, enumListRef);
		// The nested seat uses the two-argument constructor, so it is parsed with a null enum
		// list, while the board gets enumListRef.
		playerAtSeat = new PlayerAtSeatData(sp, pre + "PlayerAtSeat.");
		name = sp.getKeyString(pre+"Name", true);
		balance = sp.getKeyLong(pre+"Balance", true);
		
		imageUrl = sp.getKeyString(pre + "ImageUrl", true);
		rank = sp.getKeyInt(pre + "Rank", true);
		// The achievement is parsed only when its Url key exists; otherwise lastAchievement stays
		// null, which toString checks before writing it.
		if (sp.containsKey(pre + "LastAchievement.Url")) {
			lastAchievement = new AchievementData(sp, pre + "LastAchievement.", null);
		}
		
		goodsUrl = sp.getKeyString(pre + "GoodsUrl", false);
		
		board = new BoardData(sp, pre + "Board.", enumListRef);
		// Has to follow the seat parse, because the playerId comes from playerAtSeat.
		board.playerId = playerAtSeat.playerId; 
	}

	/**
	 * Changes only the balance and the seat's two ids; board.playerId keeps the value copied at
	 * construction.
	 */
	public void setData(PlayerUpdate pu) {
		balance = pu.balance;
		playerAtSeat.seatId = pu.playerAtSit.seatId;
		playerAtSeat.playerId = pu.playerAtSit.playerId;				
	}
	
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("playerAtSeat = " + playerAtSeat);sb.append("\n"); playerAtSeat.toString(sb);
		sb.append("name = " + name);sb.append("\n");
		sb.append("balance = " + balance);sb.append("\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("imageUrl = " + imageUrl);sb.append("\n");		
		sb.append("rank = " + rank);sb.append("\n");				
		sb.append("lastAchievement = " + lastAchievement);sb.append("\n"); if (lastAchievement != null) {lastAchievement.toString(sb);}
		sb.append("\n");
		sb.append("\n");
		sb.append("----\n");
	}
}
