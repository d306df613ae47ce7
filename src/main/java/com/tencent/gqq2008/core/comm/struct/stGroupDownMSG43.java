/*
 * Plain holder for one received chat-group message; MsgController finds the group by dwGroupCode
 * and names the sender by dwSendUin.
 */
package com.tencent.gqq2008.core.comm.struct;

/**
 * 群消息 (server message type 0x2B).
 */
public class stGroupDownMSG43 {

	public long dwGroupCode;
	public byte cConfType;
	public long dwSendUin;
	public long dwMsgSeq;
	public long dwMsgTime;
	public long dwGroupInfoSeq;
	public short wMsgLen;
	public String sMsg;
	public int msgSubType;
}
