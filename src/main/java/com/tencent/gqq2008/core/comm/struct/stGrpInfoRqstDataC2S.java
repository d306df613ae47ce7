/*
 * Plain holder for a request that changes the name, face, memo and options of chat group
 * dwGroupUin, with public fields only and no behaviour.
 */
package com.tencent.gqq2008.core.comm.struct;

/**
 * 群资料修改请求. Each length field is the getBytes() length of its string.
 */
public class stGrpInfoRqstDataC2S {

	public long dwGroupUin;
	public byte cOperateType;
	public byte cGroupOption;
	public long dwGroupClass;
	public byte cGroupNameLen;
	public String sGroupName;
	public short wGroupFace;
	public byte cMemoLen;
	public String sGroupMemo;
	public byte cFingerMemoLen;
	public String sFingerMemo;
}
