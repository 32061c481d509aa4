/*
 * A popup message whose fields all come from the parsing in PopUpGenData; the constants are popup
 * type codes.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.ui.components.PopUpGenData;

public class PopupData extends PopUpGenData
{
	public static final int POPUP_TYPE_WIN = 100;
	public static final int POPUP_TYPE_LOST = 101;
	public static final int POPUP_TYPE_GAME_BONUS = 11;
	public static final int POPUP_TYPE_RANK = 12;
	public static final int POPUP_TYPE_PASS_FRIEND = 13;
	
	/**
	 * The constructor does not set this field, so it stays null unless code elsewhere assigns it.
	 */
	public String imageURL;
	
	public PopupData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception
	{
		super(st, prefix, ew);
	}
}
