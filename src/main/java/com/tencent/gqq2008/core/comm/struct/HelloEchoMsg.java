/*
 * Reply to a hello request, carrying only an interval value.
 */
package com.tencent.gqq2008.core.comm.struct;

//---------------------接收服务器数据-----------------------------
public class HelloEchoMsg extends ImMsg{                       

	public short wHelloInterval; // 0x003c   60秒         
	
}
