/*
 * Builds the fixed 40-byte header for a client-to-client packet. Callers set the two account
 * numbers, the command and the sequence through initCCHead and fill sessionKey, then call toByte,
 * which writes every field in a fixed order into a new array and stamps the current time while
 * doing so.
 */
package com.tencent.gqq2008.core.comm.struct;

import com.tencent.q5.util.Tools;

public class CCHead extends CCMsg {

    /**
     * Must equal the bytes toByte writes: 1+1+4+4+16+2+2+4+2+4 = 40; the field is static and not
     * final, so changing it resizes every header built afterwards.
     */
    public static int CCHeadLen = 40;
    
    public byte chMainVerCCHead = 0x0C;
    public byte chSubVerCCHead = 0x17;
    public long dwFromUinCCHead ;
    public long dwToUinCCHead ;
    public byte[] sessionKey = new byte[16];
    public short wCmdCCHead;
    public short wSeqCCHead;
    public long dwDataTime;
    public short wFaceCCHead = 0x0005;
    public long dwLastChangeTime = 0;
    public void initCCHead(long dwFromUin, long dwToUin, short wCmd, short wSeq)
    {
        this.dwFromUinCCHead = dwFromUin;
        this.dwToUinCCHead = dwToUin;
        this.wCmdCCHead = wCmd;
        this.wSeqCCHead = wSeq;
    }

    public byte[] toByte()
    {
    	int offset = 0;
    	byte[] sendBytes = new byte[CCHeadLen];    	
        sendBytes[offset] = chMainVerCCHead;
        offset++;
        sendBytes[offset] = chSubVerCCHead;
        offset++;
        Tools.DWord2Byte(sendBytes,offset,dwFromUinCCHead);
        offset += 4;
        Tools.DWord2Byte(sendBytes,offset,dwToUinCCHead);
        offset += 4;
        Tools.copyData(sendBytes,offset, sessionKey, 16);
        offset += 16;
        Tools.Word2Byte(sendBytes,offset,wCmdCCHead);
        offset += 2;
        Tools.Word2Byte(sendBytes,offset,wSeqCCHead);
        offset += 2;
        // dwDataTime is overwritten on each call, so the field holds the time of the last
        // serialization and two calls on one header give different bytes.
        dwDataTime = System.currentTimeMillis();
        Tools.DWord2Byte(sendBytes,offset,dwDataTime);
        offset += 4;
        Tools.Word2Byte(sendBytes,offset,wFaceCCHead);
        offset += 2;
        // Last field, at offset 36, fills bytes 36 to 39, so no offset step follows.
        Tools.DWord2Byte(sendBytes,offset,dwLastChangeTime);
        return sendBytes;
    }
	
}
