/*
 * Callback interface through which group operations report back: send and mask-setting
 * confirmations, group info, member lists, incoming group messages and errors. The constants are
 * result codes for member-info requests.
 */
package com.tencent.gqq2008.core.im;

import java.util.Vector;

public interface GroupEventHandler {
    public static final int QGROUP_NULL_MEMBER         = 1;
    public static final int QGROUP_GET_MEMBER_INFO_SECCESS = 0;
    public static final int QGROUP_GET_MEMBER_INFO_FAIL = 2;
    
    // Reply for qgroup msg;
    public void notifyQGroupMsgSendSeccess();
    // Reply for set group notify msg mask;
    public void notifySetMaskSeccess();
    public void notifyGetInfoReceived(QGroupInfoRecord qgroupinfo);
    public void notifyGetMemberInfoSeccess(int qgrouptype,Vector memberlist);
    public boolean notifyQGroupMsgReceived(QGroupInfoRecord qgroupinfo, MsgRecord msgrecord);
    public void notifyErrorMsg(StringBuffer errorMsg, boolean isNeedRetry,int lResID);
}
