/*
 * Callback for TcpSocket: a received chunk with its byte count, or an error code with its text.
 */
package com.tencent.q5.util;

public interface SocketDataListener {
	void handleSocketData(byte[] data, int pos, TcpSocket sock);
    void handleSocketErr(int errCode, String errStr, TcpSocket sock);
}
