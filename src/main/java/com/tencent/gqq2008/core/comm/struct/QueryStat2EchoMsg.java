/*
 * Holds a status query reply as per-friend arrays, with C2CKey holding one byte array per friend,
 * a count in wNum, and a cKeep byte that the cRsRefresh comment ties to deferred refreshing.
 */
package com.tencent.gqq2008.core.comm.struct;

public class QueryStat2EchoMsg extends ImMsg {

   public byte cKeep;                 
   public short wNum;                 
   public long[] dwQQUin;           
   public byte[][] C2CKey;        //16bytes                 
   public short[] wStatus;          
   public long[] dwUinLevel;        
   public long[] dwIP;             
   public short[] wPort;           
   public short[] wProtocol;       
   public byte[] cType;     
   public byte[] cRsRefresh;    //(0x00表示好友更新完成，cKeep=QQ_CONST_CONTINUE_REFRESH_RS时，表示请求更新的好友的QQ号已经达到上限，表示请求更新剩余好友必须再延后再次请求更新，否则服务器也会出错。0x00表示更新，不影响头像参数，若响应包cRsRefresh=0x01，代表头像已经改变了，需要重新拉取)                  
   public short[] wRsSeq;                
}
