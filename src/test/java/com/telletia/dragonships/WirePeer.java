package com.telletia.dragonships;

import static org.junit.Assert.assertNotNull;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.telletia.infra.conn.StringProtocol;

/** Another player: a guest on its own connection to the stand-in server, speaking the wire protocol. */
class WirePeer {
	final Socket socket;
	final DataOutputStream out;
	final List<StringProtocol> got = Collections.synchronizedList(new ArrayList<StringProtocol>());
	final String id, name;

	WirePeer() throws Exception {
		socket = new Socket("127.0.0.1", AppHost.PORT);
		out = new DataOutputStream(socket.getOutputStream());
		final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						byte[] data = new byte[in.readInt()];
						in.readFully(data);
						got.add(StringProtocol.parse(new String(data, StandardCharsets.UTF_8)));
					}
				} catch (Exception e) {
					// closed
				}
			}
		});
		reader.setDaemon(true);
		reader.start();
		StringProtocol login = ask("LoginInfo", "~Type", "Register", "RegisterMethod", "2");
		id = login.get("Account.AccountId");
		name = login.get("Account.Name");
	}

	/** sends the message with these keys and values */
	void send(String... kv) throws Exception {
		StringProtocol st = new StringProtocol();
		for (int i = 0; i < kv.length; i += 2)
			st.put(kv[i], kv[i + 1]);
		byte[] data = st.toString().getBytes(StandardCharsets.UTF_8);
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	/** sends, then waits for the server's answer of this type */
	StringProtocol ask(String type, String... kv) throws Exception {
		send(kv);
		long end = System.currentTimeMillis() + 10000;
		StringProtocol st;
		while ((st = take(type)) == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertNotNull("peer got no " + type, st);
		return st;
	}

	/** removes and returns the first received message of this type, or null */
	StringProtocol take(String type) {
		synchronized (got) {
			for (int i = 0; i < got.size(); i++)
				if (type.equals(got.get(i).get("~Type")))
					return got.remove(i);
		}
		return null;
	}
}
