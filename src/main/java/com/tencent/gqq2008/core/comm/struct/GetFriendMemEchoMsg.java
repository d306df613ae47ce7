package com.tencent.gqq2008.core.comm.struct;

public class GetFriendMemEchoMsg extends ImMsg {
	
	public byte cSubProtocol;
	public byte cResult;
	public byte cEnd;
	/**QQ号*/
	public long dwQQuin[];
	/**真名*/
	public String sRealName[];
	/**性别  0女1男*/
	public byte cGender[];
	/**电话*/
	public String sPhone[];
	/**传呼*/
	public String sMobile[];
	/**邮件地址*/
	public String sEmail[];
	/**地址*/
	public String sAddress[];
	/**邮编*/
	public String sPostCode[];
	/**备注*/
	public String sMemo[];
	
}
