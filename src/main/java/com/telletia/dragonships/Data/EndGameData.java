/*
 * Carries the result of a finished game: the entry fee, a win flag and the title, subtitle and
 * message text. All are parsed once from prefixed protocol keys into final fields.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.utils.AppGenUtils;

public class EndGameData extends DataObject
{
	public final long entryFee;
	public final String title;
	public final String subTitle;
	public final String message;
	public final boolean won;

	/**
	 * Fills fixed placeholder text and a zero fee without reading the protocol, using the
	 * superclass no-argument constructor.
	 */
	public EndGameData(){
		entryFee = 0;
		title = "Test";
		subTitle = "SubTest";
		message = "textTest";
		won = false;
	}
	
	public EndGameData(StringProtocol stringProtocol, String prefix, EnumWrapperGen enumWrapper) throws Exception 
	{
		super(stringProtocol, prefix, enumWrapper);
		title 		= stringProtocol.getKeyString(prefix + "Title", true);
		// The message and subtitle pass through AppGenUtils.parseNewLine before they are stored;
		// the title is stored as read.
		message 	= AppGenUtils.parseNewLine(stringProtocol.getKeyString(prefix + "Message", false));
		subTitle 	= AppGenUtils.parseNewLine(stringProtocol.getKeyString(prefix + "Subtitle", false));
		entryFee	= stringProtocol.getKeyLong(prefix + "EntryFee", true);
		won 		= stringProtocol.getKeyBoolean(prefix + "Won", true);
	}
}
