/*
 * Pairs a seat id with a player id, built either directly from the two values or from the keys
 * prefix+"SeatId" and prefix+"PlayerId". Both protocol constructors share init, which reads the
 * two keys.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class PlayerAtSeatData extends DataObject {

	/**
	 * Sets both values directly and reads no protocol keys.
	 */
	public PlayerAtSeatData(String playerId, int seatId) {
		this.seatId = seatId;
		this.playerId = playerId;
	}
	
	public PlayerAtSeatData(StringProtocol sp, String prefix) throws Exception {
		super(sp, prefix, null);
		init(sp, prefix);
	}

	public PlayerAtSeatData(StringProtocol sp, String prefix, EnumWrapperGen enumListRef) throws Exception {
		super(sp, prefix, enumListRef);
		init(sp, prefix);
	}

	private void init(StringProtocol sp, String prefix) throws Exception, ProtocolException {
		seatId = sp.getKeyInt(prefix+"SeatId", true); 					
		playerId = sp.getKeyString(prefix+"PlayerId", true);
	}
	
	public int seatId;
	public String playerId;	
	
	@Override
	public void toString(StringBuffer sb) {
		sb.append("seatId = " + seatId);sb.append("\n");
		sb.append("playerId = " + playerId);sb.append("\n");
		sb.append("----\n");
	}
}
