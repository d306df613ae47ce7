/*
 * Subclasses add what they display. This base supplies the uin, the face, the record type and the
 * unread counter, which MsgController raises for each message and clearHasUnReadedMsg resets.
 */
package com.tencent.gqq2008.core.im;

import com.tencent.gqq2008.core.im.util.Comparable;

import java.util.Vector;

/**
 * Base of every entry the lists show: buddies, chat groups and system entries. Records compare
 * and match by uin alone, so a probe made from a uin finds the stored record.
 */
public class CommonBuddyRecord implements Comparable {
    protected long uin;
    protected short face;
    /**
     * MsgController reads this directly and drops records whose flag is off from its unread list.
     */
    protected boolean hasUnReadedMsg = false;
    /** Messages a subclass keeps, newest first; also their lock. */
    protected Vector unsavedMsg = new Vector();
    private short recordType;
    private int unreadMsgNum = 0;
    private int groupPos;

    public long getUin() {
        return uin;
    }

    public String getName() {
        return "" + uin;
    }

    public short getFace() {
        return face;
    }

    public short getRecordType() {
        return recordType;
    }

    protected void setRecordType(short recordType) {
        this.recordType = recordType;
    }

    public void setHasUnReadedMsg() {
        hasUnReadedMsg = true;
        // Counts every call, so it holds the number of messages since the last clear; for example,
        // three messages give 3.
        unreadMsgNum++;
    }

    public void clearHasUnReadedMsg() {
        hasUnReadedMsg = false;
        unreadMsgNum = 0;
    }

    public int getUnreadMsgNum() {
        // Gives 0 whenever the flag is off, whatever the counter holds.
        return hasUnReadedMsg ? unreadMsgNum : 0;
    }

    /** The expandable-list group the UI filed this record under. */
    public int getGroupPos() {
        return groupPos;
    }

    public void setGroupPos(int groupPos) {
        this.groupPos = groupPos;
    }

    public int compareTo(Object o) {
        long other = ((CommonBuddyRecord) o).uin;
        // The uins are compared rather than subtracted, because the difference of two long uins
        // may not fit in an int.
        return uin < other ? -1 : (uin > other ? 1 : 0);
    }

    public boolean equals(Object o) {
        return o instanceof CommonBuddyRecord && ((CommonBuddyRecord) o).uin == uin;
    }

    public int hashCode() {
        // The usual long hash, folding both halves together, which agrees with equals on the uin.
        return (int) (uin ^ (uin >>> 32));
    }
}
