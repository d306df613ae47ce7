/*
 * Holds the current account's settings, lists and message history, in memory and in record stores.
 * setUserInfo chooses the slot and loads its Info. Every setter writes record 1 at once through
 * saveInfo. The lists are read by loadAllList and written whole by saveAllList. Message histories
 * are read on first use by history(), changed in memory, and written back per uin by saveAllMsg,
 * only for uins marked dirty. dbIndex -1 means no account, and every write is skipped then.
 */
package com.tencent.gqq2008.core.im;

import com.tencent.gqq2008.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2008.core.comm.util.MD5;
import com.tencent.gqq2008.core.im.util.VectorUtil;
import com.tencent.q5.util.QRmsProxy;
import com.tencent.q5.util.RmsFacade;
import com.tencent.q5.util.Rmsable;
import com.tencent.util.mockrms.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The logged-in account's data. Each of GlobalData's account slots (0..2) has two record stores:
 * "qq_user_N" (record 1 the account, record 2 the lists) and "qq_msg_N" (one record per uin's
 * history). The slot belongs to the uin stored in its account record; another uin taking the
 * slot wipes it first.
 */
class UserData {
    private static final String USER_STORE = "qq_user_";
    private static final String MSG_STORE = "qq_msg_";
    /**
     * The most messages kept per uin; appendNewMsg drops the oldest beyond this.
     */
    private static final int MAX_HISTORY = 999;
    /**
     * Static, so it outlives a change of account; the next loadAllList reads it and resets it.
     */
    private static boolean needRefreshList = false;

    /**
     * -1 while no account is set; saveInfo, saveAllList and saveAllMsg write nothing then.
     */
    private byte dbIndex = -1;
    private Info info = new Info();
    /**
     * The plain password lives only in memory; record 1 keeps its MD5, and the plain text only
     * when saveFlag is set.
     */
    private String password = "";
    /**
     * Null until selfDetailsFinished; reset whenever the account changes.
     */
    private RedundantBuddyInfo selfDetails = null;

    private Vector friendList = new Vector();
    private Vector blackList = new Vector();
    private Vector recentList = new Vector();
    private Vector smsPhoneFriendList = new Vector();
    private Vector qgroupList = new Vector();
    /**
     * Always filled with "" and 0 by clearGroups, so saveAllList never meets a null name.
     */
    private String[] groupName = new String[GroupInfoController.MAX_GROUP_NUM];
    private int[] groupUinNum = new int[GroupInfoController.MAX_GROUP_NUM];
    private long listLastModify = 0;
    private boolean listFinished = false;
    private boolean simpleInfoFinished = false;
    private boolean groupInfoFinished = false;

    /** uin -> Vector of MsgRecord, newest first; null until the slot's history is read. */
    private Hashtable msgs = null;
    /**
     * uin -> Integer id of that uin's record in the message store, so a save overwrites the same
     * record.
     */
    private Hashtable msgRecordIds = new Hashtable();
    /**
     * Uins whose history changed since the last saveAllMsg; markDirty adds each at most once.
     */
    private Vector dirtyMsgUins = new Vector();

    UserData() {
        clearGroups();
    }

    /** What is kept of one account in record 1 of its slot. */
    static class Info implements Rmsable {
        long uin = 0;
        String savedPwd = "";
        String pwdMD5 = "";
        boolean saveFlag = false;
        int loginState = 0;
        /**
         * 10 by default; setUserInfo sets 40 when the invisible bit is on.
         */
        short selfLoginState = 10;
        String nick = "";
        short face = 0;
        byte gender = 0;
        byte[] customFace = null;
        long customFaceTimeStamp = 0;
        String offInfo = "";
        long offInfoSeq = 0;
        long mqqLevel = 0;
        boolean maskFlag = false;
        long[] groupMask = null;
        boolean dormancyMode = false;
        boolean savingMode = false;

