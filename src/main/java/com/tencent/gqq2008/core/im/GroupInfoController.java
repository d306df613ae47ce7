/*
 * Tracks per-group counts for up to 16 buddy groups and fetches group names. startGroupInfoTimer
 * unpauses polling; each onTimer tick advances a counter, and every second tick sends a group-info
 * request with this object as listener. A successful 108 reply stops polling, rebuilds the buddy
 * view for the returned groups, stores trimmed names into userData and notifies the UI. The add,
 * state-change and remove hooks keep groupOnlineNum and userData's group member counts in step.
 */
package com.tencent.gqq2008.core.im;

import com.tencent.gqq2008.core.comm.ImListener;
import com.tencent.gqq2008.core.comm.struct.FriendGroupInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.ImMsg;

class GroupInfoController implements ImListener {

    private static final int GROUP_INFO_INTERVAL = 2;
    public static final int MAX_GROUP_NUM = 16;
    private int[] groupOnlineNum = new int[MAX_GROUP_NUM];
    private boolean isPaused = true;
    private int groupInfoTimer = 0;

    public GroupInfoController() {
        init();
    }

    private void init() {
        for (int i = 0; i < MAX_GROUP_NUM; i++) {
            groupOnlineNum[i] = 0;
        }
    }

    public int getGroupOnlineNum(int groupID) {
        // Group IDs of MAX_GROUP_NUM or more give -1 instead of indexing past the array.
        return groupID >= MAX_GROUP_NUM ? -1 : groupOnlineNum[groupID];
    }

    private void getGroupInfo() {
        byte subCmd = 31;
        byte type = 2;
        byte seq = 0;
        QQ.commEngine.sendGetGroupInfo(subCmd, type, seq, this);
    }

    /**
     * Counter values 0, 2, 4 and so on send a request, so while polling is unpaused a request goes
     * out on every second tick until a successful reply pauses it.
     */
    protected void onTimer() {
        if (!isPaused) {
            if (groupInfoTimer % GROUP_INFO_INTERVAL == 0) {
                getGroupInfo();
            }
            groupInfoTimer++;
        }
    }

    protected void startGroupInfoTimer() {
        isPaused = false;
    }

    private void stopGroupInfoTimer() {
        isPaused = true;
        groupInfoTimer = 0;
    }

    public void handleIMMsg(ImMsg msg) {
        // Reply code 1 is reported through QQError and handled no further, whatever the command.
        if (msg.getReplyCode() == 1) {
            QQError.onRespError(msg.getCmd(), msg.strError);
            return;
        }
        switch (msg.getCmd()) {
            case 108: // group info reply
                switch (msg.getReplyCode()) {
                    case 0: {
                        // Polling stops before the reply is applied, so no further requests go out
                        // once names arrive.
                        stopGroupInfoTimer();
                        FriendGroupInfoEchoMsg groupMsg = (FriendGroupInfoEchoMsg) msg;
                        setGroupInfo(groupMsg.cGroupNumber, groupMsg.sGroupName);
                        QQ.userData.groupInfoFinished();
                    }
                    break;
                }
                break;
        }
    }

    private void setGroupInfo(byte[] groupNo, String[] groupName) {
        // The buddy view is rebuilt from groupNo before the names are checked, so groups missing
        // from the reply are cleared even when the name list is empty or mismatched and no names
        // get stored.
        QQ.buddyController.buildBuddyViewAndClearNotExistGroup(groupNo);
        if (groupName == null || groupName == null
                || groupName.length != groupNo.length
                || groupName.length == 0) {
            return;
        }
        for (int i = 0; i < groupName.length; i++) {
            setGroupName(groupNo[i], groupName[i].trim());
        }
        QQ.basicUI.notifyGroupInfoRefreshed();
    }

    protected void logon() {
        init();
    }

    public void handleIMError(int i, String s) {
    }

    public void handleRequestDiscard(short cmd) {
    }

    protected void clearRuntimeState() {
        stopGroupInfoTimer();
    }

    private void setGroupName(int groupNo, String groupName) {
        if (groupNo >= 0 && groupNo < MAX_GROUP_NUM) {
            // An empty trimmed name is stored as a single space.
            QQ.userData.getGroupName()[groupNo] = groupName.length() == 0 ? " " : groupName;
        }
    }

    public void groupBuddyAdded(BuddyRecord buddy) {
        if (buddy != null) {
            int group = buddy.getGroup();
            if (group >= 0 && group < MAX_GROUP_NUM) {
                // Only statuses 30 and 10 count toward groupOnlineNum, while the member count
                // grows for every added buddy.
                if (buddy.getOnlineStatus() == 30 || buddy.getOnlineStatus() == 10) {
                    groupOnlineNum[group]++;
                }
                QQ.userData.getGroupUinNum()[group]++;
            }
        }
    }

    public void groupBuddyStateChanged(short oldState, BuddyRecord buddy) {
        if (buddy != null && buddy.getOnlineStatus() != oldState) {
            int group = buddy.getGroup();
            if (group >= 0 && group < MAX_GROUP_NUM) {
                // Counts only transitions: entering the 30/10 set increments, leaving it
                // decrements, and any other change leaves the count alone.
                if (oldState != 30
                        && oldState != 10) {
                    if (buddy.getOnlineStatus() == 30
                            || buddy.getOnlineStatus() == 10) {
                        groupOnlineNum[group]++;
                    }
                }
                if (oldState == 30
                        || oldState == 10) {
                    if (buddy.getOnlineStatus() != 30
                            && buddy.getOnlineStatus() != 10) {
                        groupOnlineNum[group]--;
                    }
                }
            }
        }
    }

    public void removeGroupBuddy(BuddyRecord buddy) {
        if (buddy != null) {
            int group = buddy.getGroup();
            if (group >= 0 && group < MAX_GROUP_NUM) {
                // Undoes the increments that groupBuddyAdded made, using the buddy's current group
                // and status.
                if (buddy.getOnlineStatus() == 30 || buddy.getOnlineStatus() == 10) {
                    groupOnlineNum[group]--;
                }
                QQ.userData.getGroupUinNum()[group]--;
            }
        }
    }
}
