/*
 * Holds a status query reply: per-friend arrays of account, status, face and nickname, plus a
 * single list interval.
 */
package com.tencent.gqq2008.core.comm.struct;

public class QueryStatEchoMsg extends ImMsg {

	public long[] dwUinBody;                                            
	public short[] wStatus;                                              
	public short wListInterval;                                          
	public short[] wFace;                                              
	public String[] strNick;                                              
        
}
