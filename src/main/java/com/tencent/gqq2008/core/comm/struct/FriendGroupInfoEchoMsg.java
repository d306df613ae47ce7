/*
 * Holds a friend group reply whose header fields are followed by per-group arrays of numbers,
 * sequences and names.
 */
package com.tencent.gqq2008.core.comm.struct;

/**
 * 分组信息
 * 
 *
 */
public class FriendGroupInfoEchoMsg extends ImMsg {

	public byte cSubCmd; //0x0d
	public long dwSeq; //0x000000
	public byte cResult;
	public byte[] cGroupNumber;
	public byte[] cGroupSeq;
	public short wFlag; //0x0001
	public String[] sGroupName;
	
}
