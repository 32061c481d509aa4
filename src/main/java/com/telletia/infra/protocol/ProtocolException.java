package com.telletia.infra.protocol;

/**
 * Thrown when a message breaks the protocol: a missing mandatory key or an unknown type.
 */
public class ProtocolException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProtocolException(String message) {
		super(message);
	}

	public ProtocolException(String where, String message) {
		super(where + ": " + message);
	}
}