        /**
         * The write order is the record format, and setData must read the same order. A record too
         * short for a newly added field makes setData throw, and loadInfo then falls back to a
         * blank Info.
         */
        public void getData(DataOutputStream dos) throws IOException {
            dos.writeLong(uin);
            RmsFacade.writeUCS2(savedPwd, dos);
            RmsFacade.writeUCS2(pwdMD5, dos);
            dos.writeBoolean(saveFlag);
            dos.writeInt(loginState);
            dos.writeShort(selfLoginState);
            RmsFacade.writeUCS2(nick, dos);
            dos.writeShort(face);
            dos.writeByte(gender);
            RmsFacade.writeBytes(customFace, dos);
            dos.writeLong(customFaceTimeStamp);
            RmsFacade.writeUCS2(offInfo, dos);
            dos.writeLong(offInfoSeq);
            dos.writeLong(mqqLevel);
            dos.writeBoolean(maskFlag);
            // -1 marks a null array, which keeps it apart from an empty one.
            dos.writeInt(groupMask == null ? -1 : groupMask.length);
            for (int i = 0; groupMask != null && i < groupMask.length; i++)
                dos.writeLong(groupMask[i]);
            dos.writeBoolean(dormancyMode);
            dos.writeBoolean(savingMode);
        }

        public void setData(DataInputStream dis) throws IOException {
            uin = dis.readLong();
            savedPwd = RmsFacade.readUCS2(dis);
            pwdMD5 = RmsFacade.readUCS2(dis);
            saveFlag = dis.readBoolean();
            loginState = dis.readInt();
            selfLoginState = dis.readShort();
            nick = RmsFacade.readUCS2(dis);
            face = dis.readShort();
            gender = dis.readByte();
            customFace = RmsFacade.readBytes(dis);
            customFaceTimeStamp = dis.readLong();
            offInfo = RmsFacade.readUCS2(dis);
            offInfoSeq = dis.readLong();
            mqqLevel = dis.readLong();
            maskFlag = dis.readBoolean();
            int n = dis.readInt();
            // For n < 0 the loop does not run, so the null array is never indexed.
            groupMask = n < 0 ? null : new long[n];
            for (int i = 0; i < n; i++)
                groupMask[i] = dis.readLong();
            dormancyMode = dis.readBoolean();
            savingMode = dis.readBoolean();
        }
    }

    // ---------------- record stores ----------------

