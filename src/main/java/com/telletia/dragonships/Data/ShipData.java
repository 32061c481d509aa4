/*
 * A ship on the board: its length, orientation, cell position, optional name and display mode. It
 * is read from and written to an underscore-separated string.
 */
package com.telletia.dragonships.Data;

import com.telletia.dragonships.components.game.gameboard.Ship;

import org.apache.http.ProtocolException;

public class ShipData
{

	public static final int WRECKAGE = 0;
	public static final int NUM_OF_SHIPS = 5;
	
	public String shipName;
	/**
	 * Sets only the length and orientation; position, name and mode are left as they are.
	 */
	public void initlize(int length, boolean isVertical)
	{
		this.length = length;
		this.isVertical = isVertical;
	}
	
	public void shuffle()
	{
		
	}

	public Ship.Mode mode = Ship.Mode.ALL_IS_GOOD;
	public boolean isVertical;
	public int length;
	public int position;

	public boolean compare(ShipData ship)
	{
		// Two ships match on length, orientation and position alone; name and mode are not
		// compared.
		return length == ship.length && isVertical == ship.isVertical && position == ship.position;
	}

	// format: "<isVertical 1/0>_<length>_<position>[_<shipName>]"
	public ShipData(String buffer) throws ProtocolException
	{
		// For "1_3_42_Red" this gives vertical, length 3, position 42 and the name "Red". With
		// fewer than three parts, the index access throws. A part that is not a number makes
		// parseInt throw NumberFormatException.
		String[] data = buffer.split("_");

		isVertical = data[0].equals("1");
		length = Integer.parseInt(data[1]);
		position = Integer.parseInt(data[2]);
		
		if (data.length > 3)
			shipName = data[3];
	}

	public String dataToString()
	{
		// Writes only orientation, length and position, so the name is dropped: "1_3_42_Red" comes
		// back as "1_3_42".
		return (isVertical?"1":"0") + "_" + length + "_" + position;
	}

}
