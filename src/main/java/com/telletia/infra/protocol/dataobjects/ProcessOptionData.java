/*
 * Reads one registration step: its process code, status and text are mandatory, while bonus and
 * like URL are optional strings.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * One step of the complete-registration list. process 1 = Facebook connect; status 0 open,
 * 1 done.
 */
public class ProcessOptionData extends DataObject {

	public int								process;
	public int								status;
	public String							text;
	public String							bonus;
	public String							likeUrl;

	public ProcessOptionData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		process = st.getKeyInt( prefix + "Process", true );
		status = st.getKeyInt( prefix + "Status", true );
		text = st.getKeyString( prefix + "Text", true );
		bonus = st.getKeyString( prefix + "Bonus", false );
		// Both optional values stay null when absent, so users of likeUrl and bonus must handle
		// null.
		likeUrl = st.getKeyString( prefix + "LikeUrl", false );
	}

	@Override
	public void toString( StringBuffer sb ) {
		// Printed without the base header when nested with a null wrapper.
		if (ew != null) super.toString( sb );
		sb.append( "process = " + process + "\nstatus = " + status + "\ntext = " + text );
		sb.append( "\nbonus = " + bonus + "\nlikeUrl = " + likeUrl );
		sb.append( "\n----\n" );
	}
}
