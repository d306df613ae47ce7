/*
 * Reply holder extending ImMsg with an account number and a short result code.
 */
package com.tencent.gqq2008.core.comm.struct;

//-------------------------------------回应--------------------------------
public class Add2ListEchoMsg extends ImMsg {
	public long dwUinBody; //验证回应号码    
	public short wCode;      //0 自动列入好友
}
