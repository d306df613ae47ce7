package com.tencent.q5;

// What QQService tells other applications bound with the action "android.qq.service".
interface IQQService {
    boolean isFriend(String friendNumber);
    boolean isUnreadMsgExist(String friendNumber);
    boolean isLoginQQ();
    String[] getAllFriendInfo();
    boolean isFriendOnLine(String friendNumber);
}
