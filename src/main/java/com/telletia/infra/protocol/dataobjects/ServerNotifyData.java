/*
 * Pairs a server reply's optional message with the notify text that was recorded before it through
 * setLastCallBackMsg.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * Server reply to a ServerNotify. callBackMsg is the notify message last sent, which this reply
 * answers.
 */
public class ServerNotifyData extends DataObject {

	/**
	 * A single static slot shared by every instance; it stays null until setLastCallBackMsg is
	 * first called.
	 */
	private static String					lastCallBackMsg;

	public String							message;
	public String							callBackMsg;

	public ServerNotifyData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		message = st.getKeyString( prefix + "Message", false );
		// The static value is copied at parse time, so setLastCallBackMsg must be called before
		// the reply is parsed, and a later call does not change this instance.
		callBackMsg = lastCallBackMsg;
	}

	public static void setLastCallBackMsg( String msg ) {
		lastCallBackMsg = msg;
	}

	@Override
	public void toString( StringBuffer sb ) {
		if (ew != null) super.toString( sb );
		sb.append( "message = " + message + "\ncallBackMsg = " + callBackMsg );
		sb.append( "\n----\n" );
	}
}
