/*
 * Keeps the logged-in user's own profile current. Once started, a polling timer re-requests the
 * detailed profile until a level-3 reply for the own number arrives. That reply stops polling and
 * triggers follow-up requests for the offline signature, the extended friend flag and the MQQ
 * level. Replies return through handleIMMsg, which dispatches on command number; a set flag bit
 * leads to a custom-face URL request, then an HTTP POST whose body comes back through decode.
 * Results are written to QQ.userData and the cached RedundantBuddyInfo, then pushed to QQ.basicUI,
 * and logon clears the cached state.
 */
package com.tencent.gqq2008.core.im;

import com.tencent.gqq2008.core.comm.ImListener;
import com.tencent.gqq2008.core.comm.struct.CustomFaceItem;
import com.tencent.gqq2008.core.comm.struct.FriendFlagExEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetOffInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.ImMsg;
import com.tencent.gqq2008.core.comm.struct.MQQInfoEchoMsg;
import com.tencent.q5.util.HttpCommunicator;
import com.tencent.q5.util.HttpMsg;
import com.tencent.q5.util.IProcessor;
import com.tencent.q5.util.Tools;

class SelfInfoController implements ImListener, IProcessor {
    // 自己刷新基本信息的时间间隔
    private static final int SELF_INFO_INTERVAL = 10;
    
    /**
     * Last level-3 profile reply for the own number; while null, getDetails treats the profile as
     * missing and restarts polling.
     */
    private GetInfoEchoMsg oldSelfInfoData = null;
    /**
     * Cached profile handed to the UI; signature and MQQ level replies patch it in place when it
     * exists.
     */
    private RedundantBuddyInfo details = null;
    private boolean needUO = false; // after info refreshed, notify the chatroom as well
    /**
     * Starts true, so onTimer sends nothing until startSelfInfoTimer runs; selfInfoFinished sets
     * it back.
     */
    private boolean isPaused = true;
    private int selfInfoTimer = 0;  //刷新自己详细资料的计时器
    private byte cTypeAndGrade = 0;
    private HttpCommunicator httpCommunicator = null;
    /**
     * Timestamp of the custom-face reply whose image is being downloaded; decode stores it with
     * the image bytes.
     */
    private long customImgTimeStamp = 0;
    /**
     * Holds the status most recently set locally, which may differ from what the server accepted.
     */
    private short selfOnlineStatus = 20;

    //发送请求自己的MQQ等级
    public void sendGetSelfMQQLevel() {

        // One-element array with the own number; the reply comes back as command 131 and is read
        // by updateMQQInfo.
        QQ.commEngine.sendGetMQQInfo(new long[]{QQ.userData.getSelfUin()}, this);
    }

    // 发送请求自己的详细资料,自己的资料需要轮询
    private void sendGetSelfDetails() {
        // Level 3 matches the only wLevel case handleIMMsg acts on; replies at other levels are
        // dropped.
        QQ.commEngine.sendGetRichInfo(QQ.userData.getSelfUin(),
                (short) 3, this);
    }

    private void sendGetSelfOffInfo() {
        // Sends the stored offline-info sequence with the number; a reply with subcommand 3 is
        // routed to updateSelfOffInfo.
        QQ.commEngine.sendGetOffInfo(new long[]{QQ.userData.getSelfUin()},
                new long[]{QQ.userData.getSelfOffInfoSeq()}, this);
    }

    private void sendGetCustomFaceUrl() {
        // Parallel one-element arrays: user type 1, the own number and image type 1; the reply
        // arrives as command 130.
        byte[] bytUserType = new byte[1];
        long[] longDstUin = new long[1];
        byte[] bytImageType = new byte[1];
        bytUserType[0] = 0x01;
        bytImageType[0] = 0x01;
        longDstUin[0] = QQ.getSelfUin();
        QQ.commEngine.sendGetCustomFaceUrl(bytUserType, longDstUin,
                bytImageType, this);
    }

