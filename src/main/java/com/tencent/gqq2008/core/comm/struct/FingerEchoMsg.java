/*
 * Holds a user lookup reply as per-field arrays; every array starts null until reply parsing
 * assigns it.
 */
package com.tencent.gqq2008.core.comm.struct;

public class FingerEchoMsg extends ImMsg {

	public short[] wGender;                                               
	public short[] wAge;                                               
	public short[] wFace;                                               
	public long[] dwUinBody;                                            
	public String[] strNick;                                              
	public String[] strProvince;                                          
	
}
