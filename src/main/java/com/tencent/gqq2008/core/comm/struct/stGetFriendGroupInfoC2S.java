package com.tencent.gqq2008.core.comm.struct;

/**
 * 分组信息
 * 
 *
 */
public class stGetFriendGroupInfoC2S {

	/**
	 * Unlike the reply classes, this does not extend ImMsg, so it has no header fields or
	 * encdToByte.
	 */
	public byte cSubCmd; //0x0d
	public long dwRqustwSeq; //0x000000
	public byte cRqustType; //ignore
	
}
