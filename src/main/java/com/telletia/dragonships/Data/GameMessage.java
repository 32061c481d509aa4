/*
 * Wraps a single message string, read from the prefix plus "Message" after the superclass has
 * parsed its own fields.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class GameMessage extends DataObject
{
	public final String message;
	
	public GameMessage(StringProtocol stringProtocol, String prefix, EnumWrapperGen enumWrapper) throws Exception 
	{
		super(stringProtocol, prefix, enumWrapper);
		message 		= stringProtocol.getKeyString(prefix + "Message", true);
	}
}
