/*
 * Status change reply giving one account number and its status.
 */
package com.tencent.gqq2008.core.comm.struct;

public class UpdateStatEchoMsg extends ImMsg {

	public long dwUinBody;                     
	public short wStatus;                      
	
}
