/*
 * Incoming traffic enters at handleIMMsg. Errors go to QQError; pushed messages that arrive before
 * login finishes are parked in bufferedMsg and replayed later by processBufferedMsgRecord;
 * everything else is dispatched by command. A received text is filed in the user-data history or
 * with its group or the system entry, moves its record to the front of unreadedList, joins the
 * recent list and is passed to the UI. Outgoing calls go through QQ.commEngine with this object as
 * listener, so their echoes come back here, and logon clears all kept state for a new session.
 */
package com.tencent.gqq2008.core.im;

import com.tencent.gqq2008.core.comm.ImListener;
import com.tencent.gqq2008.core.comm.struct.CCTxtMsg;
import com.tencent.gqq2008.core.comm.struct.ImMsg;
import com.tencent.gqq2008.core.comm.struct.ServerMsg;
import com.tencent.gqq2008.core.comm.struct.SmsEchoMsg;
import com.tencent.gqq2008.core.comm.struct.UpdateStatEchoMsg;
import com.tencent.gqq2008.core.comm.struct.ValidateCodeEchoMsg;
import com.tencent.gqq2008.core.comm.struct.stGroupDownMSG43;
import com.tencent.gqq2008.core.comm.struct.stMobileMsgNoUin12;
import com.tencent.gqq2008.core.comm.struct.stMobileMsgWithUin11;
import com.tencent.q5.util.Tools;

import java.util.Vector;

/**
 * Messages: CommEngine's listener for what the server pushes (86 messages and notices, 88 status
 * changes, 101 CC text, 119 verification pictures) and for the replies to the chat, group, SMS,
 * verification-code and mail requests sent from here. Keeps the records with unread messages.
 *
 * Server message types (command 86): 9 is a buddy's chat text, 0x0B and 0x0C mobile messages, 0x2B
 * a chat-group message; 1 to 8 are add-friend notices whose subtype is the type less one (0 he
 * accepted your request, 1 he refused it, 2 you added him, 6 he asks to add you with the text as
 * his note, 7 he added you); 0x0A, 0x201 and 0x202 are other server notices.
 */
class MsgController implements ImListener {

    /** Records with unread messages, the one with the newest message first. */
    private Vector unreadedList = new Vector();
    /** Messages pushed before login finished, handled once the lists are there. */
    private Vector bufferedMsg = new Vector();
    /**
     * Empty means auto-reply is off; it is never null, because setCurAutoReply turns null into "".
     */
    private String curAutoReply = "";
    /** Buddies answered since the reply was set, so two auto-replies never answer each other. */
    private Vector autoReplied = new Vector();

    protected void sendMsg(BuddyRecord buddy, String message) {
        // The echo, command 85, comes back to handleIMMsg, which tells the UI that the message was
        // accepted.
        QQ.commEngine.sendClientMsg(buddy.getUin(), message, this);
    }

    /** Sent as text with the same font trailer as a chat message, which members receive as 0x2B. */
    protected void sendQGroupMsg(QGroupInfoRecord qgroup, String message) {
        QQ.commEngine.sendGrpBroadCastMsgNew(qgroup.getUin(), message, this);
    }

    protected void sendSmsMsg(String selfNick, byte smsGender, String gsmNo, BuddyRecord receiver, String msg, int subType) {
        // Without a receiver the uin sent is 0 and only gsmNo addresses the message; with a
        // receiver, that buddy also joins the SMS phone buddies.
        QQ.commEngine.sendSmsMsg(receiver == null ? 0 : receiver.getUin(), selfNick, smsGender, gsmNo, msg, this);
        if (receiver != null) {
            QQ.buddyController.appendSmsPhoneBuddy(receiver);
        }
    }

    protected void sendValidateCode(byte cSubCmd, String code) {
        QQ.commEngine.sendValidateCode(cSubCmd, code, this);
    }

    /** Answers the sender whose uin sid holds. */
    protected void respQQMsg(String sid, String message) {
        // sid must be a decimal uin; otherwise Long.parseLong throws a NumberFormatException to
        // the caller.
        QQ.commEngine.sendClientMsg(Long.parseLong(sid), message, this);
    }

    /** Empty switches it off; otherwise buddies writing while self is not online get it once. */
    protected void setCurAutoReply(String autoReply) {
        curAutoReply = autoReply == null ? "" : autoReply;
        // Clearing the set of answered buddies lets the new reply reach buddies that already got
        // the old one.
        autoReplied.removeAllElements();
    }