    // 得到当前用户的省份代码
    private byte getProvinceCode(String sProvince) {
        // Returns the match index plus 2, so a match at index 0 gives 2; no match gives 0.
        for (int i = 0; i < QQ.PROVINCE_CODE.length; i++) {
            if (sProvince.equals(QQ.PROVINCE_CODE[i])) {
                return (byte) (i + 2);
            }
        }
        return 0;
    }

    public void sendClientSetting(byte[] settings) {
        QQ.commEngine.sendClientSetting(settings, this);
    }

    /**
     * Stops polling first so onTimer sends no more profile requests, then fires the follow-up
     * requests; synchronized with getDetails so the cached object is not replaced mid-update.
     */
    private synchronized void selfInfoFinished(GetInfoEchoMsg info) {
        stopSelfInfoTimer();
        // auto get offInfo
        sendGetSelfOffInfo();
        QQ.commEngine.sendFriendFlagEx((byte) 2, (short) 0,
                QQ.userData.getSelfUin(), this);

        this.sendGetSelfMQQLevel();
        this.oldSelfInfoData = info;
        // userData is updated before the buddy record is read to build a new details object.
        QQ.userData.selfDetailsFinished(info);
        // The first reply after logon creates the cache; later replies refresh the same object, so
        // references already handed out see the new data.
        if (details == null) {

            BuddyRecord buddy = QQ.userData.getSelfBuddyRecord();
            details = new RedundantBuddyInfo(buddy, info);
        } else {
            details.setDetails(info);
        }
        // needUO is the flag passed to startSelfInfoTimer when this polling round began.
        if (this.needUO) {
            QQ.basicUI.notifyGetInfoReceived4Chatroom(QQ.userData.getSelfDetails());
        }
        QQ.basicUI.notifyGetInfoReceived();
        QQ.basicUI.notifySelfFacesUpdate(null);
    }

    private void updateOffInfoReturned(GetOffInfoEchoMsg rsp) {
        // cResult 0 means success; any other value is reported as failure.
        boolean setSuccess = (rsp.cResult == 0);
        QQ.basicUI.notifyOffInfoSetResult(setSuccess);
    }

    public void updateSelfOffInfo(long[] dwUinBodys, long[] dwSeqs,
                                  String[] sOffInfos) {
        // update signature;
        if (dwUinBodys.length != dwSeqs.length
                || dwUinBodys.length != sOffInfos.length)
            return;
        // Mismatched array lengths, an empty batch or a first entry that is not the own number are
        // ignored silently; only index 0 is used.
        if (dwUinBodys.length <= 0
                || dwUinBodys[0] != QQ.userData.getSelfUin())
            return;
        // details may still be null before the first profile reply, but userData receives the
        // signature regardless.
        if (details != null) {
            details.signature = sOffInfos[0];
        }
        QQ.basicUI.notifyOffInfoReceived();
        QQ.userData.selfOffInfoFinished(sOffInfos[0], dwSeqs[0]);
    }

    public void changeSelfState(short stat) {
        // The local status changes before the request is sent, so getOnlineStatus returns the new
        // value at once; no shown code reverts it.
        setOnlineStatus(stat);
        QQ.commEngine.sendChangeStat(stat, this);
    }

    public void setOnlineStatus(short stat) {
        this.selfOnlineStatus = stat;
    }

    public short getOnlineStatus() {
        return selfOnlineStatus;
    }

    public void changeSelfOffInfo() {
        // Sends the cached signature, so details must be non-null, as it is after any getDetails
        // call.
        QQ.commEngine.sendSetOffInfo(details.signature, this);
    }

    public void changeSelfOffInfo(String sig) {
        QQ.commEngine.sendSetOffInfo(sig, this);
    }

    // ++++++++++++++++User Operation++++++++++++++++
    public synchronized RedundantBuddyInfo getDetails() {
        // With no profile yet, starts polling without chatroom notification and returns a
        // placeholder with null info. Each such call before the reply creates a new placeholder.
        if (details == null || oldSelfInfoData == null) {
            startSelfInfoTimer(false);
            details = new RedundantBuddyInfo(QQ.userData.getSelfBuddyRecord(), null);
        }
        return details;
    }

