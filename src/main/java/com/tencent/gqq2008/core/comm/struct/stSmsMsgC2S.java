/*
 * Plain holder for an SMS request: the sender's name and gender, the message type and text, and
 * the phone numbers and uins it goes to, each list with its count.
 */
package com.tencent.gqq2008.core.comm.struct;

/**
 * 短信请求: sent to charGsmCount phone numbers and charUinCount uins.
 */
public class stSmsMsgC2S {

	public byte[] byteArrReserve; // 8 bytes
	public String sNameSender;
	public byte charGender;
	public byte charMsgType;
	public byte charSmsType;
	public long dwMsgID;
	public byte charSenderPay;
	public byte charGsmCount;
	public String[] sGsmNos;
	public byte[] charGsmType;
	public byte charUinCount;
	public long[] dwUinRecv;
	public byte charCodeType;
	public String sMsg;
}
