/*
 * Holds one message: sender and receiver UINs and names, a message type and subtype, a body kind,
 * and either text, a file reference or a QZone link, stamped with its creation time. Constructors
 * and setters are mostly protected, while getters are public. Every String field starts as "", and
 * every constructor and setter that takes a String turns null into "", so equals can call
 * String.equals on those fields without a null check.
 */
package com.tencent.gqq2008.core.im;

public class MsgRecord {

    public static final int MSG_TYPE_PLAIN_MSG = 0;
    public static final int MSG_TYPE_SERVER_MSG = 1;
    public static final int MSG_TYPE_QGROUP_MSG = 2;
    public static final int MSG_TYPE_SERVER_ADS = 3;
    public static final int MSG_TYPE_AUTO_REPLY = 4;
    public static final int MSG_TYPE_SELF_WRITE_SMS = 5;

    /**
     * BODY_TYPE_* values go into msgBodyType: the file constructor always uses BODY_TYPE_FILE_MSG,
     * and the constructors without a body-kind argument use BODY_TYPE_PLAIN_TEXT.
     */
    public static final int BODY_TYPE_PLAIN_TEXT = 1;
    public static final int BODY_TYPE_FILE_MSG = 2;
    public static final int BODY_TYPE_FILE_DIYEMO = 3;
    public static final int BODY_TYPE_QZONE_BLOGREPLY = 0x18;
    public static final int BODY_TYPE_QZONE_LEAVEWORDS = 0x60;
    private int msgType;
    private int subType;
    private long senderUin;
    private String senderName;
    private long receiverUin;
    private String receiverName;
    /**
     * Milliseconds from System.currentTimeMillis() in every constructor except the no-arg one,
     * which leaves it 0 until setTimeflag or clone assigns it.
     */
    private long timeflag;
    private int msgBodyType;
    private String msgBody;
    private int fileID;
    /**
     * Stays -1 for records that carry no file; the file constructor narrows its int argument, so
     * 200 is stored as -56.
     */
    private byte fileType;
    private String qzoneUrl;

    /**
     * Only the String defaults and fileType are set, and every numeric field stays 0; clone starts
     * from this.
     */
    protected MsgRecord() {
        this.senderName = "";
        this.receiverName = "";
        this.msgBody = "";
        this.fileType = -1;
        this.qzoneUrl = "";
    }

    /**
     * Builds a file record: fileID and fileType are filled in, and msgBody stays "".
     */
    protected MsgRecord(int msgType,
                        long senderUin,
                        long receiverUin,
                        int fileID,
                        int fileType) {
        this.senderName = "";
        this.receiverName = "";
        this.msgBody = "";
        this.fileType = -1;
        this.qzoneUrl = "";
        this.msgType = msgType;
        this.senderUin = senderUin;
        this.receiverUin = receiverUin;
        this.msgBodyType = BODY_TYPE_FILE_MSG;
        this.fileID = fileID;
        this.fileType = (byte)fileType;
        this.timeflag = System.currentTimeMillis();
    }

    protected MsgRecord(int msgType,
                        long senderUin,
                        long receiverUin,
                        int msgBodyType,
                        String msgBody) {
        this.senderName = "";
        this.receiverName = "";
        this.msgBody = "";
        this.fileType = -1;
        this.qzoneUrl = "";
        this.msgType = msgType;
        this.senderUin = senderUin;
        this.receiverUin = receiverUin;
        this.msgBodyType = msgBodyType;
        this.msgBody = msgBody == null ? "" : msgBody;
        this.timeflag = System.currentTimeMillis();
    }

