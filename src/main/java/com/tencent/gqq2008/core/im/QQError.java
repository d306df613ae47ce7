/*
 * Turns numeric error codes into localized user messages and reports them through
 * QQ.basicUI.notifyErrorMsg. onNetError handles the network and login codes declared here,
 * building each text from a category string, an ID label and the code itself. Both onRespError
 * variants handle server reply errors keyed by command id. The boolean passed to notifyErrorMsg
 * marks a message as weak or not, and net errors are never weak. onNetError and the two-argument
 * onRespError also send a login error report when the failure occurs before login has finished.
 */
package com.tencent.gqq2008.core.im;

import com.tencent.gqq2008.ui.util.Local;

public class QQError {
    
    /**
     * These codes are passed to onNetError; several of them share one message text there, so only
     * the appended number tells them apart.
     */
    public static final int NO_RESP_ERROR                   = 1;                     //超时
    public static final int USER_LOG_IN_OTHER               = 2;
    public static final int REDIRECT_TOO_MANY_TIMES         = 3;
    public static final int GETKEY_OUTTIME_ERROR            = 10;                     //getkey 超时
    public static final int GETKEY_WRONG_RESP               = 12;                     //getkey 错误返回 
    public static final int LOGIN_WRONG_RESP                = 11;                     //login 错误返回
    public static final int LOGIN_OUTTIME_ERROR             = 13;                     //login 超时
    public static final int LOGIN_INTERRUPT_ERROR           = 14;                     //login 连接断开
    public static final int SIMPLEINFO_WRONG_RESP           = 15;                     //取得list 后取得simpleInfo错误
    public static final int SECURITY_ERROR                  = 16;                     //通讯过程校验出错 
    public static final int LIST_OUTTIME_ERROR              = 17;                     //取得list表 超时
    public static final int LITE_LOGIN_ERR                  = 50;
    public static final int NOT_IN_WHITELIST                = 60;                     //不在白名单中
    /**
     * Each of the three LOGIN_FAIL codes gets its own text from a fixed index into Local, followed
     * by the same label text.
     */
    public static final int LOGIN_FAIL_0x0a                 = 31;
    public static final int LOGIN_FAIL_0x0b                 = 32;
    public static final int LOGIN_FAIL_0x0d                 = 33; 
    public static final int SOCKET_OPEN_ERR                 = 40;
    public static final int SOCKET_READ_ERR                 = 41;
    public static final int SOCKET_WRITE_ERR                = 42;
    public static void onNetError(int id){
        StringBuffer errorStr = new StringBuffer();
        // Every case appends the code after the texts; for example, code 41 yields the read/write
        // network text, then the ID label, then 41.
        switch(id){
            case NO_RESP_ERROR:
                errorStr.append(Local.getText(Local.QTJ_QQ_ERROR_LINE_BROKEN)).append(Local.getText(Local.QTJ_QQ_ERROR_ID)).append(id);
                break;
            case USER_LOG_IN_OTHER:
                errorStr.append(Local.getText(Local.QTJ_QQ_ERROR_LOGIN_OTHER_PLACE)).append(Local.getText(Local.QTJ_QQ_ERROR_ID)).append(id);
                break;
            case LIST_OUTTIME_ERROR:
                errorStr.append(Local.getText(Local.QTJ_QQ_ERROR_LIST_FRIEND)).append(Local.getText(Local.QTJ_QQ_ERROR_ID)).append(id);
                break;
            case REDIRECT_TOO_MANY_TIMES:
                errorStr.append(Local.getText(Local.QTJ_QQ_ERROR_SERVER_MODIFY)).append(Local.getText(Local.QTJ_QQ_ERROR_ID)).append(id);
               break;
            // Timeouts on getkey and on login share the general network-error text.
            case GETKEY_OUTTIME_ERROR :
            case LOGIN_OUTTIME_ERROR :
                errorStr.append(Local.getText(Local.QTJ_QQ_ERROR_NET_ERROR)).append(Local.getText(Local.QTJ_QQ_ERROR_ID)).append(id);
                break;
            // Fall-through groups an interrupted login with wrong replies to getkey, login and
            // simple info, all under the login and network-settings text.
            case LOGIN_INTERRUPT_ERROR           :
            case SIMPLEINFO_WRONG_RESP           :
            case LOGIN_WRONG_RESP                : 
            case GETKEY_WRONG_RESP               :
                errorStr.append(Local.getText(Local.QTJ_QQ_ERROR_LOGINERR_NETSETTING)).append(Local.getText(Local.QTJ_QQ_ERROR_ID)).append(id);
                              break;
            case LOGIN_FAIL_0x0a: 
                errorStr.append(Local.getText(222)).append(Local.getText(214)).append(id);
                break;
            case LOGIN_FAIL_0x0b: 
                errorStr.append(Local.getText(223)).append(Local.getText(214)).append(id);
                break;
            case LOGIN_FAIL_0x0d: 
                errorStr.append(Local.getText(224)).append(Local.getText(214)).append(id);
                break;
            case SECURITY_ERROR                  :
                errorStr.append(Local.getText(Local.QTJ_QQ_ERROR_NO_RIGHT)).append(Local.getText(Local.QTJ_QQ_ERROR_ID)).append(id);
                break;
            case SOCKET_OPEN_ERR                 :
            case SOCKET_READ_ERR                 :
            case SOCKET_WRITE_ERR                : 
                errorStr.append(Local.getText(Local.QTJ_QQ_ERROR_NETERR_READ_WRITE)).append(Local.getText(Local.QTJ_QQ_ERROR_ID)).append(id);
                break;
            // Codes without a case still produce a message, using the unknown-error text.
            default: errorStr.append(Local.getText(Local.QTJ_QQ_ERROR_UNKNOWN)).append(Local.getText(Local.QTJ_QQ_ERROR_ID)).append(id);
        }
        QQ.basicUI.notifyErrorMsg(errorStr, false, id);
        if(!QQ.loginController.isLoginFinished()) //如果是在登陆过程中出现的网络错误，则发送登陆报告
            QQ.loginController.sendLoginErrReport();
    }
    
