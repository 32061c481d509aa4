/*
 * Describes goods sent from one player to several others, with a URL for the item. The data is
 * either parsed from prefixed keys or built directly from seat objects and a URL.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

import java.util.ArrayList;

public class GoodsDeliveryData extends DataObject
{

	public PlayerAtSeatData from;
	public PlayerAtSeatData[] toPlayers;
	public String goodsUrl;

	/**
	 * Keeps the given array itself and uses the superclass no-argument constructor. from may
	 * therefore be null, which toString allows for.
	 */
	public GoodsDeliveryData(PlayerAtSeatData from, PlayerAtSeatData[] toPlayers, String goodsUrl)
	{
		this.from = from;
		this.toPlayers = toPlayers;
		this.goodsUrl = goodsUrl;
	}
	
	public GoodsDeliveryData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception 
	{
		super(st, prefix, ew);
		
		from		= new PlayerAtSeatData(st, prefix + "From.");
		goodsUrl	= st.getKeyString(prefix + "GoodsUrl", true);
		String key	= prefix + "ToPlayers";
		
		// Recipients follow the counted-list layout. For example, prefix "G." with a count of 2
		// reads "G.ToPlayers.~Count", then seats at "G.ToPlayers0." and "G.ToPlayers1.".
		int c = st.getKeyInt(key + "." + "~Count", true);
		ArrayList<PlayerAtSeatData> playerList = new ArrayList<PlayerAtSeatData>();
		for (int i=0 ; i<c ; i++)
		{
			playerList.add(new PlayerAtSeatData(st, key+ i+"." ));
		}
		toPlayers = playerList.toArray(new PlayerAtSeatData[playerList.size()]);
	}
	
	@Override
	public void toString(StringBuffer sb) 
	{
		super.toString(sb);
		
		sb.append("from = " + from); sb.append("\n");
		if (from != null){
			from.toString(sb);
		}
		
		sb.append("goodsUrl = " + goodsUrl); sb.append("\n");
		sb.append("----\n");
	}
}
