/*
 * Holds one chat line, built in one of two ways. It is either parsed from protocol keys under a
 * prefix, with the sender's seat data read under a nested "PlayerAtSeat." prefix, or built
 * directly from a sender, text, colour and bold flag.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class ChatMessageData extends DataObject
{
	/**
	 * Used as the color field's initial value and as the fallback passed when the Color key is
	 * read.
	 */
	public static final int DEFAULT_MESSAGE_COLOR = -1;
	public static final String HASH_KEY_COLOR = "Color";
	public static final String HASH_KEY_SENDER = "Sender";
	public static final String HASH_KEY_TEXT = "Text";
	public static final String HASH_KEY_IS_BOLD = "IsBold";

	public PlayerAtSeatData senderPlayer;
	public String sender;
	public String message;
	public int color = DEFAULT_MESSAGE_COLOR;
	
	public boolean isBold;
	
	public ChatMessageData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception 
	{
		super(st, prefix, ew);
		senderPlayer	= new PlayerAtSeatData(st, prefix + "PlayerAtSeat.", ew);
		sender			= st.getKeyString(prefix + HASH_KEY_SENDER, true);
		message			= st.getKeyString(prefix + "Message", true);
		color			= st.getKeyInt(prefix + HASH_KEY_COLOR, false, DEFAULT_MESSAGE_COLOR);
		// Messages parsed from the protocol are always bold; only the direct constructor can set
		// this flag to false.
		isBold = true;
	}	
	
	/**
	 * Relies on the superclass no-argument constructor and leaves senderPlayer null.
	 */
	public ChatMessageData(String sender, String message, int color, boolean isBold) {
		this.sender		= sender;
		this.message	= message;
		this.color 		= color;
		this.isBold		= isBold;
	}
	
	@Override
	public void toString(StringBuffer sb) 
	{
		super.toString(sb);
		
		sb.append("color = " + color); sb.append("\n");
		sb.append("sender = " + sender); sb.append("\n");
		sb.append("message = " + message); sb.append("\n");
		sb.append("----\n");
	}
}