    public static boolean onRespError(int cmdID,String detail){
        // Weak is the default; only the login commands 73, 80 and 84 clear it.
        boolean isWeak = true;
        StringBuffer errorStr = new StringBuffer();
        switch(cmdID){
            case 73:
            case 80:
            case 84:
                // The server's detail comes first, followed by a login-failure label and the
                // command id.
                errorStr.append(detail).append(" —— 登录失败，命令ID").append(cmdID);
                isWeak = false;
                break;
            case 86:
            case 90:
            case 91:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 113:
                errorStr.append(detail).append("命令ID").append(cmdID);
                break;
            case 121:
                errorStr.append("邮件信息无法获取");
                // Command 121 returns true before the notify call, so no message is shown and no
                // login report is sent.
                return true;
            default: errorStr.append("unknow error: unknow cmd");   
        }
        QQ.basicUI.notifyErrorMsg(errorStr, isWeak,cmdID);
        if(!QQ.loginController.isLoginFinished()) //如果是在登陆过程中出现的错误，则发送登陆报告
            QQ.loginController.sendLoginErrReport();
        // The result tells the caller whether the error was shown as weak: false for command 80,
        // true for command 90 or for an unknown command.
        return isWeak;
    }
    
    /**
     * Only command 109 is handled; the result is the error id for ids 1 to 5, and -1 for any other
     * id or command.
     */
    public static int onRespError(int cmdID,int sub,int id ,String detail){
        StringBuffer errorStr = new StringBuffer();
        int returnID = -1;
        switch(cmdID){
            case 109:
                returnID = id;
                // Ids 1 to 4 show the server's detail, while id 5 shows a fixed text saying the
                // queried user has set no personal info; both then append the error, command and
                // subcommand ids.
                switch(id){
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        errorStr.append(detail).append("错误ID").append(id).append("命令ID").append(cmdID).append("子命令ID").append(sub);
                        QQ.basicUI.notifyErrorMsg(errorStr, true, cmdID);
                        break;
                    case 5:
                        errorStr.append("被查用户没有设置个人信息").append("错误ID").append(id).append("命令ID").append(cmdID).append("子命令ID").append(sub);
                        QQ.basicUI.notifyErrorMsg(errorStr, true, cmdID);
                        break;
                    default: 
                        errorStr.append("unknow error: unknow subcmd");
                        // An unknown id under 109 resets the result to -1, matching the
                        // unknown-command case.
                        returnID = -1;
                        QQ.basicUI.notifyErrorMsg(errorStr, true,cmdID);
                        break;
                }
                // Returning here keeps command 109 from reaching the second notify below, so each
                // call shows exactly one message.
                return returnID;
            default: errorStr.append("unknow error: unknow cmd and subcmd");
        }
        // Every message from this method is weak, and unlike the other two handlers it sends no
        // login report.
        QQ.basicUI.notifyErrorMsg(errorStr, true, cmdID);
        return returnID;
    }

}
