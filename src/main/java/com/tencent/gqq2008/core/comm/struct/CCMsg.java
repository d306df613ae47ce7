/*
 * Base for client-to-client messages, adding a length field and the sender account to ImMsg.
 */
package com.tencent.gqq2008.core.comm.struct;

public class CCMsg extends ImMsg {

	public short wCCMsgLen;
    public long dwFromUin;
}
