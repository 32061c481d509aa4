/*
 * Parses a checkout reply's token and three URLs, all mandatory, and records the token in a static
 * slot shared by every instance.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * Reply to PayPalSetExpressCheckout. The token of the latest reply is kept so the following
 * PayPalDoExpressCheckout can send it back.
 */
public class PayPalSetEcData extends DataObject {

	/**
	 * There is one slot per class loader, overwritten by each successful parse; it holds null
	 * until the first reply is parsed.
	 */
	private static String					savedToken;

	public String							token;
	public String							uri;
	public String							successUrl;
	public String							cancelUrl;

	public PayPalSetEcData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		token = st.getKeyString( prefix + "Token", true );
		uri = st.getKeyString( prefix + "Uri", true );
		successUrl = st.getKeyString( prefix + "SuccessUrl", true );
		cancelUrl = st.getKeyString( prefix + "CancelUrl", true );
		// This is set only after all four keys were read, so a reply missing any of them leaves
		// the previous token in place.
		savedToken = token;
	}

	public static String getSavedToken() {
		return savedToken;
	}

	@Override
	public void toString( StringBuffer sb ) {
		if (ew != null) super.toString( sb );
		sb.append( "token = " + token + "\nuri = " + uri + "\nsuccessUrl = " + successUrl + "\ncancelUrl = " + cancelUrl );
		sb.append( "\n----\n" );
	}
}
