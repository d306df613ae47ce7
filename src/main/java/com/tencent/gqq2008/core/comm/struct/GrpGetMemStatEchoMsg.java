/*
 * Group member status reply: group number, an interval byte and member accounts.
 */
package com.tencent.gqq2008.core.comm.struct;

public class GrpGetMemStatEchoMsg extends GrpEchoMsg {

	public long dwGroupUin;
	public byte cInterval;
	public long []dwUinBody;
	
}
