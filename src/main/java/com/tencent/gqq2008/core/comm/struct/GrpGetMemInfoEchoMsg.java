/*
 * Group member reply: a group number and per-member arrays, each null until assigned.
 */
package com.tencent.gqq2008.core.comm.struct;

public class GrpGetMemInfoEchoMsg extends GrpEchoMsg {

	public long dwGroupUin;
	public long []dwUinBody;
	public long []dwFlag; 
	public byte[] cGender;
	public short[] wFace; 
	public short[] wNickLength;
	public byte[] cAge;
	public String[] strNick;
	
}
