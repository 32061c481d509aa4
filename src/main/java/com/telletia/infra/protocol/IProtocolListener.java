/*
 * Callbacks that a protocol source invokes: one for each parsed DataObject, one for a problem with
 * a message and code, and one each for request start and stop.
 */
package com.telletia.infra.protocol;

import com.telletia.infra.protocol.dataobjects.DataObject;

public interface IProtocolListener {

	public boolean dataObjectReceiver(DataObject dataObject);

	public void protocolProblem(String message, int code);

	public void startRequest(boolean isSynchronic, String message);

	public void stopRequest();
}
