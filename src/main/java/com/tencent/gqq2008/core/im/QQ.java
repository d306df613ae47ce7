/*
 * Holds the messaging core in static controllers that every instance shares, and exposes them to
 * the UI through thin forwarding methods. The constructor builds the user data, the settings and
 * all controllers, then the communication engine from the message and network controllers.
 * setConfig must come after it, because it passes the config to that engine. start stores the two
 * event handlers and launches a low-priority timer thread. That thread calls onTimer on seven
 * controllers about every 500 ms under a partial wake lock, until pauseQQ or destroy sets the
 * shared pause flag. Login options travel as OR-ed LOGIN_STATUS bit flags, and client settings are
 * read and written by numeric id through globalSettings.
 */
package com.tencent.gqq2008.core.im;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.tencent.gqq2008.core.comm.CommEngine;
import com.tencent.gqq2008.core.comm.util.Cryptor;
import com.tencent.gqq2008.core.config.Config;
import com.tencent.gqq2008.core.im.util.VectorUtil;
import com.tencent.q5.UICore;
import com.tencent.q5.util.HttpCommunicator;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class QQ implements Runnable {
    public static final short LOGIN_PARAM_VALID = 0;
    public static final short LOGIN_ERROR_INVALID_QQ_NUM = -1;
    public static final short LOGIN_ERROR_INVALID_PASSWORD = -2;
    public static final short LOGIN_ERROR_GET_CONFIG = -3;
    
    public static final String[] PROVINCE_CODE = {"江苏", "湖南", "广东", "四川", "辽宁", "湖北", 
                                           "浙江", "河南", "河北", "北京", "吉林", "黑龙江",
                                           "安徽", "山东", "福建", "重庆", "上海", "江西",
                                           "陕西", "天津", "广西", "内蒙", "山西", "贵州",
                                           "云南", "香港", "新疆", "甘肃", "海南", "宁夏",
                                           "青海", "澳门", "台湾", "西藏"} ;
    
    /*
     * 用户状态定义：用于控制用户的登录状态，和用户状态显示
     */
    public static final short LOGIN_STATUS_IGNORE_QGROUP_MSG = 1;     //屏蔽群消息 
    /**
     * Each flag is a distinct power of two, so any mix can be OR-ed into one int and tested with a
     * bitwise AND, as getUserSetting does for the invisible bit.
     */
    public static final short LOGIN_STATUS_INVISIBLE = 2;             //隐身
    public static final short LOGIN_STATUS_SAVE_PASSWORD = 4;         //保存密码
    public static final short LOGIN_STATUS_QUIET = 8;                 //安静
    public static final short LOGIN_STATUS_VIBRATE = 16;              //震动
    public static final short LOGIN_STATUS_PHONIC_PIC = 32;           //图象+语音
    public static final short LOGIN_STATUS_MAIL = 64;                 //邮箱
    public static final short LOGIN_STATUS_QZONE = 128;               //Qzone
    public static final short LOGIN_STATUS_BUDDY_LOGIN = 256;         //好友上线   
    public static final short LOGIN_STATUS_SET_DEFAULT_ACCOUNT = 512;   //设置默认登录的账号
    
    //设置状态
    public static final int CLIENT_SETTING_SOUND          	     = 0;
    /**
     * These ids are the keys passed to globalSettings.getSettingByID and setSettingByID; the
     * methods below read sound, file, and USER1 (the bulletin switch) through them.
     */
    public static final int CLIENT_SETTING_VIBRATE        	     = 1;
    public static final int CLIENT_SETTING_SKIN           	     = 2;
    public static final int CLIENT_SETTING_USER1          	     = 3;
    public static final int CLIENT_SETTING_USER2         	     = 4;    
    public static final int CLIENT_SETTING_FILE            	     = 5;
    public static final int CLIENT_TEXT_SETTING_OFFLINE_AUTO_REPLY   = 6;
    public static final int CLIENT_TEXT_SETTING_SHOTCUT_REPLY        = 7;
    public static final int CLIENT_SETTING_ORIENTATION   			 = 8;
    public static final int CLIENT_SETTING_TOUCH_VIBRATE   			 = 9;    

    /**
     * Note the polarity: 0 means open and 1 means closed, so getClientSettingsBoolean returns true
     * when the stored value is 0, and a closed sound setting turns on the quiet login flag.
     */
    public static final short SETTING_VALUE_OPEN = 0;
    public static final short SETTING_VALUE_CLOSE = 1;

    public static final byte SUB_CMD_MAIL_NUM = 1;
    public static final byte SUB_CMD_MAIL_SUM = 2;
    
    public static Config config;

    private static final int UNITID_FILETRANS    = 0x7ff8;
    
    protected static SelfInfoController selfInfoController;
    protected static LoginController loginController;
    protected static NetController netController;
    protected static MsgController msgController;
    protected static BuddyController buddyController;
    protected static BuddyAssistantController buddyAssistantController;
    
    protected static GroupInfoController groupInfoController;
    protected static QGroupInfoController qgroupInfoController;
    protected static CommEngine commEngine;
    protected static BasicEventHandler basicUI;
    protected static SmsValidateCodeEventHandler smsValidateUI;
    protected static GroupEventHandler groupUI;
    protected static UserData userData;
    public static GlobalData globalSettings;
    /**
     * Public and static, so any code can read or set it; nothing in this class writes it.
     */
    public static long unReadMailNum;

    /**
     * Set from the licence argument of the constructor; guid is left at its initial empty value by
     * this class.
     */
    public static String lc = "";
    public static String guid = "";
    public static boolean WITH_FILE_TRANSFER = true;
    /**
     * Static, so it is shared by every instance. It starts true, so no timer loop runs before
     * start clears it, and pauseQQ or destroy ends the loop after its current pass.
     */
    private static boolean isQQPaused = true;
    private Thread QQTimer = null;
    /**
     * A zero-length array used only as the monitor for the timed wait in run; nothing here calls
     * notify on it, so every wait lasts its full 500 ms.
     */
    private int[] lock = new int[0];
	/**
	 * One buffer reused by getOnlineBuddyList, which clears and refills it on each call and
	 * returns this same object each time.
	 */
	private Vector<BuddyRecord> onlineBuddy = new Vector<BuddyRecord>();
    int timNum = 0;
    /**
     * Every controller is stored in a static field, so constructing a second QQ replaces the
     * controllers that all existing instances use. commEngine must be built last because it takes
     * msgController and netController.
     */
    public QQ(String licence, boolean fileTransferFun){
        QQ.lc = licence;
    	// WITH_FILE_TRANSFER is static, so this write through this changes the value seen by every
    	// instance.
    	this.WITH_FILE_TRANSFER = fileTransferFun;
        globalSettings = new GlobalData();
        userData = new UserData();
        msgController = new MsgController();
        buddyController = new BuddyController();
        selfInfoController = new SelfInfoController();
        buddyAssistantController = new BuddyAssistantController();
        groupInfoController = new GroupInfoController();
        loginController = new LoginController();
        netController = new NetController();
        qgroupInfoController = new QGroupInfoController();
        commEngine = new CommEngine(msgController, netController);
    }

    public boolean isBlockGroupMsg(){
    	return userData.getMaskFlag();
    }
    
    public void setBlockGroupMsg(boolean blockgrp){
    	userData.setMaskFlag(blockgrp);
    }
    
    /**
     * Only the file-transfer unit id gets the engine; any other id returns null, so callers must
     * check the result.
     */
    public CommEngine getCommEngine(int UnitID) {
    	
    	if(UnitID == UNITID_FILETRANS) {
    		return commEngine;
    	}
    	return null;
    }
    public static void setBasicEventHandler(BasicEventHandler ui) {
        basicUI = ui;
    }
    
    public static void setSmsValidateEventHandler(SmsValidateCodeEventHandler smsUI){
    	smsValidateUI = smsUI;
    }
    
    public static void setGroupEventHandler(GroupEventHandler ui) {
        groupUI = ui;
    }
    
    /**
     * commEngine is static and stays null until a QQ has been constructed, so calling this earlier
     * throws a NullPointerException.
     */
    public static void setConfig(Config c){
        config = c;
        commEngine.setConfig(config);
    }

    @Override
    public void run() {
    	// The context comes from the UI core at the moment the thread starts, and the partial wake
    	// lock keeps the CPU running while the screen may be off.
    	PowerManager pm = (PowerManager)UICore.getInstance().getCurContext().getSystemService(Context.POWER_SERVICE);
    	PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MYTag");
    	wl.acquire();
        // A pass calls login, buddy, network, group, qgroup, assistant, and self-info timers in
        // that order, then sleeps; one cycle is therefore 500 ms plus the time the seven onTimer
        // calls take.
        while (!isQQPaused) {
            loginController.onTimer();
            buddyController.onTimer();
            netController.onTimer();
            groupInfoController.onTimer();
            qgroupInfoController.onTimer();
            buddyAssistantController.onTimer();
            selfInfoController.onTimer();
            synchronized (lock) {
                try {
                    // An interrupt only cuts this sleep short; it is swallowed, and the loop ends
                    // only when isQQPaused becomes true.
                    lock.wait(500);
                } catch (InterruptedException e) {
                }
            }
        }
        // Reached only after the pause flag ends the loop, so the lock is held for the whole time
        // the timer runs.
        wl.release();
    }
    
    /**
     * Both handlers are required; with either one null nothing starts and the pause flag stays as
     * it was. A timer thread is created only when none is stored or the stored one has ended (a
     * pause ends its loop). A repeat call while one runs just swaps the handlers and clears the
     * pause flag.
     */
    public void start(BasicEventHandler basicUI, GroupEventHandler groupUI) {
    	if(basicUI == null || groupUI == null) {
    		return;
    	}
    	setGroupEventHandler(groupUI);
    	setBasicEventHandler(basicUI);
    	isQQPaused = false;
        if(QQTimer == null || !QQTimer.isAlive()) {
            QQTimer = new Thread(this);
            QQTimer.setPriority(Thread.MIN_PRIORITY);
            QQTimer.start();
        }
    }
    
    /**
     * Reloads the stored list, resets the login state to the flags rebuilt from saved settings,
     * then logs out through the network controller with true, unlike stop, which passes false.
     */
    public void refreshList() {
        UserData.refreshList();
        loginController.setLoginState(getUserSettingBeforeLogin());
        netController.logout(true);
    }
    
    /**
     * Sets the shared pause flag and waits at most 2000 ms for the loop to see it. The thread
     * reference is dropped even if the join times out, so the next start always creates a new
     * thread.
     */
    public void destroy() {        
        if(QQTimer != null) {
            isQQPaused = true;
            try {
                QQTimer.join(2000);
            } catch (InterruptedException e) {}
            QQTimer = null;
        }
    }
    
    /**
     * Stops the login timer first, then logs out with false.
     */
    public void stop(){
        loginController.stopTimer();
        netController.logout(false);
    }
    
    public void stopLogin(){
    	loginController.stopLogin();
    }
    
    /**
     * Static and without a join, so it returns at once; the loop stops after its current wait, up
     * to about 500 ms later.
     */
    public static void pauseQQ() {
        isQQPaused = true;
    }
    
    public static boolean isValidQQNum(long qqnum) {    	
    	// The lower bound is exclusive and the upper is the largest int. For example, 10000 is
    	// rejected and 10001 is accepted; getBuddyRecordUseUinEx applies an inclusive lower bound
    	// instead.
    	return qqnum > 10000 && qqnum <= 2147483647;

    }
    
    public boolean getAllSavedUserInfo(long[] savedQQnums, String[] savedPasswords, 
                                       int[] userSettings, byte[] genders,
                                       byte[][] uinFaces, short[] cfaces) {
    	 
       return userData.getSavedUser(savedQQnums, savedPasswords, userSettings, genders, 
                                      uinFaces, cfaces);

    }
    
    public boolean clearLoginInfoByUin(long qqnum,String password) {
    	return userData.clearLoginInfoByUin(qqnum,password);
    }
    
    public boolean clearLoginInfoByUin(long qqnum, boolean isCleanAllRecord, String password) {
       return userData.clearLoginInfoByUin(qqnum, isCleanAllRecord, password);
    }
    
    /**
     * A negative database index from globalSettings means no default account is set.
     */
    public boolean hasDefaultUser(){
    	if(globalSettings.defaultUserDBIndex()<0){
    		return false;
    	}else{
    		return true;
    	}
    }
    
    /**
     * Each output array has room for one entry, and after getSavedUser succeeds element 0 of each
     * is read. The result is a two-element array of the uin as a decimal string and the password;
     * it is null when there is no default user or the read fails.
     */
    public String[] getDefaultUser(){
    	if(!hasDefaultUser()){
    		return null;
    	}else{
    		long[] qqnums= new long[1];
    		String[] defaultUser = null;
    		String[] passwords =new String[1];
    		int[] userSettings = new int[1];
    		byte[] genders = new byte[1];
    		byte[][] uinFaces= new byte[1][];
    		short[] cfaces = new short[1];
    		if(userData.getSavedUser(qqnums, passwords, userSettings, genders, uinFaces, cfaces)){
    			defaultUser=new String[2];
    			defaultUser[0]=qqnums[0]+"";
    			defaultUser[1]=passwords[0];
    			return defaultUser;
    		}else{
    			return null;
    		}
    	}
    }
    
    public boolean getDormancyMode(){
    	return userData.getDormancyMode();
    }
    
    public void setDefaultUser(long qqnum,String pw,String userSetting) {
       userData.setDefaultUserInfo(qqnum, pw,userSetting);
    }
    
    public void setDormancyMode(boolean isDormancy){
    	userData.setDormancyMode(isDormancy);
    }
    
    /**
     * 20 is reported whenever login has not finished; getOnlineBuddyList uses the same value to
     * mean a buddy is not online.
     */
    public short getSelfOnlineState() {
        return isLoginFinished() ? selfInfoController.getOnlineStatus() : (short) 20;
    }
    
    /**
     * When the nick is null or empty, the uin in decimal is returned instead, so the result is
     * never empty.
     */
    public String getSelfName() {
        String tmpName = userData.getSelfNick();
        if (tmpName == null || tmpName.length() == 0) {
            tmpName = ""+userData.getSelfUin();
        }
        return tmpName;
    }
    
    public int getSelfFace() {
    	return userData.getSelfFace();
    }
    
    public byte getSelfGender() {
    	return userData.getSelfGender();
    }
   
    public byte[] getCustomFace() {
    	return userData.getCustomFace();
    }
    
    public RedundantBuddyInfo getSelfDetails4Chatroom() {
    	return userData.getSelfDetails();
    }
    public RedundantBuddyInfo getSelfDetails() {
        return selfInfoController.getDetails();
    }
    
    public void changeSelfOffInfo() {
    	selfInfoController.changeSelfOffInfo();
    }
    
    public void changeSelfOffInfo(String offInfo) {
        selfInfoController.changeSelfOffInfo(offInfo);
    }
    
    public void setSelfOffInfoLocal(String offInfo){
    	userData.selfOffInfoFinished(offInfo,userData.getSelfOffInfoSeq());
    }
    
    public String getSelfOffInfo() {
        return userData.getSelfOffInfo();
    }

    public boolean isDormancied() {
    	return globalSettings.isDormancied();
    }
    
    public void setDormancied(boolean dormancied) {
    	globalSettings.setDormancied(dormancied);
    }
    
    public boolean isLoginFinished() {
    	return loginController.isLoginFinished();
    }
    
    /**
     * Builds the login flags from stored state. For example, sound closed, saved login state 40,
     * save flag set and mask flag clear give QUIET 8 | INVISIBLE 2 | SAVE 4 = 14. Vibrate, mail,
     * and the other higher flags are never set here.
     */
    public int getUserSettingBeforeLogin() {
        short useSettingsStatus = 0;
        short useSettingsMask = 0;
        short userSettingsQuiet = 0;
        short useSettingsSave = 0;
        
        if(globalSettings.getSettingByID(QQ.CLIENT_SETTING_SOUND) == SETTING_VALUE_CLOSE)
            userSettingsQuiet = LOGIN_STATUS_QUIET;
        if(userData.getSelfLoginState() == 40)
            useSettingsStatus = LOGIN_STATUS_INVISIBLE;
        if(userData.getSaveFlag())
            useSettingsSave = LOGIN_STATUS_SAVE_PASSWORD;
        if(userData.getMaskFlag())
            useSettingsMask = LOGIN_STATUS_IGNORE_QGROUP_MSG;
        return useSettingsStatus | userSettingsQuiet | useSettingsSave | useSettingsMask; 
    }
    
    /**
     * Each true argument contributes its own flag, and only the invisible bit of loginStatus is
     * looked at. For example, loginStatus 2, pwdSave true, and selfQuietFlag true with all others
     * false give 2 | 4 | 8 = 14.
     */
    public static int getUserSetting(short loginStatus, boolean pwdSave, boolean groupMaskFlag, 
    								 boolean selfVibrateHint, boolean phonicPicFlag, boolean mailFlag, 
    								 boolean qzoneFlag, boolean buddyLoginFlag, boolean selfQuietFlag) {
        short useSettingsStatus = 0;
        short useSettingsMask = 0;
        short userSettingsQuiet = 0;
        short useSettingsSave = 0;
        short useSettingsVibrateHint = 0;
        short useSettingsPhonicPic = 0;
        short useSettingsMail = 0;
        short useSettingsQzone = 0;
        short useSettingsBuddyLogin = 0;
        
        if(true == selfQuietFlag)
            userSettingsQuiet = LOGIN_STATUS_QUIET;
        if((loginStatus & LOGIN_STATUS_INVISIBLE) > 0)
            useSettingsStatus = LOGIN_STATUS_INVISIBLE;
        if(pwdSave == true)
            useSettingsSave = LOGIN_STATUS_SAVE_PASSWORD;
        if(groupMaskFlag == true)
            useSettingsMask = LOGIN_STATUS_IGNORE_QGROUP_MSG;
        if(selfVibrateHint == true)
        	useSettingsVibrateHint = LOGIN_STATUS_VIBRATE;
        if(phonicPicFlag == true)
        	useSettingsPhonicPic = LOGIN_STATUS_PHONIC_PIC;
        if(mailFlag == true)
        	useSettingsMail = LOGIN_STATUS_MAIL;
        if(qzoneFlag == true)
        	useSettingsQzone = LOGIN_STATUS_QZONE;
        if(buddyLoginFlag == true)
        	useSettingsBuddyLogin = LOGIN_STATUS_BUDDY_LOGIN;
        return useSettingsStatus | userSettingsQuiet | useSettingsSave | useSettingsMask |
        	   useSettingsVibrateHint | useSettingsPhonicPic | useSettingsMail | useSettingsQzone |
        	   useSettingsBuddyLogin; 
    }
   
    public Vector getBuddyView() {
        return buddyController.getBuddyView();
    }

    public int login(long qqnum, String password,short userSettings) {
        return loginController.startLogin(qqnum, password, userSettings);
    }

    /**
     * Returns -1 for any state other than 10, 20, 30 or 40, and -2 when the state equals the
     * current one, with nothing sent. Otherwise both the controller and the stored login state are
     * switched and the state is returned; for example, 40 while at 10 returns 40.
     */
    public short changeUserState(short userState) {
        if (userState == 30 ||
            userState == 40 ||
            userState == 20 ||
            userState == 10) {
            if(userState == selfInfoController.getOnlineStatus()) {
                return -2;
            }
            selfInfoController.changeSelfState(userState);
            userData.switchUserLoginState(userState);

        } else {
        	//状态有错，无法成功依值
            return -1;
        }
    	return userState;
    }

    /**
     * Ids at or above MAX_GROUP_NUM give null rather than reading the array.
     */
    public String getGroupName(int groupID) {
    	if(groupID >= GroupInfoController.MAX_GROUP_NUM) {
    		return null;
    	}
        return userData.getGroupName()[groupID];
    }

    /**
     * Ids at or above MAX_GROUP_NUM give -1 as the count.
     */
    public int getGroupUinNum(int groupID) {
    	
    	if(groupID >= GroupInfoController.MAX_GROUP_NUM) {
    		return -1;
    	}
        return userData.getGroupUinNum()[groupID];
    }

    /**
     * Two passes over the same range: the first counts the groups, the second fills an array of
     * exactly that size. Index 0 is never included. A group counts when it has a name or a
     * non-zero member count, so with only groups 1 and 3 in use the result is [1, 3]. When none
     * qualify the result is null, not an empty array.
     */
    public int[] getGroupID() {
        int gNum = 0;
        for (int i = 1; i < GroupInfoController.MAX_GROUP_NUM; i++) {
            if (userData.getGroupName()[i].length() != 0 || 
                userData.getGroupUinNum()[i] != 0) {
                gNum++;
            }
        }
        if (gNum != 0) {
            int[] gID = new int[gNum];
            int iGID = 0;
            for (int iG = 1; iG < GroupInfoController.MAX_GROUP_NUM; iG++) {
                if (userData.getGroupName()[iG].length() != 0 || 
                    userData.getGroupUinNum()[iG] != 0) {
                    gID[iGID] = iG;
                    iGID++;
                }
            }
            return gID;
        } else {
            return null;
        }
    }

    public CommonBuddyRecord firstUserHaveLastMsg() {
        return msgController.firstUserHaveLastMsg();     
    }
    

    /**
     * The user's own uin is routed to the self-info controller and other uins to the assistant
     * controller.
     */
    public RedundantBuddyInfo getBuddyDetails(BuddyRecord buddy) {
    	if(buddy == null)
    	{
    		return null;
    	}
    	else if(buddy.getUin() == userData.getSelfUin())
    	{
    		return getSelfDetails();
    	}
    	else
    	{
    		return buddyAssistantController.getDetailsForExistBuddy(buddy);
    	}
    }
    
    /**
     * Only triggers a fetch; for the user's own record the returned details are discarded.
     */
    public void getBuddyInfoLv1(BuddyRecord buddy)
    {
    	if(buddy == null) return;
    	if(buddy.getUin() == userData.getSelfUin())
        {
    		getSelfDetails();
        }
        else
        {
        	buddyAssistantController.getLv1DetalsForExistBuddy(buddy);
        }
    }
    
    public void sendMessage(BuddyRecord buddy, String message) {
        msgController.sendMsg(buddy, message);
    }
    
    public short removeBuddy(BuddyRecord buddy) {
    	return buddyAssistantController.removeBuddy(buddy);
    }
    
    /**
     * basicUI is notified only on success. basicUI is set by start, so this must not run before
     * start.
     */
    public boolean removeFromRecent(long qqnum) {
        boolean suc = userData.removeFromRecentList(qqnum);
        if (suc) {
            basicUI.recentListChanged();
        }
        return(suc);
    }
    
    public void clearUserAllHistory() {
        userData.clearUserAllHistory();
    }
    
    public void clearUserHistoryByUin(long qqnum) {
        userData.removeMsgs(qqnum);
    }
    
    /**
     * Unlike removeFromRecent, the UI is notified even when the list was already empty.
     */
    public void clearRecentList() {
        userData.clearRecentList();
    	
        basicUI.recentListChanged();
    }    
    
    public void clearServerHistory() {
        userData.clearServerHistory();
    }

    public void addToBlack(BuddyRecord selBuddyRecord) {
        buddyAssistantController.addToBlack(selBuddyRecord);
    }

    public void fingerByCondition(short minAge, short maxAge, short province, boolean onlineFirst) {
        buddyAssistantController.fingerByCondition(minAge, maxAge, province, onlineFirst);
    }
    
    public void fingerByNick(String nickName) {
    	buddyAssistantController.fingerByNick(nickName);
    }
    
    /**
     * Forwards to fingerByNumber, so adding a buddy begins as a lookup by number; the controller's
     * short status is returned unchanged.
     */
    public short addBuddyByUin(long qqnum) {
    	return buddyAssistantController.fingerByNumber(qqnum);
    }
    
    public void sendAuthRequest(long uin, String message) {
        buddyAssistantController.sendAuthRequest(uin, message);
    }
    
    public void sendClientSetting(byte[] setting) {
    	selfInfoController.sendClientSetting(setting);
    }
    
    public void acceptAuthRequest(long uin) {
        buddyAssistantController.acceptAuthRequest(uin);
    }

    public void denyAuthRequest(long uin, String message) {
        buddyAssistantController.denyAuthRequest(uin, message);
    }
    
    /**
     * A null buddy gives -1 without contacting the controller.
     */
    public short changeBuddyMemo(BuddyRecord buddy, String memo) {
        if (buddy != null) {
        	return buddyAssistantController.changeBuddyMemo(buddy, memo);
        } else return (short) -1;
    }
   
    public void setCurrentOfflineAutoReply(String autoReply) {
        msgController.setCurAutoReply(autoReply);
    }

    public short getClientSettings(int kindID) {
        return globalSettings.getSettingByID(kindID);
    }
    
    public boolean getClientSettingsBoolean(int kindID) {
    	
        return (globalSettings.getSettingByID(kindID)==SETTING_VALUE_OPEN ? true:false);
    }
    
    public Vector getPreText(int kindID) {
    	
        return globalSettings.getPreText(kindID);
    }
    
    public void setPreText(int kindID, Vector preDate) {
    	
        globalSettings.savePreText(kindID, preDate);
    }
    
    public void setSavingMode(boolean isSavingMode) {
        userData.setSavingMode(isSavingMode);
    }
    
    /**
     * The file setting stores OPEN for true and CLOSE for false, while userData receives the
     * negated flag.
     */
    public void setSelfPhonicPicHint(boolean state) {
    	setClientSettings(QQ.CLIENT_SETTING_FILE, state ? SETTING_VALUE_OPEN : SETTING_VALUE_CLOSE);
        userData.setSelfPhonicPicHint(!state);
    }
    
    public void setSelfMailHint(boolean state) {
        userData.setSelfMailHint(state);
    }
    
    public void setSelfQuietHint(boolean state) {
        userData.setSelfQuietHint(state);
    }
    
    public void setSelfVibrateHint(boolean state) {
        userData.setSelfVibrateHint(state);
    }
    public void setSelfQzoneHint(boolean state) {
        userData.setSelfQzoneHint(state);
    }
    public void setSelfBuddyLoginHint(boolean state) {
        userData.setSelfBuddyLoginHint(state);
    }
    
    public void setGroupMask(boolean mask) {
        loginController.setGroupMask(mask);
    }
    
    /**
     * Clears the save flag, then sets the login state from the sound setting alone: 8 when sound
     * is closed, otherwise 0. The other three parts stay 0, so the invisible, save and mask bits
     * are always cleared.
     */
    public void clearUserLoginInfo() {
        userData.setSaveFlag(false); 
        
        short useSettingsStatus = 0;
        short useSettingsMask = 0;
        short userSettingsQuiet = 0;
        short useSettingsSave = 0;
        
        if(globalSettings.getSettingByID(QQ.CLIENT_SETTING_SOUND) == SETTING_VALUE_CLOSE)
            userSettingsQuiet = LOGIN_STATUS_QUIET;
        loginController.setLoginState(useSettingsStatus | userSettingsQuiet | useSettingsSave | useSettingsMask);
    }
    
    public void setClientSettings(int itemID, short value) {
        globalSettings.setSettingByID(itemID, value);
    }
    
    /**
     * Static and null-safe: it returns 0 before any QQ has been constructed.
     */
    public static long getSelfUin(){
        return userData != null ? userData.getSelfUin() : 0;
    }

    public Vector getBlackList() {
        return userData.getBlackList();
    }
    
    public Vector getSmsPhoneList() {
    	return userData.getSmsPhoneFriendList();
    }
    
    public Vector getFriendList() {
        return userData.getFriendList();
    }

    public Vector getRecentList() {
        return userData.getRecentList();
    }
    
    
    /**
     * Keeps every friend whose status is not 20, copies the matches, and clears the buffer. It
     * then inserts each copy back in ExternalShowFormula order through appendSortedVector. The
     * returned vector is the shared onlineBuddy field, so the next call empties and rebuilds what
     * an earlier caller still holds.
     */
    public Vector getOnlineBuddyList() {
   	 	// 按照在线状态对联系人进行初排序
    	ExternalShowFormula external = new ExternalShowFormula();
	 	onlineBuddy.removeAllElements();
	 	Vector<BuddyRecord> buddylist = getFriendList();
		for(int i = 0; i < buddylist.size(); i++)
			if(buddylist.elementAt(i).getOnlineStatus() != 20)
				onlineBuddy.addElement(buddylist.elementAt(i));
		
		Vector<BuddyRecord> temp = new Vector<BuddyRecord>(onlineBuddy);
		this.onlineBuddy.removeAllElements();
	 	for(int i = 0; i < temp.size(); i++) {
	 		BuddyRecord keybuddy = temp.elementAt(i);
	 		VectorUtil.appendSortedVector(onlineBuddy, keybuddy, external);
	 	}
	 	return onlineBuddy;
    	 
    }
    
    public boolean getSavingMode() {
        return(userData.getSavingMode());
    }
    
    public Vector getStrangerList() {
        return buddyController.getStrangerList();
    }
    
    public Vector getMobileStrangerList() {
        return buddyController.getMobileStrangeList();
    }
    
    public Vector getQQSpaceView() {
        return buddyController.getQQSpaceView();
    }

    public Vector getQGroupList() {
        return userData.getQGroupList();
    }
    
    /**
     * The record's mask is changed first, then the controller's mask list and white roll are saved
     * in userData, and then the controller is told to apply them.
     */
    public void setGroupMask(QGroupInfoRecord qgroup, byte groupMask) {
        qgroup.setGroupMask(groupMask);
        userData.saveGroupMask(qgroupInfoController.getMaskGroupUin(), qgroupInfoController.getGroupWhiteRoll());
        qgroupInfoController.setGroupMask();
    }

    public void sendGroupMask() {
        qgroupInfoController.sendGroupMask();
    }

    /**
     * Nothing happens when userData has no mask list. Each stored value is masked to its low 32
     * bits as unsigned before lookup; for example, -1 becomes 4294967295. Uins not found in the
     * group list are skipped. Afterward the mask flag is set to true for every single mask except
     * 1.
     */
    public void setAllGroupMaskInSingleStatus(byte singleMask) {
        long[] uins = userData.getGroupMask();
        if(uins != null) {
          for(int uin=0;uin<uins.length;uin++) {
              long qqnum = uins[uin] & 0xffffffffL;
              QGroupInfoRecord tmp = qgroupInfoController.inQGroupList(qqnum);
              if(tmp != null) {
                tmp.setGroupMask(singleMask);
              }
          }
          userData.saveGroupMaskInSingleStatus(qgroupInfoController.getMaskGroupUin(), singleMask);
          qgroupInfoController.setGroupMask();
          userData.setMaskFlag(singleMask != 1);
        }
    }

    public void getQGroupInfo(QGroupInfoRecord qgroup) {
        if (qgroup != null) {
            qgroupInfoController.getSingleQgroupInfo(qgroup.getUin());
        }
    }
    
    /**
     * Non-positive numbers are ignored, and so is a null record in the overload above.
     */
    public void getQGroupInfo(long qqnum) {
        if (qqnum > 0) {
            qgroupInfoController.getSingleQgroupInfo(qqnum);
        }
    }

    public void showQGroupMemberInfo(QGroupInfoRecord qgroup) {
        if (qgroup != null) {
            qgroupInfoController.queryGroupMemberList(qgroup);
        }    	
    }
    public void showQGroupMemberInfo(long qqnum) {
        if (qqnum > 0) {	
            qgroupInfoController.queryGroupMemberList(qqnum);
        }    	
    }

    public void discardShowQGroupMemberInfo() {
        qgroupInfoController.getQGroupMemberInfoDiscard();
    }

    public void sendQGroupMessage(QGroupInfoRecord qgroup, String message) {
        msgController.sendQGroupMsg(qgroup, message);
    }

    /*
     * 通知内核取全量数据的动作已经全部完成了
     */    
    public void notifyGetConfigFinished() {
    	loginController.getConfigFinished();
    }
    
    /*
     * 回复QQ消息
     */
    public void respQQMsg(String sid, String message) {
    	msgController.respQQMsg(sid,message);
    }
    
    /*
     * 是否需要再次取Url
     */
    public boolean needUrlBySid(){
    	return !loginController.isShortKeyOK();
    }
    
    /*
     * 返回3g默认登录时的SID和UIN
     */
    public String[] get3gSidUIN(){
    	if(!hasValid3gSid()){
    		return new String[]{"0","00"};
    	}
    	if(hasDefaultUser()){
    		return userData.getDefault3gSidUIN();
    	}else{
    		return new String[]{getSelfUin()+"",userData.get3gSid()};
    	}
    }
    
    /*
     * 是否有3g sid
     */
    public boolean hasValid3gSid(){
    	if(hasDefaultUser()){
    		return true;
    	}
    	if(!userData.getSaveFlag()){
    		return false;
    	}else{
    		String sid= userData.get3gSid();
    		if(null!=sid && sid.length()>2){
    			return true;
    		}else{
    			return false;
    		}
    	}
    }
    
    /*
     * 公告是否显示
     */
    
    public boolean isShowBulletin(){
    	if(globalSettings.getSettingByID(QQ.CLIENT_SETTING_USER1)==SETTING_VALUE_OPEN){
    		return true;
    	}else{
    		return false;
    	}
    }

    public void setBulletinShowSetting(boolean isShow){
    	if(isShow){
    		globalSettings.setSettingByID(QQ.CLIENT_SETTING_USER1, QQ.SETTING_VALUE_OPEN);
    	}else{
    		globalSettings.setSettingByID(QQ.CLIENT_SETTING_USER1, QQ.SETTING_VALUE_CLOSE);
    	}
    }
    
    /*
     * 返回一个好友类
     */
    public BuddyRecord getBuddyRecordUseUin(long uin){
    	if(!isValidQQNum(uin)){
    		return null;
    	}
    	BuddyRecord br=buddyController.inAllBuddyList(uin);
    	if(br!=null){
    		return br;
    	}else{
    		return new BuddyRecord(uin, (short) 10, (short) 2);
    	}
    }
    
    /**
     * Same as getBuddyRecordUseUin, except that the lower bound is inclusive, so 10000 itself gets
     * a record here.
     */
    public BuddyRecord getBuddyRecordUseUinEx(long uin){
    	if(uin<10000 || uin> 2147483647){
    		return null;
    	}
    	BuddyRecord br=buddyController.inAllBuddyList(uin);
    	if(br!=null){
    		return br;
    	}else{
    		return new BuddyRecord(uin, (short) 10, (short) 2);
    	}
    }
    
    /*
     * 返回一个群实例
     */
    public QGroupInfoRecord getGroupRecord(long qgroupCode){
    	if(qgroupCode<0){
    		return null;
    	}else{
    		return qgroupInfoController.inQGroupListByCode(qgroupCode);
    	}
    }
    
    /*
     * 获取key
     */
    public byte[] getKey(){
    	return loginController.getKey();
    }
    
    /*
     * 取得短key
     */
    public byte[] getShortKey(){
    	return loginController.getShortKey();
    }
    
    /*
     * 发送sms
     */
    public void sendSmsMessage(String s20byteStrGsmNO,
    		                    BuddyRecord receiver, String message, int subType) {
        
        // 短信中的性别取值与资料中的相反
        byte charImGender = (byte)this.getSelfDetails().gender;
        // A gender of 0 in the details becomes 1 for the SMS; every other value, for example 1 or
        // 2, becomes 0.
        byte charSmsGender;
       
       if (charImGender == 0) {
    	   charSmsGender = 0x01;
       } else {
    	   charSmsGender = 0x00;
       }
       
       msgController.sendSmsMsg(this.getSelfName(), charSmsGender, s20byteStrGsmNO, 
    		                    receiver, message, subType);
    }
    public void sendValidateCode(byte cSubCmd,String sValidateCode){
    	msgController.sendValidateCode(cSubCmd, sValidateCode);
    }
    
    public void loginPause(){
    	loginController.loginPauseByValidateCode();
    }
    
    public void loginContinue(){
    	loginController.loginContinueByValidateCode();
    }
    
    public boolean isLogining(){
    	 return loginController.isLogining();
    }
    
    public boolean isLoginPausedByValidateCode(){
    	return loginController.isLoginPausedByValidateCode();
    }
    
    /*
     * 是否严重的网络错误
     */
    public boolean isNetError(int errorType){
    	switch(errorType){
	   		 case 10:
	   		 case 11:
	   		 case 12:
	   		 case 13:
	   		 case 14:
	   		 case 15:
	   		 case 40:
	   		 case 41:
	   		 case 42:
	   		 case 50:
	   		 case 60:
	   			 return true;
	   		 default:
	   			 return false;
	   	}
   }
   //是否因为网络中断所至
   public boolean isLoginPausedByNet(){
	   return loginController.isLoginPausedByNet();
   }
  //得到添加此好友前所发送的消息
  public Vector getNewAddBuddyInfo(long uin){
	return  buddyAssistantController.getNewAddBuddyInfo(uin);
  }
  //新建一个SMS好友
  public BuddyRecord constructANewSmsBuddy(long newUin, String nick, String phoneNum, 
		                                   short buddyStatus, int buddyType) 
  {
	  //uin，昵称，手机号，在线状态，buddy类型
	  return new BuddyRecord(newUin, nick, phoneNum, buddyStatus, buddyType);
  }
  
  //是否正在尝试连接
  public boolean isReconnecting() {
	  return netController.isReconnecting();
  }
 
  //停止尝试连接
  public void stopReconnect() {
	  netController.stopReconnect();
  }
  //停止连接并退出登录
  public void cancelReconnectAndLogout() {
	  loginController.stopTimer();
	  netController.cancelReconnectAndLogout();
  }

  public boolean inBuddyList(long uin) {
	  BuddyRecord brd = buddyController.inBuddyList(uin);
	  return null != brd;
  }
  
  /**
   * Sends through the shared engine with msgController passed as the second argument; the
   * sub-command is one of the SUB_CMD_MAIL constants.
   */
  public void sendGetQMail(byte subcmd) {
	  commEngine.sendMail(subcmd, msgController);
  }
  
	/**
	 * Null or empty input gives an empty string without decrypting, and so does a failed
	 * decryption (wrong key or data). ISO8859_1 turns each byte into
	 * one char, so all 256 byte values come through unchanged. If that charset is missing, the
	 * platform default charset is used instead.
	 */
	public static String decodeCryptor(byte[] pswd, byte[] generationKey) {
		String pwst = "";
		if(pswd != null && pswd.length > 0){
			Cryptor cryp = new Cryptor();
			byte[] pwd = cryp.decrypt(pswd, generationKey);
			if (pwd == null)
				return pwst;
			try {
				pwst = new String(pwd,"ISO8859_1");
			} catch (UnsupportedEncodingException e) {
				pwst = new String(pwd);
			}		
		}
		return pwst;
	}  
	
	public boolean isSelfVip() {
		return selfInfoController.isVip();
	}
	
	/**
	 * The same communicator is given to the login, self-info and buddy controllers, so replacing
	 * it affects all three.
	 */
	public void setHttpCommunicator(HttpCommunicator hc) {
		loginController.setHttpCommunicator(hc);
		selfInfoController.setHttpCommunicator(hc);
		buddyController.setCommunicator(hc);
	}

	public MsgRecord getMsgRecord(int type, long sender, long receiver,
			int msgType, String msgContent) {
		return new MsgRecord(type, sender, receiver, msgType, msgContent);
	}

	/**
	 * Messages given before login finishes are dropped without notice.
	 */
	public void appendMsgRecord(long uin, MsgRecord msg) {
		if (isLoginFinished()) {
			msgController.appendCommonBuddyMsg(uin, msg);
		}
		
	}
	
	/**
	 * The throw is caught immediately by its own catch, so saveUserInfo runs on every call.
	 */
	public void saveUserLoginInfo(short userStatus) {
		try{ 
		throw new Exception("Save Login Info");
		}catch(Exception e){
			loginController.saveUserInfo(userStatus);
		}
	}
	
	public int getUnreadBuddyNumber() {
		return msgController.getUnreadedBuddyNumber();
	}

	public int getTotalUnreadMsgNum() {
		return msgController.getTotalUnreadmsgNum();
	}

	/**
	 * Returns the static reserved record held by BuddyController, shared by every caller.
	 */
	public ReservedBuddyRecord get10000() {
		return BuddyController.server10000;
	}
	
	public Vector getUnreadedList() {
		return msgController.getUnreadedList();
	}
	
	public short getLoginState() {
		return loginController.getLoginState();
	}
	
	public void setVerifyingCode(boolean b) {
		loginController.setVerifyingCode(b);
	}
	/**
	 * Writes the uin as a decimal string under "uin" and the stored password under "pwd"; the uin
	 * is 0 before any QQ has been constructed.
	 */
	public void fillAutologinData(Intent it) {
		it.putExtra("uin", getSelfUin()+"");
		it.putExtra("pwd", userData.getPassWord());
	}
	
	/**
	 * 判断当前好友是否有自定义头像，有的话则去获取一次
	 */
	public void sendCheckAndGetFriendCustomFace(CommonBuddyRecord cbr) {
		// Only BuddyRecord instances trigger a request; other CommonBuddyRecord types are ignored.
		if (cbr instanceof BuddyRecord) {
			buddyController.sendGetCustomFace((BuddyRecord)cbr);
		}
	}
	
	/**
	 * 添加到最近联系人
	 */
	public void addRecentBuddy(CommonBuddyRecord cbr) {
		buddyController.appendRecentBuddy(cbr);
	}
	
}
