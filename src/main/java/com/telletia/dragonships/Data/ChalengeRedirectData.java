/*
 * Holds the server address, port, message and table id carried by a challenge redirect, each read
 * as a required key under the given prefix.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class ChalengeRedirectData extends DataObject {

	public String redirectMessage;
	public String redirectAddress;
	public int redirectPort;
	public String tableId;

	public ChalengeRedirectData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
		redirectMessage = st.getKeyString(prefix + "RedirectMessage", true);
		redirectAddress = st.getKeyString(prefix + "RedirectAddress", true);
		redirectPort = st.getKeyInt(prefix + "redirectPort", true);
		tableId = st.getKeyString(prefix + "tableId", true);
	}
}
