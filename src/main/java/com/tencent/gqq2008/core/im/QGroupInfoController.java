/*
 * Keeps the current account's chat groups up to date and answers screens that wait on one group. A
 * timer walk asks the info of each group in QQ.userData's group list that lacks it. A screen's
 * request is remembered in infoQueryUin or memberQueryUin. handleIMMsg, the ImListener callback,
 * fills the group record, resends all masks when a group code changes, and turns an info reply
 * into a member request when members are awaited. The walk runs only after startQgroupTimer, and
 * clearRuntimeState stops it.
 */
package com.tencent.gqq2008.core.im;

import com.tencent.gqq2008.core.comm.ImListener;
import com.tencent.gqq2008.core.comm.struct.GrpGetInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GrpGetMemInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.ImMsg;

import java.util.Vector;

/**
 * Chat groups (GroupInfoController keeps the buddy categories): the list LIST gives, each group's
 * info and members (command 109) and the message masks the server applies (command 112). Groups
 * are known by their uin; pushed group messages name the group code that the info reply brings.
 */
class QGroupInfoController implements ImListener {

    /**
     * Ticks 0, 2, 4 and so on send a request; odd ticks only count.
     */
    private static final int QGROUP_INFO_INTERVAL = 2;
    /**
     * Starts paused, so onTimer does nothing until startQgroupTimer runs.
     */
    private boolean isPaused = true;
    private int qgroupTimer = 0;
    /** Next place in the group list the info walk looks at. */
    private int infoPos = 0;
    /** Groups whose info or members a screen waits for; 0 when none. */
    private long infoQueryUin = 0;
    /**
     * The group whose member details a screen waits for; 0 when none.
     */
    private long memberQueryUin = 0;

    /**
     * While running, every other tick asks the info of the next group that has none yet, so that
     * codes and names are known. The walk ends after the last group; a lost reply is asked again
     * at the next login, which downloads the list again while a group lacks its info.
     */
    protected void onTimer() {
        if (!isPaused) {
            if (qgroupTimer % QGROUP_INFO_INTERVAL == 0) {
                Vector list = QQ.userData.getQGroupList();
                // Finished groups are passed over, and infoPos only moves forward, so each group
                // is asked at most once per walk.
                while (infoPos < list.size() && ((QGroupInfoRecord) list.elementAt(infoPos)).isGroupInfoAndMemberListFinished) {
                    infoPos++;
                }
                if (infoPos < list.size()) {
                    // The post-increment moves past this group at once, so a lost reply does not
                    // hold the walk on it.
                    QQ.commEngine.sendGrpGetInfo(((QGroupInfoRecord) list.elementAt(infoPos++)).getUin(), this);
                } else {
                    // Once the walk passes the end it stays paused until startQgroupTimer is
                    // called again.
                    isPaused = true;
                }
            }
            qgroupTimer++;
        }
    }

    protected void startQgroupTimer() {
        qgroupTimer = 0;
        infoPos = 0;
        isPaused = false;
    }

    /**
     * infoPos is left as it is; startQgroupTimer resets it before the next walk.
     */
    protected void clearRuntimeState() {
        isPaused = true;
        infoQueryUin = 0;
        memberQueryUin = 0;
    }

    protected void updateQGroupList(long groupUin) {
        // Adds a group only when its uin is not yet listed, so the list holds each uin once.
        if (inQGroupList(groupUin) == null) {
            QQ.userData.getQGroupList().addElement(new QGroupInfoRecord(groupUin));
        }
    }

    protected QGroupInfoRecord inQGroupList(long uin) {
        return find(uin, false);
    }

    protected QGroupInfoRecord inQGroupListByCode(long code) {
        return find(code, true);
    }

    private QGroupInfoRecord find(long number, boolean byCode) {
        Vector list = QQ.userData.getQGroupList();
        for (int i = 0; i < list.size(); i++) {
            QGroupInfoRecord group = (QGroupInfoRecord) list.elementAt(i);
            // The first record that matches wins.
            if ((byCode ? group.getGroupCode() : group.getUin()) == number) {
                return group;
            }
        }
        return null;
    }

    protected void getSingleQgroupInfo(long uin) {
        // Set before sending, so that handleIMMsg sees the reply as this screen's.
        infoQueryUin = uin;
        QQ.commEngine.sendGrpGetInfo(uin, this);
    }

    protected void queryGroupMemberList(QGroupInfoRecord qgroup) {
        queryGroupMemberList(qgroup.getUin());
    }

    /**
     * The member details are asked for the uins the group's info holds; without them the info is
     * asked first and its reply goes on to the members.
     */
    protected void queryGroupMemberList(long uin) {
        // Set before either request, so the info reply or the member reply can reach the screen.
        memberQueryUin = uin;
        QGroupInfoRecord group = inQGroupList(uin);
        if (group != null && group.getMemberList().length > 0) {
            QQ.commEngine.sendGrpGetMemInfo(uin, group.getMemberList(), this);
        } else {
            QQ.commEngine.sendGrpGetInfo(uin, this);
        }
    }

    protected void getQGroupMemberInfoDiscard() {
        // Later member replies still fill the member cache but notify no screen.
        memberQueryUin = 0;
    }

