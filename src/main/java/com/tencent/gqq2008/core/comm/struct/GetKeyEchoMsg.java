/*
 * Holds a key reply: server address, key bytes and a port.
 */
package com.tencent.gqq2008.core.comm.struct;

public class GetKeyEchoMsg extends ImMsg {

	public long dwServerIP;
	public byte[] byteArrKey;
	/**
	 * Port kept as two raw bytes rather than a number.
	 */
	public byte[] wServerPort = new byte[2];
}
