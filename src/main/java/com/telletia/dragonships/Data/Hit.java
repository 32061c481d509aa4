package com.telletia.dragonships.Data;

public class Hit {

	public final int position;	
	public final boolean isHited;

	public Hit(int position, boolean isHited)
	{
		this.position = position;
		this.isHited = isHited;
	}
	
	// Wire format is "position_flag", where flag "1" marks a hit
	public Hit(String hitData)
	{
		// A value without "_" throws ArrayIndexOutOfBoundsException, and a non-numeric position
		// throws NumberFormatException; any flag but "1" is a miss.
		String[] hitSplitData = hitData.split("_");
		position	= Integer.parseInt(hitSplitData[0]);
		isHited		= hitSplitData[1].equals("1");
	}
}
