/*
 * Signature reply holder; the byte arrays stay null until parsing assigns them, and wSignatureLen
 * is a separate field, not derived from signature.length.
 */
package com.tencent.gqq2008.core.comm.struct;

/**
 * 获取签名返回
 * 
 *
 */
public class GetSigEchoMsg extends ImMsg {

	public byte cType;                 //发送签名定义，0:获取签名	
	public byte[] sessionKey;          //服务器返回的sessionkey
	public byte cReplyCodeBody;        //返回结果，0：成功
	public short wSignatureLen;        //签名长度
	public byte[] signature;           //安全签名
	
}
