/*
 * Holds a nickname search reply: wNum gives the record count and each array keeps one value per
 * record, all left null until assigned.
 */
package com.tencent.gqq2008.core.comm.struct;

public class FingerByNickEcho extends ImMsg {

	public short wNum;                      //共有几个记录                
	public short[] wNickLen;                 //这个nick的长度    
	public String[] sNick;                   //nick的明文                  
	public short[] wFace;                   //logo的头类表
	public short[] wProvinceLen;             //省名称的长度                 
	public String[] sProvince;               //省名称                      
	public long[] dwUinBody;                 //一个用户的QQ号              
	
}
