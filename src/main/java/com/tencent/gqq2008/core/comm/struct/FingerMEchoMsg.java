/*
 * Holds a multi-user lookup reply: a count in wNum and per-user arrays, each null until assigned.
 */
package com.tencent.gqq2008.core.comm.struct;

public class FingerMEchoMsg extends ImMsg {

	public short wNum;                  
	public long[] dwUinBody;            
	/**性别 */                                           
	public byte[] cGender;        //0女;1男;0xff未知      
	/**
	 * Java bytes are signed, so ages above 127 read negative unless masked with 0xff.
	 */
	public byte[] cAge;           // 1-0xff 1岁-255岁     
	public byte[] cProvinceID;                           
	public short[] wFace;                              
	public short[] wNickLength;                          
	public String[] sNick;                               

}
