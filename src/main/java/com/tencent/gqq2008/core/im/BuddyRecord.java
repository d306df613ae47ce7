/*
 * Holds a buddy's profile and state, which the controllers set piece by piece through setters that
 * turn null strings into "". getData and setData store the profile fields in one fixed order for
 * the record store. They leave out the live state: the online and mobile status, the protocol and
 * the client ability. Equality and hashing use the uin rules of CommonBuddyRecord, except that
 * phone-only SMS buddies, which MsgController makes with uin 0, match by phone number.
 */
package com.tencent.gqq2008.core.im;

import com.tencent.q5.util.RmsFacade;
import com.tencent.q5.util.Rmsable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A buddy: friend (record type 1), stranger (2), mobile stranger (3) or black-listed (4). SMS
 * buddies carry buddy type 100 (with a uin) or 101 (phone number only).
 */
public class BuddyRecord extends CommonBuddyRecord implements Rmsable {
    private String nickname = "";
    private String alterName = "";
    private byte group = 0;
    /**
     * The status a fresh record has until the server or a constructor sets one; getData does not
     * store it.
     */
    private short onlineStatus = 20;
    private String signature = "";
    private long signatureSeq = 0;
    private long uinLevel = 0;
    private long MQQLevel = 0;
    private byte MQQIngStatus = 0;
    private short protocol = 0;
    /**
     * getData does not write this, so it is lost when the record is reloaded.
     */
    private byte[] clientAbility = new byte[0];
    /**
     * Never null, because setUinFlagEx and setData always supply an array.
     */
    private byte[] uinFlagEx = new byte[0];
    private long customFaceTimeStamp = 0;
    private String phone = "";
    /**
     * Of the buddy type values, only 101 changes behaviour in this class, through equals.
     */
    private int buddyType = 0;

    public BuddyRecord(long uin) {
        this.uin = uin;
    }

    public BuddyRecord(long uin, short recordType) {
        this.uin = uin;
        setRecordType(recordType);
    }

    public BuddyRecord(long uin, short face, String nick) {
        // A record made from uin, face and nick alone is a stranger, with record type 2.
        this(uin, face, nick, (short) 2);
    }

    public BuddyRecord(long uin, short face, String nick, short recordType) {
        this(uin, recordType);
        this.face = face;
        setNickname(nick);
    }

    public BuddyRecord(long uin, short onlineStatus, short recordType) {
        this(uin, recordType);
        this.onlineStatus = onlineStatus;
    }

    /**
     * Used for SMS buddies. The record type is not set and stays 0, and a null phone becomes "" so
     * that equals can compare it.
     */
    public BuddyRecord(long uin, String nick, String phone, short status, int buddyType) {
        this.uin = uin;
        setNickname(nick);
        this.phone = phone == null ? "" : phone;
        this.onlineStatus = status;
        this.buddyType = buddyType;
    }

    /** The memo name first, then the nickname, then the number. */
    public String getName() {
        // For example, a buddy with no memo name, an empty nickname and uin 12345 is named
        // "12345".
        if (alterName.length() > 0)
            return alterName;
        return nickname.length() > 0 ? nickname : "" + uin;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname == null ? "" : nickname;
    }

    public String getAlterName() {
        return alterName;
    }

    public void setAlterName(String alterName) {
        this.alterName = alterName == null ? "" : alterName;
    }

    public void setFace(short face) {
        this.face = face;
    }

    public byte getGroup() {
        return group;
    }

    public void setGroup(byte group) {
        this.group = group;
    }

    public short getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(short onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature == null ? "" : signature;
    }

    public long getSignatureSeq() {
        return signatureSeq;
    }

    /**
     * Takes an int, although the field and the getter are long.
     */
    public void setSignatureSeq(int signatureSeq) {
        this.signatureSeq = signatureSeq;
    }

    public long getUinLevel() {
        return uinLevel;
    }

    public void setUinLevel(long uinLevel) {
        this.uinLevel = uinLevel;
    }

    public long getMQQLevel() {
        return MQQLevel;
    }

    public void setMQQLevel(long level) {
        MQQLevel = level;
    }

