/*
 * Holds one category of a player list read from the protocol, such as friends or a leader board.
 * The constructor reads the header keys under the given prefix, then a counted list of player
 * items. toString writes the header fields and then each player for debug output.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

import java.util.Vector;

public class PlayerInfoListCategoryData extends DataObject
{
	public static final int CATEGORY_BUDDIES = 1;
	public static final int CATEGORY_HALL_OF_FAME = 2;
	public static final int CATEGORY_LEADER_BOARD = 3;

	public static final int LIST_CODE_FRIENDS = 0;
	public static final int LIST_CODE_All_PLAYERS = 1;
	public static final int LIST_CODE_TOURNAMENT = 3;
	public static final int LIST_CODE_PLATINUM = 4;
	public static final int LIST_CODE_VIP = 5;
	
	public String title;
	public int category;
	public int listCode;
	public int totalCount;
	public int startIndex;
	
	public PlayerInfoItemData[] players;					
	public Vector<PlayerInfoItemData> playersVec;					

	public PlayerInfoListCategoryData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception
	{
		super(st, prefix, ew);
		title = st.getKeyString(prefix + "Title", true);
		category = st.getKeyInt(prefix + "Category", true);
		listCode = st.getKeyInt(prefix + "ListCode", true);
		totalCount = st.getKeyInt(prefix + "TotalCount", true);
		startIndex = st.getKeyInt(prefix + "StartIndex", true);
		
		// parse players
		String keyName = prefix + "Players";
		// The count sits under "<prefix>Players.~Count", but each item's keys have no dot before
		// the index. With prefix "C.", item 0 is read from "C.Players0.". A count of zero leaves
		// an empty array.
		int c = st.getKeyInt(keyName + "." + "~Count", true);
		players = new PlayerInfoItemData[c];
		
		for (int i = 0; i < players.length; i++)
		{
			// Items are built with a null enum wrapper, so the player items get no enum mapping
			// from this list.
			players[i] = new PlayerInfoItemData(st, keyName + i + ".", null);
		}
	}

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		sb.append("title = " + title);
		sb.append("\n");
		sb.append("category = " + category);
		sb.append("\n");
		sb.append("listCode = " + listCode);
		sb.append("\n");
		sb.append("totalCount = " + totalCount);
		sb.append("\n");
		sb.append("startIndex = " + startIndex);
		sb.append("\n");
		// The players array is printed under the label "buddies", whatever the category is.
		printObjectArray(sb, "buddies", players);
		sb.append("----\n");
	}
}
