/*
 * Parses one payment method from a StringProtocol. It reads a title, a method code, a currency and
 * an optional icon URL, then a counted list of payment options. The method code then selects which
 * extra keys are read: recipient and merchant for PayPal and credit card, a base URL for Zong, and
 * a custom value for all of these and for bill-to-mobile. In-app and unknown codes read nothing
 * further. toString prints the scalar fields but not the options.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

import java.util.Vector;

public class PaymentMethodData extends DataObject {
	public String							title;
	public int								code;
	public int								currency;
	public String 							iconUrl;
	public PaymentOptionData[] 				options;
	public String							recipient;
	public String							merchantName;
	public String							custom;
	public String							baseUrl;
	public Vector<PaymentOptionData>		optionsVec;
	
	public PaymentMethodData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);
		
		title = st.getKeyString( prefix + "Title", true );
		code = st.getKeyInt( prefix + "Code", true );
		currency = st.getKeyInt( prefix + "Currency", true );
		iconUrl = st.getKeyString(prefix + "IconUrl", false);
		
		String key = prefix + "PaymentOptions";
		// The count comes from "<prefix>PaymentOptions.~Count", but each option's prefix puts the
		// index directly after "PaymentOptions". For example, prefix "PM." with a count of 2 reads
		// "PM.PaymentOptions0." and "PM.PaymentOptions1.". A negative count throws
		// NegativeArraySizeException.
		options = new PaymentOptionData[ st.getKeyInt( key + "." + KEY_NAME_COUNT, true ) ];
		for( int i = 0; i < options.length; i++ ) {
			// Options are built with a null wrapper, so only the parent record carries one.
			options[ i ] = new PaymentOptionData( st, key + i + ".", null );
		}

		// Codes not listed here, such as in-app, leave recipient, merchantName, custom and baseUrl
		// null.
		switch (code) {

			case CODE_TYPE_CREDIT:
			case CODE_TYPE_PAYPAL:
				// Recipient and merchant name fall back to an empty string, while Custom has no
				// fallback.
				recipient = st.getKeyString( prefix + "Recipient", false, "" );
				merchantName = st.getKeyString( prefix + "MerchantName", false, "" );
				custom = st.getKeyString( prefix + "Custom", true );
				break;
			case CODE_TYPE_ZONG:
				custom = st.getKeyString( prefix + "Custom", true );
				baseUrl = st.getKeyString(prefix + "BaseUrl", true );
				break;
			case CODE_TYPE_BILL_TO_MOBILE:
				custom = st.getKeyString( prefix + "Custom", true );
				break;
			case CODE_TYPE_INAPP:
				break;
		}
	}
	
	// PayPal
	public static final int					CODE_TYPE_PAYPAL	= 1;
	// Credit card
	public static final int					CODE_TYPE_CREDIT	= 2;
	// Zong
	public static final int					CODE_TYPE_ZONG	= 3;
	// In-app payments
	public static final int					CODE_TYPE_INAPP	= 4;	
	// Bill to mobile
	public static final int					CODE_TYPE_BILL_TO_MOBILE	= 7;
	
	/**
	 * Values for the currency field, beside the method codes above.
	 */
	public static final int					CURRENCY_GOLD		= 5;
	public static final int					CURRENCY_DIAMONDS	= 6;
	
    
    @Override
    public void toString( StringBuffer sb ) {
        super.toString( sb );

        sb.append( "title = " + title );
        sb.append( "\n" );
        sb.append( "code = " + code );
        sb.append( "\n" );
        sb.append( "currency = " + currency );
        sb.append( "\n" );
		sb.append( "iconUrl = " + iconUrl );
		sb.append( "\n" );
		sb.append( "recipient = " + recipient );
		sb.append( "\n" );
		sb.append( "merchantName = " + merchantName );
		sb.append( "\n" );
		sb.append( "custom = " + custom );
		sb.append( "\n" );
		sb.append( "baseUrl = " + baseUrl );
		sb.append( "\n" );
        sb.append( "----\n" );
    }
}
