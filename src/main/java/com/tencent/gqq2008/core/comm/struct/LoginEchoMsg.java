/*
 * Holds a login reply: client and server addresses, a short key, list and hello intervals,
 * signature bytes and remaining days.
 */
package com.tencent.gqq2008.core.comm.struct;

public class LoginEchoMsg extends ImMsg {

	public long dwClientIP;                                                
	public short wClientPort;                                               
	public long dwServerIP;
	public byte[] byteArrShortKey;                                             
	public long dwLastModifyListTime; //1970年的秒钟
	public short wListInterval; //(单位：分钟)                                   
	public short wHelloInterval;        //(单位: 秒)                                    
	/**
	 * Port kept as two raw bytes; code that needs a number must combine them itself.
	 */
	public byte[] wServerPort = new byte[2];            
	public byte[] sSignature;  
	public short wLeftDay;                
}
