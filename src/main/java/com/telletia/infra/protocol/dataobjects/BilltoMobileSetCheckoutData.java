/*
 * Holds the two URLs of a bill-to-mobile checkout, read from the mandatory keys StartUrl and
 * BackUrl under the prefix.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * startUrl is opened in a web dialog; reaching backUrl ends the checkout.
 */
public class BilltoMobileSetCheckoutData extends DataObject {

	public String							startUrl;
	public String							backUrl;

	public BilltoMobileSetCheckoutData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		startUrl = st.getKeyString( prefix + "StartUrl", true );
		// Both keys are mandatory, so a reply without a back URL fails to parse instead of leaving
		// a checkout with no end point.
		backUrl = st.getKeyString( prefix + "BackUrl", true );
	}

	@Override
	public void toString( StringBuffer sb ) {
		if (ew != null) super.toString( sb );
		sb.append( "startUrl = " + startUrl + "\nbackUrl = " + backUrl );
		sb.append( "\n----\n" );
	}
}
