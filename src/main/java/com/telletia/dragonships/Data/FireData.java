/*
 * Describes one shot: the target cell and whether it hit, the ship it sank if any, and the
 * shooter's seat data read under a nested "Shooter." prefix.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class FireData extends DataObject
{
	public final Hit hit;
	public final ShipData sunkShip;
	public final PlayerAtSeatData shooter;

	public FireData(StringProtocol stringProtocol, String prefix, EnumWrapperGen enumWrapper) throws Exception 
	{
		super(stringProtocol, prefix, enumWrapper);
		String hitData 		= stringProtocol.getKeyString(prefix + "Hit", true);
		// The Hit value uses the position_flag form, so "12_1" yields position 12 with isHited
		// true.
		hit = new Hit(hitData); 
		
		String sunkShip = stringProtocol.getKeyString(prefix + "SunkShip", false);
		// sunkShip stays null whenever the SunkShip key yields a null string.
		if(sunkShip != null) {
			this.sunkShip = new ShipData(sunkShip); 
		}else {
			this.sunkShip = null;
		}
		shooter	= new PlayerAtSeatData(stringProtocol, prefix + "Shooter.");		
	}
}
