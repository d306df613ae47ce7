/*
 * Runs login as a step machine driven by timer ticks: onTimer sends the request for the current
 * step (get key, login, list, query state), moves to the matching wait step, and resends or times
 * out from there. handleIMMsg takes each echo and moves the step on, redirects to another server,
 * or stops login with an error. startLogin clears runtime state, unpauses the timer and sets the
 * step to GET_KEY, so the first tick after it sends the key request. A timeout during the key or
 * login steps tries the next IM server from config; when none is left, an encrypted report of sent
 * and received commands is posted over HTTP. Once the list and state queries finish, control
 * passes to the buddy, group, self-info and hello timers.
 */
package com.tencent.gqq2008.core.im;

import com.tencent.gqq2008.core.comm.ImListener;
import com.tencent.gqq2008.core.comm.struct.GetKeyEchoMsg;
import com.tencent.gqq2008.core.comm.struct.ImMsg;
import com.tencent.gqq2008.core.comm.struct.ListEchoMsg;
import com.tencent.gqq2008.core.comm.struct.LoginEchoMsg;
import com.tencent.gqq2008.core.comm.struct.QueryStat2EchoMsg;
import com.tencent.gqq2008.core.comm.util.Cryptor;
import com.tencent.gqq2008.core.config.ADParser;
import com.tencent.gqq2008.core.config.ConfigManager;
import com.tencent.q5.UICore;
import com.tencent.q5.util.HttpCommunicator;
import com.tencent.q5.util.HttpMsg;
import com.tencent.q5.util.IProcessor;
import com.tencent.q5.util.Tools;

class LoginController implements ImListener, IProcessor {
    /**
     * A wait step gives up once this many 20-tick windows have passed without a reply.
     */
    private static final int MAX_COUNTER_IN_PERTICULAR_STEP = 2;
    private static final int MAX_REDIRECT_TIME = 3;
    private static final int MAX_TIME_IN_PERTICULAR_STEP = 20;
    /**
     * Odd step values send a request; the even value after each one waits for its echo. isLogining
     * treats steps 1 to 4 as the login phase.
     */
    private static final int PROCESS_GET_KEY = 1;
    private static final int PROCESS_GET_KEY_WAIT = 2;
    private static final int PROCESS_LIST = 5;
    private static final int PROCESS_LIST_WAIT = 6;
    private static final int PROCESS_LOGIN = 3;
    private static final int PROCESS_LOGIN_WAIT = 4;
    private static final int PROCESS_QUERY_STATE = 7;
    private static final int PROCESS_QUERY_STATE_WAIT = 8;
    private static final int PROCESS_WAIT = 0;
    /**
     * Filled from the login echo by setKey; it starts as an empty array, so the getter returns an
     * empty array rather than null before any key arrives.
     */
    private byte[] key;
    /**
     * Paging cursor for list requests: listUin is the last uin the server returned and 0 means
     * start from the beginning.
     */
    private long listSeq;
    private long listUin;
    private short loginState;
    private long loginUin;
    private String password;
    /**
     * Highest uin in the last state reply; the next state request continues from it.
     */
    private long queryStateUin;
    private boolean isVerifyingCode;
    /**
     * Starts true; while set, onTimer does nothing. It is also checked after redirect to tell
     * whether redirect stopped login.
     */
    private boolean isPaused;
    /**
     * Reset only by logon, not by startLogin, so redirects add up across the restarts that
     * redirect itself triggers.
     */
    private int redirectCounter;
    private boolean isLoginFinished;
    private byte[] shortKey;
    private boolean isShortKeyOK;
    /**
     * Set when login is asked for before config is loaded; getConfigFinished clears it and starts
     * login with the saved parameters.
     */
    private boolean isPaused4GetConfig;
    /**
     * Set by restartLogin: sendLogin then reuses the current online status, and
     * saveInfoAfterLoginBeforeLoad clears the flag.
     */
    private boolean isRestart;
    private int loginProcessStep;
    private int timeInPerticularStep;
    private int counterInPerticularStep;
    private boolean isLoginPausedByValidateCode;
    /**
     * Taken from the login echo and compared with the stored list time to decide whether the
     * contact lists must be fetched again.
     */
    private long dwLastModifyListTime;
    private HttpCommunicator httpCommunicator;
    String RESP_OK;
    String RESP_ERR;
    long GET_SID_TIME;
    /**
     * Comma-joined command names and parenthesised times, included in the login error report.
     */
    private String sendCmd;
    private String sendCmdTime;
    private String recvCmd;
    private String recvCmdTime;

