/*
 * Plain holder for a mobile message from a uin; MsgController turns an unknown sender into a
 * mobile stranger, using the face and nick given here.
 */
package com.tencent.gqq2008.core.comm.struct;

/**
 * 带号码的手机消息 (server message type 0x0B).
 */
public class stMobileMsgWithUin11 {

	public byte cStatus;
	public long dwFromUinOfBody;
	public short wFace;
	public short wNickLen;
	public String sNick;
	public byte cGender;
	public short wMsglen;
	public String sMsg;
}
