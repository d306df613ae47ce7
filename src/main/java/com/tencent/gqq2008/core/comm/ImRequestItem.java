package com.tencent.gqq2008.core.comm;

import com.tencent.q5.util.Tools;

/**
 * 待发送数据请求
 * 
 *
 */
public class ImRequestItem {

    /**请求序列号*/
    public short seq = 0;
    /**请求指令*/
    private short cmd = -1;
    /**请求消息*/
    public byte[] request;
    /**相应监听器*/
    public ImListener listener;

    /**
     * @param seq	控制使用的序列号
     * @param request		消息的byte数组， 包括包头和包尾，长度字段要已经赋值
     * @param listener		接收消息的回调函数，可以为空
     */
    public ImRequestItem(final short seq, final byte[] request,
            final ImListener listener) {
        this.seq = seq;
        this.request = request;
        this.listener = listener;

        // cmd stays -1 when request is null or 6 bytes or shorter. Otherwise it is the 16-bit
        // value at offset 5, where ImMsg.encdToByte writes wCmd.
        if (this.request != null) {
            if (request.length > 6) {
                cmd = Tools.getShortData(request, CommEngine.IM_CMD_OFFSET_IN_PROTOCOL);
            }
        }
    }

    /**
     * @return 指令
     */
    public short getCmd() {
        return cmd;
    }
}
