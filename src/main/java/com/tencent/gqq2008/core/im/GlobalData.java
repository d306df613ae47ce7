/*
 * Keeps client state that every login shares: sound, vibration, skin, file, orientation and touch
 * settings, quick-reply and offline auto-reply texts, a file-name seed, and a most-recent-first
 * list of at most three accounts, each tied to a storage slot from 0 to 2. The Rmsable pair
 * getData and setData serialises all of it except the dormancy flag, and the constructor loads it
 * through QRmsProxy. Most mutators call QRmsProxy.saveGlobal straight away so the stored copy
 * follows each change; removeAccount and setDormancied do not.
 */
package com.tencent.gqq2008.core.im;

import com.tencent.gqq2008.core.comm.CommEngine;
import com.tencent.q5.util.QRmsProxy;
import com.tencent.q5.util.RmsFacade;
import com.tencent.q5.util.Rmsable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GlobalData implements Rmsable {

    public static final long MIN_IGNORE_DISPERSION = 1000000;
    public static final long MSEL_24_HOURS = 86400000;
    public static final int MAX_USER_NUM = 3;

    private long lastGetConfigTime = 0;
    private long timeDispersion = 0;
    private short soundSetting = 0;
    private short vibrateSetting = 1;
    private short orientationSetting = 0;
    private short touchVibrateSetting = 1;
    private short skinSetting = 0;
    private short fileSetting = 0;
    private int baseFileSeed = 0;
    private short clientTempSetting1 = 0;
    private short clientTempSetting2 = 0;
    //is client dormancied
    private boolean isDormancied = false;
    /**
     * Quick-reply texts, held as Strings; getPreText hands out this Vector itself and savePreText
     * replaces it.
     */
    private Vector shotcutSetting = new Vector();
    private Vector autoReplySetting = new Vector();
    
    /**
     * Accounts ordered most recent first, because setRecentUser always inserts at position 0;
     * lookups by indexOf depend on Account.equals matching on uin alone.
     */
    public Vector accounts = new Vector();

    protected GlobalData() {
        //load accounts table from rms
        QRmsProxy.loadGlobal(this);
    }

    /**
     * Writes two longs, four shorts, the int seed and two shorts, then three counted lists (quick
     * replies, auto replies, then accounts as long uin, byte slot, boolean default), and finally
     * orientation and touch-vibrate. Those last two sit after the lists rather than beside the
     * other shorts, and setData must read in exactly this order.
     */
    public void getData(DataOutputStream output) throws IOException {
        output.writeLong(lastGetConfigTime);
        output.writeLong(timeDispersion);
        output.writeShort(soundSetting);
        output.writeShort(vibrateSetting);
        output.writeShort(skinSetting);
        output.writeShort(fileSetting);
        output.writeInt(baseFileSeed);
        output.writeShort(clientTempSetting1);
        output.writeShort(clientTempSetting2);
        output.writeInt(shotcutSetting.size());
        for (int i = 0; i < shotcutSetting.size(); i++) {
            RmsFacade.writeUCS2(
                    (String) shotcutSetting.elementAt(i), output);
        }
        output.writeInt(autoReplySetting.size());
        for (int i = 0; i < autoReplySetting.size(); i++) {
            RmsFacade.writeUCS2(
                    (String) autoReplySetting.elementAt(i), output);
        }
        //store current users info.
        output.writeInt(accounts.size());
        for (int i = 0; i < accounts.size(); i++) {
            Account tmp = (Account) accounts.elementAt(i);
            output.writeLong(tmp.uin);
            output.writeByte(tmp.dbIndexer);
            output.writeBoolean(tmp.isDefault);
        }
        output.writeShort(orientationSetting);
        output.writeShort(touchVibrateSetting);
    }

    /**
     * Mirrors getData field by field, so any change in order or type here must be made there too.
     * Strings and accounts are appended to the current vectors rather than replacing them.
     */
    public void setData(DataInputStream input) throws IOException {
        lastGetConfigTime = input.readLong();

        timeDispersion = input.readLong();

        soundSetting = input.readShort();
        vibrateSetting = input.readShort();
        skinSetting = input.readShort();
        fileSetting = input.readShort();
        baseFileSeed = input.readInt();
        clientTempSetting1 = input.readShort();
        clientTempSetting2 = input.readShort();

        int tmp = input.readInt();
        for (int i = 0; i < tmp; i++) {
            shotcutSetting.addElement(RmsFacade.readUCS2(input));
        }
        tmp = input.readInt();
        for (int i = 0; i < tmp; i++) {
            autoReplySetting.addElement(RmsFacade.readUCS2(input));
        }
        tmp = input.readInt();
        for (int i = 0; i < tmp; i++) {
            // The one-argument constructor only gives a placeholder; uin, slot and default flag
            // are then overwritten from the stream.
            Account acc = new Account(0);
            acc.uin = input.readLong();
            acc.dbIndexer = input.readByte();
            acc.isDefault = input.readBoolean();
            accounts.addElement(acc);
        }
        
        
        orientationSetting = input.readShort();
        touchVibrateSetting = input.readShort();
    }

    public boolean isDormancied() {
        return isDormancied;
    }

    public void setDormancied(boolean isDormancied) {
        this.isDormancied = isDormancied;
    }

    /**
     * True when no account has this uin, since equality compares uin only.
     */
    protected boolean isNewAccount(long uin) {
        return accounts.indexOf(new Account(uin)) < 0;
    }
    /**
     *
     * @param uin uin
     * @return DBIndex
     */
    protected byte setRecentUser(long uin) {
        // Moves the account for uin to the front and returns its storage slot. A known uin keeps
        // its slot. A new uin takes the lowest free slot while fewer than three accounts exist;
        // otherwise it reuses the slot of an evicted account, the one at position 2, or position 1
        // if position 2 is the default. Example: [A slot 0, B slot 1, C slot 2 default] plus new D
        // keeps C, removes B, gives D slot 1, and yields [D, A, C].
        int index = accounts.indexOf(new Account(uin));
        Account newAcnt;
        if (index >= 0) {
            newAcnt = (Account) accounts.elementAt(index);
            accounts.removeElementAt(index);
        } else {
            if (accounts.size() < MAX_USER_NUM) {
                newAcnt = new Account(uin, getFreeDB(), false);
            } else {
                Account tmp = (Account) accounts.elementAt(2);
                if (!tmp.isDefault) {
                    accounts.removeElementAt(2);
                } else {
                    tmp = (Account) accounts.elementAt(1);
                    accounts.removeElementAt(1);
                }
                newAcnt = new Account(uin, tmp.dbIndexer, false);
            }
        }
        accounts.insertElementAt(newAcnt, 0);
        QRmsProxy.saveGlobal(this);
        return newAcnt.dbIndexer;
    }

    /**
     * Clears the default flag on every account and sets it on each account whose slot equals
     * dbIndex, so if no slot matches, no default remains. Example: slots [0 default, 2] with
     * dbIndex 2 leaves only slot 2 as default.
     */
    void setDefaultUserDB(byte dbIndex) {
        for (int i = 0; i < accounts.size(); i++) {
            Account tmp = (Account) accounts.elementAt(i);
            if (tmp.isDefault) {
                tmp.isDefault = false;
            }
            if (tmp.dbIndexer == dbIndex) {
                tmp.isDefault = true;
            }
        }
        QRmsProxy.saveGlobal(this);
    }

    /**
     * DB index of the most recently used account, or -1 if there is none.
     */
    byte firstUserDBIndex() {
        return accounts.size() > 0 ? ((Account) accounts.firstElement()).dbIndexer
                : -1;
    }

    /**
     * Slot of the first account flagged default in list order, or -1 when none is.
     */
    byte defaultUserDBIndex() {
        for (int i = 0; i < accounts.size(); i++) {
            Account tmp = (Account) accounts.elementAt(i);
            if (tmp.isDefault) {
                return tmp.dbIndexer;
            }
        }
        return -1;
    }

    byte getDBIndexByUIN(long uin) {
        for (int i = 0; i < accounts.size(); i++) {
            Account tmp = (Account) accounts.elementAt(i);
            if (tmp.uin == uin) {
                return tmp.dbIndexer;
            }
        }
        return -1;
    }

    byte getDBIndexByIndex(int index) {
        // Position in the most-recent-first list, bounds-checked so that positions out of range
        // give -1.
        return index >= 0 && index < accounts.size() ? ((Account) accounts.elementAt(index)).dbIndexer
                : -1;
    }

    /**
     * The uin must be present: indexOf returns -1 otherwise and removeElementAt(-1) throws.
     */
    void removeAccount(long uin) {
        int index = accounts.indexOf(new Account(uin));
        accounts.removeElementAt(index);
    }

    /**
     * Lowest slot no account uses. The table starts as 0, 1, 2, each used slot is marked -1, and
     * the first unmarked entry is returned. Example: accounts on slots 0 and 2 leave [-1, 1, -1],
     * giving 1. It returns -1 only when all three are taken, and setRecentUser calls it only while
     * fewer than MAX_USER_NUM accounts exist.
     */
    private byte getFreeDB() {
        byte indexer[] = new byte[MAX_USER_NUM];
        indexer[1] = 1;
        indexer[2] = 2;
        for (int i = 0; i < accounts.size(); i++) {
            Account tmp = (Account) accounts.elementAt(i);
            indexer[tmp.dbIndexer] = -1;
        }
        for (int i = 0; i < indexer.length; i++) {
            if (indexer[i] != -1) {
                return indexer[i];
            }
        }
        return -1;
    }

    /**
     * One entry in accounts: a uin, its storage slot and whether it is the default login. Equality
     * uses uin only, so new Account(uin) serves as a search key.
     */
    class Account {

        private long uin = 0;
        private byte dbIndexer = 0;
        private boolean isDefault = false;

        Account(long l_uin, byte dbIndexer, boolean isDefault) {
            this.uin = l_uin;
            this.dbIndexer = dbIndexer;
            this.isDefault = isDefault;
        }

        Account(long uin) {
            this(uin, (byte) 0, false);
        }

        public boolean equals(Object o) {
            return uin == ((Account) o).uin;
        }
    }

    /**
     * Stored value for a setting ID, or -1 for an ID not handled here.
     */
    protected short getSettingByID(int clientID) {
        switch (clientID) {
            case QQ.CLIENT_SETTING_SOUND:
                return soundSetting;
            case QQ.CLIENT_SETTING_VIBRATE:
                return vibrateSetting;
            case QQ.CLIENT_SETTING_SKIN:
                return skinSetting;
            case QQ.CLIENT_SETTING_USER1:
                return clientTempSetting1;
            case QQ.CLIENT_SETTING_USER2:
                return clientTempSetting2;
            case QQ.CLIENT_SETTING_FILE:
                return fileSetting;
            case QQ.CLIENT_SETTING_ORIENTATION:
                return orientationSetting;
            case QQ.CLIENT_SETTING_TOUCH_VIBRATE:
                return touchVibrateSetting;
            default:
                return -1;
        }
    }

    /**
     * Stores value under the ID and saves only if it differs from the current value, so repeated
     * identical calls cause no write. Unknown IDs are ignored.
     */
    protected void setSettingByID(int clientID, short value) {
        boolean isChanged = false;
        switch (clientID) {
            case QQ.CLIENT_SETTING_SOUND:
                if (soundSetting != value) {
                    soundSetting = value;
                    isChanged = true;
                }
                break;
            case QQ.CLIENT_SETTING_VIBRATE:
                if (vibrateSetting != value) {
                    vibrateSetting = value;
                    isChanged = true;
                }
                break;
            case QQ.CLIENT_SETTING_SKIN:
                if (skinSetting != value) {
                    skinSetting = value;
                    isChanged = true;
                }
                break;
            case QQ.CLIENT_SETTING_USER1:
                if (clientTempSetting1 != value) {
                    clientTempSetting1 = value;
                    isChanged = true;
                }
                break;
            case QQ.CLIENT_SETTING_USER2:
                if (clientTempSetting2 != value) {
                    clientTempSetting2 = value;
                    isChanged = true;
                }
                break;
            case QQ.CLIENT_SETTING_FILE:
                if (fileSetting != value) {
                    fileSetting = value;
                    // File transfer in the comm engine is switched on exactly when the new value
                    // equals SETTING_VALUE_OPEN.
                    CommEngine.setFileTransSwitch(fileSetting == QQ.SETTING_VALUE_OPEN);
                    isChanged = true;
                }
                break;
            case QQ.CLIENT_SETTING_ORIENTATION:
                if (orientationSetting != value) {
                    orientationSetting = value;
                    isChanged = true;
                }
                break;
            case QQ.CLIENT_SETTING_TOUCH_VIBRATE:
                if (touchVibrateSetting != value) {
                    touchVibrateSetting = value;
                    isChanged = true;
                }
                break;
        }
        if (isChanged) {
            //store into rms
            QRmsProxy.saveGlobal(this);
        }
    }

    /**
     * Returns the live Vector rather than a copy, or null for other IDs; edits made to it reach
     * storage only at the next save.
     */
    protected Vector getPreText(int clientID) {
        switch (clientID) {
            case QQ.CLIENT_TEXT_SETTING_OFFLINE_AUTO_REPLY:
                return autoReplySetting;
            case QQ.CLIENT_TEXT_SETTING_SHOTCUT_REPLY:
                return shotcutSetting;
            default:
                return null;
        }
    }

    /**
     * Replaces the chosen list with v itself and saves; a null v or an unknown ID changes nothing.
     */
    protected void savePreText(int clientID, Vector v) {
        if (v != null) {
            switch (clientID) {
                case QQ.CLIENT_TEXT_SETTING_OFFLINE_AUTO_REPLY:
                    autoReplySetting = v;
                    QRmsProxy.saveGlobal(this);
                    break;
                case QQ.CLIENT_TEXT_SETTING_SHOTCUT_REPLY:
                    shotcutSetting = v;
                    QRmsProxy.saveGlobal(this);
                    break;
            }
        }
    }

    /**
     * Increments, saves and then returns the seed, so each call gives a new value: a stored 5
     * yields 6, then 7.
     */
    public int getBaseFileSeed() {
        baseFileSeed++;
        QRmsProxy.saveGlobal(this);
        return baseFileSeed;
    }

    /**
     * After this, the next getBaseFileSeed call returns seed + 1.
     */
    protected void setBaseFileSeed(int seed) {
        baseFileSeed = seed;
        QRmsProxy.saveGlobal(this);
    }
}
