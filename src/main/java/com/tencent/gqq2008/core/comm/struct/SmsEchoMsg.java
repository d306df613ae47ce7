/*
 * Holds an SMS send reply: overall result, per-phone and per-account result and status arrays with
 * their counts, a sender remaining value and a reply text.
 */
package com.tencent.gqq2008.core.comm.struct;

public class SmsEchoMsg extends ImMsg {

	public byte charResult;
	/**
	 * Counts held as single signed bytes, so values above 127 read negative unless masked with
	 * 0xff.
	 */
	public byte charGsmCount;
	public byte[] charGsmResult;
	public byte[] charGsmStatus;
	public byte charUinCount;
	public long[] dwUinResult;
	public byte[] charUinResult;
	public byte[] charUinStats;
	public long dwSenderRemain;
	public byte charSenderStatus;
	public short wSvrReplyLen;
	public String strSvrReply;
	public String[] sGsmNo;
	
}
