/*
 * Models a reserved system contact whose messages come from the server rather than from a person.
 * Each incoming record goes into one of three vectors: records that needSave accepts go to a
 * static buffer shared by all instances, subtype 11 goes to a semiauto queue, and the rest go to a
 * queue that is never stored. The shared buffer is flushed into QQ.userData under server10000's
 * uin. getServerMsgRecords reads that stored box back and filters it by sender. getSingleMsgToShow
 * pops one message at a time and clears the unread state once every queue is empty.
 */
package com.tencent.gqq2008.core.im;

import java.util.Vector;

public class ReservedBuddyRecord extends CommonBuddyRecord {
    /**
     * Static, so every instance appends to and flushes the same buffer; the newest message sits at
     * index 0.
     */
    private static Vector unsavedServerMsg = new Vector();//暂存的服务器消息
    public static final short NOT_CONFIG_ITEM = -1;
    private String spaceBuddyName = "";
    private int configIndex=0;
    private Vector needNotSaveServerMsg = new Vector();
    private Vector semiautoServerMsg = new Vector();
    private int unreadServerMsgNum = 0;
    protected ReservedBuddyRecord(long uin ,String name){
        this.uin = uin;
        spaceBuddyName = name;
        // Without a config index the contact has no ad action, so active() returns false.
        configIndex = NOT_CONFIG_ITEM;
        face = -2;
        super.setRecordType((short) 7);
    }

    protected ReservedBuddyRecord(long uin ,String name ,short face,int configIndex){
        this.configIndex = configIndex;
        this.uin = uin;
        spaceBuddyName = name;
        this.face = face;
    }


    public String getName(){
        // Falls back to the uin as text; for example, uin 12345 with an empty name shows "12345".
        return spaceBuddyName == null || spaceBuddyName.length() == 0? uin + "": spaceBuddyName;
    }
    
    public void setName(String name){
        spaceBuddyName = name;
    }
    
    public boolean active(){
        if(configIndex == NOT_CONFIG_ITEM)
            return false;
        else{
            // Configured entries run the ad action with kind 7 and their own index, then return
            // true.
            QQ.config.doAdAction(7, configIndex);
            return true;
        }
    }
    
    public Vector getMsgToShow(){
        return getServerMsgRecords(getUin());
    }
    
    protected void appendUnsavedMsg(MsgRecord newMsgRecord){
        if(needSave(newMsgRecord)){
            unsavedServerMsg.insertElementAt(newMsgRecord,0);
            unreadServerMsgNum++;
            // Once the shared buffer holds 999 records it is written to the stored messages and
            // emptied.
            if(unsavedServerMsg.size() >= 999){
                QQ.userData.appendNewMsg(BuddyController.server10000.getUin(), unsavedServerMsg);
                unsavedServerMsg.removeAllElements();
            }
        }else if(newMsgRecord.getSubType() == 11){
            semiautoServerMsg.insertElementAt(newMsgRecord, 0);
            // The size is checked after the insert, so the queue briefly holds 1000 records and
            // then drops the oldest to settle at 999.
            if(semiautoServerMsg.size()> 999){
                semiautoServerMsg.removeElementAt(semiautoServerMsg.size() -1);
            }
        }else {
            needNotSaveServerMsg.insertElementAt(newMsgRecord, 0);
            if(needNotSaveServerMsg.size() > 999)
                needNotSaveServerMsg.removeElementAt(needNotSaveServerMsg.size() -1);
        }
    }
    
    //获得单条消息。如果next为true，则不显示needNotSaveServerMsg
    public MsgRecord getSingleMsgToShow(boolean next){
        MsgRecord retMsg = null;
        int noSavedSize = needNotSaveServerMsg.size();
        int semiautoSize = semiautoServerMsg.size();
        // The semiauto queue is served first, then, when next is false, the never-stored queue,
        // then a stored unread message. Inserts go to index 0, so the last index is always the
        // oldest record.
        if(semiautoSize > 0){
            retMsg = (MsgRecord)semiautoServerMsg.elementAt(semiautoSize -1);
            semiautoServerMsg.removeElementAt(semiautoSize -1);
            semiautoSize--;
        }else if(!next && noSavedSize > 0){
            retMsg = (MsgRecord)needNotSaveServerMsg.elementAt(noSavedSize -1);
            needNotSaveServerMsg.removeElementAt(noSavedSize -1);
            noSavedSize--;
        }else if(unreadServerMsgNum > 0){
            Vector unreadMsg = getServerMsgRecords(getUin());
            if(unreadMsg.size() > 0){
                retMsg = (MsgRecord)unreadMsg.elementAt(unreadServerMsgNum - 1);
                unreadMsg.removeElementAt(unreadServerMsgNum -1);
                unreadServerMsgNum--;
            }
        }
        // The counts are checked after the pop, so handing out the final message also clears the
        // unread flag and removes the contact from the controller's unread list.
        if(semiautoSize <= 0 && noSavedSize <= 0 && unreadServerMsgNum <= 0){
            hasUnReadedMsg = false;
            QQ.msgController.removeUnreadedBuddy(this);
        }
        return retMsg;
    }
    
    public boolean hasUnreadServerMsg(){
        return unreadServerMsgNum > 0;
    }
    
    public int getUnreadMsgNum(){
        return unreadServerMsgNum;
    }
    
    private static Vector getServerMsgRecords(long targetUin){
        // Flushing first makes any records still in the buffer appear in the stored box that is
        // read just below.
        if(unsavedServerMsg.size() > 0){ //如果有未存储的消息，保存一下
            QQ.userData.appendNewMsg(BuddyController.server10000.getUin(), unsavedServerMsg);
            unsavedServerMsg.removeAllElements();
            
        }
        Vector fakeMsgBox =  QQ.userData.getMsgVct(BuddyController.server10000.getUin());
        Vector retVct = new Vector();
        for(int i= 0; i < fakeMsgBox.size();i++ ){
            MsgRecord fakeMsg = (MsgRecord)fakeMsgBox.elementAt(i);
            if(fakeMsg.getSenderUin() == targetUin)
                retVct.addElement(fakeMsg);
            else if(targetUin == BuddyController.server10000.getUin() && QQ.buddyController.inSpaceList(fakeMsg.getSenderUin()) == null){
                    retVct.addElement(fakeMsg);
            }
        }
        return retVct;
    }
    
    private static boolean needSave(MsgRecord fake){
        boolean rt = true;
        fake.getSubType();
        return rt;
    }

}
