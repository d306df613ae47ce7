package com.tencent.gqq2008.core.comm;

import com.tencent.gqq2008.core.comm.struct.ImMsg;

/**
 * 网络监视器
 * 
 *
 */
public abstract interface NetMonitor {

    /**
     * 接收到消息， 事件通知
     * */
    public void notifyDataRecv();

    /**
     * 解析接收消息成功
     * @param msg       消息实体
     */
    public void handleIMMsg(ImMsg msg);

    /**
     * 处理错误通知
     * @param code      错误码
     * @param errMsg    错误信息
     */
    public void handleIMError(int code, String errMsg);

}
