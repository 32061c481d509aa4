package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * Made locally when the API init ends. loginCode is the code init ran with (4 = parse failure).
 */
public class InitData extends DataObject {

	public int								loginCode;

	public InitData( EnumWrapperGen ew, int loginCode ) {
		super(ew);
		this.loginCode = loginCode;
	}

	@Override
	public void toString( StringBuffer sb ) {
		super.toString( sb );
		sb.append( "loginCode = " + loginCode );
		sb.append( "\n----\n" );
	}
}
