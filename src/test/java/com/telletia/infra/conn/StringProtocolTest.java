/*
 * Checks that StringProtocol's text form keeps values holding "|", "=" and "%" intact through
 * toString and parse, including a whole message nested as one value. It also checks that typed
 * getters throw ProtocolException for a missing mandatory key, while optional ones give null,
 * false or the given default.
 */
package com.telletia.infra.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.telletia.infra.protocol.ProtocolException;

public class StringProtocolTest {

	@Test
	public void delimitersAndNestedMessageSurviveTheWire() throws Exception {
		StringProtocol saved = new StringProtocol();
		saved.put("TableId", "2660");
		saved.put("Note", "a=b|c 50%");
		StringProtocol st = new StringProtocol();
		st.put("~Type", "SetClientData");
		st.put("Text", "x=1|y=2 100%25");
		st.put("Data", saved.toString());

		String wire = st.toString();
		// Three fields give exactly three "|"-separated parts, so the "|" inside the values must
		// be escaped on the wire.
		assertEquals(3, wire.split("\\|").length);
		StringProtocol back = StringProtocol.parse(wire);
		assertEquals("SetClientData", back.getKeyString("~Type", true));
		assertEquals("x=1|y=2 100%25", back.getKeyString("Text", true));
		// The nested message comes back as a plain string and is parsed a second time.
		StringProtocol nested = StringProtocol.parse(back.getKeyString("Data", true));
		assertEquals(2660, nested.getKeyInt("TableId", true));
		assertEquals("a=b|c 50%", nested.get("Note"));
		// Server text escapes the same way, e.g. LoginInfo's "RegistrationProccess=25%25".
		assertEquals("25%", StringProtocol.parse("P=25%25|U=a?id%3D7").get("P"));
		// "%3D" decodes to "=", as "%25" decodes to "%" above.
		assertEquals("a?id=7", StringProtocol.parse("P=25%25|U=a?id%3D7").get("U"));
	}

	@Test
	public void missingMandatoryKeyThrowsAndOptionalGivesDefault() throws Exception {
		StringProtocol st = StringProtocol.parse("~Type=TableInfo|Won=True|Count=3");
		try {
			st.getKeyBoolean("Missing", true);
			fail("mandatory key");
		} catch (ProtocolException expected) {
		}
		try {
			st.getKeyInt("Missing", true);
			fail("mandatory key");
		} catch (ProtocolException expected) {
		}
		assertTrue(st.getKeyBoolean("Won", true));
		assertFalse(st.getKeyBoolean("Missing", false));
		// Port is absent, so the default -1 comes back; Count is present, so 3 wins over the
		// default 9.
		assertEquals(-1, st.getKeyInt("Port", false, -1));
		assertEquals(3, st.getKeyLong("Count", false, 9L));
		assertNull(st.getKeyString("SunkShip", false));
		assertNull(st.getKeyStringArray("Ships", false));
	}
}
