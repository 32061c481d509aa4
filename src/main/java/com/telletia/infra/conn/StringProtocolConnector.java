// Framing on the socket, both ways: every message is a 4-byte big-endian length followed by that
// many bytes of UTF-8 text, the StringProtocol wire string (DataOutputStream.writeInt + write;
// DataInputStream.readInt + readFully). The server speaks first once connected.
package com.telletia.infra.conn;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * TCP client of the game server. A reader thread per connection hands every incoming message
 * to the listener; a writer thread sends the queue. Mode 2 (init) holds the queue and only
 * direct send() goes out; in mode 1 the queue is sent, except messages that must wait for a
 * session (sessionId, set by the API after LoginInfo).
 */
public class StringProtocolConnector {

	public static class ConnectorSettings {
		public String serverHostAddress;
		public int serverPort;
		public String serverConnectionMessage;

		public ConnectorSettings(String serverHostAddress, int serverPort, String serverConnectionMessage) {
			this.serverHostAddress = serverHostAddress;
			this.serverPort = serverPort;
			this.serverConnectionMessage = serverConnectionMessage;
		}

		@Override
		public String toString() {
			return serverHostAddress + ":" + serverPort;
		}
	}

	private static class Connection {
		final Socket socket;
		final DataOutputStream out;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}
	}

	private static final int MAX_SEND_RETRIES = 3;
	private static final long SESSION_POLL_TIME = 200;

	public volatile String sessionId;

	private final IStringProtocolListener listener;
	private volatile ConnectorSettings settings;
	private volatile String defaultIpAddress;
	private volatile int mode = 1;
	private volatile Connection connection;
	private volatile boolean disposed;
	private final LinkedList<StringProtocolBundle> queue = new LinkedList<StringProtocolBundle>();

	public StringProtocolConnector(IStringProtocolListener listener) {
		this.listener = listener;
		Thread writer = new Thread("ConnectorWriter") {
			public void run() {
				writeQueue();
			}
		};
		writer.setDaemon(true);
		writer.start();
	}

	/**
	 * Takes effect at the next openConnection. defaultIpAddress is used when the host name
	 * cannot be resolved.
	 */
	public void setConnectorSettings(String serverHostAddress, int serverPort, String defaultIpAddress) {
		settings = new ConnectorSettings(serverHostAddress, serverPort, null);
		this.defaultIpAddress = defaultIpAddress;
	}

	public ConnectorSettings getConnectorSettings() {
		return settings;
	}

	public void openConnection(int timeout) throws IOException {
		ConnectorSettings cs = settings;
		if (cs == null) throw new IOException("no connector settings");
		closeConnection();
		InetSocketAddress address = new InetSocketAddress(cs.serverHostAddress, cs.serverPort);
		if (address.isUnresolved() && defaultIpAddress != null) {
			address = new InetSocketAddress(defaultIpAddress, cs.serverPort);
		}
		Socket socket = new Socket();
		final Connection c;
		final DataInputStream in;
		try {
			socket.connect(address, timeout);
			socket.setTcpNoDelay(true);
			c = new Connection(socket);
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		connection = c;
		new Thread("ConnectorReader") {
			public void run() {
				read(c, in);
			}
		}.start();
		wakeWriter();
	}

	public boolean isConnection() {
		Connection c = connection;
		return c != null && c.socket.isConnected() && !c.socket.isClosed();
	}

	public void closeConnection() {
		Connection c;
		synchronized (this) {
			c = connection;
			connection = null;
		}
		close(c);
	}

	public void setConnectorMode(int mode) {
		this.mode = mode;
		wakeWriter();
	}

	public void sendQueue(StringProtocolBundle bundle) {
		synchronized (queue) {
			queue.add(bundle);
			queue.notifyAll();
		}
	}

	/**
	 * Writes at once, whatever the mode. Returns 0 when sent, 1 without a connection, 2 when
	 * the write failed (the connection is then closed).
	 */
	public int send(StringProtocolBundle bundle) {
		Connection c = connection;
		if (c == null) return 1;
		try {
			write(c, bundle);
			return 0;
		} catch (IOException e) {
			if (drop(c) && mode == 1) listener.connectionProblem(e, queueEmpty() ? 2 : 1);
			return 2;
		}
	}

	public void dequeueAllMessages() {
		synchronized (queue) {
			queue.clear();
		}
	}

	public void onDispose() {
		disposed = true;
		dequeueAllMessages();
		closeConnection();
		wakeWriter();
	}

	private void wakeWriter() {
		synchronized (queue) {
			queue.notifyAll();
		}
	}

	private boolean queueEmpty() {
		synchronized (queue) {
			return queue.isEmpty();
		}
	}

	private void write(Connection c, StringProtocolBundle bundle) throws IOException {
		byte[] data = bundle.getMessage().getBytes("UTF-8");
		synchronized (c.out) {
			c.out.writeInt(data.length);
			c.out.write(data);
			c.out.flush();
		}
	}

	/**
	 * Closes c if it is still the current connection; true only for the caller that did it, so
	 * a broken connection is reported once and a deliberate close not at all.
	 */
	private boolean drop(Connection c) {
		synchronized (this) {
			if (connection != c) return false;
			connection = null;
		}
		close(c);
		return true;
	}

	private static void close(Connection c) {
		if (c == null) return;
		try {
			c.socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void read(Connection c, DataInputStream in) {
		try {
			while (true) {
				int length = in.readInt();
				if (length < 0) throw new IOException("bad message length " + length);
				byte[] data = new byte[length];
				in.readFully(data);
				StringProtocolBundle bundle = new StringProtocolBundle(0);
				bundle.setMessage(new String(data, "UTF-8"));
				listener.stringProtocolResponse(new StringProtocolBundle[]{bundle});
			}
		} catch (IOException e) {
			// During init (mode 2) the problem is reported, which ends the waiting init; otherwise
			// a reconnect is asked for (always when messages are waiting to be sent).
			if (drop(c)) listener.connectionProblem(e, mode == 2 ? 3 : (queueEmpty() ? 2 : 1));
		}
	}

	/**
	 * First queued message that may go now, removed from the queue; null if none.
	 */
	private StringProtocolBundle nextToSend() {
		for (Iterator<StringProtocolBundle> it = queue.iterator(); it.hasNext();) {
			StringProtocolBundle bundle = it.next();
			if (!bundle.isMustSession() || sessionId != null) {
				it.remove();
				return bundle;
			}
		}
		return null;
	}

	private void writeQueue() {
		while (!disposed) {
			Connection c;
			StringProtocolBundle bundle;
			synchronized (queue) {
				c = connection;
				bundle = (c != null && mode == 1) ? nextToSend() : null;
				if (bundle == null) {
					try {
						// Messages held for a session are checked again shortly, since the
						// session is set from outside.
						if (c != null && mode == 1 && !queue.isEmpty()) queue.wait(SESSION_POLL_TIME);
						else queue.wait();
					} catch (InterruptedException e) {
						// checked again by the loop
					}
					continue;
				}
			}
			try {
				write(c, bundle);
			} catch (IOException e) {
				bundle.updateSendRetries();
				if (bundle.getSendRetries() < MAX_SEND_RETRIES) {
					synchronized (queue) {
						queue.addFirst(bundle);
					}
				} else {
					StringProtocolBundle info = new StringProtocolBundle(1);
					info.setMessage(bundle.getMessage());
					info.setMessageType(bundle.getMessageType());
					info.setSendTime(bundle.getSendTime());
					info.setSynchronic(bundle.isSynchronic());
					listener.stringProtocolResponse(new StringProtocolBundle[]{info});
				}
				if (drop(c)) listener.connectionProblem(e, 1);
			}
		}
	}
}
