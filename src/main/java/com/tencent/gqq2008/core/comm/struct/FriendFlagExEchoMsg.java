/*
 * Holds friend flag reply data in two shapes: arrays for many friends, with flag as one byte array
 * per friend, and single-entry fields.
 */
package com.tencent.gqq2008.core.comm.struct;

public class FriendFlagExEchoMsg extends ImMsg {

	public byte cSubCmd;
	
	public long[] dwUinBody;
	public byte[][] flag;
	
	//----------单项-------------------
	public long dwUinBodySingle;
	public byte[] flagSingle;
	public short wNextFriendPos;
	public byte cFlagCount;	
	
}
