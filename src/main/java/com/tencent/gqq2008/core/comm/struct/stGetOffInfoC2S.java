/*
 * Plain holder for a signature request, with public fields only: the uin arrays serve a query, and
 * sOfflineStatus with its length serves setting one's own signature.
 */
package com.tencent.gqq2008.core.comm.struct;

/**
 * 签名(离线信息)请求: cSubCmd 0x03 queries the signatures of dwUinBody, 0x01 sets the own one.
 */
public class stGetOffInfoC2S {

	public byte cSubCmd;
	public short wUinNum;
	public long[] dwUinBody;
	public long[] dwSeq;
	public byte cOSSign;
	public short wLen; // byte length of sOfflineStatus in UTF-16BE
	public String sOfflineStatus;
}