    /** A message of this side: group messages go to the group with uin, others to uin's history. */
    protected void appendCommonBuddyMsg(long uin, MsgRecord msg) {
        // Only group-type messages look for a group; a group message whose uin matches no known
        // group goes to the history under that uin instead.
        QGroupInfoRecord group = msg.getMsgType() == MsgRecord.MSG_TYPE_QGROUP_MSG ? QQ.qgroupInfoController.inQGroupList(uin) : null;
        if (group != null) {
            group.appendUnsavedMsg(msg);
        } else {
            appendHistory(uin, msg);
        }
    }

    private void appendHistory(long uin, MsgRecord msg) {
        // Wrapped in a one-element Vector because appendNewMsg takes a batch of messages.
        Vector one = new Vector();
        one.addElement(msg);
        QQ.userData.appendNewMsg(uin, one);
    }

    protected synchronized CommonBuddyRecord firstUserHaveLastMsg() {
        Vector list = getUnreadedList();
        // Because unreadedList is kept newest first, element 0 is the record with the most recent
        // unread message; null is returned when there is none.
        return list.size() > 0 ? (CommonBuddyRecord) list.elementAt(0) : null;
    }

    /** Records whose messages were read since (their unread flag is off) leave the list here. */
    protected synchronized Vector getUnreadedList() {
        // Walks backwards, so removing an element does not shift the ones still to be visited.
        for (int i = unreadedList.size() - 1; i >= 0; i--) {
            if (!((CommonBuddyRecord) unreadedList.elementAt(i)).hasUnReadedMsg) {
                unreadedList.removeElementAt(i);
            }
        }
        return unreadedList;
    }

    protected synchronized int getUnreadedBuddyNumber() {
        return getUnreadedList().size();
    }

    /**
     * For example, a buddy with 2 unread messages and a group with 3 give 5.
     */
    protected synchronized int getTotalUnreadmsgNum() {
        Vector list = getUnreadedList();
        int num = 0;
        for (int i = 0; i < list.size(); i++) {
            num += ((CommonBuddyRecord) list.elementAt(i)).getUnreadMsgNum();
        }
        return num;
    }

    protected synchronized void removeUnreadedBuddy(CommonBuddyRecord rec) {
        unreadedList.removeElement(rec);
    }

    private synchronized void addUnreadedBuddy(CommonBuddyRecord rec) {
        rec.setHasUnReadedMsg();
        // Removing and then inserting at 0 moves an existing record to the front without a
        // duplicate, since removeElement matches by uin through equals.
        unreadedList.removeElement(rec);
        unreadedList.insertElementAt(rec, 0);
    }

    protected synchronized void logon() {
        // A new session starts with no unread list, no parked messages and no buddies marked as
        // answered; curAutoReply itself is kept.
        unreadedList.removeAllElements();
        bufferedMsg.removeAllElements();
        autoReplied.removeAllElements();
    }

    protected void processBufferedMsgRecord() {
        // The vector is swapped before the replay, so messages parked again during it, while login
        // is still unfinished, go into the new vector and not into the one being walked.
        Vector msgs = bufferedMsg;
        bufferedMsg = new Vector();
        for (int i = 0; i < msgs.size(); i++) {
            handleIMMsg((ImMsg) msgs.elementAt(i));
        }
    }