    /**
     * While true, the LOGIN_WAIT clock stops, so a login reply cannot time out while a code is
     * being entered.
     */
    public void setVerifyingCode(boolean isVerifyingCode) {
        this.isVerifyingCode = isVerifyingCode;
    }

    /**
     * Starts paused in PROCESS_WAIT; nothing is sent until startLogin runs.
     */
    public LoginController() {
        this.listUin = 0;
        this.listSeq = 0;
        this.queryStateUin = 0;
        this.isPaused = true;
        this.redirectCounter = 0;
        this.isLoginFinished = false;
        this.key = new byte[0];
        this.shortKey = new byte[0];
        this.isShortKeyOK = false;
        this.isPaused4GetConfig = false;
        this.isRestart = false;
        this.loginProcessStep = PROCESS_WAIT;
        this.timeInPerticularStep = 0;
        this.counterInPerticularStep = 0;
        this.isLoginPausedByValidateCode = false;
        this.dwLastModifyListTime = 0;
        this.httpCommunicator = null;
        this.RESP_OK = "result=0";
        this.RESP_ERR = "result=1";
        this.GET_SID_TIME = GlobalData.MSEL_24_HOURS;
        this.sendCmd = "";
        this.sendCmdTime = "";
        this.recvCmd = "";
        this.recvCmdTime = "";
    }

    /**
     * Called once per tick. A send step fires once and moves to its wait step. A wait step counts
     * ticks and resends after 20 of them. PROCESS_WAIT and unknown steps do nothing.
     */
    public void onTimer() {
        if (!this.isPaused && !this.isLoginPausedByValidateCode) {
            switch (this.loginProcessStep) {
                case PROCESS_GET_KEY /*1*/:
                    sendGetKey();
                    changeLoginProcessStep(PROCESS_GET_KEY_WAIT);
                    // Only the first send of each step is logged for the report; resends from the
                    // wait steps are not.
                    appendSendCmd("GET_KEY");
                    return;
                case PROCESS_GET_KEY_WAIT /*2*/:
                    // Each wait step resends after 20 ticks and gives up when the retry counter
                    // reaches 2, so a request is sent twice and abandoned after 40 ticks.
                    this.timeInPerticularStep++;
                    if (this.timeInPerticularStep >= MAX_TIME_IN_PERTICULAR_STEP) {
                        this.counterInPerticularStep++;
                        this.timeInPerticularStep = 0;
                        if (this.counterInPerticularStep >= MAX_COUNTER_IN_PERTICULAR_STEP) {
                            timeOut(QQError.GETKEY_OUTTIME_ERROR);
                            return;
                        }
                        sendGetKey();
                    }
                    return;
                case PROCESS_LOGIN /*3*/:
                    sendLogin();
                    changeLoginProcessStep(PROCESS_LOGIN_WAIT);
                    appendSendCmd("LOGIN");
                    return;
                case PROCESS_LOGIN_WAIT /*4*/:
                    // Only this wait step honours isVerifyingCode; the others always count.
                    if (!this.isVerifyingCode) {
                        this.timeInPerticularStep++;
                    }
                    if (this.timeInPerticularStep >= MAX_TIME_IN_PERTICULAR_STEP) {
                        this.counterInPerticularStep++;
                        this.timeInPerticularStep = 0;
                        if (this.counterInPerticularStep >= MAX_COUNTER_IN_PERTICULAR_STEP) {
                            timeOut(QQError.LOGIN_OUTTIME_ERROR);
                            return;
                        }
                        sendLogin();
                    }
                    return;
                case PROCESS_LIST /*5*/:
                    sendList();
                    changeLoginProcessStep(PROCESS_LIST_WAIT);
                    appendSendCmd("LIST");
                    return;
                case PROCESS_LIST_WAIT /*6*/:
                    this.timeInPerticularStep++;
                    if (this.timeInPerticularStep >= MAX_TIME_IN_PERTICULAR_STEP) {
                        this.counterInPerticularStep++;
                        this.timeInPerticularStep = 0;
                        if (this.counterInPerticularStep >= MAX_COUNTER_IN_PERTICULAR_STEP) {
                            // The step here is above PROCESS_LOGIN_WAIT, so timeOut returns false
                            // and nothing more is sent; the step stays LIST_WAIT and keeps
                            // counting.
                            timeOut(QQError.LIST_OUTTIME_ERROR);
                            return;
                        }
                        sendList();
                    }
                    return;
                case PROCESS_QUERY_STATE /*7*/:
                    sendQueryState();
                    changeLoginProcessStep(PROCESS_QUERY_STATE_WAIT);
                    appendSendCmd("QUERY_STAT_2");
                    return;
                case PROCESS_QUERY_STATE_WAIT /*8*/:
                    this.timeInPerticularStep++;
                    if (this.timeInPerticularStep >= MAX_TIME_IN_PERTICULAR_STEP) {
                        this.counterInPerticularStep++;
                        this.timeInPerticularStep = 0;
                        if (this.counterInPerticularStep >= MAX_COUNTER_IN_PERTICULAR_STEP) {
                            // A state query that times out is not treated as an error; login goes
                            // on to the post-login timers with whatever statuses already arrived.
                            queryStateFinished();
                            return;
                        }
                        sendQueryState();
                    }
                    return;
                default:
            }
        }
    }

