/*
 * Holds a verification code reply: result, picture bytes with their length, a note length, a
 * subcommand and note text.
 */
package com.tencent.gqq2008.core.comm.struct;

public class ValidateCodeEchoMsg extends ImMsg {
	/**
	 * 异常信息：通常因为系统故障
	 *  0x00：用户登入邮箱或手机短验证写入成功：
	 *  0x01：密码串达到上限值
	 *  0x02：验证号和帐号不配备
	 *  0x03：验证码或者密码被用过或者过时，请自行登入邮箱或者手机上取验证|
	 */
	public byte cResult;                                                  
	public short wVerifyCodePicLen;                                       
	public byte[] byteArrVerifyCodePic;                                   
	public short wNoteLen;                                                
	public byte cSubCmd;
	/**
	 * sNote starts non-null, while the picture array stays null until assigned.
	 */
	public String sNote = "";
	

}
