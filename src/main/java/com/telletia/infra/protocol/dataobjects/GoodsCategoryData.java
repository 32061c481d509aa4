/*
 * Reads a category header, then fills its goods array in index order; the array is sized by a
 * mandatory count.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * A category of virtual goods. Goods sit under "Goods<i>." with the count at "Goods.~Count".
 */
public class GoodsCategoryData extends DataObject {

	public String							title;
	public int								listCode;
	public int								startIndex;
	public int								totalCount;
	public GoodsData[]						goods;

	public GoodsCategoryData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		title = st.getKeyString( prefix + "Title", true );
		listCode = st.getKeyInt( prefix + "ListCode", false, 0 );
		startIndex = st.getKeyInt( prefix + "StartIndex", false, 0 );
		totalCount = st.getKeyInt( prefix + "TotalCount", false, 0 );

		String key = prefix + "Goods";
		// With prefix "Cat0." and a count of 2, the array gets two slots, read from "Cat0.Goods0."
		// and "Cat0.Goods1."; a count of 0 gives an empty array.
		goods = new GoodsData[ st.getKeyInt( key + "." + KEY_NAME_COUNT, true ) ];
		for( int i = 0; i < goods.length; i++ ) {
			// Each good gets a null wrapper, so its toString prints no base header inside the
			// category dump.
			goods[ i ] = new GoodsData( st, key + i + ".", null );
		}
	}

	@Override
	public void toString( StringBuffer sb ) {
		if (ew != null) super.toString( sb );
		sb.append( "title = " + title + "\nlistCode = " + listCode + "\nstartIndex = " + startIndex + "\ntotalCount = " + totalCount );
		sb.append( "\n" );
		printObjectArray( sb, "goods", goods );
		sb.append( "----\n" );
	}
}
