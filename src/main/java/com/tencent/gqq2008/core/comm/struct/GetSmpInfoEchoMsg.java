/*
 * Holds a simple friend info reply as per-field arrays, with a count in wNum and a next position
 * value; every array is null until assigned.
 */
package com.tencent.gqq2008.core.comm.struct;

public class GetSmpInfoEchoMsg extends ImMsg {

	public long[] dwUinBody;                                              
	public short[] wFace;                                                  
	public byte[] cAge;                                                   
	public byte[] cGender;                                                
	/**
	 * Nickname lengths as single bytes; lengths above 127 read negative in Java unless masked with
	 * 0xff.
	 */
	public byte[] cNickLen;                                               
	public short wNextFriendPos;                                          
	public String[] sNick;                                              
	public short wNum;                                                    
    public long[] dwUinLevel;                                             
    
}
