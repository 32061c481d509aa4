/*
 * Lets listeners subscribe to and unsubscribe from a protocol source, and accepts a DataObject to
 * forward to them.
 */
package com.telletia.infra.protocol;

import com.telletia.infra.protocol.dataobjects.DataObject;

public interface IProtocolListenerable {

	public void subscribeListener(IProtocolListener listener);

	public void unSubscribeListener(IProtocolListener listener);

	public void addForwardDataObject(DataObject obj);
}