    /** The uins of the listed groups, in the order of getGroupWhiteRoll. */
    protected long[] getMaskGroupUin() {
        Vector list = QQ.userData.getQGroupList();
        long[] uins = new long[list.size()];
        for (int i = 0; i < uins.length; i++) {
            uins[i] = ((QGroupInfoRecord) list.elementAt(i)).getUin();
        }
        return uins;
    }

    /** Each listed group's mask: OPEN_GROUP_MSG puts it on the white roll of received groups. */
    protected byte[] getGroupWhiteRoll() {
        Vector list = QQ.userData.getQGroupList();
        byte[] masks = new byte[list.size()];
        for (int i = 0; i < masks.length; i++) {
            masks[i] = ((QGroupInfoRecord) list.elementAt(i)).getGroupMask();
        }
        return masks;
    }

    protected void clearQGroupWhiteRoll() {
        // Only the records change; setGroupMask sends them to the server.
        setAllMasks(QGroupInfoRecord.CLOSE_GROUP_MSG);
    }

    protected void markQGroupWhiteRoll() {
        setAllMasks(QGroupInfoRecord.OPEN_GROUP_MSG);
    }

    private void setAllMasks(byte mask) {
        Vector list = QQ.userData.getQGroupList();
        for (int i = 0; i < list.size(); i++) {
            ((QGroupInfoRecord) list.elementAt(i)).setGroupMask(mask);
        }
    }

    /** Called after the masks changed: the server gets them all again. */
    protected void setGroupMask() {
        sendGroupMask();
    }

    /** Sends every listed group's mask, by group code as the server's mask command takes them. */
    protected void sendGroupMask() {
        Vector list = QQ.userData.getQGroupList();
        long[] codes = new long[list.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = ((QGroupInfoRecord) list.elementAt(i)).getGroupCode();
        }
        // Codes and masks are both built in list order, so index i of each belongs to the same
        // group.
        QQ.commEngine.sendSetGroupMask((short) codes.length, getGroupWhiteRoll(), codes, this);
    }

    public void handleIMMsg(ImMsg msg) {
        // Reply code 1 is an error, so nothing in the reply is used.
        if (msg.getReplyCode() == 1) {
            QQError.onRespError(msg.getCmd(), msg.strError);
            return;
        }
        if (msg.getCmd() == 112) {
            QQ.groupUI.notifySetMaskSeccess();
        } else if (msg instanceof GrpGetInfoEchoMsg) {
            GrpGetInfoEchoMsg info = (GrpGetInfoEchoMsg) msg;
            // A reply for a group that is not listed fills a new record that is never added to the
            // list; it still reaches the screen notices below.
            QGroupInfoRecord group = inQGroupList(info.dwGroupUin);
            if (group == null) {
                group = new QGroupInfoRecord(info.dwGroupUin);
            }
            // Compared before setGroupCode overwrites the old code.
            boolean codeLearnt = group.getGroupCode() != info.dwGroupCode;
            group.setGroupCode(info.dwGroupCode);
            group.setGroupName(info.sGroupName);
            group.setGroupType(info.cGroupType);
            group.setConstructorUin(info.dwGroupOwnerUin);
            group.setGroupMemo(info.sGroupMemo);
            group.setGroupFingerMemo(info.sFingerMemo);
            group.setMemberList(info.dwUinBody);
            // From now on the timer walk passes over this group.
            group.isGroupInfoAndMemberListFinished = true;
            if (codeLearnt) { // masks sent before the code was known did not reach this group
                sendGroupMask();
            }
            QQ.basicUI.notifyBuddyViewRefreshed();
            if (info.dwGroupUin == infoQueryUin) {
                infoQueryUin = 0;
                QQ.groupUI.notifyGetInfoReceived(group);
            }
            // An awaited member query continues with the member request, so memberQueryUin stays
            // set until the member reply comes.
            if (info.dwGroupUin == memberQueryUin) {
                if (group.getMemberList().length > 0) {
                    QQ.commEngine.sendGrpGetMemInfo(info.dwGroupUin, group.getMemberList(), this);
                } else {
                    memberQueryUin = 0;
                    // A group with no member uins ends the query at once with an empty result.
                    QQ.groupUI.notifyGetMemberInfoSeccess(GroupEventHandler.QGROUP_NULL_MEMBER, new Vector());
                }
            }
        } else if (msg instanceof GrpGetMemInfoEchoMsg) {
            GrpGetMemInfoEchoMsg members = (GrpGetMemInfoEchoMsg) msg;
            Vector result = new Vector();
            // dwUinBody, wFace and strNick are read at the same index, as parallel arrays.
            for (int i = 0; i < members.dwUinBody.length; i++) {
                QGroupInfoRecord.addMemberCache(members.dwUinBody[i], members.wFace[i], members.strNick[i]);
                result.addElement(new BuddyRecord(members.dwUinBody[i], members.wFace[i], members.strNick[i]));
            }
            // The cache is filled for every reply; only the awaited group's reply reaches the
            // screen.
            if (members.dwGroupUin == memberQueryUin) {
                memberQueryUin = 0;
                QQ.groupUI.notifyGetMemberInfoSeccess(result.size() > 0 ? GroupEventHandler.QGROUP_GET_MEMBER_INFO_SECCESS
                        : GroupEventHandler.QGROUP_NULL_MEMBER, result);
            }
        }
    }

    /**
     * Errors and discarded requests change no state here.
     */
    public void handleIMError(int code, String errMsg) {
    }

    public void handleRequestDiscard(short seq) {
    }
}
