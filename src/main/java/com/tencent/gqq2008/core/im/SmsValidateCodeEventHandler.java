package com.tencent.gqq2008.core.im;

/**
 * 获取手机短信验证码 及 发送短信的请求回包处理
 */
public interface SmsValidateCodeEventHandler {

    // 发一个手机短信包返回的结果
    public void notifySmsSendEcho(byte result, long dwSmsSeq, byte cSmsNum, String sMobileNo, byte cProvinceCode, byte cCityCode, String sCISPCode, long dwLeftTime, byte bNeedValidCodeImg, byte bNeedConfirmDigit);

    // 得到验证码图片的回包
    public void notifyValidateCodeEcho(byte requestCmd, byte replyCode, String errMsg, byte[] validateData);

    // 手机好友列表发生变化
    public void smsPhoneFriendListChanged();
}
