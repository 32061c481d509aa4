package com.telletia.infra.conn;

/**
 * One message with its send bookkeeping. Type 0 holds protocol text (a request, or a message
 * from the server); type 1 is made by the connector itself to report on an outgoing message.
 */
public class StringProtocolBundle {

	private final int type;
	private String message;
	private String messageType;
	private boolean synchronic;
	private Enum<?> expectedResponse;
	private boolean mustSession;
	private volatile long sendTime;
	private volatile int sendRetries;

	public StringProtocolBundle(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public boolean isSynchronic() {
		return synchronic;
	}

	public void setSynchronic(boolean synchronic) {
		this.synchronic = synchronic;
	}

	public Enum<?> getExpectedResponse() {
		return expectedResponse;
	}

	public void setExpectedResponse(Enum<?> expectedResponse) {
		this.expectedResponse = expectedResponse;
	}

	/**
	 * A message that must wait in the connector's queue until a session exists.
	 */
	public boolean isMustSession() {
		return mustSession;
	}

	public void setMustSession(boolean mustSession) {
		this.mustSession = mustSession;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public int getSendRetries() {
		return sendRetries;
	}

	public synchronized void updateSendRetries() {
		sendRetries++;
	}
}
