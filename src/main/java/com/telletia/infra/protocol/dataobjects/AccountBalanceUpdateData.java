/*
 * Reads a balance update from keys under the given prefix (for example, prefix "" gives "Balance"
 * and "DiamondsBalance") and prints both fields.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * New account balances. diamondsBalance is -1 when the message does not carry it.
 */
public class AccountBalanceUpdateData extends DataObject {

	public long								balance;
	public long								diamondsBalance;

	public AccountBalanceUpdateData( StringProtocol st, String prefix, EnumWrapperGen ew ) throws Exception {
		super(st, prefix, ew);

		// The true flag makes Balance a mandatory key, unlike DiamondsBalance, which has a
		// default.
		balance = st.getKeyLong( prefix + "Balance", true );
		diamondsBalance = st.getKeyLong( prefix + "DiamondsBalance", false, -1L );
	}

	@Override
	public void toString( StringBuffer sb ) {
		// The base header is printed only when an EnumWrapperGen was supplied, so nested uses with
		// null print just the fields.
		if (ew != null) super.toString( sb );
		sb.append( "balance = " + balance + "\ndiamondsBalance = " + diamondsBalance );
		sb.append( "\n----\n" );
	}
}
