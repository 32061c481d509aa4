/*
 * Wraps a single news text read from the prefix plus "Text"; this constructor declares only
 * ProtocolException rather than Exception.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class GameNews extends DataObject {

	public final String text;
	
	public GameNews(StringProtocol stringProtocol, String prefix, EnumWrapperGen enumWrapper) throws ProtocolException 
	{
		super(stringProtocol, prefix, enumWrapper);
		text	= stringProtocol.getKeyString(prefix + "Text", true);
	}
	
}
