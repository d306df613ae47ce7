package com.tencent.gqq2008.core.im;

import java.util.Vector;

/**
 * Callbacks through which the engine reports login progress, buddy changes, messages and search
 * results. The result codes below reuse the same small numbers in different sets. For example, 2
 * is both ADD_REQUEST_PASSED and ADD_TOO_FAST. A code therefore means something only together with
 * the call that delivers it.
 */
public abstract interface BasicEventHandler {
	/**engine state */
	public static final short LOGIN_STATE_SERVER_LIST = 0;
	/**
	 * Each later login step is the previous one plus one, so the states run 0 to 8 in the order
	 * listed. For example, SEND_LOGIN is 2 and GET_CONFIG is 8. Inserting a step renumbers every
	 * step after it.
	 */
	public static final short LOGIN_STATE_GET_KEY = 1;
	public static final short LOGIN_STATE_SEND_LOGIN = LOGIN_STATE_GET_KEY + 1;
	public static final short LOGIN_STATE_LIST = LOGIN_STATE_SEND_LOGIN + 1;
	public static final short LOGIN_STATE_QUERY_STATE = LOGIN_STATE_LIST + 1;
	public static final short LOGIN_STATE_SIMPLE_INFO = LOGIN_STATE_QUERY_STATE + 1;
	public static final short LOGIN_STATE_GROUP_INFO = LOGIN_STATE_SIMPLE_INFO + 1;
	public static final short LOGIN_STATE_LOGON = LOGIN_STATE_GROUP_INFO + 1;
	public static final short LOGIN_STATE_GET_CONFIG = LOGIN_STATE_LOGON + 1;
	
	/**
	 * engine logon succeeded
	 */
	public void notifyLoginSeccess();

	/**
	 * network disturb engine can't work normally,switch to try reconnect
	 */
	public void notifyReconnect();

	/**
	 * really problem encountered while receiving packet from server
	 */
	public void notifyDisconnect();
	
	/**
	 * receive msg sending result from server
	 */
	public void notifyMsgSendSeccess();
	
	/**
	 * A system msg from the server which could not be classified to any kind
	 * of msg.
	 * 
	 * @param customMsgType message type
	 * @param oMsg The msg
	 */
	public boolean notifyServerMsgReceived(int customMsgType , MsgRecord oMsg);
	
	/**
	 * notify msg content received from specified buddy
	 */
	public boolean notifyMsgReceived(BuddyRecord oBuddy, MsgRecord oMsg);

	/**
	 * notify logout succeeded
	 */
	public void notifyLogoutSecess();

	/**
	 * notify buddy info received
	 */
	public void notifyGetInfoReceived();
	
	/**
	 * notify buddy info received for chatroom
	 */
	public void notifyGetInfoReceived4Chatroom(RedundantBuddyInfo details);

	/**
	 * notify offline info received
	 */
	public void notifyOffInfoReceived();

	/**
	 * notify offline info set result
	 */
	public void notifyOffInfoSetResult(boolean bResult);
	
	/**
	 * notify an error message
	 */
	public void notifyErrorMsg(StringBuffer strError, boolean isFault, int state);

	/**
	 * some buddy come online or leave or change other info structure
	 */
	public void notifyBuddyViewRefreshed();
	
	/**
	 * some buddy come online or changed show on screen
	 */
	public void buddyComeOnline(BuddyRecord oBuddy);
	
	/**
	 * some error occured
	 */
	public void notifyIllegalUserOperation(short errorCode);
	
	/**
	 * recent list changed
	 */
	public void recentListChanged();
	
	public void qqSpaceChanged();
	
	public void blackListChanged();
	
	public void mobileStrangeListChanged();
	
	public void strangeListListChanged();
	
	public void notifyGroupInfoRefreshed();
	
	/**self facesheet updated*/
	public void notifySelfFacesUpdate(byte[] faceData);
	public void notifyLoginState(short step);
	
	public void notifyActivation(String info, boolean activated);
	
	/**notify buddy memo received*/
	public void notifyMemoReceived();
	
	/**request interact with friend result*/
	/** deny all the authorition request */
	public static final short ADD_REQUEST_FAILED_DENY_ALL = 3;
	/** yyou need authoriation to add */
	public static final short ADD_REQUEST_FAILED_NEED_AUTHORITION = 4;
	/** add request failed for other reason*/
	public static final short ADD_REQUEST_FAILED_OTHER = 5;
	/** request need to auth */
	public static final short REQUEST_AUTHORITION = 6;
	/** he added you to his buddy list */
	public static final short ADD_YOU2HIS_BUDDYLIST = 7;
	/** he removed you from his buddy list */
	public static final short REMOVED_YOU_FROM_BUDDYLIST = 8;
	/**COMMON msg type for server*/
    public static final short COMMON_SERVER_MSG = 9;
    /**common service Ad msg sent by server.*/
    public static final short COMMON_SERVER_AD_MSG = 10;
    /**the ad need mobile operation to proceed*/
    public static final short SERVER_AD_MSG_SEMI_AUTO = 11;
	
	/**sucess to add request sent*/
	public static final short ADD_REQUEST_PASSED = 2;
	
	/**add new buddy result code*/
	/** add to list success */
	public static final short OPERATION_VALID = 0;
	/** authorization passed */
	public static final short AUTHORITION_PASSED = 0;
	/** authorization denied */
	public static final short AUTHORITION_DENIED = 1;
	/** you are adding too fast */
	public static final short ADD_TOO_FAST = 2;
	/** already yyour friend */
	public static final short ADD_ALREADY_YOUR_FRIEND = 3;
	/** add shefl not allowed */
	public static final short ADD_SELF_NOT_ALLOWED = 4;
	/** change memo too fast,try out a while later*/
	public static final short CHANGE_MEMO_TOO_FAST = 5;
	/** tell user he is not yyour friend when you try to change his memo*/
	public static final short CHANGE_MEMO_ILLEGAL_BUDDY = 6;
	
	/**memo change result codes*/
	public static final short MEMO_CHANGE_SECCESS = 0;
	/**change memo list full*/
	public static final short MEMO_CHANGE_LIST_FULL = 1;
	/**unknown memo change result*/
	public static final short MEMO_CHANGE_UNKNOW_RESULT = 2;
	
	/**add buddy result come from server*/
	public void notifyAddBuddyResult(short wCode, long uin);
	
	/**notify delete buddy result*/
	public void notifyRemoveBuddyResult(boolean bResult);
	
	/**notify memo result */
	public void notifyChangeMemoResult(short wResult);
	
    public void notifyGetFriendCustomFace(BuddyRecord f,byte[] faceData);
    
    /**
     * Interface fields are implicitly public static final. The value 1 also belongs to
     * AUTHORITION_DENIED and MEMO_CHANGE_LIST_FULL.
     */
    short DELETE_TOO_FAST = 1;
    
    /**
     * Receives a Vector of BuddyRecord from all three search kinds. When the reply has no rows or
     * its arrays differ in length, the Vector is empty rather than null.
     */
    void notifyFingerResult(Vector vFinger);
    
    /**
     * -1 lies below every other code here, since those are all 0 or greater, so it never collides
     * with a result.
     */
    public static final short ILLEGAL_ARGUMENT = -1;
}