    public void handleIMMsg(ImMsg msg) {
        // Reply code 1 marks an error for any command; it is reported and not dispatched further.
        if (msg.getReplyCode() == 1) {
            QQError.onRespError(msg.getCmd(), msg.strError);
            return;
        }
        short cmd = msg.getCmd();
        // Only pushed chat traffic waits for login; replies and status changes are handled at
        // once.
        if ((cmd == 86 || cmd == 101) && !QQ.loginController.isLoginFinished()) {
            bufferedMsg.addElement(msg);
            return;
        }
        switch (cmd) {
            case 85: // chat message taken by the server
                QQ.basicUI.notifyMsgSendSeccess();
                break;
            case 86:
                handleServerMsg((ServerMsg) msg);
                break;
            case 88: {
                UpdateStatEchoMsg stat = (UpdateStatEchoMsg) msg;
                // Gives null when the uin is in no list, and then the UI is not told anything.
                BuddyRecord buddy = QQ.buddyController.updateSingleState(stat.dwUinBody, stat.wStatus);
                if (buddy != null) {
                    QQ.basicUI.buddyComeOnline(buddy);
                    QQ.basicUI.notifyBuddyViewRefreshed();
                }
                break;
            }
            case 99: { // SMS echo; one phone number or receiver is sent at a time
                SmsEchoMsg echo = (SmsEchoMsg) msg;
                // Only the first phone result and the first uin result are passed on; a side with
                // a count of 0 gives zeros and "".
                boolean gsm = echo.charGsmCount > 0;
                boolean uin = echo.charUinCount > 0;
                QQ.smsValidateUI.notifySmsSendEcho(echo.charResult, echo.dwSenderRemain, echo.charSenderStatus,
                        echo.strSvrReply, gsm ? echo.charGsmResult[0] : 0, gsm ? echo.charGsmStatus[0] : 0,
                        gsm ? echo.sGsmNo[0] : "", uin ? echo.dwUinResult[0] : 0, uin ? echo.charUinResult[0] : 0,
                        uin ? echo.charUinStats[0] : 0);
                break;
            }
            case 101: {
                CCTxtMsg cc = (CCTxtMsg) msg;
                buddyMsgReceived(findBuddy(cc.dwFromUin), cc.sCCTxtMsg);
                break;
            }
            case 119: {
                ValidateCodeEchoMsg code = (ValidateCodeEchoMsg) msg;
                QQ.smsValidateUI.notifyValidateCodeEcho(code.cSubCmd, code.cResult, code.sNote, code.byteArrVerifyCodePic);
                break;
            }
            case 121: // mail: sub-command(1), number of mails(4)
                // Skips the sub-command byte and reads the mail count from offset 1.
                QQ.unReadMailNum = Tools.getLongData(msg.getBody(), 1);
                break;
        }
    }

    private void handleServerMsg(ServerMsg msg) {
        int type = msg.wMsgType;
        if (type == 9) {
            // Only buddy chat text has the font trailer to remove; mobile and group texts are
            // taken as they arrive.
            buddyMsgReceived(findBuddy(msg.dwFromUin), dropFontTrailer(msg.sMsg));
        } else if (type == 0x0B) {
            stMobileMsgWithUin11 mobile = msg.pMobileMsgWithUin;
            BuddyRecord buddy = QQ.buddyController.inAllBuddyList(mobile.dwFromUinOfBody);
            if (buddy == null) {
                // An unknown sender becomes a mobile stranger, record type 3, built from the face
                // and nick carried in the message.
                buddy = new BuddyRecord(mobile.dwFromUinOfBody, mobile.wFace, mobile.sNick, (short) 3);
                QQ.buddyController.appendMobileStrangeListRecord(buddy);
            }
            buddyMsgReceived(buddy, mobile.sMsg);
        } else if (type == 0x0C) {
            stMobileMsgNoUin12 phone = msg.pMoblemsgNoUin;
            // A phone-only sender is looked up by number with uin 0. A new one gets status 9 and
            // buddy type 101, so later messages from that number find it.
            BuddyRecord buddy = QQ.buddyController.inSmsPhoneList(0, phone.sMobileNo);
            if (buddy == null) {
                buddy = new BuddyRecord(0, "", phone.sMobileNo, (short) 9, 101);
                QQ.buddyController.appendSmsPhoneBuddy(buddy);
            }
            buddyMsgReceived(buddy, phone.sMsg);
        } else if (type == 0x2B) {
            groupMsgReceived(msg.pGroupDownMsg43);
        } else if (type != 0x12) {
            // Type 0x12 is dropped. Types up to 8 map to subtype type - 1, so type 7 gives 6 (he
            // added you); every other type becomes COMMON_SERVER_MSG.
            serverMsgReceived(msg.dwFromUin, type <= 8 ? type - 1 : BasicEventHandler.COMMON_SERVER_MSG, msg.sMsg);
        }
    }

    /**
     * The sender appends a 16-byte font trailer (8 characters from a space on) to the text
     * (CommEngine.sendClientMsg); the parser keeps a chat message whole, so it is cut here.
     */
    private static String dropFontTrailer(String text) {
        int end = text.length() - 8;
        // For example, "hi" followed by an 8-character trailer is 10 long; end is 2, and the space
        // there cuts the text to "hi". A text shorter than 8 characters, or one with no space at
        // that place, stays whole, and any text with a space eighth from the end is cut there.
        return end >= 0 && text.charAt(end) == ' ' ? text.substring(0, end) : text;
    }

