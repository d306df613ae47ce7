/*
 * Plain holder for a member-card update request; its arrays are read index by index together, so
 * each needs at least as many entries as dwUinBody.
 */
package com.tencent.gqq2008.core.comm.struct;

/**
 * 群成员名片更新请求: one entry per index of dwUinBody. Each length is the getBytes() length of
 * its string.
 */
public class stGrpUpdtInfoRqstDataC2S {

	public long[] dwUinBody;
	public short[] wNameLen;
	public String[] sName;
	public byte[] cGender;
	public short[] wPhoneLength;
	public String[] sPhone;
	public short[] wEmailLength;
	public String[] sEmail;
	public short[] wMemoLength;
	public String[] sMemo;
}
