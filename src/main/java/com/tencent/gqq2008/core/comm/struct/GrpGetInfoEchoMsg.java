/*
 * Group info reply: extends the group reply base with group identity, owner, type and option
 * values, name and memo texts with their lengths, and member account arrays.
 */
package com.tencent.gqq2008.core.comm.struct;

public class GrpGetInfoEchoMsg extends GrpEchoMsg {

	public long dwGroupUin;
	public long dwGroupInfoSeq;
	public byte cGroupType;
	public byte cGroupOption;
	public long dwGroupClass;
	public short wGroupFace;
	public long dwGroupOwnerUin;
	public short wGroupNameLen;
	public String sGroupName;
	public short wMemoLen;
	public String sGroupMemo;
	public short wFingerMemoLen;
	public String sFingerMemo;
	public byte[] cUinFlag;
	public long dwGroupCode;
	public long []dwUinBody;
	
}
