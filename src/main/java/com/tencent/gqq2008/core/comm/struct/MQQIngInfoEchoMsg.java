/*
 * Reply holder with a subcommand, a result, an interval and per-friend arrays of accounts and
 * status bytes.
 */
package com.tencent.gqq2008.core.comm.struct;

public class MQQIngInfoEchoMsg extends ImMsg {

/**
 * Same name as the constant in MQQInfoEchoMsg, which is 2 there, so the two are not
 * interchangeable.
 */
public static final byte MQQ_SUB_CMD_MOBILE_ONLINE = 1;
	
	public byte cSubCmd;
    public byte cResult; 
    public long uUin;
    public long dwIntervalTime;
    public short shUinNum;
    public long[] dwUinFriend;
    public byte[] cStatus;
	
}
