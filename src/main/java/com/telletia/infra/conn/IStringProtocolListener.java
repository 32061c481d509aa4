package com.telletia.infra.conn;

/**
 * Receives what the StringProtocolConnector reads, and its connection problems (code 1
 * reconnect, 2 reconnect if login details exist, 3 report the problem).
 */
public interface IStringProtocolListener {

	public void stringProtocolResponse(StringProtocolBundle[] messages);

	public void connectionProblem(Exception e, int errorConnection);
}
