package com.tencent.gqq2008.core.comm;

import com.tencent.gqq2008.core.comm.struct.FingerMEchoMsg;
import com.tencent.gqq2008.core.comm.struct.FriendGroupInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetFriendMemEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GrpEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GrpGetInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GrpGetMemInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GrpGetMemStatEchoMsg;
import com.tencent.gqq2008.core.comm.struct.ImMsg;
import com.tencent.gqq2008.core.comm.struct.QueryStat2EchoMsg;
import com.tencent.gqq2008.core.comm.struct.SmsEchoMsg;
import com.tencent.q5.util.Tools;

/**
 * Parses reply packets into the echo message objects. Each parser reads fields at a running offset
 * in packet order, so a field can only be reached by first skipping every field before it.
 */
public class ImMsgPkger {
	
    /**
     * 解析获取好友资料返回的包
     *
     * @param msgSrc
     * @param bytePkg
     * @return
     */
    private boolean analyzeGetFriendMemPkg(ImMsg msgSrc, byte[] bytePkg) {
        // A record is a 4-byte uin, a 1-byte gender, then seven strings, each with a 2-byte length
        // prefix. A record with a 4-byte name and six empty strings takes 5 + 6 + 6 * 2 = 23
        // bytes. Any exception returns false. This includes a length prefix above 32767, which
        // reads as a negative short and fails the array allocation.
        GetFriendMemEchoMsg msgPkg = (GetFriendMemEchoMsg) msgSrc;
        int startOffset;
        try {
            int offset = 0;
            msgPkg.cSubProtocol = (byte) bytePkg[offset];
            offset++;
            // Sub-protocol 1 carries only a result byte. Values other than 0, 1 and 3 are accepted
            // and nothing is parsed.
            if (msgPkg.cSubProtocol == 1) {
                msgPkg.cResult = (byte) bytePkg[offset];
                offset++;
            }else {
            	if(msgPkg.cSubProtocol == 0 || msgPkg.cSubProtocol == 3){
	                int num = 0;
	                if (msgPkg.cSubProtocol == 3) {
	                    // 包中无数据
	                    if (bytePkg.length <= 1) {
	                        return true;
	                    }
	                    // Sub-protocol 3 carries exactly one record, starting right after the
	                    // first byte.
	                    num = 1;
	                }else {
	                    msgPkg.cEnd = (byte) bytePkg[offset];
	                    offset++;
	                    // This first pass only counts records, so the arrays can be sized before
	                    // parsing. It must skip the same fields in the same order as the parsing
	                    // loop below, or the count will not match.
	                    startOffset = offset;
	                    // 先遍历一遍统计记录条数
	                    while (startOffset < bytePkg.length) {
	                        startOffset += 5;											//QQid+性别
	                        int strLength = Tools.getShortData(bytePkg, startOffset);
	                        startOffset += 2 + strLength;								//姓名
	                        startOffset += 2 + Tools.getShortData(bytePkg, startOffset);  //手机
	                        startOffset += 2 + Tools.getShortData(bytePkg, startOffset);  //电话
	                        startOffset += 2 + Tools.getShortData(bytePkg, startOffset);  //地址
	                        startOffset += 2 + Tools.getShortData(bytePkg, startOffset);  //email
	                        startOffset += 2 + Tools.getShortData(bytePkg, startOffset); 		//邮编
	                        startOffset += 2 + Tools.getShortData(bytePkg, startOffset);		//memo
	                        num++;
	                        
	                    }
	                }
	                if (num > 0) {
	                    msgPkg.dwQQuin = new long[num];
	                    msgPkg.cGender = new byte[num];
	                    msgPkg.sRealName = new String[num];
	                    msgPkg.sMobile = new String[num];
	                    msgPkg.sPhone = new String[num];
	                    msgPkg.sAddress = new String[num];
	                    msgPkg.sEmail = new String[num];
	                    msgPkg.sPostCode = new String[num];
	                    msgPkg.sMemo = new String[num];
	                    // offset still points at the first record, because the counting pass moved
	                    // only its own cursor.
	                    for (int i = 0; i < num; i++) {
	                        msgPkg.dwQQuin[i] = Tools.getLongData(bytePkg, offset);
	                        offset += 4;
	                        msgPkg.cGender[i] = (byte) bytePkg[offset];
	                        offset++;
	                        short len = Tools.getShortData(bytePkg, offset);
	                        offset += 2;
	                        byte[] temp = new byte[len];
	                        Tools.getBytesData(bytePkg, offset, temp, len);
	                        
	                        msgPkg.sRealName[i] = Tools.byte2Unicode(temp);
	                        offset += len;
	                        
	                        len = Tools.getShortData(bytePkg, offset);
	                        offset += 2;
	                        temp = new byte[len];
	                        Tools.getBytesData(bytePkg, offset, temp, len);
	                        msgPkg.sMobile[i] = Tools.byte2Unicode(temp);
	                        offset += len;
	                        
	                        len = Tools.getShortData(bytePkg, offset);
	                        offset += 2;
	                        temp = new byte[len];
	                        Tools.getBytesData(bytePkg, offset, temp, len);
	                        msgPkg.sPhone[i] = Tools.byte2Unicode(temp);
	                        offset += len;
	                        
	                        len = Tools.getShortData(bytePkg, offset);
	                        offset += 2;
	                        temp = new byte[len];
	                        Tools.getBytesData(bytePkg, offset, temp, len);
	                        msgPkg.sAddress[i] = Tools.byte2Unicode(temp);
	                        offset += len;
	                        
	                        len = Tools.getShortData(bytePkg, offset);
	                        offset += 2;
	                        temp = new byte[len];
	                        Tools.getBytesData(bytePkg, offset, temp, len);
	                        msgPkg.sEmail[i] = Tools.byte2Unicode(temp);
	                        offset += len;
	                        
	                        len = Tools.getShortData(bytePkg, offset);
	                        offset += 2;
	                        temp = new byte[len];
	                        Tools.getBytesData(bytePkg, offset, temp, len);
	                        msgPkg.sPostCode[i] = Tools.byte2Unicode(temp);
	                        offset += len;
	                        
	                        len = Tools.getShortData(bytePkg, offset);
	                        offset += 2;
	                        temp = new byte[len];
	                        Tools.getBytesData(bytePkg, offset, temp, len);
	                        msgPkg.sMemo[i] = Tools.byte2Unicode(temp);
	                        offset += len;
	                    }
	                }
            	}
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * 解析好友分组信息返回的包
     *
     * @param msgSrc
     * @param bytePkg
     * @return
     */
    private boolean analyzeGetFriendGroupInfoPkg(ImMsg msgSrc, byte[] bytePkg) {
        byte[] temp;
        try {
            FriendGroupInfoEchoMsg msgPkg = (FriendGroupInfoEchoMsg) msgSrc;
            int offset = 0;
            msgPkg.cSubCmd = (byte) bytePkg[offset];
            offset++;
            msgPkg.cResult = (byte) bytePkg[offset];
            offset++;
            msgPkg.dwSeq = Tools.getLongData(bytePkg, offset);
            offset += 4;
            int num = 0;
            if (msgPkg.cSubCmd == 1)  //subcmd==1, 格式为cSubPro + cResult + dwSeq + {cGroupNumber+sGroupName}
            {
                // Entries are a fixed 33 bytes: a group number plus a 32-byte name. The division
                // drops any trailing partial entry. A 72-byte packet gives (72 - 6) / 33 = 2
                // entries.
                int grpNameLen = 32;
                num = (bytePkg.length - 1 - 1 - 4) / (grpNameLen + 1);//+1指cGroupNumber
                if (num > 0) {
                    msgPkg.cGroupNumber = new byte[num];
                    msgPkg.sGroupName = new String[num];
                    for (int i = 0; i < num; i++) {
                        msgPkg.cGroupNumber[i] = (byte) bytePkg[offset];
                        offset++;
                        temp = new byte[grpNameLen];
                        Tools.getBytesData(bytePkg, offset, temp, grpNameLen);
                        msgPkg.sGroupName[i] = Tools.byte2Unicode(temp);
                        offset += grpNameLen;
                    }
                }
                return true;
            }
            else if(msgPkg.cSubCmd == 0x1F)
            {
                // Sub-command 0x1F has a 2-byte flag after the 6-byte header. Each entry is a
                // group number, a group sequence byte, a 2-byte name length and the name.
                msgPkg.wFlag = Tools.getShortData(bytePkg, offset);
                offset +=2;
                int nametlltmp;
                int tlltmp = offset;
                while(tlltmp < bytePkg.length)
                {
                    // Steps over the number and sequence bytes together before reading the name
                    // length.
                    tlltmp += 2;
                    nametlltmp = Tools.getShortData(bytePkg, tlltmp);
                    tlltmp+=2+nametlltmp;
                    num++;
                }
                // Unlike the sub-command 1 branch, the arrays are allocated even when num is 0.
                msgPkg.cGroupNumber =new byte[num];
                msgPkg.cGroupSeq = new byte[num];
                msgPkg.sGroupName = new String[num];
                int tmplen=0;
                for(int i=0;i<num;i++)
                {
                    msgPkg.cGroupNumber[i] = (byte) bytePkg[offset];
                    offset++;
                    msgPkg.cGroupSeq[i] = (byte)bytePkg[offset];
                    offset++;
                    tmplen = Tools.getShortData(bytePkg, offset);
                    offset+=2;
                    temp = new byte[tmplen];
                    Tools.getBytesData(bytePkg, offset, temp, tmplen);
                    offset+=tmplen;
                    msgPkg.sGroupName[i] = Tools.byte2Unicode(temp);
                }
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        // Any other sub-command returns false.
        return false;
    }

    /**
     * 解析fingerm返回的包
     *
     * @param msgSrc
     * @param bytePkg
     * @return
     */
    private boolean anlyzFingerMPkg(ImMsg msgSrc, byte[] bytePkg) {
        byte[] temp;
        try {
            FingerMEchoMsg msgPkg = (FingerMEchoMsg) msgSrc;
            int offset = 0;
            // Each entry is 11 bytes plus the nick: a 4-byte uin, gender, age, 2-byte face, 2-byte
            // nick length, the nick, and province. A count of zero or less returns true and leaves
            // the arrays untouched.
            msgPkg.wNum = Tools.getShortData(bytePkg, offset);
            offset += 2;
            if (msgPkg.wNum > 0) {
                msgPkg.dwUinBody = new long[msgPkg.wNum];
                msgPkg.cGender = new byte[msgPkg.wNum];
                msgPkg.cAge = new byte[msgPkg.wNum];
                msgPkg.wFace = new short[msgPkg.wNum];
                msgPkg.wNickLength = new short[msgPkg.wNum];
                msgPkg.sNick = new String[msgPkg.wNum];
                msgPkg.cProvinceID = new byte[msgPkg.wNum];
                for (int i = 0; i < msgPkg.wNum; i++) {
                    msgPkg.dwUinBody[i] = Tools.getLongData(bytePkg, offset);
                    offset += 4;
                    msgPkg.cGender[i] = (byte) bytePkg[offset];
                    offset++;
                    msgPkg.cAge[i] = (byte) bytePkg[offset];
                    offset++;
                    msgPkg.wFace[i] = Tools.getShortData(bytePkg, offset);
                    offset += 2;
                    short length = Tools.getShortData(bytePkg, offset);
                    msgPkg.wNickLength[i] = length;
                    offset += 2;
                    // A zero-length nick leaves sNick[i] null rather than an empty string.
                    if (length > 0) {
                        temp = new byte[length];
                        Tools.getBytesData(bytePkg, offset, temp, length);
                        msgPkg.sNick[i] = Tools.byte2Unicode(temp);
                    }
                    offset += length;
                    msgPkg.cProvinceID[i] = (byte) bytePkg[offset];
                    offset++;
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * 解析stat2返回的包
     *
     * @param msgSrc
     * @param bytePkg
     * @return
     */
    private boolean anlyzQueyStat2Pkg(ImMsg msgSrc, byte[] bytePkg) {
        try {
            QueryStat2EchoMsg msgPkg = (QueryStat2EchoMsg) msgSrc;
            int offset = 0;
            msgPkg.cKeep = (byte) bytePkg[offset];
            offset++;
            // Each entry is a fixed 38 bytes after the 3-byte header, so three entries need 3 + 3
            // * 38 = 117 bytes.
            msgPkg.wNum = Tools.getShortData(bytePkg, offset);
            offset += 2;
            if (msgPkg.wNum > 0) {
                msgPkg.dwQQUin = new long[msgPkg.wNum];
                msgPkg.cType = new byte[msgPkg.wNum];
                msgPkg.dwIP = new long[msgPkg.wNum];
                msgPkg.wPort = new short[msgPkg.wNum];
                msgPkg.wStatus = new short[msgPkg.wNum];
                msgPkg.wProtocol = new short[msgPkg.wNum];
                msgPkg.C2CKey = new byte[msgPkg.wNum][16];
                msgPkg.dwUinLevel = new long[msgPkg.wNum];
                msgPkg.wRsSeq = new short[msgPkg.wNum];
                msgPkg.cRsRefresh = new byte[msgPkg.wNum];
                for (int i = 0; i < msgPkg.wNum; i++) {
                    msgPkg.dwQQUin[i] = Tools.getLongData(bytePkg, offset);
                    offset += 4;
                    msgPkg.cType[i] = (byte) bytePkg[offset];
                    offset++;
                    msgPkg.dwIP[i] = Tools.getLongData(bytePkg, offset);
                    offset += 4;
                    msgPkg.wPort[i] = Tools.getShortData(bytePkg, offset);
                    offset += 2;
                    msgPkg.wStatus[i] = Tools.getShortData(bytePkg, offset);
                    offset += 2;
                    msgPkg.wProtocol[i] = Tools.getShortData(bytePkg, offset);
                    offset += 2;
                    Tools.getBytesData(bytePkg, offset, msgPkg.C2CKey[i], 16);
                    offset += 16;
                    msgPkg.dwUinLevel[i] = Tools.getLongData(bytePkg, offset);
                    offset += 4;
                    msgPkg.wRsSeq[i] = Tools.getShortData(bytePkg, offset);
                    offset += 2;
                    msgPkg.cRsRefresh[i] = (byte) bytePkg[offset];
                    offset++;
                }
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        // Unlike the other parsers, a count of zero or less ends up here and returns false.
        return false;
    }

    /**
     * 解析短信息包
     *
     * @param msgSrc
     * @param bytePkg
     * @return
     */
    private boolean analyzeSmsMsgPkg(ImMsg msgSrc, byte[] bytePkg) {
        byte[] temp;
        try {
            SmsEchoMsg msgPkg = (SmsEchoMsg) msgSrc;
            int offset = 0;
            msgPkg.charResult = (byte) bytePkg[offset];
            offset++;
            msgPkg.dwSenderRemain = Tools.getLongData(bytePkg, offset);
            offset += 4;
            msgPkg.charSenderStatus = (byte) bytePkg[offset];
            offset++;
            // The header is a result byte, a 4-byte remaining count, a status byte, a 2-byte reply
            // length and the reply text.
            msgPkg.wSvrReplyLen = Tools.getShortData(bytePkg, offset);
            offset += 2;
            temp = new byte[msgPkg.wSvrReplyLen];
            Tools.getBytesData(bytePkg, offset, temp, msgPkg.wSvrReplyLen);
            msgPkg.strSvrReply = Tools.byte2Unicode(temp);
            offset += msgPkg.wSvrReplyLen;
            
            // The GSM and uin counts are single signed bytes. Values 128 to 255 read as negative,
            // and no entries are parsed for them.
            msgPkg.charGsmCount = (byte) bytePkg[offset];
            offset++;
            if (msgPkg.charGsmCount > 0) {
                msgPkg.sGsmNo = new String[msgPkg.charGsmCount];
                msgPkg.charGsmResult = new byte[msgPkg.charGsmCount];
                msgPkg.charGsmStatus = new byte[msgPkg.charGsmCount];
                temp = new byte[40];
                // Entries are 42 bytes: a 40-byte number, a result byte and a status byte. The
                // loop stops early when fewer than 42 bytes remain, leaving the later slots null
                // or 0.
                for (int i = 0; i < msgPkg.charGsmCount; i++) {
                	
                	//包中手机号段长度是定死的
                    if(offset + 40 + 2 > bytePkg.length)
                        break;
                    
                    Tools.getBytesData(bytePkg, offset, temp, 40);
                    msgPkg.sGsmNo[i] = Tools.byte2Unicode(temp);
                    offset += 40;
                    msgPkg.charGsmResult[i] = (byte) bytePkg[offset];
                    offset++;
                    msgPkg.charGsmStatus[i] = (byte) bytePkg[offset];
                    offset++;
                }
            }
            msgPkg.charUinCount = (byte) bytePkg[offset];
            offset++;
            if (msgPkg.charUinCount > 0) {
                msgPkg.dwUinResult = new long[msgPkg.charUinCount];
                msgPkg.charUinResult = new byte[msgPkg.charUinCount];
                msgPkg.charUinStats = new byte[msgPkg.charUinCount];
                for (int i = 0; i < msgPkg.charUinCount; i++) {
                    // Each uin entry is 6 bytes. A short tail stops the loop early in the same
                    // way.
                    if(offset + 6 > bytePkg.length)
                        break;
                    
                    msgPkg.dwUinResult[i] = Tools.getLongData(bytePkg, offset);
                    offset += 4;
                    msgPkg.charUinResult[i] = (byte) bytePkg[offset];
                    offset++;
                    msgPkg.charUinStats[i] = (byte) bytePkg[offset];
                    offset++;
                }
            }
        } catch (Exception ex) {           
            return false;
        }
        return true;
    }

    /**
     * 从相应包中解析出相应的消息
     *
     * @param msgSrc
     * @param bytePkg
     * @return
     */
   public GrpEchoMsg anlyzGrpMsgPkg(ImMsg msgSrc, byte[] bytePkg) {
    	GrpEchoMsg msgPkg=null;
        try {
            boolean rt = false;
            msgPkg = new GrpEchoMsg();
            int offset = 0;
            byte subCmd = (byte) bytePkg[offset];
            offset++;
            byte result = (byte) bytePkg[offset];
            offset++;
            // On a nonzero result the rest of the packet is error text. rt stays false, so the
            // caller still gets null.
            if (result != 0) {
                int len = bytePkg.length - 1 - 1;
                byte[] temp = new byte[len];
                Tools.getBytesData(bytePkg, offset, temp, len);
                String errinfo = Tools.byte2Unicode(temp);
                msgPkg.sErrorInfo = errinfo;
                rt = false;
            } else {
                switch (subCmd) {
                    // Sub-commands 2 and 3 also leave rt false and therefore return null.
                    case 2:
                    case 3:
                        break;

                    case 4:
                        // The sub-parser's cResult check sees the field as the new object was
                        // constructed. result and subCmd are copied in only after a successful
                        // parse.
                        msgPkg = new GrpGetInfoEchoMsg();
                        rt = parsGrpGetInfoMsg(msgPkg, bytePkg);
                        break;

                    case 12:
                        msgPkg = new GrpGetMemInfoEchoMsg();
                        rt = parsGrpGetMemInfoMsg(msgPkg, bytePkg);
                        break;                    
                    case 11:
                        msgPkg = new GrpGetMemStatEchoMsg();
                        rt = parsGrpGetMemStatMsg(msgPkg, bytePkg);
                        break;
                        
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                    case 21:
                    case 23:
                    case 26:
                    default:
                        rt = false;
                        break;
                }
            }

            if (!rt) {
                msgPkg = null;
            } else {
                // The head is copied only onto a message that parsed successfully.
                copyHead(msgSrc, msgPkg);
                msgPkg.cResult = result;
                msgPkg.cSubCmd = subCmd;
            }
        } catch (Exception ex) {
            // The sub-parsers have no try of their own, so their exceptions land here and yield
            // null.
            msgPkg = null;
        }
        return msgPkg;
    }

    /**
     * 解析得到群基本信息
     *
     * @param msgSrc
     * @param bytePkg
     * @return
     */
   private boolean parsGrpGetInfoMsg(GrpEchoMsg msgSrc, byte[] bytePkg) {
    	GrpGetInfoEchoMsg msgPkg = (GrpGetInfoEchoMsg) msgSrc;
        if (msgPkg.cResult == 0) {
            // Offset 2 skips the sub-command and result bytes already read by the caller.
            int offset = 2;
            msgPkg.dwGroupUin = Tools.getLongData(bytePkg, offset);
            offset += 4;
            msgPkg.dwGroupCode = Tools.getLongData(bytePkg, offset);
            offset += 4;
            msgPkg.cGroupType = (byte) bytePkg[offset];
            offset++;
            msgPkg.dwGroupOwnerUin = Tools.getLongData(bytePkg, offset);
            offset += 4;
            msgPkg.cGroupOption = (byte) bytePkg[offset];
            offset++;
            msgPkg.dwGroupClass = Tools.getLongData(bytePkg, offset);
            offset += 4;
            msgPkg.dwGroupInfoSeq = Tools.getLongData(bytePkg, offset);
            offset += 4;
            msgPkg.wGroupNameLen = Tools.getShortData(bytePkg, offset);
            offset += 2;
            
            byte[] temp = new byte[msgPkg.wGroupNameLen];
            Tools.getBytesData(bytePkg, offset, temp, msgPkg.wGroupNameLen);
            msgPkg.sGroupName = Tools.byte2Unicode(temp);
            
            offset += msgPkg.wGroupNameLen;
            msgPkg.wGroupFace = Tools.getShortData(bytePkg, offset);
            offset += 2;
            msgPkg.wMemoLen = Tools.getShortData(bytePkg, offset);
            offset += 2;
            
            temp = new byte[msgPkg.wMemoLen];
            Tools.getBytesData(bytePkg, offset, temp, msgPkg.wMemoLen);
            msgPkg.sGroupMemo = Tools.byte2Unicode(temp);            
            offset += msgPkg.wMemoLen;
            msgPkg.wFingerMemoLen = Tools.getShortData(bytePkg, offset);
            offset += 2;
            
            temp = new byte[msgPkg.wFingerMemoLen];
            Tools.getBytesData(bytePkg, offset, temp, msgPkg.wFingerMemoLen);
            msgPkg.sFingerMemo = Tools.byte2Unicode(temp);
            
            offset += msgPkg.wFingerMemoLen;
            // Trailing 5-byte entries (uin plus flag) run to the end of the packet. The count
            // rounds up: 12 trailing bytes give 3 entries, and reading the flag of the partial
            // third entry goes past the array end and throws.
            int uinlength = 0;
            int temoffset = offset;
            while (temoffset < bytePkg.length) {
            	temoffset += 4;
            	temoffset += 1;
                uinlength++;
            }
            msgPkg.dwUinBody = new long[uinlength];
            msgPkg.cUinFlag = new byte[uinlength];
            uinlength = 0;
            while (offset < bytePkg.length) {
                msgPkg.dwUinBody[uinlength] = Tools.getLongData(bytePkg, offset);
                offset += 4;
                msgPkg.cUinFlag[uinlength] = bytePkg[offset];
                offset += 1;               
                uinlength++;
            }   
        }
        return true;
    }

    /**
     * 解析群成员在线信息
     *
     * @param msgSrc
     * @param bytePkg
     * @return
     */
    private boolean parsGrpGetMemStatMsg(GrpEchoMsg msgSrc, byte[] bytePkg) {
        GrpGetMemStatEchoMsg msgPkg = (GrpGetMemStatEchoMsg) msgSrc;
        if (msgPkg.cResult == 0) {
            // After the two header bytes come a 4-byte group uin, a 1-byte interval, then 4-byte
            // member uins to the end of the packet.
            int offset = 2;
            msgPkg.dwGroupUin = Tools.getLongData(bytePkg, offset);
            offset += 4;
            msgPkg.cInterval = bytePkg[offset];
            offset++;
            int uinlength = 0;
            // The count rounds up, as in parsGrpGetInfoMsg, so a trailing partial uin still gets a
            // slot. For example, 10 trailing bytes give 3 slots.
            int temoffset = offset;
            while (temoffset < bytePkg.length) {
            	temoffset += 4;
                uinlength++;
            }
            msgPkg.dwUinBody = new long[uinlength];
            uinlength = 0;
            while (offset < bytePkg.length) {
                msgPkg.dwUinBody[uinlength] = Tools.getLongData(bytePkg, offset);
                offset += 4;
                uinlength++;
            }
        }
        return true;
    }

}
