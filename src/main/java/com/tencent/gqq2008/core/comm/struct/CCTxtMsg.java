/*
 * Client-to-client text, picture or xml message on top of the CCHead header fields, with an
 * optional picture name.
 */
package com.tencent.gqq2008.core.comm.struct;

public class CCTxtMsg extends CCHead {

	public String sCCTxtMsg;
    public long dwCCTxtMsgSeq;
    /**0x00:文本；0x01:图片;0x03:xml*/
    public byte charCCTxtMsgType;
    public String sPicName;

}
