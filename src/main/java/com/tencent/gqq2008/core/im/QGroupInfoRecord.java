/*
 * Holds one chat group's profile (owner, code, name, notices, type, message mask, member uins) on
 * top of the shared buddy record, and tracks the group's incoming messages. New records go into
 * the inherited unsavedMsg vector newest first, and setHasUnReadedMsg counts them. getMsgToShow
 * hands out a copy of the messages and resets the count and unread flag. A static member cache,
 * shared by every group, keeps up to 100 recently used members by uin for nickname and face
 * lookups.
 */
package com.tencent.gqq2008.core.im;

import java.util.Vector;

public class QGroupInfoRecord extends CommonBuddyRecord
{
    
    /**
     * Capacity of memberCache; adding a 101st member evicts the least recently used one.
     */
    public static final int MEMBER_CACHE_SIZE = 100;
    //群掩码
    private byte groupMask = CLOSE_GROUP_MSG;
    
    //群属主号码
    private long constructorUin;
    //VIP群为0，普通群为1，临时群为2
    private byte groupType = GROUP_TYPE_NORMAL;
    private String groupName = "";
    protected boolean isGroupInfoAndMemberListFinished = false;
    private int newMsgNum = 0;

    private long groupCode;
    private String groupFingerMemo;
    private String groupMemo;
    private long [] memberList;
    
    public static final byte CLOSE_GROUP_MSG=0;
    public static final byte OPEN_GROUP_MSG=1;
    public static final byte GROUP_TYPE_VIP=0;
    public static final byte GROUP_TYPE_NORMAL=1;
    public static final byte GROUP_TYPE_TEMP=2;

    
    protected QGroupInfoRecord(long groupUin){
        uin = groupUin;
        // Record type 5 marks the record as a group; the constructor is protected, so only this
        // package and subclasses can create groups.
        super.setRecordType((short) 5);
    }
    
    public long getGroupCode() {
        return groupCode;
    }

    
    protected void setGroupCode(long groupCode) {
        this.groupCode = groupCode;
    }
    
    public String getGroupFingerMemo() {
        return groupFingerMemo == null ? "" : groupFingerMemo ;
    }

    
    protected void setGroupFingerMemo(String groupFingerMemo) {
        this.groupFingerMemo = groupFingerMemo;
    }

    
    public String getGroupMemo() {
        return groupMemo == null ? "" : groupMemo;
    }

    
    protected void setGroupMemo(String groupMemo) {
        this.groupMemo = groupMemo;
    }

    public String getName(){
        return groupName == null ||groupName.length() == 0?  "":groupName;
    }

    
    protected void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    
    public byte getGroupType() {
        return groupType;
    }

    
    protected void setGroupType(byte groupType) {
        this.groupType = groupType;
    }

    public byte getGroupMask() {
        return groupMask;
    }
    
    /**
     * Returns true only when the mask actually changes; for example, setting OPEN_GROUP_MSG twice
     * in a row gives true and then false.
     */
    protected boolean setGroupMask(byte groupMask) {
        if( this.groupMask == groupMask)
            return false;
        this.groupMask = groupMask;
        return true;
    }
    
    protected void appendUnsavedMsg(MsgRecord newMsgRecord){
        synchronized(unsavedMsg){
            // Keeps at most 999 messages: when the vector is full, the last element is dropped
            // before the insert, and it is the oldest because new records go in at index 0.
            if(unsavedMsg.size() >= 999)
                unsavedMsg.removeElementAt(unsavedMsg.size() -1);
            unsavedMsg.insertElementAt(newMsgRecord, 0);
        }
    }
    
    public synchronized void setHasUnReadedMsg(){
        super.setHasUnReadedMsg();
        newMsgNum++;
        // The counter stops at 999 however many more messages arrive.
        if(newMsgNum >= 999)
            newMsgNum = 999;
    }
    
    public Vector getMsgToShow(){
        synchronized(unsavedMsg){
            // Reading the messages counts as reading them: the flag and counter reset and the
            // group leaves the controller's unread list, all under the same lock that appends use.
            hasUnReadedMsg = false;
            newMsgNum = 0;
            QQ.msgController.removeUnreadedBuddy(this);
            // A new vector is returned, so callers can walk it while further messages are inserted
            // into unsavedMsg.
            Vector tmp = new Vector(unsavedMsg.size());
            for(int i = 0;i< unsavedMsg.size(); i++){
                tmp.addElement(unsavedMsg.elementAt(i));
            }
            return tmp;
        }
    }
    
    public void clearUnreadedMsgs(){
        synchronized(unsavedMsg){
            unsavedMsg.clear();
        }
    }
    
    public int getUnreadedMsgNum(){
        // The counter is reported only while the unread flag is set, so it reads 0 after
        // getMsgToShow until the next message arrives.
        return hasUnReadedMsg ? newMsgNum : 0;
    }
    
    public int getUnreadMsgNum(){
        return getUnreadedMsgNum();
    }

    
    public long getConstructorUin() {
        return constructorUin;
    }

    
    protected void setConstructorUin(long constructorUin) {
        this.constructorUin = constructorUin;
    }

    public short getFace(){
        // Face id -100 is used whenever group messages are closed; otherwise VIP groups get -102
        // and normal or temporary groups get -101.
        if(getGroupMask() == CLOSE_GROUP_MSG)
            return -100;
        return getGroupType() == GROUP_TYPE_VIP? (short) -102: (short) -101;
    }
    static Vector memberCache = new Vector(MEMBER_CACHE_SIZE + 1);
    public static synchronized void addMemberCache(long uin,short faceID,String nickName){
        QGroupMember newMember = new QGroupMember(uin);
        newMember.nickName = nickName == null ? "" :nickName ;
        newMember.faceID= faceID;
        
        // QGroupMember equality is by uin, so any older entry for the same uin is removed first
        // and the new nickname and face take its place at the end.
        if(memberCache.contains(newMember)){
            memberCache.removeElement(newMember);
        }
        
        // Index 0 holds the least recently touched member, because both adding and reading move an
        // entry to the end.
        if(memberCache.size() >= MEMBER_CACHE_SIZE){
            memberCache.removeElementAt(0);
        }
        memberCache.addElement(newMember);
    }
    
    public static synchronized QGroupMember getMemberCache(long uin){
        QGroupMember dummy = new QGroupMember(uin);
        int index = memberCache.indexOf(dummy);
        if(index == -1){
            return null ;
        }else{
            QGroupMember em = (QGroupMember)memberCache.elementAt(index);
            // A hit is moved to the end, marking it as most recently used; a miss returns null and
            // leaves the order unchanged.
            memberCache.removeElementAt(index);
            memberCache.addElement(em);
            return em;
        }
    }

    
    public long[] getMemberList() {
        // Never returns null: an unset list yields an empty array, and otherwise the stored array
        // itself is returned.
        return memberList == null ? new long [0] : memberList;
    }

    
    public void setMemberList(long[] memberList) {
        this.memberList = memberList;
    }

}
