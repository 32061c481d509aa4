/*
 * Tells which actions the player may take this turn.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class StartTurnData extends DataObject
{
	public static final int ACTION_FIRE = 1;
	public static final int ACTION_DOUBLE = 1 << 1;
	public static final int MAX_ACTIONS = 4;

	/**
	 * A bit mask: ACTION_FIRE is bit 0 (1) and ACTION_DOUBLE is bit 1 (2). For example, 3 allows
	 * both.
	 */
	public int actions;

	public StartTurnData(StringProtocol stringProtocol, String prefix, EnumWrapperGen enumWrapper) throws Exception
	{
		super(stringProtocol, prefix, enumWrapper);
		actions = stringProtocol.getKeyInt(prefix + "TurnActions", true);

	}
}
