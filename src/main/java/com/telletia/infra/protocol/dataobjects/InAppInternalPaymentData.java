/*
 * A payment result record built in code rather than parsed. msgType holds one of the three
 * PAYMENT_ codes, and toString appends it after the base header.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.protocol.EnumWrapperGen;

public class InAppInternalPaymentData extends DataObject {
	
	public int msgType;
	
	public static final int PAYMENT_CANCELED = 0;
	public static final int PAYMENT_SUCCEEDED = 1;
	public static final int PAYMENT_REQUEST_PROBLEM = 2;
	
	public InAppInternalPaymentData(EnumWrapperGen ew, int msgType ) {
		super(ew);
		this.msgType = msgType;
	}
	
	@Override
    public void toString( StringBuffer sb ) {
        super.toString( sb );

        sb.append( "msgType = " + msgType );
        sb.append( "\n" );
        
        sb.append( "----\n" );
	}

}
