/*
 * Only the list header under "Elements." is read here; the caller fills list with the language
 * elements.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * The supported languages (elements are LanguageData).
 */
public class LanguageListData extends DataObjectList {

	public LanguageListData( StringProtocol st, EnumWrapperGen ew ) throws Exception {
		super(st, ew);
	}
}
