/*
 * Turns application requests into protocol packets, sends them over one TCP connection, and hands
 * each decoded reply to the right listener. Every send method builds bytes through msgPkger,
 * stamped with the current iSeqNo. addRequest then records the sequence number and listener in
 * requestQueue and the bytes in sendQueue; a few lookups go through addDBCommand, which spaces
 * them out by timer ticks. An external caller must call startRequestTimer and then call
 * onRequestTimer repeatedly; each tick releases held commands and writes queued bytes once the
 * socket is connected. Incoming socket bytes are buffered, cut into length-prefixed packets,
 * decrypted, and sent either to svrListener/netMonitor or to the listener of the pending request
 * they answer.
 */
package com.tencent.gqq2008.core.comm;

import android.text.format.Time;

import com.tencent.gqq2008.core.comm.struct.CCHead;
import com.tencent.gqq2008.core.comm.struct.CCTxtMsg;
import com.tencent.gqq2008.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.ImMsg;
import com.tencent.gqq2008.core.comm.struct.MQQInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.MQQIngInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.stGetFriendGroupInfoC2S;
import com.tencent.gqq2008.core.comm.struct.stGetFriendMemoC2S;
import com.tencent.gqq2008.core.comm.struct.stGetOffInfoC2S;
import com.tencent.gqq2008.core.comm.struct.stGrpInfoRqstDataC2S;
import com.tencent.gqq2008.core.comm.struct.stGrpUpdtInfoRqstDataC2S;
import com.tencent.gqq2008.core.comm.struct.stSmsMsgC2S;
import com.tencent.gqq2008.core.comm.struct.stUserSimpleInfo;
import com.tencent.gqq2008.core.config.Config;
import com.tencent.q5.util.SocketDataListener;
import com.tencent.q5.util.TcpSocket;
import com.tencent.q5.util.Tools;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Registers itself as the SocketDataListener of the socket it opens, so received bytes and socket
 * errors come back through handleSocketData and handleSocketErr.
 */
public class CommEngine implements SocketDataListener
{

    /**
     * Capacity handed to the receive Buffer that startRequestTimer creates.
     */
    public static final int MAX_BUFFER_SIZE = 1024;
    /**
     * Holds received bytes until readImPacksFromBuffer can cut whole packets from them; created by
     * startRequestTimer and set to null by stopRequestTimer.
     */
    private Buffer recvBufIm = null;
    private TcpSocket imSocket = null;
    /**
     * Raw packet bytes waiting to be written; addRequest appends and doSend drains from the front,
     * both under this vector's lock.
     */
    private Vector sendQueue = new Vector();
    /**
     * One ImRequestItem per request still waiting for its reply; onRecvBasicImData removes the
     * matched item and trims the oldest entries beyond MAX_RESPONSE_QUEUE_SIZE.
     */
    public Vector requestQueue = new Vector();
    /**
     * Requests that addDBCommand holds back; getDBCommand moves them into the normal send path one
     * at a time.
     */
    private Vector DBCommandQueue = new Vector();
    /**
     * Compared with TcpSocket.type in both socket callbacks; data or errors from a socket of any
     * other type are ignored.
     */
    public static final int SOCKET_TYPE_IM = 0;

    public static final int SOCKET_TYPE_RELAY = 1;
    public static String imURL = null;
    /**
     * Static although setConfig assigns it through an instance, so the last call wins for all
     * instances.
     */
    public static Config config = null;

    public static String lc = null;
    public static long dwKeyForEncript = 0L;

    public static final short CCHEAD_LEN = 40;
    public static final short SESSIONKEY_LEN = 16;

    /**
     * Upper bound on requestQueue after each reply; older items beyond it are dropped and their
     * listeners get handleRequestDiscard.
     */
    private static final int MAX_RESPONSE_QUEUE_SIZE = 60;

    /**
     * Sequence number for the next request. Senders stamp it into the packet and then increment
     * it, but only when the packer returned bytes. addRequest resets it to 1 when it has gone
     * negative, so after 32767 wraps to -32768 the packet goes out with -32768, iSeqNo becomes 1,
     * and the caller's increment leaves 2.
     */
    private short iSeqNo = 0;
    private long dwTryTimer = 1;
    public static final int IM_CMD_OFFSET_IN_PROTOCOL = 5;
    /**
     * CC sub-command used in headers built by sendCCBasicCC, and the only sub-command
     * doReceiveImData lets through for received CC packets.
     */
    public static final short CC_CMD_MSG = 0x0b;

    /**
     * Counter written into each CC text body. It advances after every body sendCCBasicCC builds,
     * whether or not the packet was accepted.
     */
    private long dwCCTxtMsgSeq = 0;
    /**
     * Sequence number of the last validate-code message received; sendValidateCode answers with it
     * instead of iSeqNo and does not advance either.
     */
    private short iSeqNoVerifyCode =0;
    /**
     * Scratch slot for the listener matched during one reply; it is cleared at the start of every
     * match and read after the lock is released.
     */
    private ImListener imListener;
    /**
     * Receives messages the server sends on its own (server messages, status updates,
     * validate-code prompts, CC text) rather than replies to requests.
     */
    private ImListener svrListener;
    /**
     * Told about forced quits, redirects, socket errors and every received packet of full header
     * length.
     */
    private NetMonitor netMonitor;
    /**
     * Own account number, put into every outgoing packet; sendLogin sets it before packing.
     */
    public long uin;
    /**
     * Tick budget used to space throttled commands. Each addDBCommand adds C_DBCMD_PERIOD, and
     * each timer tick in getDBCommand takes one away while it is positive.
     */
    private int iDBTimer = 0;
    private final int C_DBCMD_PERIOD = 5;
   /**
    * Gates onRequestTimer; startRequestTimer sets it and stopRequestTimer clears it.
    */
   private boolean requestTimerOn = false;
   private volatile boolean aborting = false;   // 指明socket正处于abortImSocket过程中

    /**
     * Static flag, only stored and returned by the two accessors near the end of this class.
     */
    static private boolean fileTransSwitch = true;

    public ImMsgPkger msgPkger;

    /**
     * Entries are long[]{seq, targetUin, flag}. The flag is -1 when the GETINFO request is created
     * and becomes 1 once addRequest has queued it. Replies are matched by target uin only against
     * entries whose flag is positive.
     */
    private Vector getInfoSeqAndUin;

  

