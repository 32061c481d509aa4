/*
 * Holds one button read from the keys prefix+"Action", prefix+"Text" and prefix+"Param1", where
 * Param1 passes null as an extra argument.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.ProtocolException;

public class MyButtonData {
	public final String actionType;
	public final String text;
	public final String param1;

	public MyButtonData(StringProtocol sp, String prefix) throws ProtocolException {
		actionType = sp.getKeyString(prefix + "Action", true);
		text = sp.getKeyString(prefix + "Text", true);
		param1 = sp.getKeyString(prefix + "Param1", false, null);
	}
}
