/*
 * A server error message that keeps the base parsing but reads its buttons with this package's
 * ButtonData.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.ServerErrorGenData;

public class ServerErrorData extends ServerErrorGenData
{
	public ServerErrorData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception
	{
		super(st, prefix, ew);
	}
	
	/**
	 * Reads the count from "<prefix>Buttons.~Count", then builds each button from
	 * "<prefix>Buttons<i>.". For example, with prefix "E." the first button is at "E.Buttons0.".
	 */
	@Override
	protected void parseButtons(StringProtocol st, String prefix) throws Exception
	{
		// parse buttons
		String keyName = prefix + "Buttons";
		int c = st.getKeyInt(keyName + "." + "~Count", true);
		buttons = new ButtonData[c];
		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i] = new ButtonData(st, keyName + i + ".");
		}
	}
}
