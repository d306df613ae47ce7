/*
 * Holds a friend list reply: sequence, result and owner account, then per-friend arrays of
 * accounts, type bytes and share flags, all null until assigned.
 */
package com.tencent.gqq2008.core.comm.struct;

public class ListEchoMsg extends ImMsg {

	public long uSeq;                   
	public byte cResult;                
	public long uQQUin;                 
	public long[] dwUinBody0;            
        
	public byte[] cType;  //(default 0x02, 保留,必须是兼容不同老QQ，此字段不能去掉)
	//全部好友(2字节)
	public long[] dwUinBody;
	public byte[] cFlag;  //共享标识（如果是0，表示是子好友，如果是1，表示是主好友）
}
