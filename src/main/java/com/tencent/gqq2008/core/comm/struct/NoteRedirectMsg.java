/*
 * Redirect reply giving a server address and a raw two-byte port.
 */
package com.tencent.gqq2008.core.comm.struct;

public class NoteRedirectMsg extends ImMsg {

	public long dwServerIP;
	public  byte[] wServerPort = new byte[2];
}
