/*
 * Describes one player in a play-with-friends list, built either by parsing StringProtocol keys
 * under a prefix or as a stub. The stub constructor reads nothing and sets only isStub and an
 * empty id, so every other field keeps its Java default. toString writes a subset of the fields
 * for debugging.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class PlayWithFriendsInfoItemData extends DataObject {
		
	
	public String name;
	public String id;
	public String imageUrl ;
	public boolean challenger;
	public int challengeCost;
	public String tableId;
	public long balance;
	public int onlineStatus;
	public String gameServerDisplayName;
	public String redirectMessage;
	public String redirectAddress;
	public int redirectPort;
	public int gameType;
	public boolean isStub;
	
	/**
	 * Builds a placeholder entry without a protocol; id is set to "" rather than left null.
	 */
	public PlayWithFriendsInfoItemData(boolean isStub) {
		this.isStub = isStub;
		id = "";
	}
	
	/**
	 * Name, Id, ImageUrl and Challenger are read with the flag true and the rest with false.
	 * Balance passes an extra 0L, and OnlineStatus and Port each pass -1.
	 */
	public PlayWithFriendsInfoItemData(StringProtocol sp, String prefix, EnumWrapperGen enumListRef) throws Exception {
		super(sp, prefix, enumListRef);
		name = sp.getKeyString(prefix+"Name", true);
		id = sp.getKeyString(prefix+"Id", true);
		imageUrl = sp.getKeyString(prefix + "ImageUrl", true);
		challenger = sp.getKeyBoolean(prefix + "Challenger", true);
		challengeCost = sp.getKeyInt(prefix + "ChallengeCost", false);
		tableId = sp.getKeyString(prefix + "TableId", false);
		balance = sp.getKeyLong(prefix + "Balance", false, 0L);
		onlineStatus = sp.getKeyInt(prefix + "OnlineStatus", false, -1);
		gameServerDisplayName = sp.getKeyString(prefix + "GameServerDisplayName", false); 
		redirectMessage = sp.getKeyString(prefix + "RedirectMessage", false); 
        redirectAddress  = sp.getKeyString(prefix + "Address", false);
        redirectPort     = sp.getKeyInt(prefix + "Port", false, -1);
	}
	
	
	
	
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("accountId = " + id);sb.append("\n");
		sb.append("name = " + name);sb.append("\n");
		sb.append("imageUrl = " + imageUrl);sb.append("\n");		
		sb.append("challenger = " + challenger);sb.append("\n");		
		sb.append("challengeCost = " + challengeCost);sb.append("\n");
		sb.append("onlineStatus = " + onlineStatus);sb.append("\n");
		
		sb.append("redirectMessage = " + redirectMessage);sb.append("\n");
		sb.append("address = " + redirectAddress);sb.append("\n");
		sb.append("port = " + redirectPort);sb.append("\n");
		sb.append("----\n");
	}

}
