/*
 * Parses a counted list of boards from a message and gives each board its own numbered key prefix.
 */
package com.telletia.dragonships.Data;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class BoardSelectionData extends DataObject {
	public BoardData[] boards;

	public BoardSelectionData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
		// With prefix "P." and a count of 2, the boards are read from "P.Board0." and "P.Board1.";
		// a count of 0 gives an empty array.
		int counter = st.getKeyInt(prefix + "Board.~Count", true);
		boards = new BoardData[counter];
		for (int i = 0; i < boards.length; i++) {
			boards[i] = new BoardData(st, prefix + "Board" + i + ".", ew);
		}
	}
}
