/*
 * Describes one entry of a player list, either parsed from StringProtocol keys under a prefix or
 * built as a stub with only isStub and an empty id set. Name, id, image and rank are read with the
 * flag true, and an achievement is built only when its Url key exists. The remaining keys are read
 * with false, most of them with an extra argument. Public constants give the codes for action
 * status, online status and buddy actions.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AchievementData;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class PlayerInfoItemData extends DataObject {
		
	/**
	 * Codes 0 to 3 for actionStatus; the constructor passes -1 for ActionStatus, which lies
	 * outside this range.
	 */
	public static final int ACTION_STATUS_NONE = 0;
	public static final int ACTION_STATUS_FRIEND = 1;
	public static final int ACTION_STATUS_PENDING = 2;
	public static final int ACTION_STATUS_ADD = 3;
	
	
	/**
	 * Codes 1 to 3 for onlineStatus; the -1 passed for OnlineStatus lies outside them.
	 */
	public static final int ONLINE_STATUS_OFFLINE = 1;
	public static final int ONLINE_STATUS_ONLINE = 2;
	public static final int ONLINE_STATUS_PLAYING = 3;
		
	
	//BuddyActionTypes:
    public static final int BUDDY_ACTION_MORE = 0;
    /**
     * These codes run from 0 to 7, and none of this class's parsed fields is read into this set.
     */
    public static final int BUDDY_ACTION_JOIN = 1;
    public static final int BUDDY_ACTION_REMOVE = 2;
    public static final int BUDDY_ACTION_ACCEPT = 3;
    public static final int BUDDY_ACTION_REJECT = 4;
    public static final int BUDDY_ACTION_ADD = 5;
    
    public static final int BUDDY_ACTION_CHALLENGE = 6;
    
    public static final int BUDDY_ACTION_MORE_LEADER_BOARD = 7;
	
	
	public String name;
	public String id;
	public String imageUrl ;
	public int rank;
	
	public AchievementData lastAchievement;
	
	public int actionStatus;		
	public String description;
	
	public String date;
	
	
	public long balance;
	public int onlineStatus;
	public String gameServerDisplayName;
	public String redirectMessage;
	public String redirectAddress;
	public int redirectPort;
	
	public int position;
	
	public long experience;
	
	public boolean isStub;
	
	/**
	 * Placeholder entry that reads no keys, so rank, balance, actionStatus, onlineStatus and
	 * redirectPort stay 0. The parsing constructor passes -1 for the statuses and the port.
	 */
	public PlayerInfoItemData(boolean isStub) {
		this.isStub = isStub;
		id = "";
	}
	
	public PlayerInfoItemData(StringProtocol sp, String prefix, EnumWrapperGen enumListRef) throws Exception {
		super(sp, prefix, enumListRef);
		name = sp.getKeyString(prefix+"Name", true);
		id = sp.getKeyString(prefix+"Id", true);
		imageUrl = sp.getKeyString(prefix + "ImageUrl", true);
		rank = sp.getKeyInt(prefix + "Rank", true);
		// lastAchievement stays null unless the "LastAchievement.Url" key exists.
		if (sp.containsKey(prefix + "LastAchievement.Url")) {
			lastAchievement = new AchievementData(sp, prefix + "LastAchievement.", null);
		}
				
		// Date and Description pass "" as their extra argument, Balance and Experience pass 0L,
		// Position passes 0, and ActionStatus, OnlineStatus and Port pass -1.
		date = sp.getKeyString(prefix + "Date", false, "");
		actionStatus = sp.getKeyInt(prefix + "ActionStatus", false, -1);
		description = sp.getKeyString(prefix + "Description", false, "");	
		balance = sp.getKeyLong(prefix + "Balance", false, 0L);
		onlineStatus = sp.getKeyInt(prefix + "OnlineStatus", false, -1);
		gameServerDisplayName = sp.getKeyString(prefix + "GameServerDisplayName", false); 
		redirectMessage = sp.getKeyString(prefix + "RedirectMessage", false); 
        redirectAddress  = sp.getKeyString(prefix + "Address", false);
        redirectPort     = sp.getKeyInt(prefix + "Port", false, -1);
        
        position = sp.getKeyInt(prefix+"Position", false, 0);
        experience = sp.getKeyLong(prefix+"Experience", false, 0L);
	}

	
	@Override
	public void toString(StringBuffer sb) {
		// The id is written as accountId; gameServerDisplayName, position and experience are not
		// written.
		super.toString(sb);
		sb.append("accountId = " + id);sb.append("\n");
		sb.append("name = " + name);sb.append("\n");
		sb.append("imageUrl = " + imageUrl);sb.append("\n");
		sb.append("date = " + date);sb.append("\n");
		sb.append("rank = " + rank);sb.append("\n");
		sb.append("lastAchievement = " + lastAchievement);sb.append("\n"); if (lastAchievement != null) {lastAchievement.toString(sb);}		
		sb.append("actionStatus = " + actionStatus);sb.append("\n");
		sb.append("description = " + description);sb.append("\n");
		sb.append("balance = " + balance);sb.append("\n");
		sb.append("onlineStatus = " + onlineStatus);sb.append("\n");
		
		sb.append("redirectMessage = " + redirectMessage);sb.append("\n");
		sb.append("address = " + redirectAddress);sb.append("\n");
		sb.append("port = " + redirectPort);sb.append("\n");
		sb.append("----\n");
	}

}
