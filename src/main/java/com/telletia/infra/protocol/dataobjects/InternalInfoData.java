/*
 * Built in code from a request's message type, send time, synchronous flag and text rather than
 * parsed, so it takes no StringProtocol and always prints the base header.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * Information from the connector itself about a request (type-1 bundle), not from the server.
 */
public class InternalInfoData extends DataObject {

	public String							messageType;
	/**
	 * Stored exactly as the caller passes it; this class reads no clock itself.
	 */
	public long								sendTime;
	public boolean							isSynchronic;
	public String							message;

	public InternalInfoData( EnumWrapperGen ew, String messageType, long sendTime, boolean isSynchronic, String message ) {
		super(ew);
		this.messageType = messageType;
		this.sendTime = sendTime;
		this.isSynchronic = isSynchronic;
		this.message = message;
	}

	@Override
	public void toString( StringBuffer sb ) {
		super.toString( sb );
		sb.append( "messageType = " + messageType + "\nsendTime = " + sendTime + "\nisSynchronic = " + isSynchronic );
		sb.append( "\nmessage = " + message );
		sb.append( "\n----\n" );
	}
}
