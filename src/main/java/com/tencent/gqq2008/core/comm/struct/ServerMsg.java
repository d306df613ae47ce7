/*
 * Holds a message pushed by the server: text, type, sender, send time and picture name, plus three
 * sub-structures created together with the object.
 */
package com.tencent.gqq2008.core.comm.struct;

public class ServerMsg extends ImMsg {
	/**
	 * Values for msgSubType, which starts at 0, the normal type, until set.
	 */
	public final static int MSG9_SUB_TYPE_NORMAL = 0;
	public final static int MSG9_SUB_TYPE_SELF_DEFINAT_EMO = 1;
	public final static int MSG9_SUB_TYPE_CLOUD_ERROR_CODE = 2;
	public final static int MSG9_SUB_TYPE_OLDE_VIDEO = 3;
	
    
	public short wMsgLength;
	public String sMsg = "";
	public short wMsgType;
	public long dwFromUin;
	public long dwSendTime;
	public String picName = "";
	public int msgSubType;
	
	public stMobileMsgWithUin11 pMobileMsgWithUin = new stMobileMsgWithUin11();
	public stMobileMsgNoUin12 pMoblemsgNoUin = new stMobileMsgNoUin12();
	public stGroupDownMSG43 pGroupDownMsg43 = new stGroupDownMSG43();
}
