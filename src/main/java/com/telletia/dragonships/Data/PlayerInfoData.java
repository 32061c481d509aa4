/*
 * Parses a player profile from StringProtocol keys under a prefix. Id, name, image, balance, rank
 * and status are read with the flag true. Two AchievementData objects are built only when their
 * Url keys are present. toString writes every field plus any nested achievements for debugging.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AchievementData;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class PlayerInfoData extends DataObject {
		
	//PlayerStatusType:	
	public static final int PLAYER_STATUS_NONE = 1;
	/**
	 * The codes run from 1 to 3; status is stored as read and is not checked against them.
	 */
	public static final int PLAYER_STATUS_ADD = 2;
	public static final int PLAYER_STATUS_PENDING = 3;
	
	public String name;
	public String id;
	public String imageUrl ;
	
	public long balance;
	public int rank;
	public int status;	
	
	public AchievementData lastAchievement;
	public AchievementData clientLoginSource;
		
	
	public PlayerInfoData(StringProtocol sp, String prefix, EnumWrapperGen enumListRef) throws Exception {
		super(sp, prefix, enumListRef);
		id = sp.getKeyString(prefix+"Id", true);
		name = sp.getKeyString(prefix+"Name", true);
		imageUrl = sp.getKeyString(prefix + "ImageUrl", true);
		balance = sp.getKeyLong(prefix + "Balance", true);
		rank = sp.getKeyInt(prefix + "Rank", true);
		status = sp.getKeyInt(prefix + "Status", true);
		
		// Probing "LastAchievement.Url" decides whether the nested object is built; without that
		// key lastAchievement stays null, and toString then skips its details.
		if (sp.containsKey(prefix + "LastAchievement.Url")) {
			lastAchievement = new AchievementData(sp, prefix + "LastAchievement.", null);
		}
				
		// The login source reuses AchievementData and the same Url probe, under
		// "ClientLoginSource.".
		if (sp.containsKey(prefix + "ClientLoginSource.Url")) {
			clientLoginSource = new AchievementData(sp, prefix + "ClientLoginSource.", null);
		}
	}

	
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("accountId = " + id);sb.append("\n");
		sb.append("name = " + name);sb.append("\n");
		sb.append("imageUrl = " + imageUrl);sb.append("\n");		
		sb.append("balance = " + balance);sb.append("\n");
		sb.append("rank = " + rank);sb.append("\n");
		sb.append("status = " + status);sb.append("\n");
		sb.append("lastAchievement = " + lastAchievement);sb.append("\n"); if (lastAchievement != null) {lastAchievement.toString(sb);}
		sb.append("clientLoginSource = " + clientLoginSource);sb.append("\n"); if (clientLoginSource != null) {clientLoginSource.toString(sb);}		
		sb.append("----\n");
	}

}