    public void startSelfInfoTimer(boolean needUO) {
        // Only a paused timer takes the new flag: a round started with false and called again with
        // true keeps false.
        if (isPaused) {
            this.needUO = needUO;
            isPaused = false;
        }
    }

    private void stopSelfInfoTimer() {
        isPaused = true;
        // Resetting the counter makes the next round send on its first tick, because 0 % 10 == 0.
        selfInfoTimer = 0;
    }

    public void onTimer() {
        // Post-increment: counter 0 sends, 1 to 9 skip, and 10 sends again.
        if (!isPaused && (selfInfoTimer++ % SELF_INFO_INTERVAL == 0)) {
            sendGetSelfDetails();
        }
    }

    protected void logon() {
        // Clearing both fields makes the next getDetails restart polling; isPaused and the counter
        // are left as they are.
        details = null;
        oldSelfInfoData = null;
        needUO = false;
        customImgTimeStamp = 0;
    }

    protected void clearRuntimeState() {
        // Only stops polling; the cached profile survives until logon.
        stopSelfInfoTimer();
    }

    /* ++++++++++++++++ implements ImListener ++++++++++++++++ */
    public void handleIMMsg(ImMsg msg) {

        // Reply code 1 is reported as an error for every command; other codes go to the
        // per-command switch.
        if (msg.getReplyCode() == 1) {
            QQError.onRespError(msg.getCmd(), msg.strError);
        } else {
            switch (msg.getCmd()) {
                // Profile reply: it completes the self-info only with reply code 0, level 3 and
                // the own number.
                case 90:
                    switch (msg.getReplyCode()) {
                        case 0:
                            GetInfoEchoMsg infoMsg = (GetInfoEchoMsg) msg;
                            switch (infoMsg.wLevel) {
                                case 3:
                                    if (infoMsg.dwUinBody == QQ.userData.getSelfUin())
                                        selfInfoFinished(infoMsg);
                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                    break;
                // Offline info: subcommand 1 is the outcome of a set request; subcommand 3 carries
                // signature data.
                case 106:
                    switch (msg.getReplyCode()) {
                        case 0:
                            GetOffInfoEchoMsg rsp = (GetOffInfoEchoMsg) msg;
                            switch (rsp.cSubCmd) {
                                case 1:
                                    updateOffInfoReturned(rsp);
                                    break;
                                case 3:
                                    updateSelfOffInfo(rsp.dwUinBody, rsp.dwSeq, rsp.sOfflineStatus);
                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                    break;
                case 114:
                    switch (msg.getReplyCode()) {
                        case 0:
                            FriendFlagExEchoMsg friendFlagExEchoMsg = (FriendFlagExEchoMsg) msg;
                            // Subcommand 2 matches the request sent in selfInfoFinished; flag 12
                            // decides between fetching the custom face and clearing it.
                            if (friendFlagExEchoMsg.cSubCmd == 2) {
                                if (BuddyRecord.isIdentityFlagEx(friendFlagExEchoMsg.flagSingle, (byte) 12)) {
                                    this.sendGetCustomFaceUrl();
                                } else {
                                    QQ.userData.setCustomFace(null, 0);
                                    QQ.basicUI.notifySelfFacesUpdate(null);
                                }
                            }
                            break;
                    }
                    break;
                case 130:
                    // This branch checks no reply code; it downloads only when cResult is 0, at
                    // least one user is listed, and the timestamp is newer than the stored one.
                    CustomFaceItem customFaceItem = (CustomFaceItem) msg;
                    if (customFaceItem.cResult == 0 && customFaceItem.cUserNum > 0
                            && customFaceItem.dwTimestamp[0] > QQ.userData.getCustomFaceTimeStamp()) {
                        // Saved before the download so decode can store it with the image.
                        this.customImgTimeStamp = customFaceItem.dwTimestamp[0];
                        getHeadImg(customFaceItem);
                    }
                    break;
                case 131:
                    switch (msg.getReplyCode()) {
                        case 0:
                            updateMQQInfo(msg);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 更新MQQ等级
     */
    private void updateMQQInfo(ImMsg msg) {

        // Only the first level is read, matching the one-element request from sendGetSelfMQQLevel.
        MQQInfoEchoMsg m = (MQQInfoEchoMsg) msg;
        setMQQLevel(m.iLevels[0]);
        if (details != null) {
            details.MQQLevel = m.iLevels[0];
        }
    }

    /**
     * 是否为vip
     */
    public boolean isVip() {
        return QQ.userData.getSelfMQQLevel() > 0;
    }

    public void getHeadImg(CustomFaceItem customFaceItem) {
        // Returns without a request when the download address is not positive, no user is listed
        // or the first number is invalid.
        if (customFaceItem.dwOptionDLIP1 <= 0
                || customFaceItem.dwUinBodyArr == null
                || customFaceItem.cUserNum <= 0
                || (!QQ.isValidQQNum(customFaceItem.dwUinBodyArr[0])))
            return;
        try {
            String net = Tools.int2IPNet(customFaceItem.dwOptionDLIP1);
            // An address that yields no host text sends nothing.
            if (net == null || net.length() == 0)
                return;
            String url = "http://" + net + ":80/GetFile";

            StringBuffer strBuf = new StringBuffer();
            // Form body: the values fixed at 1 mirror sendGetCustomFaceUrl, the source type is
            // looked up by cImageType[0], and PNG is requested.
            strBuf.append("VERSION=").append(0x01).append("&SRCUSERTYPE=")
                    .append(0x01).append("&SRCUIN=").append(
                    QQ.userData.getSelfUin()).append("&DSTUSERTYPE=")
                    .append(0x01).append("&DSTUIN=").append(
                    customFaceItem.dwUinBodyArr[0]).append("&IMAGETYPE=")
                    .append(0x01).append("&SIGNSTRING=").append(
                    customFaceItem.signString).append("&SRC-IMAGE-TYPE=")
                    .append(
                            CustomFaceItem.IMAGE_TYPE[customFaceItem.cImageType[0]])
                    .append("&TO-IMAGE-TYPE=").append("PNG");

            byte[] reqPacket = Tools.convertUnicode2UTF8Byte(strBuf.toString());
            HttpMsg m = new HttpMsg(url, reqPacket, this, true);
            m.setRequestMethod("POST");
            m.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // Any exception in building or sending is swallowed, leaving the stored face
            // unchanged.
            httpCommunicator.sendMsg(m);
        } catch (Exception e) {
        }
    }

    public void handleIMError(int cmd, String error) {

    }

    public void handleRequestDiscard(short cmd) {

    }

    /* ++++++++++++++++ implements IProcessor ++++++++++++++++ */
    public void handleError(HttpMsg req, String err) {

    }

    public boolean statusChanged(HttpMsg req, int status) {

        return true;
    }

    public void decode(HttpMsg req, byte[] packet) {

        // A 4-byte body is read as a return code that no case acts on; any other length is treated
        // as image bytes.
        if (packet == null)
            return;
        if (packet.length == 4) {
            long ret = Tools.getLongData(packet, 0);
            switch ((int) ret) {
                default:
                    break;
            }
        } else {
            try {
                // Uses the timestamp captured from the most recent command 130 reply.
                QQ.userData.setCustomFace(packet, this.customImgTimeStamp);
                QQ.basicUI.notifySelfFacesUpdate(packet);
            } catch (Exception e) {

            }
        }
    }

    public void setHttpCommunicator(HttpCommunicator httpCommunicator) {

        this.httpCommunicator = httpCommunicator;
    }

    /**
     * Level lives only in userData; the controller keeps no copy, but updateMQQInfo also mirrors
     * it into details.
     */
    public long getMQQLevel() {

        return QQ.userData.getSelfMQQLevel();
    }

    public void setMQQLevel(long mqqLevel) {

        QQ.userData.setSelfMQQLevel(mqqLevel);
    }
}
