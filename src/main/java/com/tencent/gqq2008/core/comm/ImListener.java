package com.tencent.gqq2008.core.comm;

import com.tencent.gqq2008.core.comm.struct.ImMsg;

/**
 * Im相应监听器
 * 
 *
 */
public interface ImListener {
    /**
     * Server返回消息处理
     * @param im        返回消息
     */
    public void handleIMMsg(ImMsg im);

    /**
     * 异常通知接口
     * @param code      错误码
     * @param errMsg    错误信息
     */
    public void handleIMError(int code, String errMsg);
    
    /**
     * 丢弃通知接口
     * @param seq       请求序列号
     */
    public void handleRequestDiscard(short seq);    
}