    /**
     * Sends at once through addRequest with the MQQ_SUB_CMD_MOBILE_ONLINE sub-command for the
     * given uins; the sequence number is consumed only if packing succeeds.
     */
    public void sendGetMQQIngInfo(long[] dwDstUin, ImListener lis){

            byte[] request = msgPkger.makeGetMQQIngInfoPkg(uin,iSeqNo,MQQIngInfoEchoMsg.MQQ_SUB_CMD_MOBILE_ONLINE,dwDstUin);

            if(request!=null)
            {
                this.addRequest(iSeqNo,request,lis);
                iSeqNo++;
            }	 

    }
    /**
     * Same flow as sendGetMQQIngInfo, but built by makeGetMQQInfoPkg with the sub-command constant
     * taken from MQQInfoEchoMsg.
     */
    public void sendGetMQQInfo(long[] dwDstUin, ImListener lis){

            byte[] request = msgPkger.makeGetMQQInfoPkg(uin,iSeqNo,MQQInfoEchoMsg.MQQ_SUB_CMD_SUPER_QQ,dwDstUin);

            if(request!=null)
            {
                this.addRequest(iSeqNo,request,lis);
                iSeqNo++;
            }	 

    }

    /**
     * Creates the packer and the GETINFO tracking list and takes a clock-derived starting sequence
     * number; no socket or receive buffer exists until setImSocketURL or startRequestTimer.
     */
    public CommEngine(ImListener svrListener, NetMonitor netMonitor)
    {
        msgPkger = new ImMsgPkger();
        getInfoSeqAndUin = new Vector();

        iSeqNo = getInitSeqNo();
        this.svrListener = svrListener;
        this.netMonitor = netMonitor;
    }

    public void setImSocketURL(String url){
        if(imSocket == null)
            imSocket = new TcpSocket();
        if(url!= null && url.startsWith("socket://"))
            CommEngine.imURL = url;
        imSocket.setURL(CommEngine.imURL);
    }

    public void setConfig(Config config)
    {
        this.config = config;
    }

    /**
     * Returns an empty string rather than null when no config has been set.
     */
    public String getRelayURL() {
        String url = "";
        if (config != null)
        {
            url = this.config.firstRelayServer();
        }
        return url;
    }

    public String getCurImUrl()
    {
        return this.imURL;
    }

    /**
     * Writes the shared static licence; sendLogin overwrites it again with its own argument.
     */
    public void setLincence(String lic)
    {
        lc = lic;
    }

    public long getKeyForEncript()
    {
        return this.dwKeyForEncript;
    }

    public void startRequestTimer()
    {
        if(recvBufIm == null)
           recvBufIm = new Buffer(MAX_BUFFER_SIZE);
        this.requestTimerOn = true;

        // 启动socket
        if (imSocket == null)
        {
            imSocket = new TcpSocket();
        }
        if(!imSocket.isConnect())
        {
            openImSocket(this.imURL);
        }
    }

    /**
     * Clears every queue without calling handleRequestDiscard, so pending listeners get no reply
     * and no discard notice. abortImSocket runs before the buffer is dropped, and it marks the
     * engine as aborting so that errors raised by the release are not reported.
     */
    public void stopRequestTimer()
    {
        this.requestTimerOn = false;
        this.sendQueue.removeAllElements();
        this.requestQueue.removeAllElements();
        this.getInfoSeqAndUin.removeAllElements();
        this.DBCommandQueue.removeAllElements();
        this.abortImSocket();
        recvBufIm = null;
    }

    public short getSeq()
    {
        return iSeqNo;
    }

    /**
     * One tick of the send loop. It does nothing while the timer is off or an abort is in
     * progress. A held command is released before sending so that it can go out in the same tick.
     * Every exception is swallowed.
     */
    public void onRequestTimer()
    {
        try{
            if (this.requestTimerOn && !aborting)
            {
            // 检查数据库命令队列，如有命令则自动发送
                this.getDBCommand();

                // A socket recreated here is not connected; only openImSocket connects it, so
                // queued bytes wait until then.
                if (imSocket == null)
                {
                    imSocket = new TcpSocket();
                }

                if(imSocket.isConnect())
                {
                    doSend(); // 如果有数据，发送数据
                }
            }
        }
        catch(Exception e){}
    }


    /**
     * Keeps the low 16 bits of the clock, then shifts the int-promoted value right by one, giving
     * -16384..16383. For example 0x1234 becomes 0x091A, while 0x8000 (-32768) becomes 0xC000
     * (-16384); a negative start is reset to 1 by the first addRequest.
     */
    private short getInitSeqNo()
    {
        short r = (short)System.currentTimeMillis();
        return (short)(r >>> 1);
    }

    /**
     * Skipped entirely, with no sequence number consumed, when the licence is null or empty;
     * doReceiveImData leaves the reply to this command undecrypted.
     */
    public void sendGetKey(long uin, String licence, String guid, ImListener lis)
    {
        if ((licence != null) && (licence.length() > 0))
        {
            byte[] request = msgPkger.makeGetKeyPkg(uin, iSeqNo, licence, guid);
            // 我们发送消息,保存到request
            if (request != null)
            {
                addRequest(iSeqNo, request, lis);
                iSeqNo++;
            }

        }
    }

    /**
     * Requires a non-empty licence. uin and the static lc are stored before packing, so they
     * change even if the packer returns null. A non-empty group code array selects the packer
     * overload that carries the codes and their count. The packer learns its own uin only after
     * the request is queued.
     */
    public void sendLogin(long uin, String pwd, short loginState, short language,
                          String licence, long[] dwGroupCode, ImListener lis)
    {
        if ((licence != null) && (licence.length() > 0))
        {
            byte[] request;
            this.uin = uin;
            lc = licence;

            if(dwGroupCode !=null &&dwGroupCode.length != 0)
            {
                request = msgPkger.makeLoginPkg(uin, iSeqNo, (short)0x08, (short)1, language,
                                                lc.getBytes(), pwd, loginState,(short)dwGroupCode.length,dwGroupCode);
            }
            else
            {
                request = msgPkger.makeLoginPkg(uin, iSeqNo, (short)0x08, (short)1, language,
                                                lc.getBytes(), pwd, loginState);
            }

            // 我们发送消息,保存到request
            if (request != null)
            {
                addRequest(iSeqNo, request, lis);
                iSeqNo++;
                this.msgPkger.setSelfUin(uin);
            }
        }
    }