    public void setMQQIngStatus(byte status) {
        MQQIngStatus = status;
    }

    public void setProtocol(short protocol) {
        this.protocol = protocol;
    }

    public void setClientAbility(byte[] clientAbility) {
        // Unlike the other setters, this one keeps null as given.
        this.clientAbility = clientAbility;
    }

    public void setUinFlagEx(byte[] uinFlagEx) {
        this.uinFlagEx = uinFlagEx == null ? new byte[0] : uinFlagEx;
    }

    /** One byte per flag; a non-zero byte at index bit means the flag is set. */
    public static boolean isIdentityFlagEx(byte[] flags, byte bit) {
        // A negative bit or one beyond the array reads as unset; for example, bit 12 of a 10-byte
        // array is false.
        return flags != null && bit >= 0 && bit < flags.length && flags[bit] != 0;
    }

    public boolean hasCustomFace() {
        // Flag 12 marks a custom face, so a record with fewer than 13 flag bytes has none.
        return isIdentityFlagEx(uinFlagEx, (byte) 12);
    }

    public long getCustomFaceTimeStamp() {
        return customFaceTimeStamp;
    }

    public void setCustomFaceTimeStamp(long customFaceTimeStamp) {
        this.customFaceTimeStamp = customFaceTimeStamp;
    }

    /** Online through mobile QQ. */
    public boolean isMobileUser() {
        return MQQIngStatus != 0;
    }

    public boolean isVip() {
        return MQQLevel > 0;
    }

    /** The stored chat history, newest first. */
    public Vector getHistoryMsg() {
        // Returns a copy, so adding or removing elements does not change the list that QQ.userData
        // keeps.
        return new Vector(QQ.userData.getMsgVct(uin));
    }

    /** Phone-only SMS buddies have no uin and match by phone number. */
    public boolean equals(Object o) {
        // Two phone-only buddies with uin 0 but different numbers are therefore different. A 101
        // buddy compared with any other record falls back to the uin test.
        if (buddyType == 101 && o instanceof BuddyRecord && ((BuddyRecord) o).buddyType == 101)
            return phone.equals(((BuddyRecord) o).phone);
        return super.equals(o);
    }

    public int hashCode() {
        // Uses the uin hash; phone-only buddies made with uin 0 all share it, and equals then
        // tells them apart by phone.
        return super.hashCode();
    }

    /** Online status is not stored: a loaded buddy is offline until the server says otherwise. */
    public void getData(DataOutputStream dos) throws IOException {
        // The field order here is the record layout: setData must read in exactly this order, and
        // a field added to one method must be added at the same place in the other.
        dos.writeLong(uin);
        dos.writeShort(getRecordType());
        dos.writeShort(face);
        RmsFacade.writeUCS2(nickname, dos);
        RmsFacade.writeUCS2(alterName, dos);
        dos.writeByte(group);
        RmsFacade.writeUCS2(signature, dos);
        dos.writeLong(signatureSeq);
        dos.writeLong(uinLevel);
        dos.writeLong(MQQLevel);
        dos.writeLong(customFaceTimeStamp);
        // The length is written first so that setData can size the array.
        dos.writeInt(uinFlagEx.length);
        dos.write(uinFlagEx);
        RmsFacade.writeUCS2(phone, dos);
        dos.writeInt(buddyType);
    }

    public void setData(DataInputStream dis) throws IOException {
        uin = dis.readLong();
        setRecordType(dis.readShort());
        face = dis.readShort();
        nickname = RmsFacade.readUCS2(dis);
        alterName = RmsFacade.readUCS2(dis);
        group = dis.readByte();
        signature = RmsFacade.readUCS2(dis);
        signatureSeq = dis.readLong();
        uinLevel = dis.readLong();
        MQQLevel = dis.readLong();
        customFaceTimeStamp = dis.readLong();
        // The length just read sizes the array, and readFully then throws if the record is shorter
        // than that.
        uinFlagEx = new byte[dis.readInt()];
        dis.readFully(uinFlagEx);
        phone = RmsFacade.readUCS2(dis);
        buddyType = dis.readInt();
    }
}
