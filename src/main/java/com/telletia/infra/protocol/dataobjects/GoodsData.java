/*
 * Reads one virtual good: id, name, price, currency and big image URL are mandatory values, and
 * the small image URL is optional.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * A virtual good. currency is 5 (gold) or 6 (diamonds); 0 means it cannot be bought.
 */
public class GoodsData extends DataObject {

	public int								id;
	public String							name;
	public int								price;
	public int								currency;
	public String							smallImageUrl;
	public String							bigImageUrl;

	public GoodsData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		id = st.getKeyInt( prefix + "Id", true );
		name = st.getKeyString( prefix + "Name", true );
		price = st.getKeyInt( prefix + "Price", true );
		currency = st.getKeyInt( prefix + "Currency", true );
		// Only the small image is optional, so smallImageUrl may be null while bigImageUrl is read
		// as mandatory.
		smallImageUrl = st.getKeyString( prefix + "SmallImageUrl", false );
		bigImageUrl = st.getKeyString( prefix + "BigImageUrl", true );
	}

	@Override
	public void toString( StringBuffer sb ) {
		// The header is printed only when an EnumWrapperGen was supplied, which GoodsCategoryData
		// does not do.
		if (ew != null) super.toString( sb );
		sb.append( "id = " + id + "\nname = " + name + "\nprice = " + price + "\ncurrency = " + currency );
		sb.append( "\nsmallImageUrl = " + smallImageUrl + "\nbigImageUrl = " + bigImageUrl );
		sb.append( "\n----\n" );
	}
}
