/*
 * Holds a status reply: header bytes, a next-begin account value, and per-account arrays of
 * sequences, lengths and status texts.
 */
package com.tencent.gqq2008.core.comm.struct;

public class GetOffInfoEchoMsg extends ImMsg {

	public byte cSubCmd; //0x0d
	public long dwNextBeginUin;
	public byte cResult;
	public long[] dwUinBody;
	public long[] dwSeq;                  
	public short[] wLen;             
	public String[] sOfflineStatus;         
	
}
