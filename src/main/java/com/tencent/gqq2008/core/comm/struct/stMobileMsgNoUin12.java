/*
 * Plain holder for a mobile message that has a phone number but no uin; MsgController finds or
 * makes an SMS buddy by sMobileNo.
 */
package com.tencent.gqq2008.core.comm.struct;

/**
 * 不带号码的手机消息 (server message type 0x0C). sMobileNo has a leading 86/+86 removed.
 */
public class stMobileMsgNoUin12 {

	public byte cStatus;
	public short wMobileLen;
	public String sMobileNo;
	public short wMsgLen;
	public String sMsg;
}