    /**
     * Acts only while running and only during the key or login steps, and returns true when it
     * acted. Example: the login echo is lost twice, so LOGIN_OUTTIME_ERROR arrives here. If config
     * has another server, login restarts there; otherwise the error is raised and the report is
     * sent.
     */
    public boolean timeOut(int errId) {
        if (!this.isPaused) {
            if (this.loginProcessStep <= PROCESS_LOGIN_WAIT) {
                // The next server is read before stopLogin, because stopLogin sets the current URL
                // to an empty string.
                String url = QQ.config.nextIMServer(QQ.netController.getUrl());
                stopLogin();
                if (url == null || url.length() <= 0) {
                    QQError.onNetError(errId);
                    sendLoginErrReport();
                } else {
                    QQ.netController.setUrl(url);
                    startLogin();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Does not reset key, shortKey or redirectCounter; only logon does that.
     */
    public void stopLogin() {
        stopTimer();
        clearRuntimeState();
        QQ.netController.stopTimer();
        QQ.netController.setUrl("");
    }

    /**
     * Resetting both counters gives each new step a fresh pair of 20-tick windows.
     */
    private synchronized void changeLoginProcessStep(int step) {
        this.loginProcessStep = step;
        this.timeInPerticularStep = 0;
        this.counterInPerticularStep = 0;
    }

    /**
     * Clearing the list and query cursors makes the next list or state request start from the
     * first page.
     */
    protected synchronized void clearRuntimeState() {
        this.loginProcessStep = PROCESS_WAIT;
        this.timeInPerticularStep = 0;
        this.counterInPerticularStep = 0;
        this.listUin = 0;
        this.listSeq = 0;
        this.queryStateUin = 0;
        this.isPaused4GetConfig = false;
    }

    /**
     * Per-account reset that startLogin does not repeat, so keys and the redirect count survive a
     * server switch.
     */
    protected void logon() {
        this.redirectCounter = 0;
        this.isLoginFinished = false;
        this.key = new byte[0];
        this.shortKey = new byte[0];
        this.isShortKeyOK = false;
    }

    protected boolean isLoginFinished() {
        return this.isLoginFinished;
    }

    protected short getLoginState() {
        return this.loginState;
    }

    protected byte[] getKey() {
        return this.key;
    }

    protected byte[] getShortKey() {
        return this.shortKey;
    }

    protected boolean isShortKeyOK() {
        return this.isShortKeyOK;
    }

    protected void getConfigFinished() {
        if (this.isPaused4GetConfig) {
            this.isPaused4GetConfig = false;
            startLogin();
        }
    }

    /**
     * Returns 0 when ready, -1 for an invalid uin, -2 for a null or empty password, and -3 when
     * the parameters are saved but config is still loading. On -3 the values are already stored,
     * so getConfigFinished can start login with them.
     */
    private int checkAndSaveLoginPara(long uin, String password, short loginState) {
        if (!QQ.isValidQQNum(uin)) {
            return -1;
        }
        if (password != null && password.length() != 0) {
            this.loginUin = uin;
            this.password = password;
            this.loginState = loginState;
            if (QQ.config.isGetConfigFinished()) {
                return 0;
            }
            QQ.basicUI.notifyLoginState(BasicEventHandler.LOGIN_STATE_GET_CONFIG);
            this.isPaused4GetConfig = true;
            return -3;
        }
        return -2;
    }

    /**
     * Starts the step machine only when the parameters check out and config is ready.
     */
    protected int startLogin(long uin, String password, short loginState) {
        int result = checkAndSaveLoginPara(uin, password, loginState);
        if (result == 0) {
            startLogin();
        }
        return result;
    }

    /**
     * Order matters: state is cleared before the timer is unpaused, and the step is set last, so
     * the next tick sends GET_KEY with empty counters and fresh report logs.
     */
    protected void startLogin() {
        this.isLoginFinished = false;
        initLoginErrReport();
        this.isLoginPausedByValidateCode = false;
        QQ.basicUI.notifyLoginState(BasicEventHandler.LOGIN_STATE_GET_KEY);
        clearRuntimeState();
        startTimer();
        changeLoginProcessStep(PROCESS_GET_KEY);
        QQ.netController.startTimer();
    }

    protected void restartLogin() {
        this.isRestart = true;
        startLogin();
    }

    private void sendGetKey() {
        QQ.commEngine.sendGetKey(this.loginUin, QQ.lc, QQ.guid, this);
    }

    /**
     * Sends status 0 by default, 40 when the invisible bit is set, and the current online status
     * on a restart. Language 0 and a null white roll are always sent.
     */
    private void sendLogin() {
        short loginStateForServer = (short) 0;
        short language = (short) 0;
        long[] whiteRoll = null;
        if (this.isRestart) {
            loginStateForServer = QQ.selfInfoController.getOnlineStatus();
        } else if ((this.loginState & QQ.LOGIN_STATUS_INVISIBLE) != 0) {
            loginStateForServer = (short) 40;
        }
        QQ.commEngine.sendLogin(this.loginUin, this.password, loginStateForServer, language, QQ.lc, whiteRoll, this);
    }

    /**
     * Sends a login with the current online status and delivers the echo to the given listener
     * instead of this controller, so the step machine is not involved.
     */
    void sendLogin(ImListener listener) {
        QQ.commEngine.sendLogin(this.loginUin, this.password, QQ.selfInfoController.getOnlineStatus(), (short) 0, QQ.lc, (long[]) null, listener);
    }

    /**
     * Marks the short key as usable for other parts of the program.
     */
    protected void setKey(byte[] key, byte[] shortKey) {
        this.key = key;
        this.shortKey = shortKey;
        this.isShortKeyOK = true;
    }

    private void sendList() {
        QQ.commEngine.sendList(this.listUin, this.listSeq, this);
    }

    /**
     * Sub-command 2 together with queryStateUin as the paging start.
     */
    private void sendQueryState() {
        byte subCmd = 2;
        QQ.commEngine.sendQueryStat2(subCmd, this.queryStateUin, this);
    }

    /**
     * Sets the step to PROCESS_LOGIN, so the next tick sends the login.
     */
    private void loginStep2() {
        changeLoginProcessStep(PROCESS_LOGIN);
        QQ.basicUI.notifyLoginState(BasicEventHandler.LOGIN_STATE_SEND_LOGIN);
    }

    /**
     * The cached lists are reused only when the server's modify time equals the stored one and
     * both the buddy and group lists were completed; otherwise they are cleared and fetched page
     * by page.
     */
    private void loginStep3() {
        saveInfoAfterLoginBeforeLoad(true);
        QQ.userData.loadAllList();
        long lastListTime = QQ.userData.getListLastModify();
        if (lastListTime == this.dwLastModifyListTime && QQ.userData.isListFinished() && QQ.userData.isQGroupListFinished()) {
            loginStep4();
        } else {
            QQ.userData.clearAllList(false);
            changeLoginProcessStep(PROCESS_LIST);
        }
        QQ.basicUI.notifyLoginState(BasicEventHandler.LOGIN_STATE_LIST);
    }

    /**
     * Stores the new modify time so a later login can skip the list fetch. It marks login finished
     * before the buddy view is built and success is reported.
     */
    private void loginStep4() {
        QQ.userData.setListLastModify(this.dwLastModifyListTime);
        changeLoginProcessStep(PROCESS_QUERY_STATE);
        setGroupMaskAfterLoad();
        QQ.buddyController.createQQSpace();
        this.isLoginFinished = true;
        QQ.buddyController.buildBuddyView();
        QQ.basicUI.notifyLoginSeccess();
        QQ.basicUI.notifyLoginState(BasicEventHandler.LOGIN_STATE_QUERY_STATE);
        QQ.basicUI.notifyGetInfoReceived4Chatroom(QQ.userData.getSelfDetails());
    }

    /**
     * Stops this controller's timer, then starts the other controllers' timers; group and simple
     * info timers start only when their data is not already complete.
     */
    private void queryStateFinished() {
        stopTimer();
        clearRuntimeState();
        QQ.buddyController.buildBuddyView();
        if (QQ.userData.isGroupInfoFinished()) {
            QQ.basicUI.notifyGroupInfoRefreshed();
        } else {
            QQ.groupInfoController.startGroupInfoTimer();
        }
        QQ.selfInfoController.startSelfInfoTimer(true);
        QQ.buddyController.startTimer();
        if (QQ.userData.isSimpleInfoFinished()) {
            QQ.buddyController.simpleInfoFinished();
        } else {
            QQ.buddyController.startSimpleInfoTimer();
        }
        QQ.qgroupInfoController.startQgroupTimer();
        QQ.netController.startHelloTimer();
    }

    /**
     * The mask flag comes from a loginState bit. If the flag changed or no masks are stored, the
     * white roll is reset as a whole; otherwise each stored per-group mask is reapplied. Only a
     * changed flag is sent out, and the result is saved either way.
     */
    private void setGroupMaskAfterLoad() {
        boolean maskFlag = (this.loginState & QQ.LOGIN_STATUS_IGNORE_QGROUP_MSG) != 0;
        long[] groupMask = QQ.userData.getGroupMask();
        if (maskFlag != QQ.userData.getMaskFlag() || groupMask == null) {
            if (maskFlag) {
                QQ.qgroupInfoController.clearQGroupWhiteRoll();
            } else {
                QQ.qgroupInfoController.markQGroupWhiteRoll();
            }
        } else {
            int i = 0;
            while (i < groupMask.length) {
                // low 32 bits hold the group uin, the next byte holds its mask
                long uin = groupMask[i] & 4294967295L;
                // Example: the entry (5L << 32) | 10001 gives uin 10001 and mask 5.
                byte mask = (byte) ((groupMask[i] >> 32) & 255);
                QGroupInfoRecord info = QQ.qgroupInfoController.inQGroupList(uin);
                if (info != null) {
                    info.setGroupMask(mask);
                }
                i++;
            }
        }
        if (maskFlag != QQ.userData.getMaskFlag()) {
            UICore.core().sendGroupMask();
        }
        QQ.userData.saveGroupMask(QQ.qgroupInfoController.getMaskGroupUin(), QQ.qgroupInfoController.getGroupWhiteRoll());
        QQ.userData.setMaskFlag(maskFlag);
    }

    /**
     * Also clears isRestart, because it passes false to saveInfoAfterLoginBeforeLoad.
     */
    public void saveUserInfo(short loginState) {
        this.loginState = loginState;
        saveInfoAfterLoginBeforeLoad(false);
    }

    /**
     * Saves the uin and password with the save-password and default-account flags taken from
     * loginState. Only a first login, not a restart, sets online status: 40 when invisible,
     * otherwise 10. Every other call clears isRestart.
     */
    private void saveInfoAfterLoginBeforeLoad(boolean bChangeState) {
        boolean savePwd = false;
        boolean saveUin = false;
        if ((this.loginState & QQ.LOGIN_STATUS_SAVE_PASSWORD) != 0) {
            savePwd = true;
        }
        if ((this.loginState & QQ.LOGIN_STATUS_SET_DEFAULT_ACCOUNT) != 0) {
            saveUin = true;
        }
        QQ.userData.setUserInfo(this.loginUin, this.password, savePwd, saveUin, this.loginState);
        if (bChangeState && !this.isRestart) {
            if ((this.loginState & QQ.LOGIN_STATUS_INVISIBLE) != 0) {
                QQ.selfInfoController.setOnlineStatus((short) 40);
            } else {
                QQ.selfInfoController.setOnlineStatus((short) 10);
            }
        } else {
            this.isRestart = false;
        }
    }

    /**
     * Skips the whole batch when any array is null, the lengths differ or the arrays are empty.
     * Type 4 entries are groups, type 1 entries are buddies placed in group flag[i], and other
     * types are ignored.
     */
    private void updateList(long[] uinBody, byte[] type, byte[] flag) {
        if (uinBody == null || type == null || flag == null || uinBody.length != type.length || uinBody.length != flag.length || uinBody.length == 0) {
            return;
        }
        for (int i = 0; i < uinBody.length; i++) {
            if (type[i] == (byte) 4) {
                QQ.qgroupInfoController.updateQGroupList(uinBody[i]);
            } else if (type[i] == (byte) 1) {
                BuddyRecord buddy = new BuddyRecord(uinBody[i], (short) 1);
                buddy.setGroup(flag[i]);
                QQ.buddyController.appendBuddyRecord(buddy);
            }
        }
    }

    /**
     * The counter is raised before the check, so the fourth redirect fails: the count reaches 4,
     * which is above 3. Otherwise login restarts against a socket URL built from the given address
     * and port.
     */
    protected void redirect(long dwServerIP, byte[] serverPort) {
        this.redirectCounter++;
        if (this.redirectCounter > MAX_REDIRECT_TIME) {
            stopLogin();
            QQError.onNetError(QQError.REDIRECT_TOO_MANY_TIMES);
            return;
        }
        stopLogin();
        String ip = Tools.int2IP(dwServerIP);
        String port = Tools.short2Port(serverPort);
        QQ.netController.setUrl("socket://" + ip + ":" + port);
        startLogin();
    }

    /**
     * isPaused doubles as the "login running" flag checked in timeOut and handleIMMsg.
     */
    public void startTimer() {
        this.isPaused = false;
    }

    public void stopTimer() {
        this.isPaused = true;
    }

    /**
     * First logs the name of each handled command for the report, whatever its reply code. Reply
     * code 1 is a failure for any command and stops login before any command-specific handling.
     */
    public void handleIMMsg(ImMsg msg) {
        GetKeyEchoMsg getKeyEchoMsg;
        switch (msg.getCmd()) {
            case 73:
                appendRecvCmd("GET_KEY");
                break;
            case 80:
                appendRecvCmd("LOGIN");
                break;
            case 84:
                appendRecvCmd("LIST");
                break;
            case 113:
                appendRecvCmd("QUERY_STAT_2");
                break;
        }
        if (msg.getReplyCode() == 1) {
            stopLogin();
            QQError.onRespError(msg.getCmd(), msg.strError);
            return;
        }
        switch (msg.getCmd()) {
            case 73:
                // Get-key replies: 0 moves on to login, 2 redirects, and 10, 11 and 13 map to net
                // errors 31, 32 and 33. Other codes are ignored, and the wait step times out
                // later.
                getKeyEchoMsg = (GetKeyEchoMsg) msg;
                switch (msg.getReplyCode()) {
                    case 0:
                        loginStep2();
                        break;
                    case 2:
                        // redirect restarts login on the given server. The step is then set to
                        // GET_KEY again with its counters cleared, unless redirect stopped login.
                        redirect(getKeyEchoMsg.dwServerIP, getKeyEchoMsg.wServerPort);
                        if (!this.isPaused) {
                            changeLoginProcessStep(PROCESS_GET_KEY);
                        }
                        break;
                    case 10:
                        stopLogin();
                        QQError.onNetError(31);
                        break;
                    case 11:
                        stopLogin();
                        QQError.onNetError(32);
                        break;
                    case 13:
                        stopLogin();
                        QQError.onNetError(33);
                        break;
                    default:
                }
                break;
            case 80:
                // Login echoes are ignored once login is stopped or the step has moved past
                // LOGIN_WAIT, so a late duplicate cannot run loginStep3 twice.
                if (!this.isPaused) {
                    if (this.loginProcessStep <= PROCESS_LOGIN_WAIT) {
                        LoginEchoMsg loginEchoMsg = (LoginEchoMsg) msg;
                        this.dwLastModifyListTime = loginEchoMsg.dwLastModifyListTime;
                        switch (msg.getReplyCode()) {
                            case 0:
                            // Codes 0, 12 and 14 are all treated as success.
                            case 12:
                            case 14:
                                setKey(loginEchoMsg.sSignature, loginEchoMsg.byteArrShortKey);
                                loginStep3();
                                break;
                            case 2:
                                redirect(loginEchoMsg.dwServerIP, loginEchoMsg.wServerPort);
                                if (!this.isPaused) {
                                    changeLoginProcessStep(PROCESS_GET_KEY);
                                }
                                break;
                            case 3:
                                stopLogin();
                                QQ.basicUI.notifyActivation(msg.strError, false);
                                break;
                            case 4:
                                stopLogin();
                                QQ.basicUI.notifyActivation(msg.strError, true);
                                // After the notification, the trimmed error text is also parsed as
                                // a single ad.
                                ADParser.parseSingleAD(msg.strError.trim());
                                break;
                            case 10:
                                stopLogin();
                                QQError.onNetError(31);
                                break;
                            case 11:
                                stopLogin();
                                QQError.onNetError(32);
                                break;
                            case 13:
                                stopLogin();
                                QQError.onNetError(33);
                                break;
                            default:
                        }
                    }
                }
                break;
            case 84:
                switch (msg.getReplyCode()) {
                    case 0:
                        ListEchoMsg listMsg = (ListEchoMsg) msg;
                        // A nonzero uQQUin is the next page cursor. A reply whose cursor is not
                        // beyond the current listUin counts as a duplicate and is dropped before
                        // its entries are applied. Example: with listUin 500, a reply with uQQUin
                        // 500 is dropped, and one with 900 is applied and sets the step back to
                        // LIST for the next page. uQQUin 0 marks the last page.
                        if (listMsg.cResult == (byte) 0) {
                            if (listMsg.uQQUin > 0 && listMsg.uQQUin <= this.listUin) {
                                break;
                            }
                            this.listUin = listMsg.uQQUin;
                            this.listSeq = listMsg.uSeq;
                            if (this.listUin > 0) {
                                changeLoginProcessStep(PROCESS_LIST);
                                updateList(listMsg.dwUinBody, listMsg.cType, listMsg.cFlag);
                                return;
                            }
                            updateList(listMsg.dwUinBody, listMsg.cType, listMsg.cFlag);
                            QQ.userData.listFinished();
                            loginStep4();
                            QQ.userData.synOtherList();
                            QQ.msgController.processBufferedMsgRecord();
                        }
                        break;
                    default:
                }
                break;
            case 113:
                switch (msg.getReplyCode()) {
                    case 0:
                        QueryStat2EchoMsg qqMsg = (QueryStat2EchoMsg) msg;
                        // The largest uin in the reply becomes the next cursor. cKeep 0 means more
                        // pages follow, so the step goes back to QUERY_STATE; any other value ends
                        // the query.
                        this.queryStateUin = qqMsg.dwQQUin[BuddyController.findMaxUINIndex(qqMsg.dwQQUin)];
                        if (qqMsg.cKeep == (byte) 0) {
                            changeLoginProcessStep(PROCESS_QUERY_STATE);
                            QQ.buddyController.updateStatusForAResponse(qqMsg.dwQQUin, qqMsg.wStatus, qqMsg.wProtocol, qqMsg.dwUinLevel);
                            return;
                        }
                        QQ.buddyController.updateStatusForAResponse(qqMsg.dwQQUin, qqMsg.wStatus, qqMsg.wProtocol, qqMsg.dwUinLevel);
                        queryStateFinished();
                        break;
                    default:
                }
                break;
            default:
        }
    }

    /**
     * Transport errors are not acted on here; the wait-step tick timeouts cover lost replies.
     */
    public void handleIMError(int errCode, String errInfo) {
    }

    public void handleRequestDiscard(short cmd) {
    }

    /**
     * Freezes every step of onTimer, whereas setVerifyingCode stops only the LOGIN_WAIT clock.
     */
    public void loginPauseByValidateCode() {
        this.isLoginPausedByValidateCode = true;
    }

    public void loginContinueByValidateCode() {
        this.isLoginPausedByValidateCode = false;
    }

    /**
     * True only for the get-key and login steps (1 to 4), not during list or state queries.
     */
    public boolean isLogining() {
        boolean rt = false;
        if (this.loginProcessStep >= PROCESS_GET_KEY && this.loginProcessStep <= PROCESS_LOGIN_WAIT) {
            rt = true;
        }
        return rt;
    }

    public boolean isLoginPausedByValidateCode() {
        return this.isLoginPausedByValidateCode;
    }

    public boolean isLoginPausedByNet() {
        return this.isPaused;
    }

    public void setLoginState(int value) {
        this.loginState = (short) value;
    }

    /**
     * Builds a query string of server, uin and the send and receive logs, then encodes it as UTF-8
     * and encrypts it with ConfigManager.encryptKey. It is posted in hex as the ERR_REPORT form
     * field to config URL 29. Any exception, including one from a communicator that
     * setHttpCommunicator never set, is swallowed and nothing is sent.
     */
    public void sendLoginErrReport() {
        String request = ("SERVER=" + QQ.commEngine.getCurImUrl() + "&UIN=" + this.loginUin + "&LC=" + QQ.lc + "&SENDCMD=" + this.sendCmd + "&SENDTIME=" + this.sendCmdTime + "&RECVCMD=" + this.recvCmd + "&RECVTIME=" + this.recvCmdTime);
        try {
            byte[] buf = new Cryptor().encrypt(request.getBytes("utf-8"), ConfigManager.encryptKey);
            if (buf != null && buf.length > 0) {
                HttpMsg msg = new HttpMsg(QQ.config.getUrl((byte) 29), ("ERR_REPORT=" + Tools.toHexStr(buf)).getBytes(), this, true);
                msg.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                this.httpCommunicator.sendMsg(msg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The report's HTTP responses are accepted and otherwise ignored by these three callbacks.
     */
    public boolean statusChanged(HttpMsg msg, int status) {
        return true;
    }

    public void handleError(HttpMsg msg, String errmsg) {
    }

    public void decode(HttpMsg msg, byte[] content) {
    }

    public void setHttpCommunicator(HttpCommunicator communicator) {
        this.httpCommunicator = communicator;
    }

    /**
     * The argument is inverted first, so passing true gives a mask flag of false and marks the
     * white roll. The rest matches setGroupMaskAfterLoad, except that sendGroupMask is never
     * called.
     */
    public void setGroupMask(boolean maskFlag) {
        if (maskFlag) {
            maskFlag = false;
        } else {
            maskFlag = true;
        }
        long[] groupMask = QQ.userData.getGroupMask();
        if (maskFlag != QQ.userData.getMaskFlag() || groupMask == null) {
            if (maskFlag) {
                QQ.qgroupInfoController.clearQGroupWhiteRoll();
            } else {
                QQ.qgroupInfoController.markQGroupWhiteRoll();
            }
        } else {
            int i = 0;
            while (i < groupMask.length) {
                long uin = groupMask[i] & 4294967295L;
                byte mask = (byte) ((groupMask[i] >> 32) & 255);
                QGroupInfoRecord info = QQ.qgroupInfoController.inQGroupList(uin);
                if (info != null) {
                    info.setGroupMask(mask);
                }
                i++;
            }
        }
        QQ.userData.saveGroupMask(QQ.qgroupInfoController.getMaskGroupUin(), QQ.qgroupInfoController.getGroupWhiteRoll());
        QQ.userData.setMaskFlag(maskFlag);
    }

    /**
     * Called from startLogin so each attempt, including each server switch, reports only its own
     * commands.
     */
    private void initLoginErrReport() {
        this.sendCmd = "";
        this.sendCmdTime = "";
        this.recvCmd = "";
        this.recvCmdTime = "";
    }

    /**
     * Example: after GET_KEY and then LOGIN, sendCmd is "GET_KEY,LOGIN" and sendCmdTime is
     * "(t1),(t2)", with the times formatted by UICore.time2StringEx.
     */
    private void appendSendCmd(String cmd) {
        if (this.sendCmd.length() == 0) {
            this.sendCmd = cmd;
        } else {
            this.sendCmd += "," + cmd;
        }
        if (this.sendCmdTime.length() == 0) {
            this.sendCmdTime = "(" + UICore.time2StringEx(System.currentTimeMillis()) + ")";
        } else {
            this.sendCmdTime += ",(" + UICore.time2StringEx(System.currentTimeMillis()) + ")";
        }
    }

    /**
     * Same format as appendSendCmd, for echoes that handleIMMsg recognises.
     */
    private void appendRecvCmd(String cmd) {
        if (this.recvCmd.length() == 0) {
            this.recvCmd = cmd;
        } else {
            this.recvCmd += "," + cmd;
        }
        if (this.recvCmdTime.length() == 0) {
            this.recvCmdTime = "(" + UICore.time2StringEx(System.currentTimeMillis()) + ")";
        } else {
            this.recvCmdTime += ",(" + UICore.time2StringEx(System.currentTimeMillis()) + ")";
        }
    }
}
