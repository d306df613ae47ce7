/*
 * Base message for the packet protocol, holding header fields, a body array and an error string.
 * setHead and setBody fill the object, and encdToByte frames it as STX, a 13-byte header, the
 * body, then ETX in an array of exactly wPkgLength bytes. wPkgLength must therefore already count
 * the 15 framing bytes plus the body.
 */
package com.tencent.gqq2008.core.comm.struct;

import com.tencent.q5.util.Tools;

public class ImMsg {
	/**数据包开始标识*/
	public final static byte STX = 0x02;                                             
	/**数据包结束标识*/
	public final static byte ETX = 0x03;                                             
	/**数据包长度*/
	public short wPkgLength; 
	/**版本号*/                                
	public short wVer;      
	/**命令号*/                                         
	public short wCmd;      
	/**系统分配的序列号*/                                         
	public short wSeq;      
	/**Request包为发送者*/                                     
	public long dwUin;                                              
	/**Response包返回结果码*/                                           
	public byte cReplyCode; 
	/**消息包内容*/                                   
	protected byte[] pMsgData;     
	/**错误消息*/                                
	public String strError;
	
	public void setHead(short ipkgLen, short iver, short icmd, 
			short iseq, long idwUin, byte icReplyCode) {
		this.wPkgLength = ipkgLen;
		this.wVer = iver;
		this.wCmd = icmd;
		this.wSeq = iseq;
		this.dwUin = idwUin;
		this.cReplyCode = icReplyCode;
	}
	
	/**
	 * Keeps the caller's array itself, not a copy, so later changes by the caller show up in
	 * encdToByte's output.
	 */
	public void setBody(byte[] ipMsgData, int iLen){
		this.pMsgData = ipMsgData;
	}

	public byte[] getBody() {
		return pMsgData;
	}
	
	/**
	 * Example: a 5-byte body needs wPkgLength 20, giving header bytes 0 to 13, body bytes 14 to 18
	 * and ETX at 19.
	 */
	public byte[] encdToByte() {
		int i = 0, j = 0;
		// A wPkgLength below 15 leaves no room for the header and ETX, and a negative value makes
		// this allocation throw NegativeArraySizeException.
		byte[] byteData = new byte[wPkgLength];                                                                                         
		byteData[i++] = STX; 
		Tools.Word2Byte(byteData, i, wPkgLength);             
		i = i + 2;                               
		Tools.Word2Byte(byteData, i, wVer); 
		i = i + 2;         
		Tools.Word2Byte(byteData, i, wCmd); 
		i = i + 2;            
		Tools.Word2Byte(byteData, i, wSeq); 
		i = i + 2;            
		Tools.DWord2Byte(byteData, i, dwUin); 
		i = i + 4;       
		byteData[i++] = cReplyCode;                                                                                                     
		// Copies wPkgLength - 15 body bytes, so pMsgData must hold at least that many or the copy
		// throws ArrayIndexOutOfBoundsException.
		for(j = 0; j < wPkgLength - 15; j++)
			byteData[14 + j] = pMsgData[j];               
		byteData[wPkgLength - 1] = ETX;  
		return byteData;
	}

	public byte getReplyCode() {
		return cReplyCode;
	}

	public long getDwUin() {
		return dwUin;
	}

	public short getCmd() {
		return wCmd;
	}

	public short getSeq() {
		return wSeq;
	}

	public short getVer() {
		return wVer;
	}
	
	

}
