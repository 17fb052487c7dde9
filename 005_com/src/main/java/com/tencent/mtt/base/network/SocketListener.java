/*
 * Receives SocketConnection's connect outcome: success, or the failure exception.
 */
package com.tencent.mtt.base.network;

public interface SocketListener {
	public void onConnected();

	public void onError(Exception ex);
}