    /**
     * This is the only place qzoneUrl is set, since it has no setter; records built any other way
     * keep "".
     */
    protected MsgRecord(int msgType,
                        long senderUin,
                        long receiverUin,
                        int msgBodyType,
                        String msgBody,
                        String qzoneUrl) {
        this.senderName = "";
        this.receiverName = "";
        this.msgBody = "";
        this.fileType = -1;
        this.qzoneUrl = "";
        this.msgType = msgType;
        this.senderUin = senderUin;
        this.receiverUin = receiverUin;
        this.msgBodyType = msgBodyType;
        this.msgBody = msgBody == null ? "" : msgBody;
        this.timeflag = System.currentTimeMillis();
        this.qzoneUrl = qzoneUrl == null ? "" : qzoneUrl;
    }

    protected MsgRecord(int msgType,
                        long senderUin,
                        long receiverUin,
                        String msgBody) {
        this(msgType, senderUin, receiverUin, BODY_TYPE_PLAIN_TEXT, msgBody);
    }

    protected MsgRecord(int msgType,
                        long senderUin,
                        String sNicke,
                        long receiverUin,
                        String smsSendPhoneNum,
                        String msgBody) {
        this(msgType, senderUin, receiverUin, BODY_TYPE_PLAIN_TEXT, msgBody);
    }

    public String getMsgBody() {
        return msgBody;
    }

    protected void setMsgBody(String msgBody) {
        this.msgBody = msgBody == null ? "" : msgBody;
    }

    public int getMsgBodyType() {
        return msgBodyType;
    }

    protected void setMsgBodyType(int msgBodyType) {
        this.msgBodyType = msgBodyType;
    }

    public int getMsgType() {
        return msgType;
    }

    protected void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getReceiverUin() {
        return receiverUin;
    }

    protected void setReceiverUin(long receiverUin) {
        this.receiverUin = receiverUin;
    }

    public long getSenderUin() {
        return senderUin;
    }

    protected void setSenderUin(long senderUin) {
        this.senderUin = senderUin;
    }

    public long getTimeflag() {
        return timeflag;
    }

    protected void setTimeflag(long timeflag) {
        this.timeflag = timeflag;
    }

    /**
     * Builds a new record through the no-arg constructor instead of Object.clone, copying type,
     * UINs, time, body kind and body; names, subType, file fields and qzoneUrl keep the defaults,
     * so a cloned file record has fileType -1.
     */
    protected MsgRecord clone() {
        MsgRecord another = new MsgRecord();
        another.msgType = msgType;
        another.senderUin = senderUin;
        another.receiverUin = receiverUin;
        another.timeflag = timeflag;
        another.msgBodyType = msgBodyType;
        another.msgBody = msgBody;
        return another;
    }

    public String getReceiverName() {
        return receiverName;
    }

    protected void setReceiverName(String receiverName) {
        this.receiverName = receiverName == null ? "" : receiverName;
    }

    public String getSenderName() {
        return senderName;
    }

    protected void setSenderName(String senderName) {
        this.senderName = senderName == null ? "" : senderName;
    }

    public int getSubType() {
        return subType;
    }

    protected void setSubType(int subType) {
        this.subType = subType;
    }

    public int getFileID() {
        return fileID;
    }

    public void setFileID(int fileID) {
        this.fileID = fileID;
    }

    public byte getFileType() {
        return fileType;
    }

    public void setFileType(byte fileType) {
        this.fileType = fileType;
    }

    public String getQzoneUrl() {
        return qzoneUrl;
    }

    /**
     * Compares every field except qzoneUrl, and a null argument throws NullPointerException. It
     * overloads rather than overrides Object.equals, so it is only chosen when the argument's
     * static type is MsgRecord.
     */
    public boolean equals(MsgRecord msgRec) {
        return msgType == msgRec.getMsgType() && subType == msgRec.getSubType() && senderUin == msgRec.getSenderUin() && senderName.equals(msgRec.getSenderName()) && receiverUin == msgRec.getReceiverUin() && receiverName.equals(msgRec.getReceiverName()) && timeflag == msgRec.timeflag && msgBodyType == msgRec.getMsgBodyType() && msgBody.equals(msgRec.getMsgBody()) && fileID == msgRec.getFileID() && fileType == msgRec.getFileType();
    }
}