    public void sendLogout(ImListener listener)
    {
        // The packet carries whatever uin the last sendLogin stored.
        byte[] request = msgPkger.makeLogoutPkg(uin, iSeqNo);
        if (request != null)
        {
            addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    public void sendHello(ImListener listener)
    {
        byte[] request = msgPkger.makeHelloPkg(uin, iSeqNo);
        if (request != null)
        {
            addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    /**
     * Throttled through addDBCommand; the post-increment passes the current sequence number and
     * advances it in one step.
     */
    public void sendQueryStat(ImListener listener)
    {
        byte[] request = msgPkger.makeQueryStatPkg(uin, iSeqNo);
        if (request != null)
        {
            addDBCommand(iSeqNo++, request, listener);
        }
    }

    public void sendList(long uQQUin,long subSeq, ImListener lis)
    {
        byte[] request = msgPkger.makeListPkg(uin, iSeqNo,uQQUin,subSeq);	// get firends

        if (request != null)
        {
            addRequest(iSeqNo, request, lis);
            iSeqNo++;
        }
    }

    /**
     * Converts the text with Tools.Unicode2Byte and appends a fixed 16-byte trailer, the same one
     * getEmoAndMsgByte builds. A 10-byte encoded text therefore yields a 26-byte payload.
     */
    public void sendClientMsg(long destUin, String msgBody, ImListener listener)
    {
        //每一条消息后面带上表情代码
        byte[] EmoCode = new byte[16];
        EmoCode[1] = 0x20;
        EmoCode[4] = (byte)0x09;
        EmoCode[9] = (byte)0x86;
        EmoCode[10] = (byte)0x02;
        EmoCode[11] = (byte)0x8b;
        EmoCode[12] = (byte)0x5b;
        EmoCode[13] = (byte)0x53;
        EmoCode[14] = (byte)0x4f;
        EmoCode[15] = (byte)0x0d;

        //将表情拷贝到消息后面
        byte[] msg = Tools.Unicode2Byte(msgBody);
        byte[] msgByte = new byte[msg.length+EmoCode.length];
        System.arraycopy(msg, 0, msgByte, 0, msg.length);
        System.arraycopy(EmoCode, 0, msgByte, msg.length, EmoCode.length);

        byte[] request = msgPkger.makeCltMsgPkg(uin, iSeqNo, destUin, msgByte);
        if (request != null)
        {
            addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }

    }

    public void sendClientSetting(byte[] setting, ImListener lis) {
        byte[] request = msgPkger.makeClientSettingPkg(uin, iSeqNo, setting);
        if (request != null) {
            this.addRequest(iSeqNo, request, lis);
            iSeqNo++;
        }
    }

    public void sendChangeStat(short state, ImListener listener)
    {
        byte[] request = msgPkger.makeChngStatPkg(uin, iSeqNo, state);
        if (request != null)
        {
            addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    /**
     * The tracking entry is added before addDBCommand so that addRequest can flip its flag to 1
     * whenever the throttle actually queues the request, possibly several ticks later. A reply
     * then matches it by destUin rather than by sequence number.
     */
    public void sendGetRichInfo(long destUin, short infoLevel, ImListener listener)
    {
        byte[] request = msgPkger.makeGetRichInfoPkg(uin, iSeqNo, infoLevel, destUin);
        if (request != null)
        {
            //将请求队列中添加进去

            this.getInfoSeqAndUin.addElement(new long[]{iSeqNo,destUin,-1});
            addDBCommand(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    /**
     * Goes through the throttle like the other lookups, so bursts are spaced C_DBCMD_PERIOD ticks
     * apart.
     */
    public void sendGetSimpleInfo(short wFriendPos, ImListener listener)
    {
        byte[] request = msgPkger.makeGetSmplInfoPkg(uin, iSeqNo, wFriendPos);
        if (request != null)
        {
            addDBCommand(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    /**
     * A null info object returns before any sequence number is consumed.
     */
    public void sendUpdateSimpleInf(stUserSimpleInfo pInfo, ImListener listener){
            if(pInfo==null){
                    return ;
            }
            byte[] request = msgPkger.makeUpdateUserSimpleInfo(uin, iSeqNo, pInfo);
            if (request != null)
            {
                    addRequest(iSeqNo, request, listener);
                    iSeqNo++;
            }

    }

    public void sendFinger(short age, short gender, short provID, ImListener listener)
    {
        byte[] request = msgPkger.makeFingerPkg(uin, iSeqNo, age, gender, provID);
        if (request != null)
        {
            addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    /**
     * Nickname-only search: the other numeric and string criteria are passed as 0 and null.
     */
    public void sendFinger(String sNick, ImListener listener)
    {
        byte[] request = msgPkger.makeFingerPkg(uin, iSeqNo, 0L, sNick, null, 0L);
        if (request != null)
        {
            addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    /**
     * wbodyLen is forwarded unchecked; sendCCBasicCC passes the exact body length cast to short.
     */
    public void sendC2CMsg(long dwToUin, short wbodyLen, byte[] ccBody, ImListener listener)
    {
        if (ccBody != null)
        {
            byte[] request = msgPkger.makeC2CMsgPkg(uin, iSeqNo, dwToUin, wbodyLen, ccBody);
            if (request != null)
            {
                addRequest(iSeqNo, request, listener);

                iSeqNo++;
            }
        }
    }

    // 发送基础CCTxtMsg消息
    public void sendCCBasicCC(long dwToUin, byte charMsgType, String msg, byte[] msgByte, ImListener listener)
    {
        // The header takes getSeq(), the same value sendC2CMsg later stamps on the outer packet,
        // because iSeqNo does not change in between.
        CCHead ccHead = new CCHead();
        ccHead.initCCHead(uin, dwToUin, CC_CMD_MSG, getSeq());

        byte[] msgData = null;

        // Text in msg wins over msgByte. A text that fails to convert or converts to nothing
        // aborts the send, and with both arguments null nothing is sent.
        if (msg != null)
        {
            try
            {
                msgData = Tools.Unicode2Byte(msg);
            }
            catch (Exception e)
            {
                msgData = null;
            }

            if (msgData == null || msgData.length <= 0)
            {
                return;     // 转换失败，表示CC报文不可能填充数据
            }
        }
        else if (msgByte != null)
        {
            msgData = msgByte;
        }
        else
        {
            return;
        }

        // fill body
        int pos = 0;
        // Body layout is header, 4-byte text counter, 1-byte message type, then the payload, so a
        // 6-byte payload gives CCHead.CCHeadLen + 11 bytes.
        int len = CCHead.CCHeadLen + 4/*yCCTxtMsgSeqNo*/ + 1/*yCCTxtMsgType*/ + msgData.length/*TxtMsg*/;
        byte[] body = new byte[len];

        Tools.copyData(body, pos, ccHead.toByte(), CCHead.CCHeadLen);
        pos += CCHead.CCHeadLen;

        Tools.DWord2Byte(body, pos, dwCCTxtMsgSeq);
        pos += 4;

        body[pos] = charMsgType;
        pos++;

        Tools.copyData(body, pos, msgData, msgData.length);

        sendC2CMsg(dwToUin, (short)len, body, listener);

        // Advances even when sendC2CMsg drops the packet because the packer returned null.
        dwCCTxtMsgSeq++;
    }

    // 发送加对方为好友
    public void sendAddToList(long friendUin, ImListener listener)
    {
        // Friend-list changes here and in the two methods below are throttled through addDBCommand
        // rather than sent at once.
        byte[] request = msgPkger.makeAddToListPkg(uin, iSeqNo, friendUin);
        if (request != null)
        {
            addDBCommand(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    // 确认加对方为好友
    public void sendAckAddFriend(long friendUin, short wCode, String reason, ImListener listener)
    {
        byte[] request = msgPkger.makeAckAddToListPkg(uin, iSeqNo, friendUin, wCode, reason);
        if (request != null)
        {
            addDBCommand(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    // 删除好友
    public void sendDelFriend(long friendUin, ImListener listener)
    {
        byte[] request = msgPkger.makeDelFromListPkg(uin, iSeqNo, friendUin);
        if (request != null)
        {
            addDBCommand(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    public void sendGsm(byte cType,String sGsmNo,String sMsg, ImListener listener)
    {
        // Both the number and the text must be non-empty, otherwise nothing is sent and no
        // sequence number is used.
        if ((sGsmNo != null) && (sMsg != null) && (sGsmNo.length() > 0) && (sMsg.length() > 0))
        {
            byte[] request = msgPkger.makeGsmPkg(uin, iSeqNo, cType, sGsmNo, sMsg);
            if (request != null)
            {
                addRequest(iSeqNo, request, listener);
                iSeqNo++;
            }
        }
    }

    public void sendGetSig(byte charType, ImListener listener)
    {
        byte[] request = msgPkger.makeGetSignPkg(uin, iSeqNo, charType);
        if (request != null)
        {
            addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    // 设置离线状态
    public void sendSetOffInfo(String sig, ImListener listener)
    {
        // Sub-command 0x01 carries the status text in sOfflineStatus, while sendGetOffInfo uses
        // 0x03 on the same structure and packer.
        stGetOffInfoC2S pGetOffInfoC2S = new stGetOffInfoC2S();
        pGetOffInfoC2S.cSubCmd = 0x01;
        pGetOffInfoC2S.cOSSign= 1;
        pGetOffInfoC2S.sOfflineStatus = sig;

        byte[] request = msgPkger.makeGetOffInfoPkg(uin, iSeqNo, pGetOffInfoC2S);
        if (request != null)
        {
            addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    public void sendGetOffInfo(long[] dwUinBody, long[] dwSeq, ImListener listener)
    {
        // The two arrays are parallel and must have equal length; a mismatch or a null returns
        // silently.
        if (dwUinBody == null ||
            dwSeq == null ||
            dwUinBody.length != dwSeq.length)
        {
            return;
        }

        // The count is cast to short, so a length above 32767 wraps negative and the array
        // allocation below throws.
        short wUinNum = (short)dwUinBody.length;
        stGetOffInfoC2S pGetOffInfoC2S = new stGetOffInfoC2S();
        pGetOffInfoC2S.cSubCmd = 0x03;
        pGetOffInfoC2S.wUinNum = wUinNum;
        pGetOffInfoC2S.dwUinBody = new long[wUinNum];
        pGetOffInfoC2S.dwSeq = new long[wUinNum];

        for (int i = 0; i < wUinNum; i++)
        {
            pGetOffInfoC2S.dwUinBody[i] = dwUinBody[i];
            pGetOffInfoC2S.dwSeq[i] = dwSeq[i];
        }

        byte[] request = msgPkger.makeGetOffInfoPkg(uin, iSeqNo, pGetOffInfoC2S);
        if (request != null)
        {
            addDBCommand(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    public void sendGetFriendMemo(byte cPage, ImListener listener)
    {
        stGetFriendMemoC2S pGetFriendMemoC2S = new stGetFriendMemoC2S();
        // Sub-protocol 0x00 requests one page of memos; sendGetSingleFriendMemo uses 0x03 with one
        // uin and sendSetFriendMemo uses 0x01 with data.
        pGetFriendMemoC2S.cSubProtocol = 0x00;
        pGetFriendMemoC2S.cPage = cPage;

        byte[] request = msgPkger.makeGetFriendMemoPkg(uin, iSeqNo, pGetFriendMemoC2S);
        if (request != null)
        {
            addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    public void sendGetSingleFriendMemo(long requestUin, ImListener listener)
    {
        stGetFriendMemoC2S pGetFriendMemoC2S = new stGetFriendMemoC2S();

        pGetFriendMemoC2S.cSubProtocol = 0x03;
        pGetFriendMemoC2S.uUin = requestUin;

        byte[] request = msgPkger.makeGetFriendMemoPkg(uin, iSeqNo, pGetFriendMemoC2S);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    public void sendSetSingleFriendMemo(byte cClearList, long dstUin, String sRealName, ImListener listener)
    {
        byte[] request = msgPkger.makeSetSingleFriendMemoPkg(uin, iSeqNo, cClearList,
                                                             dstUin, sRealName);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    public void sendSetFriendMemo(byte cClearList, long[] dwQQuin, byte[] cGender,
                                  String[] sRealName, String[] sMobile, String[] sPhone,
                                  String[] sAddress, String[] sEmail, String[] sPostCode,
                                  ImListener listener)
    {
        // dwQQuin fixes the entry count, and each optional array is copied only when its length
        // equals that count. With three uins and a two-element sMobile, every mobile stays null;
        // gender falls back to 0.
        if (dwQQuin == null)
        {
            return;
        }

        stGetFriendMemoC2S pGetFriendMemoC2S = new stGetFriendMemoC2S();

        pGetFriendMemoC2S.cSubProtocol = 0x01;
        pGetFriendMemoC2S.cClearList = cClearList;

        int num = dwQQuin.length;
        pGetFriendMemoC2S.dwQQuin = new long[num];
        pGetFriendMemoC2S.cGender = new byte[num];
        pGetFriendMemoC2S.sRealName = new String[num];
        pGetFriendMemoC2S.sMobile = new String[num];
        pGetFriendMemoC2S.sPhone = new String[num];
        pGetFriendMemoC2S.sAddress = new String[num];
        pGetFriendMemoC2S.sEmail = new String[num];
        pGetFriendMemoC2S.sPostCode = new String[num];

        for (int i = 0; i < num; i++)
        {
            pGetFriendMemoC2S.dwQQuin[i] = dwQQuin[i];

            if (cGender != null && cGender.length == num)
            {
                pGetFriendMemoC2S.cGender[i] = cGender[i];
            }

            if (sRealName != null && sRealName.length == num && sRealName[i] != null)
            {
                pGetFriendMemoC2S.sRealName[i] = sRealName[i];
            }

            if (sMobile != null && sMobile.length == num && sMobile[i] != null)
            {
                pGetFriendMemoC2S.sMobile[i] = sMobile[i];
            }

            if (sPhone != null && sPhone.length == num && sPhone[i] != null)
            {
                pGetFriendMemoC2S.sPhone[i] = sPhone[i];
            }

            if (sAddress != null && sAddress.length == num && sAddress[i] != null)
            {
                pGetFriendMemoC2S.sAddress[i] = sAddress[i];
            }

            if (sEmail != null && sEmail.length == num && sEmail[i] != null)
            {
                pGetFriendMemoC2S.sEmail[i] = sEmail[i];
            }

            if (sPostCode != null && sPostCode.length == num && sPostCode[i] != null)
            {
                pGetFriendMemoC2S.sPostCode[i] = sPostCode[i];
            }
        }

        byte[] request = msgPkger.makeGetFriendMemoPkg(uin, iSeqNo, pGetFriendMemoC2S);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    public void sendGetGroupInfo(byte cSubCmd, byte cRqustType, long dwRqustwSeq, ImListener listener)
    {
        stGetFriendGroupInfoC2S pGetFriendGroupInfoC2S = new stGetFriendGroupInfoC2S();
        pGetFriendGroupInfoC2S.cSubCmd = cSubCmd;
        pGetFriendGroupInfoC2S.cRqustType = cRqustType;
        pGetFriendGroupInfoC2S.dwRqustwSeq = dwRqustwSeq;

        byte[] request = msgPkger.makeGetFriendGroupInfoPkg(uin, iSeqNo, pGetFriendGroupInfoC2S);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    public void sendFingerM(byte cNum, byte cGender, byte cAge, byte cProvinceID, ImListener listener)
    {
        byte[] request = msgPkger.makeFingerMPkg(uin, iSeqNo, cNum, cGender, cAge, cProvinceID);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    public void sendSetGroupMask(short wNum, byte[] cOption, long[] dwGroupCode, ImListener listener)
    {
        // Rejects null, empty or unequal-length arrays. wNum is passed through unchecked against
        // their length.
        if ((cOption == null) ||
            (dwGroupCode == null) ||
            (cOption.length <= 0) ||
            (dwGroupCode.length <= 0) ||
            (cOption.length != dwGroupCode.length))
        {
            return;
        }

        byte[] request = msgPkger.makeSetGroupMaskPkg(uin, iSeqNo, wNum, cOption, dwGroupCode);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    public void sendQueryStat2(byte cSubCmd, long dwBeginUin, ImListener listener)
    {
        byte[] request = msgPkger.makeQueryStat2Pkg(uin, iSeqNo, cSubCmd, dwBeginUin);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    public void sendFriendFlagEx(byte subCmd, short startPos, long queryUIN, ImListener listener)
    {
        // Only sub-commands 0x01 and 0x02 are sent; any other value returns without using a
        // sequence number.
        if (subCmd == 0x01 || subCmd == 0x02)
        {
            byte[] request = msgPkger.makeFriendFlagExPkg(uin, iSeqNo, subCmd, startPos, queryUIN);

            if (request != null)
            {
                addRequest(iSeqNo, request, listener);
                iSeqNo++;
            }
        }
    }


    //群加入、脱离群系列接口
    //增加成员/同意加入群成员请求
    public void sendGrpAddDel(long dwGrpUin, byte cOperType, long[] dwUinOper, ImListener listener)
    {
        // Only a null array is rejected; an empty array still goes to the packer.
        if ((dwUinOper == null) ||
            (dwUinOper.length < 0))
        {
            return;
        }
        byte[] request = msgPkger.makeGrpAddDelMemPkg(uin, iSeqNo, dwGrpUin, cOperType, dwUinOper);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    //修改群信息
    public void sendGrpChngInfo(stGrpInfoRqstDataC2S pInfo, ImListener listener)
    {
        if((pInfo==null))
        {
                return ;
        }

        byte[] request = msgPkger.makeGrpChngInfo(uin, iSeqNo, pInfo);

        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }

    }

    //获得群信息
    public void sendGrpGetInfo(long dwGrpUin, ImListener listener)
    {
        byte[] request = msgPkger.makeGrpGetInfoPkg(uin, iSeqNo, dwGrpUin);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    //finger
    public void sendGrpFinger(byte cFingerType, long dwGroupCode, ImListener listener)
    {
        byte[] request = msgPkger.makeGrpFingerPkg(uin, iSeqNo, cFingerType, dwGroupCode);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    //申请加入群
    public void sendGrpJoinGrp(long dwGrpUin, ImListener listener)
    {
        byte[] request = msgPkger.makeGrpJoinGrp(uin, iSeqNo, dwGrpUin);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    //拒绝加入群
    public void sendGrpDenyJoin(long dwGrpUin, byte cType, long dwRequestUin, String strMsg, ImListener listener)
    {
        byte[] request = msgPkger.makeGrpDenyJoinGrp(uin, iSeqNo, dwGrpUin, cType, dwRequestUin, strMsg);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    //退出群
    public void sendGrpExit(long dwGroupUin, ImListener listener)
    {
        byte[] request = msgPkger.makeGrpExitGrp(uin, iSeqNo, dwGroupUin);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    //群消息发送
    public void sendGrpSendMsg(long dwGroupUin, String sMsg, ImListener listener)
    {
        // Empty text is rejected here; unlike sendGrpBroadCastMsgNew, no trailer is appended and
        // the string goes to the packer as is.
        if((sMsg==null)||(sMsg.length()<=0))
        {
            return ;
        }
        byte[] request = msgPkger.makeGrpSendMsgPkg(uin, iSeqNo, dwGroupUin, sMsg);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }

    }

    //获得群成员状态信息
    public void sendGrpGetMemStat(long dwGroupUin, ImListener listener)
    {
        byte[] request = msgPkger.makeGrpGetMemStat(uin, iSeqNo, dwGroupUin);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    //同意加入某群/获得群成员信息
    public void sendGrpGetMemInfo(long dwGroupUin, long[] dwUin, ImListener listener)
    {
        // At least one member uin is required.
        if((dwUin==null)||(dwUin.length<=0))
        {
            return ;
        }

        byte[] request = msgPkger.makeGrpGetMemInfo(uin, iSeqNo, dwGroupUin, dwUin);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    //获得群列表
    public void sendGrpGetList(ImListener listener)
    {
        byte[] request = msgPkger.makeGrpGetLst(uin, iSeqNo);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    //群信息更新
    public void sendGrpUpdateInfo(long dwGroupUin,stGrpUpdtInfoRqstDataC2S pInfo, ImListener listener)
    {
        // pInfo is handed to the packer without a null check, unlike sendGrpChngInfo.
        byte[] request = msgPkger.makeGrpUpdtInfo(uin, iSeqNo, dwGroupUin, pInfo);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    //获得群的简单信息
    public void sendGrpGetSimpleInfo(long dwGroupUin,long dwSeqSub, long dwNext, ImListener listener)
    {
        byte[] request = msgPkger.makeGrpGetSimpleInfo(uin, iSeqNo, dwGroupUin,dwSeqSub, dwNext);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    //获得群成员的详细信息
    public void sendGrpGetMemDetailInfo(long dwGroupUin, long dwDesUin, ImListener listener)
    {
        byte[] request = msgPkger.makeGrpGetMemDtlInfo(uin, iSeqNo, dwGroupUin,dwDesUin);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    //获得群的详细信息
    public void sendGrpGetFrm(long dwGroupUin,byte cType,long dwSeqSub, ImListener listener)
    {
        byte[] request = msgPkger.makeGrpGetFrm(uin, iSeqNo, dwGroupUin,cType,dwSeqSub);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    //群内点对点消息/验证添加好友问题
    public void sendGrpP2PMsg(long dwGroupUin,long dwRcvUin, String sMsg, ImListener listener)
    {
        // Empty text is rejected before packing; the string goes to the packer without the
        // trailer.
        if((sMsg==null)||(sMsg.length()<=0))
        {
            return ;
        }
        byte[] request = msgPkger.makeGrpP2PMsg(uin, iSeqNo, dwGroupUin,dwRcvUin,sMsg);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    /**
     * Returns null for a null or empty string; otherwise it returns the encoded text followed by
     * the same fixed 16-byte trailer as sendClientMsg.
     */
    private byte[] getEmoAndMsgByte(String msgBody)
    {
        byte[] msgByte = null;
        if(msgBody!=null && msgBody.length()>0)
        {
            //每一条消息后面带上表情代码
            byte[] EmoCode = new byte[16];
            EmoCode[1] = 0x20;
            EmoCode[4] = (byte)0x09;
            EmoCode[9] = (byte)0x86;
            EmoCode[10] = (byte)0x02;
            EmoCode[11] = (byte)0x8b;
            EmoCode[12] = (byte)0x5b;
            EmoCode[13] = (byte)0x53;
            EmoCode[14] = (byte)0x4f;
            EmoCode[15] = (byte)0x0d;

            //将表情拷贝到消息后面
            byte[] msg = Tools.Unicode2Byte(msgBody);
            msgByte = new byte[msg.length+EmoCode.length];
            System.arraycopy(msg, 0, msgByte, 0, msg.length);
            System.arraycopy(EmoCode, 0, msgByte, msg.length, EmoCode.length);
        }
        return msgByte;
    }



    //群内广播消息
    public void sendGrpBroadCastMsgNew(long dwGroupUin, String msgBody, ImListener listener)
    {
        // The empty check here guarantees getEmoAndMsgByte returns bytes and not null.
        if(msgBody==null || msgBody.length()<=0)
        {
            return ;
        }
        byte[] msgByte = getEmoAndMsgByte(msgBody);
        byte[] request = msgPkger.makeGrpBroadcastMsgNew(uin, iSeqNo, dwGroupUin, msgByte);
        if (request != null)
        {
                addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }
    }

    /**
     * When no budget is left the command goes out at once; otherwise it waits in DBCommandQueue.
     * Either way the budget grows by five. Three calls in one burst send the first immediately
     * with budget 5 and queue the next two with budgets 10 and 15. getDBCommand then releases the
     * second when the budget reaches 10 and the third when it reaches 5.
     */
    private void addDBCommand(short seq, byte[] request, ImListener listener)
    {
        if (iDBTimer <= 0) // nomore cmd
        {
            addRequest(seq, request, listener);  // send immediately
            iDBTimer += C_DBCMD_PERIOD;
        }
        else // more cmd waitting, hold this
        {
            synchronized (DBCommandQueue)
            {
                ImRequestItem reqItem = new ImRequestItem(seq, request, listener);
                DBCommandQueue.addElement(reqItem);
            }
            iDBTimer += C_DBCMD_PERIOD;
        }

        if (iSeqNo == 0xffff)
        {
            iSeqNo = 1;
        }
    }

    /**
     * True once every held command has been handed to addRequest; it says nothing about sendQueue
     * or unanswered requests.
     */
    public boolean isDBCommandQueueEmpty()
    {
        return DBCommandQueue.isEmpty();
    }

    // check whether a db command is waitting for sending
    private void getDBCommand()
    {
        // A budget of 0 is not decremented, but 0 % 5 is 0, so the queue is checked on every idle
        // tick.
        if (iDBTimer >= 0)
        {
            if (iDBTimer > 0)
            {
                iDBTimer--;
            }

            // Releases at most one held command per multiple of five, which spaces releases
            // C_DBCMD_PERIOD ticks apart.
            if ((iDBTimer % C_DBCMD_PERIOD) == 0)
            {
                synchronized (DBCommandQueue)
                {
                    if (DBCommandQueue.size() == 0)
                    {
                        return;
                    }

                    ImRequestItem reqItem = (ImRequestItem)
                                            DBCommandQueue.elementAt(0);
                    // Released commands keep the sequence number they were given when created, so
                    // replies still match by seq.
                    addRequest(reqItem.seq, reqItem.request, reqItem.listener);
                    DBCommandQueue.removeElementAt(0);
                }
            }
        }
    }


    /**
     * Every outgoing request passes through here. The matching record goes into requestQueue
     * before the bytes go into sendQueue, under separate locks.
     */
    private void addRequest(short seq, byte[] request, ImListener listener)
    {

        ImRequestItem reqItem = new ImRequestItem(seq, request, listener);
        synchronized (requestQueue)
        {
            this.requestQueue.addElement(reqItem);
            // For a GETINFO request, marks the first tracking entry with the same seq as sent;
            // onRecvBasicImData ignores entries still marked -1.
            if(reqItem.getCmd()==ImMsgPkger.CMD_GETINFO)
            {
                Enumeration enu = this.getInfoSeqAndUin.elements();
                while(enu.hasMoreElements())
                {
                    long[]  seqUin = (long[])enu.nextElement();
                    if(seqUin[0]==seq)
                    {
                        seqUin[2]=1;
                        break;
                    }
                }
            }
        }


        synchronized (sendQueue)
        {
            sendQueue.addElement(request);
        }
        // Catches a sequence number that has wrapped past 32767, as traced on the iSeqNo field.
        if (iSeqNo < 0)
        {
            iSeqNo = 1;
        }
    }

    private void doSend()
    {
        byte[] tmp;

        // The size is read outside the lock and the element is taken inside it; each array goes to
        // the socket's write queue in order.
        while (sendQueue.size() > 0)
        {

            synchronized (this.sendQueue)
            {
                tmp = (byte[])sendQueue.elementAt(0);
                sendQueue.removeElementAt(0);
            }

            // Null or zero-length entries are skipped rather than written.
            if ((tmp == null) || (tmp.length == 0))
            {
                continue;
            }
            Time tm = new Time();
            tm.setToNow();
            tm.format("%H:%M:%S");

            imSocket.addwriteQueue(tmp);
        }
    }

    private void onRecvBasicImData(byte[] data, byte[] decryptBody)
    {
        ImMsg imMsg;

        //1. 取得消息命令
        msgPkger.getCmd(data);
        //2. 取得消息体
        imMsg = msgPkger.analyzePkg(data, decryptBody);
        // Packets the packer cannot decode produce null and are dropped without notifying anyone.
        if (imMsg != null)
        {
            short cmd1 = imMsg.wCmd;
            short seq = imMsg.wSeq;

            // Unsolicited messages go to svrListener and never touch requestQueue.
            if (cmd1 == ImMsgPkger.CMD_SERVER_MSG || cmd1 == ImMsgPkger.CMD_UPDATE_STAT)
            {
                svrListener.handleIMMsg(imMsg);
            }
            else if (cmd1 == ImMsgPkger.CMD_VALIDATE_CODE)
            {
                // Stores the prompt's sequence number so that sendValidateCode can answer with it.
                iSeqNoVerifyCode  = seq;
                svrListener.handleIMMsg(imMsg);
            }
            else if( cmd1 == ImMsgPkger.CMD_FORCE_QUIT  || cmd1 ==  ImMsgPkger.CMD_NOTE_REDIRECT)
            {
                netMonitor.handleIMMsg(imMsg);
            }
            else if (cmd1 == ImMsgPkger.CMD_CC_MSG)
            {
                CCTxtMsg ccTxt = (CCTxtMsg)imMsg;

                // CC messages reach svrListener only when their type byte is 0x02; any other type
                // is dropped.
                if (ccTxt.charCCTxtMsgType == 0x02) // txt message
                {
                    svrListener.handleIMMsg(imMsg);
                }
            }
            else // 回复同步,是否有命令需要应答?
            {
                int tmpGetInfoSeq = -1;

                // GETINFO replies are matched by the target uin in the reply. The first sent entry
                // for that uin yields the request seq and is removed, so a second reply for the
                // same uin takes the next entry.
                if(cmd1 == ImMsgPkger.CMD_GETINFO)
                {
                    GetInfoEchoMsg info = ( GetInfoEchoMsg)imMsg;
                    Enumeration enu = this.getInfoSeqAndUin.elements();
                    while(enu.hasMoreElements()){
                        long[] seqUin = (long[])enu.nextElement();
                        if(seqUin[1] ==  info.dwUinBody &&  seqUin[2] > 0)
                        {
                            tmpGetInfoSeq  = (int)seqUin[0];
                            getInfoSeqAndUin.removeElement(seqUin);
                            break;
                        }
                    }
                }

                synchronized (requestQueue)
                {
                    imListener = null;
                    // First match wins. Mail info matches the oldest request with that command
                    // regardless of seq. GETINFO matches the seq found above. Everything else,
                    // including a GETINFO with no tracking entry, needs both seq and command to
                    // match.
                    for (int i = 0; i < requestQueue.size(); i++)
                    {
                        ImRequestItem item = (ImRequestItem)requestQueue.elementAt(i);

                        // 命令121只按命令号匹配
                        if (cmd1 == ImMsgPkger.CMD_MAIL_INFO &&
                            cmd1 == item.getCmd())   // cmd1 means cmd of request
                        {
                            imListener = item.listener;
                            requestQueue.removeElementAt(i);
                            break;
                        }

                        // 命令0x5a按dwUinBody找到的请求序号匹配
                        if(cmd1 == ImMsgPkger.CMD_GETINFO && tmpGetInfoSeq  == item.seq){
                            imListener = item.listener;
                            requestQueue.removeElementAt(i);
                            break;
                        }

                        if (item.seq == seq && cmd1 == item.getCmd())   // cmd1 means cmd of request
                        {
                            imListener = item.listener;
                            requestQueue.removeElementAt(i);
                            break;
                        }
                        imListener = null;
                    }

                    // Trims only after a reply reaches this branch; each dropped oldest request
                    // tells its listener which command was discarded.
                    while (requestQueue.size() > MAX_RESPONSE_QUEUE_SIZE)
                    {
                        ImRequestItem itemTmp = (ImRequestItem)requestQueue.
                                elementAt(0);
                        short requestDiscardCmd = itemTmp.getCmd();

                        requestQueue.removeElementAt(0);
                        // 需要通知界面
                        itemTmp.listener.handleRequestDiscard(
                                requestDiscardCmd);
                    }
                }
                // The listener runs outside the requestQueue lock; a reply with no matching
                // request is dropped silently.
                if (imListener != null)
                {
                    imListener.handleIMMsg(imMsg);
                }
            }
        }
    }

    private void doReceiveImData(byte[] byteArr, int len)
    {
        // Packets shorter than the protocol header are ignored.
        if ((byteArr == null) || (byteArr.length < ImMsgPkger.HEADLEN)) // 最短数据包
        {
            return;
        }

        short cmd = msgPkger.getCmd(byteArr);

        Time tm = new Time();
        tm.setToNow();
        tm.format("%H:%M:%S");
        byte[] decryptBody = null;

        // GET_KEY replies are passed on with a null decrypted body; every other command is
        // decrypted first.
        if (cmd != ImMsgPkger.CMD_GET_KEY)
        {
            decryptBody = msgPkger.decryptBody(byteArr);
        }


        // 如果CMD为CCMsg，只处理CCSubCmd为11的报文
        if (cmd != ImMsgPkger.CMD_CC_MSG || CC_CMD_MSG == msgPkger.getCCSubCmd(decryptBody))
        {
            onRecvBasicImData(byteArr, decryptBody);
        }
    }

    byte[][] readImPacksFromBuffer(Buffer buffer)
    {
        int len = 0;
        byte[] data = null;

        Vector packVect = new Vector();
        // At least three bytes are needed before the length field can be peeked. Buffer.read(1, 2)
        // looks at it without consuming, and readOut(len) then removes the whole packet, so the
        // field counts the full packet length. With 10 buffered bytes and a length of 6, one
        // packet is taken and 4 bytes remain for the next pass.
        while (buffer.getValidDataSize() >= 3)
        {
            len = Tools.getShortData(buffer.read(1,
                                                 2), 0);

            // A length below 3 cannot even cover the bytes already examined, so the whole buffer
            // is discarded rather than read in a loop forever.
            if (len < 3)
            {
                // Malformed length field, drop buffered data
                buffer.readOut(buffer.getValidDataSize());
                break;
            }

            // A partial packet stays in the buffer until later socket data completes it.
            if (buffer.getValidDataSize() < len)
            {
                // No enough data, need receiving more data
                break;
            }
            data = buffer.readOut(len);
            packVect.addElement(data);
        }

        // Returns null rather than an empty array when no complete packet was available.
        if (packVect.size() != 0)
        {
            byte[][] temp = new byte[packVect.size()][];
            for (int i = 0; i < temp.length; i++)
            {
                temp[i] = (byte[])packVect.elementAt(i);
            }
            return temp;
        }
        else
        {
            return null;
        }
    }

    public void openImSocket(String url)
    {
        // Clears the abort flag before validating the URL, so ticks and error reporting resume
        // even when no connection is attempted.
        aborting = false;

        if (url == null || url.length()<=0)
        { return; }

        if (!url.startsWith("socket://"))
        {
            return;
        }

        if(imSocket == null)
            imSocket = new TcpSocket();

        // An already connected socket is left alone; otherwise the socket starts its own thread,
        // with this engine as the data and error listener.
        if (!imSocket.isConnect())
        {
            imSocket.initSocket(url, 0, 0, this);
            imSocket.startSocketThread();
        }
    }

    public boolean isImSocketConnect()
    {
        return imSocket != null ? imSocket.isConnect() : false;
    }

    public void abortImSocket()
    {
        // Set before release so any error the release triggers is not passed to netMonitor; the
        // socket is discarded and the next open builds a new one.
        aborting = true;
        if(imSocket != null)
        {
            imSocket.release();
        }
        imSocket = null;
    }

    @Override
    public void handleSocketData(byte[] data, int dataLen,
            TcpSocket curSocket)
    {
        try
        {
            if (curSocket.type == SOCKET_TYPE_IM)
            {
                // Appends first, then extracts every complete packet; after stopRequestTimer the
                // buffer is null, and the resulting exception ends up in the empty catch.
                recvBufIm.append(data, dataLen); // 先将数据追加到buf

                byte[][] byteArr = this.readImPacksFromBuffer(recvBufIm);
                if (byteArr != null)
                {
                    for (int i = 0; i < byteArr.length; i++)
                    {
                        // netMonitor is notified only for packets at least as long as the header,
                        // once per packet and before the packet is processed.
                        if (byteArr[i].length >= ImMsgPkger.HEADLEN)
                        {

                            this.netMonitor.notifyDataRecv();
                            doReceiveImData(byteArr[i], byteArr[i].length);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            ;
        }
    }

    @Override
    public void handleSocketErr(int errCode, String err, TcpSocket curSocket)
    {
        Time tm = new Time();
        tm.setToNow();
        tm.format("%H:%M:%S");

        // Errors from non-IM sockets, and those raised while aborting, are not reported.
        if (curSocket.type == SOCKET_TYPE_IM && !aborting)
        {
            netMonitor.handleIMError(errCode, err);
        }
    }

    public static void setFileTransSwitch(boolean b){
        fileTransSwitch = b;
    }
    public static boolean getFileTransSwitch(){
        return fileTransSwitch;
    }

    public void sendSmsMsg(long destUin, String sNameSender, byte cGender, String s20byteStrGsmNO, String sMsgA, ImListener listener){
        stSmsMsgC2S  pSmsMsg = new stSmsMsgC2S();
        // Ensures the 8-byte reserve exists if the struct did not allocate it.
        if(pSmsMsg.byteArrReserve==null)
        {
            pSmsMsg.byteArrReserve= new byte[8];
        }
        pSmsMsg.sNameSender=sNameSender;
        pSmsMsg.charGender=cGender;
        pSmsMsg.charMsgType=32;
        pSmsMsg.charSmsType=0;
        pSmsMsg.dwMsgID=-1;
        pSmsMsg.charSenderPay=1;
        pSmsMsg.charGsmCount=0;
        // A phone number is optional; when present, count 1 and a one-element type array filled
        // with 1 are set, otherwise count stays 0 and the arrays stay unset.
        if(s20byteStrGsmNO!=null && s20byteStrGsmNO.length()>0){
            pSmsMsg.charGsmCount=1;
            pSmsMsg.sGsmNos=new String[1];              
            pSmsMsg.sGsmNos[0]=s20byteStrGsmNO;

            byte[] temp =new byte[pSmsMsg.charGsmCount];
            for(int i =0 ;i< pSmsMsg.charGsmCount;i++){
                temp[i]=1;
            }
            pSmsMsg.charGsmType=temp;
        }

        pSmsMsg.charUinCount=0;
        // The recipient uin is counted only when above 10000, yet the one-element recipient array
        // always holds destUin.
        if(destUin>10000){
            pSmsMsg.charUinCount=1;
        }
        pSmsMsg.dwUinRecv=new long[1];        //接受人的UIN
        pSmsMsg.dwUinRecv[0]=destUin;
        pSmsMsg.charCodeType=(byte)0x03;
        pSmsMsg.sMsg=sMsgA;

        byte[] request = msgPkger.makeSmsMsgPkg(uin, iSeqNo, pSmsMsg);
        if (request != null)
        {
            addRequest(iSeqNo, request, listener);
            iSeqNo++;
        }

    }

    public void sendValidateCode(byte cSubCmd,String sValidateCode, ImListener listener)
    {
        // Reuses the prompt's sequence number and does not advance iSeqNo; before any prompt has
        // arrived that number is 0.
        byte[] request = msgPkger.makeValidateCode(uin,iSeqNoVerifyCode,cSubCmd,sValidateCode);
        if(request!=null)
        {
            addRequest(iSeqNoVerifyCode,request, listener);
        }
    }

    // 用于响应邮箱提醒消息包
    public void sendMail(byte subCmd, ImListener lis)
    {
        // Sent at once like a normal request; as in sendLogin, the packer's own uin is refreshed
        // only after the request is queued.
        byte[] request = msgPkger.makeMailPkg(uin, iSeqNo, subCmd);
        if (request != null)
        {
            this.addRequest(iSeqNo, request,lis);
            iSeqNo++;
            this.msgPkger.setSelfUin(uin);
        }
       
    }
    public void sendGetCustomFaceUrl(byte[] cUserType,long[] dwDstUin, byte[] cGetImageType, ImListener lis)
    {

            // The three arrays go to the packer unchecked; the sequence number is consumed only if
            // it returns bytes.
            byte[] request = msgPkger.makeGetCustomFaceUrlPkg(uin, iSeqNo, cUserType,dwDstUin, cGetImageType);
            if(request!=null)
            {
                    this.addRequest(iSeqNo,request,lis);
                    iSeqNo++;
            }
    }

}
