/*
 * Reply holder with two subcommand constants, a count and per-account arrays of levels, results
 * and commands.
 */
package com.tencent.gqq2008.core.comm.struct;

public class MQQInfoEchoMsg extends ImMsg {

	public static final byte MQQ_SUB_CMD_SUPER_QQ = 1;
	public static final byte MQQ_SUB_CMD_MOBILE_ONLINE = 2;
	
	public byte cSubCmd;
    public short num;
    public long[] uins;
    public long[] iLevels;
    public byte[] cResults;
    public byte[] cCmd;
	
}
