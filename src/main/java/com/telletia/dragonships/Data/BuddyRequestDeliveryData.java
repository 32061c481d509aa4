/*
 * Carries the sender and the recipient of a buddy request, each parsed as a PlayerAtSeatData under
 * its own sub-prefix, and writes both into a debug dump.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class BuddyRequestDeliveryData extends DataObject {

	public PlayerAtSeatData from;
	public PlayerAtSeatData toPlayer;

	public BuddyRequestDeliveryData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
		from = new PlayerAtSeatData(st, prefix + "From.");
		toPlayer = new PlayerAtSeatData(st, prefix + "ToPlayer.");
	}
	
	/**
	 * Each player line is written even when the player is null; the nested fields follow only for
	 * a non-null player.
	 */
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("from = " + from);sb.append("\n");
		if(from != null) from.toString(sb);
		sb.append("toPlayer = " + toPlayer);sb.append("\n");
		if(toPlayer != null) toPlayer.toString(sb);

		sb.append("----\n");
	}

}
