/*
 * One piece placed on the board: its type, whether it lies vertically, its position and a nose
 * direction picked at random.
 */
package com.telletia.dragonships.Data;

import java.util.Random;

public class SheepData
{
	public int type;
	public boolean isVertical;
	public int position;
	public NoseDirection noseDirection;

	public SheepData(int type, boolean isVertical)
	{
		this.type = type;
		this.isVertical = isVertical;
		// A coin flip picks between the two directions allowed for the orientation: a vertical
		// piece faces EAST or WEST, a horizontal one NORTH or SOUTH.
		final boolean isLuckyShip = random.nextBoolean();
		if (isVertical)
		{
			if (isLuckyShip)
				noseDirection = NoseDirection.EAST;
			else
				noseDirection = NoseDirection.WEST;
		} else
		{
			if (isLuckyShip)
				noseDirection = NoseDirection.NORTH;
			else
				noseDirection = NoseDirection.SOUTH;
		}
	}

	public static final int WRECKAGE = 0;
	
	public enum NoseDirection
	{
		NORTH, EAST, WEST, SOUTH
	}

	/**
	 * One Random is shared by every instance.
	 */
	private static Random random = new Random();

}
