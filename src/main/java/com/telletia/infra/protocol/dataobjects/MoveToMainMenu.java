package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * Made locally to send the UI back to the main menu. protocolProblem -1 with a null message is a
 * plain move; otherwise the problem is shown there.
 */
public class MoveToMainMenu extends DataObject {

	public int								protocolProblem;
	public String							protocolProblemMessage;

	public MoveToMainMenu( EnumWrapperGen ew, int protocolProblem, String message ) {
		super(ew);
		this.protocolProblem = protocolProblem;
		this.protocolProblemMessage = message;
	}

	@Override
	public void toString( StringBuffer sb ) {
		super.toString( sb );
		sb.append( "protocolProblem = " + protocolProblem + "\nprotocolProblemMessage = " + protocolProblemMessage );
		sb.append( "\n----\n" );
	}
}