    /** A sender who is in no list becomes a stranger. */
    private BuddyRecord findBuddy(long uin) {
        BuddyRecord buddy = QQ.buddyController.inAllBuddyList(uin);
        if (buddy == null) {
            // Made with status 10 and record type 2 and added to the strangers, so the next
            // message from this uin finds it.
            buddy = new BuddyRecord(uin, (short) 10, (short) 2);
            QQ.buddyController.appendStrangerRecord(buddy);
        }
        return buddy;
    }

    private void buddyMsgReceived(BuddyRecord buddy, String text) {
        // The buddy is the sender and self is the receiver.
        MsgRecord msg = new MsgRecord(MsgRecord.MSG_TYPE_PLAIN_MSG, buddy.getUin(), QQ.getSelfUin(),
                MsgRecord.BODY_TYPE_PLAIN_TEXT, text);
        msg.setSenderName(buddy.getName());
        // History first, then the unread and recent lists, so that when the UI is notified last,
        // the message is already in place everywhere.
        appendHistory(buddy.getUin(), msg);
        addUnreadedBuddy(buddy);
        QQ.buddyController.appendRecentBuddy(buddy);
        QQ.basicUI.notifyMsgReceived(buddy, msg);
        Long uin = new Long(buddy.getUin());
        // Replies only while self is not online (status 10), and only once per buddy since
        // setCurAutoReply. The uin is boxed so that Vector.contains compares it by value.
        if (curAutoReply.length() > 0 && QQ.selfInfoController.getOnlineStatus() != 10 && !autoReplied.contains(uin)) {
            autoReplied.addElement(uin);
            QQ.commEngine.sendClientMsg(buddy.getUin(), curAutoReply, this);
            // The reply is logged as sent by self to the buddy, so it shows in the history without
            // adding an unread mark.
            appendHistory(buddy.getUin(), new MsgRecord(MsgRecord.MSG_TYPE_AUTO_REPLY, QQ.getSelfUin(), buddy.getUin(),
                    MsgRecord.BODY_TYPE_PLAIN_TEXT, curAutoReply));
        }
    }

    /** Groups are found by the code their info brought; a message for an unknown code is dropped. */
    private void groupMsgReceived(stGroupDownMSG43 down) {
        QGroupInfoRecord group = QQ.qgroupInfoController.inQGroupListByCode(down.dwGroupCode);
        if (group == null) {
            return;
        }
        // The sender is the member and the receiver is the group's uin, so the history and the
        // unread state stay with the group.
        MsgRecord msg = new MsgRecord(MsgRecord.MSG_TYPE_QGROUP_MSG, down.dwSendUin, group.getUin(),
                MsgRecord.BODY_TYPE_PLAIN_TEXT, down.sMsg);
        QGroupMember member = QGroupInfoRecord.getMemberCache(down.dwSendUin);
        // The group's member cache names the sender first, then the buddy lists, and failing both
        // the bare uin.
        msg.setSenderName(member != null ? member.nickName : nameOf(down.dwSendUin));
        group.appendUnsavedMsg(msg);
        addUnreadedBuddy(group);
        QQ.buddyController.appendRecentBuddy(group);
        QQ.groupUI.notifyQGroupMsgReceived(group, msg);
    }

    /** Notices are kept by the system entry (uin 10000) under the sender's uin. */
    private void serverMsgReceived(long uin, int subType, String text) {
        MsgRecord msg = new MsgRecord(MsgRecord.MSG_TYPE_SERVER_MSG, uin, QQ.getSelfUin(),
                MsgRecord.BODY_TYPE_PLAIN_TEXT, text);
        msg.setSubType(subType);
        msg.setSenderName(nameOf(uin));
        // When a request is accepted, the sender is also added as a buddy before the notice is
        // shown.
        if (subType == BasicEventHandler.AUTHORITION_PASSED) {
            QQ.buddyController.addBuddySeccess(uin);
        }
        // All notices collect on the single system entry, so its unread count equals the number of
        // notices.
        BuddyController.server10000.appendUnsavedMsg(msg);
        addUnreadedBuddy(BuddyController.server10000);
        QQ.basicUI.notifyServerMsgReceived(msg.getMsgType(), msg);
    }

    private String nameOf(long uin) {
        BuddyRecord buddy = QQ.buddyController.inAllBuddyList(uin);
        return buddy != null ? buddy.getName() : "" + uin;
    }

    public void handleIMError(int code, String errMsg) {
    }

    public void handleRequestDiscard(short seq) {
    }
}