    private static byte[] readRecord(String store, int id) {
        // Any failure, such as a record that does not exist, gives null. The store is closed on
        // every path.
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, true);
            return rs.getRecord(id);
        } catch (Exception e) {
            return null;
        } finally {
            if (rs != null)
                rs.closeRecordStore();
        }
    }

    /** Writes record id, adding empty records up to it first; id 0 adds a new record. */
    private static int writeRecord(String store, int id, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, true);
            // Id 0 or below appends, and the store picks the new id.
            if (id <= 0)
                return rs.addRecord(data, 0, data.length);
            // Example: id 2 on an empty store adds empty records until there are two, then
            // overwrites record 2. On any failure the given id is returned, so a failed append
            // gives 0.
            while (rs.getNumRecords() < id)
                rs.addRecord(new byte[0], 0, 0);
            rs.setRecord(id, data, 0, data.length);
            return id;
        } catch (Exception e) {
            return id;
        } finally {
            if (rs != null)
                rs.closeRecordStore();
        }
    }

    /**
     * Null on IOException, so the caller writes nothing.
     */
    private static byte[] toBytes(Rmsable r) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            r.getData(new DataOutputStream(bos));
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static Info loadInfo(byte slot) {
        Info in = new Info();
        // A negative slot, or a missing or empty record, leaves the blank Info, whose uin is 0.
        byte[] data = slot < 0 ? null : readRecord(USER_STORE + slot, 1);
        if (data != null && data.length > 0) {
            try {
                // A record that breaks off midway is replaced whole by a blank Info, never half
                // read.
                in.setData(new DataInputStream(new ByteArrayInputStream(data)));
            } catch (IOException e) {
                in = new Info();
            }
        }
        return in;
    }

    private void saveInfo() {
        byte[] data;
        // Skipped without a slot; every setter calls this, so record 1 matches info after each
        // change.
        if (dbIndex >= 0 && (data = toBytes(info)) != null)
            writeRecord(USER_STORE + dbIndex, 1, data);
    }

    /**
     * Both stores go together; a store that does not exist makes the call throw, which is ignored.
     */
    private static void deleteStores(byte slot) {
        try {
            RecordStore.deleteRecordStore(USER_STORE + slot);
            RecordStore.deleteRecordStore(MSG_STORE + slot);
        } catch (Exception e) {
        }
    }

    // ---------------- self ----------------

    long getSelfUin() {
        return info.uin;
    }

    String getSelfNick() {
        return info.nick;
    }

    short getSelfFace() {
        return info.face;
    }

    byte getSelfGender() {
        return info.gender;
    }

    byte[] getCustomFace() {
        return info.customFace;
    }

    void setCustomFace(byte[] img, long timeStamp) {
        info.customFace = img;
        info.customFaceTimeStamp = timeStamp;
        saveInfo();
    }

    long getCustomFaceTimeStamp() {
        return info.customFaceTimeStamp;
    }

    BuddyRecord getSelfBuddyRecord() {
        BuddyRecord self = new BuddyRecord(info.uin, info.face, info.nick, (short) 1);
        self.setSignature(info.offInfo);
        self.setMQQLevel(info.mqqLevel);
        self.setOnlineStatus(QQ.selfInfoController.getOnlineStatus());
        return self;
    }

    RedundantBuddyInfo getSelfDetails() {
        // Before selfDetailsFinished a record without server details is built on each call.
        return selfDetails != null ? selfDetails : new RedundantBuddyInfo(getSelfBuddyRecord(), null);
    }

    void selfDetailsFinished(GetInfoEchoMsg detail) {
        // A null nick is stored as "".
        info.nick = detail.sNick == null ? "" : detail.sNick;
        info.face = detail.wFace;
        // Only the low 8 bits of wGender are kept.
        info.gender = (byte) detail.wGender;
        saveInfo();
        selfDetails = new RedundantBuddyInfo(getSelfBuddyRecord(), detail);
    }

    long getSelfMQQLevel() {
        return info.mqqLevel;
    }

    void setSelfMQQLevel(long level) {
        info.mqqLevel = level;
        saveInfo();
    }

    String getSelfOffInfo() {
        return info.offInfo;
    }

    long getSelfOffInfoSeq() {
        return info.offInfoSeq;
    }

    void selfOffInfoFinished(String offInfo, long seq) {
        info.offInfo = offInfo == null ? "" : offInfo;
        info.offInfoSeq = seq;
        saveInfo();
    }

    short getSelfLoginState() {
        return info.selfLoginState;
    }

    void switchUserLoginState(short state) {
        info.selfLoginState = state;
        saveInfo();
    }

    String getPassWord() {
        return password;
    }

    // ---------------- accounts ----------------

    /**
     * Makes uin the current account on its slot (the most recent in GlobalData) and stores its
     * login settings; the password itself only when savePwd is set.
     */
    synchronized void setUserInfo(long uin, String pwd, boolean savePwd, boolean saveUinAsDefault, short loginState) {
        // GlobalData gives the slot for this uin and makes it the most recent.
        byte slot = QQ.globalSettings.setRecentUser(uin);
        // Logging in again as the current account keeps its Info and its loaded history in memory.
        if (slot != dbIndex || info.uin != uin) {
            dbIndex = slot;
            info = loadInfo(slot);
            // Cleared, so the new slot's history is read on first use.
            msgs = null;
            selfDetails = null;
            // The slot belongs to another account, or is empty with uin 0. Example: the stored uin
            // is 111 and the login is 222, so both stores are deleted and a fresh Info gets 222.
            if (info.uin != uin) {
                deleteStores(slot);
                info = new Info();
                info.uin = uin;
            }
        }
        password = pwd == null ? "" : pwd;
        info.saveFlag = savePwd;
        info.savedPwd = savePwd ? password : "";
        // The MD5 is kept even when the password is not saved; clearLoginInfoByUin checks
        // passwords against it.
        info.pwdMD5 = MD5.toMD5(password);
        info.loginState = loginState;
        info.selfLoginState = (short) ((loginState & QQ.LOGIN_STATUS_INVISIBLE) != 0 ? 40 : 10);
        if (saveUinAsDefault)
            QQ.globalSettings.setDefaultUserDB(slot);
        saveInfo();
    }

    boolean getSaveFlag() {
        return info.saveFlag;
    }

    void setSaveFlag(boolean saveFlag) {
        info.saveFlag = saveFlag;
        if (!saveFlag)
            info.savedPwd = "";
        saveInfo();
    }

    /**
     * Fills one entry per saved account, most recent first: uin, saved password ("" if not
     * saved), login settings, gender, custom face (or null) and face id.
     */
    boolean getSavedUser(long[] uins, String[] pwds, int[] settings, byte[] genders,
                         byte[][] customFaces, short[] faceIds) {
        int n = 0;
        // Stops at the first slot that GlobalData does not have, leaving later array entries
        // untouched. The current slot uses the Info in memory, and the other slots are read from
        // their stores.
        for (int i = 0; i < uins.length; i++) {
            byte slot = QQ.globalSettings.getDBIndexByIndex(i);
            if (slot < 0)
                break;
            Info in = slot == dbIndex ? info : loadInfo(slot);
            uins[i] = in.uin;
            pwds[i] = in.saveFlag ? in.savedPwd : "";
            settings[i] = in.loginState;
            genders[i] = in.gender;
            customFaces[i] = in.customFace;
            faceIds[i] = in.face;
            n++;
        }
        return n > 0;
    }

    boolean clearLoginInfoByUin(long uin, String pwd) {
        return clearLoginInfoByUin(uin, true, pwd);
    }

    /**
     * Drops the account from the saved accounts. With cleanAllRecords its stored data and history
     * go too, and only when pwd is the account's password.
     */
    boolean clearLoginInfoByUin(long uin, boolean cleanAllRecords, String pwd) {
        byte slot = QQ.globalSettings.getDBIndexByUIN(uin);
        if (slot < 0)
            return false;
        if (cleanAllRecords) {
            Info in = slot == dbIndex ? info : loadInfo(slot);
            // A null password, or one whose MD5 differs from the stored one, leaves everything in
            // place.
            if (pwd == null || !MD5.toMD5(pwd).equals(in.pwdMD5))
                return false;
            deleteStores(slot);
            // Deleting the current account's slot also resets the session to no account.
            if (slot == dbIndex)
                initDefault();
        }
        // Without cleanAllRecords, the account only leaves GlobalData and its stores stay.
        QQ.globalSettings.removeAccount(uin);
        QRmsProxy.saveGlobal(QQ.globalSettings);
        return true;
    }

    void setDefaultUserInfo(long uin, String pwd, String userSetting) {
        byte slot = QQ.globalSettings.getDBIndexByUIN(uin);
        // Does nothing for a uin that has no slot.
        if (slot >= 0)
            QQ.globalSettings.setDefaultUserDB(slot);
    }

    /** No 3g sid is ever issued to this client; WAP addresses carry the short key instead. */
    String get3gSid() {
        return "";
    }

    String[] getDefault3gSidUIN() {
        // A negative default index gives a blank Info, so the uin reads "0".
        return new String[]{loadInfo(QQ.globalSettings.defaultUserDBIndex()).uin + "", get3gSid()};
    }

    /** The next login downloads the lists again instead of taking the stored ones. */
    static void refreshList() {
        needRefreshList = true;
    }

    /** Back to no account, as before the first login. */
    synchronized void initDefault() {
        // The lists are not touched; clearAllList clears them.
        dbIndex = -1;
        info = new Info();
        password = "";
        selfDetails = null;
        msgs = null;
    }

    // ---------------- flags ----------------

    boolean getMaskFlag() {
        return info.maskFlag;
    }

    void setMaskFlag(boolean maskFlag) {
        info.maskFlag = maskFlag;
        saveInfo();
    }

    /** Entries are mask << 32 | group uin; null when nothing is stored. */
    long[] getGroupMask() {
        return info.groupMask;
    }

    void saveGroupMask(long[] groupUins, byte[] masks) {
        if (groupUins == null || masks == null) {
            info.groupMask = null;
        } else {
            // The shorter array sets the length. Example: three uins and two masks store two
            // entries.
            info.groupMask = new long[Math.min(groupUins.length, masks.length)];
            for (int i = 0; i < info.groupMask.length; i++)
                info.groupMask[i] = ((long) (masks[i] & 0xff) << 32) | (groupUins[i] & 0xffffffffL);
        }
        saveInfo();
    }

    void saveGroupMaskInSingleStatus(long[] groupUins, byte mask) {
        // A null uin array gives zero masks, and saveGroupMask then stores null.
        byte[] masks = new byte[groupUins == null ? 0 : groupUins.length];
        for (int i = 0; i < masks.length; i++)
            masks[i] = mask;
        saveGroupMask(groupUins, masks);
    }

    boolean getDormancyMode() {
        return info.dormancyMode;
    }

    void setDormancyMode(boolean mode) {
        info.dormancyMode = mode;
        saveInfo();
    }

    boolean getSavingMode() {
        return info.savingMode;
    }

    void setSavingMode(boolean mode) {
        info.savingMode = mode;
        saveInfo();
    }

    /** The hints are bits of the stored login settings (QQ.LOGIN_STATUS_*). */
    private void setLoginStateBit(int bit, boolean on) {
        // Example: with loginState 0b0101, clearing bit 0b0100 leaves 0b0001 and setting 0b0010
        // gives 0b0111.
        info.loginState = on ? (info.loginState | bit) : (info.loginState & ~bit);
        saveInfo();
    }

    void setSelfPhonicPicHint(boolean b) {
        setLoginStateBit(QQ.LOGIN_STATUS_PHONIC_PIC, b);
    }

    void setSelfMailHint(boolean b) {
        setLoginStateBit(QQ.LOGIN_STATUS_MAIL, b);
    }

    void setSelfQuietHint(boolean b) {
        setLoginStateBit(QQ.LOGIN_STATUS_QUIET, b);
    }

    void setSelfVibrateHint(boolean b) {
        setLoginStateBit(QQ.LOGIN_STATUS_VIBRATE, b);
    }

    void setSelfQzoneHint(boolean b) {
        setLoginStateBit(QQ.LOGIN_STATUS_QZONE, b);
    }

    void setSelfBuddyLoginHint(boolean b) {
        setLoginStateBit(QQ.LOGIN_STATUS_BUDDY_LOGIN, b);
    }

    // ---------------- lists ----------------

    /** Sorted by uin. */
    Vector getFriendList() {
        // The live vector is returned, so callers' changes are what saveAllList writes.
        return friendList;
    }

    Vector getBlackList() {
        return blackList;
    }

    Vector getRecentList() {
        return recentList;
    }

    Vector getSmsPhoneFriendList() {
        return smsPhoneFriendList;
    }

    Vector getQGroupList() {
        return qgroupList;
    }

    String[] getGroupName() {
        return groupName;
    }

    int[] getGroupUinNum() {
        return groupUinNum;
    }

    private void clearGroups() {
        for (int i = 0; i < GroupInfoController.MAX_GROUP_NUM; i++) {
            groupName[i] = "";
            groupUinNum[i] = 0;
        }
    }

    long getListLastModify() {
        return listLastModify;
    }

    void setListLastModify(long time) {
        listLastModify = time;
    }

    boolean isListFinished() {
        return listFinished;
    }

    void listFinished() {
        // The flag is kept at once by rewriting the whole list record.
        listFinished = true;
        saveAllList();
    }

    /** True when every stored chat group has its info. */
    boolean isQGroupListFinished() {
        for (int i = 0; i < qgroupList.size(); i++) {
            if (!((QGroupInfoRecord) qgroupList.elementAt(i)).isGroupInfoAndMemberListFinished)
                return false;
        }
        return true;
    }

    boolean isSimpleInfoFinished() {
        return simpleInfoFinished;
    }

    void simpleInfoFinished() {
        simpleInfoFinished = true;
        saveAllList();
    }

    boolean isGroupInfoFinished() {
        return groupInfoFinished;
    }

    void groupInfoFinished() {
        groupInfoFinished = true;
        saveAllList();
    }

    void friendOffInfoFinished() {
        saveAllList();
    }

    void friendMemoFinished() {
        saveAllList();
    }

    void friendFlagFinished() {
        saveAllList();
    }

    /**
     * all: everything of the session goes (logout). Otherwise only what the server's list
     * brings back (friends, chat groups, categories) before it is downloaded again.
     */
    synchronized void clearAllList(boolean all) {
        // Example: clearAllList(false) keeps the black, recent and SMS lists and the history, but
        // their entries still point at the old friend and group records until synOtherList relinks
        // them.
        friendList.removeAllElements();
        qgroupList.removeAllElements();
        clearGroups();
        listFinished = false;
        simpleInfoFinished = false;
        groupInfoFinished = false;
        if (all) {
            blackList.removeAllElements();
            recentList.removeAllElements();
            smsPhoneFriendList.removeAllElements();
            listLastModify = 0;
            // Dropping the map makes history() read the slot again on next use.
            msgs = null;
        }
    }

    /** Reads the current account's lists from its slot. */
    void loadAllList() {
        // Cleared first, so a missing or empty record leaves empty lists.
        clearAllList(true);
        byte[] data = dbIndex < 0 ? null : readRecord(USER_STORE + dbIndex, 2);
        if (data != null && data.length > 0) {
            try {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                listLastModify = dis.readLong();
                listFinished = dis.readBoolean();
                simpleInfoFinished = dis.readBoolean();
                groupInfoFinished = dis.readBoolean();
                // The record holds exactly MAX_GROUP_NUM name and count pairs, so that constant
                // fixes the layout.
                for (int i = 0; i < GroupInfoController.MAX_GROUP_NUM; i++) {
                    groupName[i] = RmsFacade.readUCS2(dis);
                    groupUinNum[i] = dis.readInt();
                }
                int n = dis.readInt();
                for (int i = 0; i < n; i++) {
                    // Each group is read in the field order that saveAllList writes.
                    QGroupInfoRecord q = new QGroupInfoRecord(dis.readLong());
                    q.setGroupCode(dis.readLong());
                    q.setGroupName(RmsFacade.readUCS2(dis));
                    q.setGroupType(dis.readByte());
                    q.setGroupMask(dis.readByte());
                    q.setConstructorUin(dis.readLong());
                    q.setGroupMemo(RmsFacade.readUCS2(dis));
                    q.setGroupFingerMemo(RmsFacade.readUCS2(dis));
                    long[] members = new long[dis.readInt()];
                    for (int j = 0; j < members.length; j++)
                        members[j] = dis.readLong();
                    q.setMemberList(members);
                    q.isGroupInfoAndMemberListFinished = dis.readBoolean();
                    qgroupList.addElement(q);
                }
                // Groups and friends come before the other lists, because readRecords finds chat
                // groups in qgroupList and links entries to friendList.
                readRecords(dis, friendList);
                readRecords(dis, blackList);
                readRecords(dis, recentList);
                readRecords(dis, smsPhoneFriendList);
            } catch (IOException e) {
                // Any read error leaves everything cleared, as if no record were stored.
                clearAllList(true);
            }
        }
        // The refresh request is used once; listFinished false makes the next login download the
        // lists even though the stored ones were read.
        if (needRefreshList) {
            needRefreshList = false;
            listFinished = false;
        }
    }

    synchronized void saveAllList() {
        // Without a slot nothing is written; an IOException below is ignored and the old record
        // stays.
        if (dbIndex < 0)
            return;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeLong(listLastModify);
            dos.writeBoolean(listFinished);
            dos.writeBoolean(simpleInfoFinished);
            dos.writeBoolean(groupInfoFinished);
            for (int i = 0; i < GroupInfoController.MAX_GROUP_NUM; i++) {
                RmsFacade.writeUCS2(groupName[i], dos);
                dos.writeInt(groupUinNum[i]);
            }
            dos.writeInt(qgroupList.size());
            for (int i = 0; i < qgroupList.size(); i++) {
                QGroupInfoRecord q = (QGroupInfoRecord) qgroupList.elementAt(i);
                dos.writeLong(q.getUin());
                dos.writeLong(q.getGroupCode());
                RmsFacade.writeUCS2(q.getName(), dos);
                dos.writeByte(q.getGroupType());
                dos.writeByte(q.getGroupMask());
                dos.writeLong(q.getConstructorUin());
                RmsFacade.writeUCS2(q.getGroupMemo(), dos);
                RmsFacade.writeUCS2(q.getGroupFingerMemo(), dos);
                long[] members = q.getMemberList();
                dos.writeInt(members.length);
                for (int j = 0; j < members.length; j++)
                    dos.writeLong(members[j]);
                dos.writeBoolean(q.isGroupInfoAndMemberListFinished);
            }
            writeRecords(dos, friendList);
            writeRecords(dos, blackList);
            writeRecords(dos, recentList);
            writeRecords(dos, smsPhoneFriendList);
            // Record 2 is rewritten whole on every call.
            writeRecord(USER_STORE + dbIndex, 2, bos.toByteArray());
        } catch (IOException e) {
        }
    }

    /**
     * Buddies are written whole; chat groups and the system entry by uin, and read back as the
     * current session's records.
     */
    private static void writeRecords(DataOutputStream dos, Vector list) throws IOException {
        dos.writeInt(list.size());
        for (int i = 0; i < list.size(); i++) {
            CommonBuddyRecord rec = (CommonBuddyRecord) list.elementAt(i);
            // The flag tells readRecords which of the two forms follows.
            dos.writeBoolean(rec instanceof BuddyRecord);
            if (rec instanceof BuddyRecord)
                ((BuddyRecord) rec).getData(dos);
            else
                dos.writeLong(rec.getUin());
        }
    }

    private void readRecords(DataInputStream dis, Vector list) throws IOException {
        int n = dis.readInt();
        for (int i = 0; i < n; i++) {
            CommonBuddyRecord rec = null;
            if (dis.readBoolean()) {
                // A placeholder uin, which setData then overwrites from the stream.
                BuddyRecord b = new BuddyRecord(0);
                b.setData(dis);
                rec = b;
            } else {
                long uin = dis.readLong();
                // Chat groups come from the already loaded qgroupList, the system entry from
                // BuddyController; an uin matching neither is dropped.
                int index = VectorUtil.ordinalSearch(qgroupList, new QGroupInfoRecord(uin));
                if (index >= 0)
                    rec = (CommonBuddyRecord) qgroupList.elementAt(index);
                else if (uin == BuddyController.server10000.getUin())
                    rec = BuddyController.server10000;
            }
            if (rec != null)
                list.addElement(rec);
        }
        // The friend list is not linked to itself.
        if (list != friendList)
            linkToFriends(list);
    }

    /** Entries of the other lists that are friends become the friend list's records. */
    private void linkToFriends(Vector list) {
        for (int i = 0; i < list.size(); i++) {
            Object rec = list.elementAt(i);
            if (rec instanceof BuddyRecord) {
                // A binary search, which needs friendList sorted by uin.
                int index = VectorUtil.binarySearch(friendList, rec);
                if (index >= 0)
                    list.setElementAt(friendList.elementAt(index), i);
            } else if (rec instanceof QGroupInfoRecord) {
                int index = VectorUtil.ordinalSearch(qgroupList, rec);
                if (index >= 0)
                    list.setElementAt(qgroupList.elementAt(index), i);
                else
                    list.removeElementAt(i--);
            }
        }
    }

    /** After a new list download, the kept lists point at the new friend and group records. */
    void synOtherList() {
        linkToFriends(blackList);
        linkToFriends(recentList);
        linkToFriends(smsPhoneFriendList);
    }

    // ---------------- messages ----------------

    /** The history of uin, newest first, read from the slot on first use. */
    private synchronized Vector history(long uin) {
        // The slot's history is read on first use, not at login.
        if (msgs == null)
            loadAllMsg();
        Long key = new Long(uin);
        Vector v = (Vector) msgs.get(key);
        // An unknown uin gets an empty vector in the map, so callers always get one and their
        // changes stay in the map.
        if (v == null) {
            v = new Vector();
            msgs.put(key, v);
        }
        return v;
    }

    private void loadAllMsg() {
        msgs = new Hashtable();
        msgRecordIds.clear();
        dirtyMsgUins.removeAllElements();
        if (dbIndex < 0)
            return;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(MSG_STORE + dbIndex, true);
            int n = rs.getNumRecords();
            // Record ids run 1..n, each holding one uin, a count and that many messages. A failure
            // stops the read, and what was read so far is kept.
            for (int id = 1; id <= n; id++) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
                Long uin = new Long(dis.readLong());
                Vector v = new Vector();
                int count = dis.readInt();
                for (int i = 0; i < count; i++)
                    v.addElement(readMsg(dis));
                msgs.put(uin, v);
                // Remembered so that saveAllMsg overwrites this record instead of adding another.
                msgRecordIds.put(uin, new Integer(id));
            }
        } catch (Exception e) {
        } finally {
            if (rs != null)
                rs.closeRecordStore();
        }
    }

    private static MsgRecord readMsg(DataInputStream dis) throws IOException {
        int msgType = dis.readInt();
        int subType = dis.readInt();
        long sender = dis.readLong();
        String senderName = RmsFacade.readUCS2(dis);
        long receiver = dis.readLong();
        String receiverName = RmsFacade.readUCS2(dis);
        long time = dis.readLong();
        int bodyType = dis.readInt();
        String body = RmsFacade.readUCS2(dis);
        int fileID = dis.readInt();
        byte fileType = dis.readByte();
        // Java evaluates the last argument after the reads above, so the qzone URL is read last,
        // as writeMsg writes it.
        MsgRecord m = new MsgRecord(msgType, sender, receiver, bodyType, body, RmsFacade.readUCS2(dis));
        m.setSubType(subType);
        m.setSenderName(senderName);
        m.setReceiverName(receiverName);
        m.setTimeflag(time);
        m.setFileID(fileID);
        m.setFileType(fileType);
        return m;
    }

    private static void writeMsg(DataOutputStream dos, MsgRecord m) throws IOException {
        // The field order must match readMsg.
        dos.writeInt(m.getMsgType());
        dos.writeInt(m.getSubType());
        dos.writeLong(m.getSenderUin());
        RmsFacade.writeUCS2(m.getSenderName(), dos);
        dos.writeLong(m.getReceiverUin());
        RmsFacade.writeUCS2(m.getReceiverName(), dos);
        dos.writeLong(m.getTimeflag());
        dos.writeInt(m.getMsgBodyType());
        RmsFacade.writeUCS2(m.getMsgBody(), dos);
        dos.writeInt(m.getFileID());
        dos.writeByte(m.getFileType());
        RmsFacade.writeUCS2(m.getQzoneUrl(), dos);
    }

    private void markDirty(long uin) {
        Long key = new Long(uin);
        // contains compares Long values, so each uin is listed once.
        if (!dirtyMsgUins.contains(key))
            dirtyMsgUins.addElement(key);
    }

    /** newMsgs is newest first, and all of it is newer than what uin's history holds. */
    synchronized void appendNewMsg(long uin, Vector newMsgs) {
        Vector v = history(uin);
        // Inserting from the oldest new message keeps the order newest first. Example: history
        // [m1] with newMsgs [m3, m2] gives [m2, m1], then [m3, m2, m1].
        for (int i = newMsgs.size() - 1; i >= 0; i--)
            v.insertElementAt(newMsgs.elementAt(i), 0);
        // The oldest messages, at the end, are dropped first.
        while (v.size() > MAX_HISTORY)
            v.removeElementAt(v.size() - 1);
        markDirty(uin);
    }

    Vector getMsgVct(long uin) {
        return history(uin);
    }

    synchronized void removeMsgs(long uin) {
        history(uin).removeAllElements();
        // The uin stays in the map and is marked dirty, so the next save writes an empty history
        // over the stored one.
        markDirty(uin);
    }

    /**
     * The whole message store is deleted and the record ids are forgotten, so later saves add new
     * records.
     */
    synchronized void clearUserAllHistory() {
        msgs = new Hashtable();
        msgRecordIds.clear();
        dirtyMsgUins.removeAllElements();
        try {
            if (dbIndex >= 0)
                RecordStore.deleteRecordStore(MSG_STORE + dbIndex);
        } catch (Exception e) {
        }
    }

    void clearServerHistory() {
        removeMsgs(BuddyController.server10000.getUin());
    }

    synchronized void saveAllMsg() {
        // A null map means the history was never read, so nothing can have changed.
        if (msgs == null || dbIndex < 0)
            return;
        for (Enumeration e = dirtyMsgUins.elements(); e.hasMoreElements();) {
            Long uin = (Long) e.nextElement();
            Vector v = (Vector) msgs.get(uin);
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                dos.writeLong(uin.longValue());
                dos.writeInt(v.size());
                for (int i = 0; i < v.size(); i++)
                    writeMsg(dos, (MsgRecord) v.elementAt(i));
                Integer id = (Integer) msgRecordIds.get(uin);
                // A uin without a record id passes 0 and gets a new record. The id returned is
                // kept for the next save.
                int newId = writeRecord(MSG_STORE + dbIndex, id == null ? 0 : id.intValue(), bos.toByteArray());
                msgRecordIds.put(uin, new Integer(newId));
            } catch (IOException ex) {
            }
        }
        // Every uin leaves the dirty list after the pass.
        dirtyMsgUins.removeAllElements();
    }

    synchronized boolean removeFromRecentList(long uin) {
        // Looked up with a bare BuddyRecord of that uin; false when it is not found.
        int index = VectorUtil.ordinalSearch(recentList, new BuddyRecord(uin));
        if (index < 0)
            return false;
        recentList.removeElementAt(index);
        return true;
    }

    void clearRecentList() {
        // Only the memory copy changes; saveAllList writes it.
        recentList.removeAllElements();
    }
}
