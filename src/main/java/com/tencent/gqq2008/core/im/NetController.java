/*
 * Keeps the IM session's connection alive: replies reach handleIMMsg, socket errors reach
 * handleIMError, and a periodic onTimer call advances counters for the no-reply timeout,
 * dormant-mode hello, logout wait and reconnect wait, each gated by its own paused flag. A
 * reconnect picks the next server, restarts the request timer and sends a key request; a
 * command-73 reply then sends a login, and an accepted command-80 echo ends the reconnect.
 * disConnected is the teardown path for logouts, errors and failed reconnects: it saves lists and
 * messages, resets the controllers, then restarts login or pauses and notifies the UI. Nothing
 * runs on ticks until startTimer clears isNetPaused.
 */
package com.tencent.gqq2008.core.im;

import com.tencent.gqq2008.core.comm.ImListener;
import com.tencent.gqq2008.core.comm.NetMonitor;
import com.tencent.gqq2008.core.comm.struct.ImMsg;
import com.tencent.gqq2008.core.comm.struct.LoginEchoMsg;
import com.tencent.gqq2008.core.comm.struct.NoteRedirectMsg;
import com.tencent.q5.UICore;
import com.tencent.q5.util.Tools;

class NetController
        implements ImListener, NetMonitor {

    private String url = "";
    private boolean isNetPaused = true;
    private boolean helloPaused = true;
    private boolean logoutPaused = true;
    private int helloTimerCounter = 0;
    private int noNetRspsCounter = 0;
    private int logoutTimerCounter = 0;
    /**
     * Set by logout and read once by disConnected, which resets it after restarting login.
     */
    private boolean needRestart = false;
    private boolean bReConnectPaused = true;
    private boolean  bDisableReconnect = false ;
    private int reConnectTimer = 0;
    /**
     * Error given to the reConnect that began the current attempt, reported if that attempt times
     * out.
     */
    private int rcErrID;


    /**
     * Counted in onTimer calls: a hello goes out every 150th tick, and only while dormant.
     */
    private final static int MAX_HELLO_SAVING_INTERVAL = 30 * 5;
    private final static int MAX_HELLO_INTERVAL = 30;
    private final static int MAX_LOGOUT_TIME = 5;

    /**
     * Ticks with no received data before a reconnect; handleIMMsg and notifyDataRecv reset it.
     */
    private final static int MAX_NO_NET_RSPS_TIME = 9 * 60;

    /**
     * Reconnect gives up on the 61st tick, because onTimer tests the pre-incremented value with
     * greater-than.
     */
    private final static int RE_CONNECT_TIMEOUT = 60;

    public void handleIMMsg(ImMsg msg) {
        // Any incoming message counts as server activity for the no-reply timeout.
        noNetRspsCounter = 0;
        switch (msg.getCmd()) {
            case 73: {
                if (!bReConnectPaused && msg.getReplyCode() == 0) {
                    QQ.loginController.sendLogin(this);
                }
                break;
            }
            case 80: {
                LoginEchoMsg loginEchoMsg = (LoginEchoMsg) msg;
                // Reply codes 0, 12 and 14 all count as logged in: keys are stored, the reconnect
                // ends and buddy polling restarts; other codes are ignored.
                switch (msg.getReplyCode()) {
                    case 0:
                    case 12:
                    case 14:
                        QQ.loginController.setKey(loginEchoMsg.sSignature, loginEchoMsg.byteArrShortKey);
                        bReConnectPaused = true;
                        QQ.buddyController.startTimer();
                        QQ.buddyController.startQueryStatQuick();
                        QQ.buddyController.startMQQIngStartQuick();
                        QQ.qgroupInfoController.setGroupMask();
                        QQ.basicUI.notifyBuddyViewRefreshed();

                        break;
                }
                break;
            }
            case 81: {
                // Handled as a completed logout, so teardown runs even during a reconnect.
                disConnected(0, true);
                break;
            }
            case 102: {
                // With isLogout false, this teardown is skipped while a reconnect is in progress.
                disConnected(QQError.USER_LOG_IN_OTHER, false);
                break;
            }
            case 117: {
                NoteRedirectMsg msgRedirect = (NoteRedirectMsg) msg;
                String ip = Tools.int2IP(msgRedirect.dwServerIP);
                String port = Tools.short2Port(msgRedirect.wServerPort);
                // Store the redirect address first, because reConnect looks for the server that
                // follows the current URL.
                setUrl("socket://" + ip + ":" + port);
                reConnect(3);
                break;
            }
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void logout(boolean needRestart) {
        // A logout the server never answers is finished by onTimer on the sixth tick after
        // startLogoutTimer.
        this.needRestart = needRestart;
        QQ.commEngine.sendLogout(this);
        startLogoutTimer();
    }

    public void onTimer() {
        if (!isNetPaused) {
            QQ.commEngine.onRequestTimer();
            // Returning here skips the other counters for this tick, since the session has just
            // been torn down.
            if (!bReConnectPaused && ++reConnectTimer > RE_CONNECT_TIMEOUT) {
                // no server took the reconnect: the session ends with the error that began it
                bReConnectPaused = true;
                disConnected(rcErrID, false);
                return;
            }
            if (!helloPaused) {
                synchronized (this) { // reconnect after too long without any data from the server
                    noNetRspsCounter++;
                    if (noNetRspsCounter > MAX_NO_NET_RSPS_TIME) {
                        noNetRspsCounter = 0;
                        reConnect(QQError.NO_RESP_ERROR);
                        return;
                    }
                }
                if (QQ.globalSettings.isDormancied()) {
                    helloTimerCounter++;
                    if (helloTimerCounter >= MAX_HELLO_SAVING_INTERVAL) {
                        helloTimerCounter = 0;
                        QQ.commEngine.sendHello(this);
                    }
                }
            }
            // logoutTimerCounter is reset only by stopLogoutTimer, which teardown reaches through
            // clearRuntimeState.
            if (!logoutPaused) {
                logoutTimerCounter++;
                if (logoutTimerCounter > MAX_LOGOUT_TIME) {
                    disConnected(0, true);
                }
            }
        }
    }

    /**
     * disConnected calls this after saveRuntimeInfo, so lists and messages are saved before
     * userData.clearAllList runs.
     */
    private void logon() {
        QQ.loginController.logon();
        QQ.userData.clearAllList(true);
        QQ.buddyController.logon();
        QQ.msgController.logon();
        QQ.groupInfoController.logon();
        QQ.selfInfoController.logon();
    }

    private void clearRuntimeState() {
        QQ.loginController.clearRuntimeState();
        QQ.buddyController.clearRuntimeState();
        QQ.groupInfoController.clearRuntimeState();
        QQ.qgroupInfoController.clearRuntimeState();
        QQ.buddyAssistantController.clearRuntimeState();
        QQ.selfInfoController.clearRuntimeState();
        clearSelfRuntimeState();
    }

    private void saveRuntimeInfo() {
        QQ.userData.saveAllList();
        QQ.userData.saveAllMsg();
    }

    private void disConnected(int id, boolean isLogout) {
        // While a reconnect runs and this is not a logout, errors are ignored; callers that must
        // end the session set bReConnectPaused first, as onTimer's timeout and disconnected do.
        if (bReConnectPaused || isLogout) {
            QQ.commEngine.stopRequestTimer();
            saveRuntimeInfo();
            logon();
            clearRuntimeState();
            if (needRestart) {
                QQ.loginController.restartLogin();
                needRestart = false;
            } else {
                QQ.pauseQQ();
                QQ.basicUI.notifyDisconnect();
            }
            // A logout restores the user defaults; any other cause is reported through
            // QQError.onNetError with its id.
            if (isLogout) {
                QQ.basicUI.notifyLogoutSecess();
                QQ.userData.initDefault();
            } else {
                QQError.onNetError(id);
            }
            if (UICore.getInstance().mChatHeaderHandle != null) {
                UICore.getInstance().mChatHeaderHandle.closeAll();
            }
        }
    }

    public void startTimer() {
        // An empty URL falls back to the first configured server.
        if (url == null || url.length() == 0) {
            url = QQ.config.firstIMServer();
        }
        // Re-enables reconnects that stopReconnect disabled in an earlier session.
        bDisableReconnect = false ;
        QQ.commEngine.setImSocketURL(url);
        QQ.commEngine.startRequestTimer();
        isNetPaused = false;
    }

    protected void stopTimer() {
        isNetPaused = true;
        QQ.commEngine.stopRequestTimer();
    }

    private void clearSelfRuntimeState() {
        stopTimer();
        stopHelloTimer();
        stopLogoutTimer();
        stopReconnectTimer();
    }

    public void startHelloTimer() {
        helloPaused = false;
    }

    private void stopHelloTimer() {
        helloPaused = true;
    }

    private void stopReconnectTimer() {
        bReConnectPaused = true;
    }

    private void startLogoutTimer() {
        logoutPaused = false;
    }

    private void stopLogoutTimer() {
        noNetRspsCounter = 0;
        logoutTimerCounter = 0;
        logoutPaused = true;
    }

    public void handleIMError(int errCode, String err) {
        // Before login finishes, an error other than a login timeout ends the session; after login
        // it starts a reconnect unless one is already running; otherwise it is dropped.
        if (!QQ.loginController.timeOut(errCode) && !QQ.loginController.isLoginFinished()) {
            disConnected(errCode, false);
        } else if (QQ.loginController.isLoginFinished() && bReConnectPaused) {
            reConnect(errCode); // the connection broke after login: try the servers again
        }
    }

    public void handleRequestDiscard(short requestCmd) {
    }

    public void notifyDataRecv() {
        noNetRspsCounter = 0;
    }

    private void reConnect(int errID) {
        // A network error while a logout is pending finishes that logout instead of reconnecting.
        if (!logoutPaused) {
            disConnected(errID, true);
        } else if (bDisableReconnect) {
            disConnected(errID, false);
        } else {
            rcErrID = errID;
            reConnectTimer = 0;
            bReConnectPaused = false;
            QQ.config.initIMServer();
            // Moves on to the server after the current one, falling back to the first when none
            // follows.
            String reUrl = QQ.config.nextIMServer(QQ.netController.getUrl());
            if (reUrl == null || reUrl.length() <= 0) {
                reUrl = QQ.config.firstIMServer();
            }
            setUrl(reUrl);
            // Restarting the request timer makes the comm engine use the new socket URL.
            QQ.commEngine.stopRequestTimer();
            QQ.commEngine.setImSocketURL(url);
            QQ.commEngine.startRequestTimer();
            QQ.commEngine.sendGetKey(QQ.getSelfUin(), QQ.lc, QQ.guid, this);
        }
    }

    boolean isReconnecting() {
        return !bReConnectPaused;
    }

    void stopReconnect() {
        bReConnectPaused = true;
        // Blocks further reconnects until startTimer clears the flag again.
        bDisableReconnect = true;
    }

    void cancelReconnectAndLogout() {
        stopReconnect();
        disConnected(0, true);
    }

    public void reconnected() {
        if (!QQ.loginController.timeOut(40) && QQ.loginController.isLoginFinished()) {
            reConnect(40);
        }
    }

    public void disconnected() {
        // Ending the reconnect first keeps disConnected from skipping teardown.
        bReConnectPaused = true;
        disConnected(42, false);
    }


}
