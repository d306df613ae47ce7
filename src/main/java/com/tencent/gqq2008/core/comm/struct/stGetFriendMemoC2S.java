/*
 * Plain holder for a friend-memo request, with public fields only and no behaviour; whoever builds
 * the request reads the fields that the chosen cSubProtocol needs.
 */
package com.tencent.gqq2008.core.comm.struct;

/**
 * 好友备注请求: cSubProtocol 0x00 gets page cPage, 0x03 gets uUin's memo, 0x01 sets the records.
 */
public class stGetFriendMemoC2S {

	public byte cSubProtocol;
	public byte cPage;
	public byte cClearList;
	public long uUin;
	public long[] dwQQuin;
	public byte[] cGender;
	public String[] sRealName;
	public String[] sMobile;
	public String[] sPhone;
	public String[] sAddress;
	public String[] sEmail;
	public String[] sPostCode;
}
