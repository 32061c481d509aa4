/*
 * Parses a buddy update from a message, made of a buddy id, two integer lists and an action
 * status, and writes all of them into a debug dump.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class BuddyUpdateData extends DataObject {
	public String buddyId;
	public int[] fromList;
	public int[] toList;
	public int actionStatus;

	public BuddyUpdateData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
		buddyId = st.getKeyString(prefix + "BuddyId", true);
		String key = prefix + "FromList";
		// The list length comes from the "~Count" key, and each element is then read one at a
		// time, so a count of 0 yields an empty array.
		int c = st.getKeyInt(key + "." + "~Count", true);
		fromList = new int[c];
		for(int i = 0;i<fromList.length;i++){
			fromList[i] = st.getKeyInt(key + i, true);
		}
		// The same counted read repeats for ToList, reusing the key and c variables from FromList.
		key = prefix + "ToList";
		c = st.getKeyInt(key + "." + "~Count", true);
		toList = new int[c];
		for(int i = 0;i<toList.length;i++){
			toList[i] = st.getKeyInt(key + i, true);
		}
		actionStatus = st.getKeyInt(prefix + "ActionStatus", false);
	}
	
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("buddyId = " + buddyId);sb.append("\n");
		printIntArray(sb, "fromList", fromList);
		printIntArray(sb, "toList", toList);
		sb.append("actionStatus = " + actionStatus);sb.append("\n");

		sb.append("----\n");
	}

}
