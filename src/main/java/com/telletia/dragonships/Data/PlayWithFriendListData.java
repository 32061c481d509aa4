/*
 * Parses a paged list of friends to play with. Header keys give the title, category, list code,
 * total count and start index. The players array is then filled from indexed entries under prefix
 * + "Players", each parsed as a PlayWithFriendsInfoItemData with no enum list.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

import java.util.Vector;

public class PlayWithFriendListData extends DataObject {

	public String title;
	public int category;
	public int listCode;
	public int totalCount;
	public int startIndex;	
	public Vector<PlayWithFriendsInfoItemData> playersVec;	
	public PlayWithFriendsInfoItemData[] players;
	
	
	public PlayWithFriendListData(StringProtocol sp, String prefix, EnumWrapperGen enumListRef) throws Exception {
		super(sp, prefix, enumListRef);
		title = sp.getKeyString(prefix+"Title", true);
		category = sp.getKeyInt(prefix+"Category", false, 0);
		listCode = sp.getKeyInt(prefix+"ListCode", false, 0);
		totalCount = sp.getKeyInt(prefix+"TotalCount", true);
        startIndex = sp.getKeyInt(prefix+"StartIndex", true);
		String buddyPrefix = prefix + "Players";		
		// The array is sized from "Players.~Count"; with prefix "L." and a count of 3, the entries
		// are read from "L.Players0.", "L.Players1." and "L.Players2.".
		int count = sp.getKeyInt(buddyPrefix + "." + "~Count", true);
		players  = new PlayWithFriendsInfoItemData[count];
		for (int i = 0; i < players.length; i++) {
			players[i] = new PlayWithFriendsInfoItemData(sp, buddyPrefix + i +".", null);			
		}
	}
	
	
	
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("title = " + title);sb.append("\n");
		sb.append("category = " + category);sb.append("\n");
		sb.append("listCode = " + listCode);sb.append("\n");
		
		sb.append("totalCount = " + totalCount);sb.append("\n");
		sb.append("startIndex = " + startIndex);sb.append("\n");						
		// The players array is written under the label "buddies".
		printObjectArray(sb, "buddies" , players); 	
		sb.append("----\n");
	}

}
