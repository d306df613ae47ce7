package com.tencent.gqq2008.core.comm;

import com.tencent.gqq2008.core.comm.struct.CCHead;
import com.tencent.gqq2008.core.comm.struct.CCMsg;
import com.tencent.gqq2008.core.comm.struct.CCTxtMsg;
import com.tencent.gqq2008.core.comm.struct.CustomFaceItem;
import com.tencent.gqq2008.core.comm.struct.FingerByNickEcho;
import com.tencent.gqq2008.core.comm.struct.GrpEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GrpGetMemInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.ImMsg;
import com.tencent.gqq2008.core.comm.struct.MQQInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.MQQIngInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.ValidateCodeEchoMsg;
import com.tencent.gqq2008.core.im.QQ;
import com.tencent.q5.util.Tools;

public class ImMsgPkger {
    private boolean parsGrpGetMemInfoMsg(GrpEchoMsg msg, byte[] bytePkg)
    {
        GrpGetMemInfoEchoMsg msgPkg = (GrpGetMemInfoEchoMsg)msg;

        if (msgPkg.cResult == 0)
        {
            int iOffset = 2;

            // 群 QQ 号码或者群 ID
            msgPkg.dwGroupUin = Tools.getLongData(bytePkg, iOffset);
            iOffset += 4;

            // 先遍历一遍数据，计算群成员的个数
            int num, i = iOffset;

            for (num = 0; i < bytePkg.length;)
            {
                // 跳入成员数据
                i += 8;

                if (i + 2 > bytePkg.length)
                {
                    break;
                }

                // 取出昵称的长度
                int iNickLen = Tools.getShortData(bytePkg, i);

                if (iNickLen < 0 || i + 2 + iNickLen + 4 > bytePkg.length)
                {
                    break;
                }

                num++;

                // 然后在跳入下一个记录指针
                i = i + 2 + iNickLen + 4;

            }

            msgPkg.dwUinBody = new long[num];
            msgPkg.wFace = new short[num];
            msgPkg.cAge = new byte[num];
            msgPkg.cGender = new byte[num];
            msgPkg.wNickLength = new short[num];
            msgPkg.strNick = new String[num];
            msgPkg.dwFlag = new long[num];

            for (int k = 0; k < num; k++)
            {
                msgPkg.dwUinBody[k] = Tools.getLongData(bytePkg, iOffset);
                iOffset += 4;

                msgPkg.wFace[k] = Tools.getShortData(bytePkg, iOffset);
                iOffset += 2;

                msgPkg.cAge[k] = bytePkg[iOffset];
                iOffset += 1;

                msgPkg.cGender[k] = bytePkg[iOffset];
                iOffset += 1;

                msgPkg.wNickLength[k] = Tools.getShortData(bytePkg, iOffset);
                iOffset += 2;

                byte temp[] = new byte[msgPkg.wNickLength[k]];

                Tools.getBytesData(bytePkg, iOffset, temp, msgPkg.wNickLength[k]);

                msgPkg.strNick[k] = Tools.byte2Unicode(temp);
                iOffset += msgPkg.wNickLength[k];

                msgPkg.dwFlag[k] = Tools.getLongData(bytePkg, iOffset);

                iOffset += 4;

            }

            return true;
        }
        else
        {
            return true;
        }
    }

    public boolean parseCCTxtMsg(ImMsg msgPkg, byte[] data)
    {
        boolean r = false;
        try
        {
            CCTxtMsg msg = (CCTxtMsg) msgPkg;
            // 先调用CCHead解释器进行解释
            parseCCHead(msg, data);

            // 解释CCTxtMsg自己的结构
            int offset = 46;

            msg.dwCCTxtMsgSeq = Tools.getLongData(data, offset);
            offset += 4;
            msg.charCCTxtMsgType = data[offset];
            offset += 1;
            if (msg.charCCTxtMsgType != 5)
            {
                int len = data.length - offset;
                byte[] temp = new byte[len];
                Tools.copyData(temp, 0, data, offset, len);
                msg.sCCTxtMsg = Tools.byte2Unicode(temp);
            }
            r = true;
        }
        catch (Exception ex)
        {
        }
        return r;
    }

    public int parseCCHead(CCMsg msgPkg, byte[] data)
    {
        int offset = 0;

        CCHead msg = (CCHead) msgPkg;

        msg.dwFromUin = Tools.getLongData(data, offset);
        offset += 4;
        msg.wCCMsgLen = Tools.getShortData(data, offset);
        offset += 2;
        msg.chMainVerCCHead = data[offset];
        offset += 1;
        msg.chSubVerCCHead = data[offset];
        offset += 1;
        msg.dwFromUinCCHead = Tools.getLongData(data, offset);
        offset += 4;
        msg.dwToUinCCHead = Tools.getLongData(data, offset);
        offset += 4;
        Tools.copyData(msg.sessionKey, 0, data, offset, 16);
        offset += 16;
        msg.wCmdCCHead = Tools.getShortData(data, offset);
        offset += 2;
        msg.wSeqCCHead = Tools.getShortData(data, offset);
        offset += 2;
        msg.dwDataTime = Tools.getLongData(data, offset);
        offset += 4;
        msg.wFaceCCHead = Tools.getShortData(data, offset);
        offset += 2;
        msg.dwLastChangeTime = Tools.getLongData(data, offset);
        offset += 4;

        return offset;
    }

    public byte[] makeValidateCode(long uin, short seq, byte cSubCmd, String code)
    {
        byte[] byteCode = Tools.Unicode2Byte(code);
        int len = byteCode.length;
        int bodylen = len + 1 + 2;
        byte[] buf = new byte[bodylen];

        int offset = 0;
        buf[offset] = cSubCmd;
        offset += 1;

        Tools.Word2Byte(buf, offset, (short) len);
        offset += 2;

        Tools.copyData(buf, offset, byteCode, len);
        offset += len;

        return makeImPkg(uin, seq, (short) 119, buf.length, buf);
    }

    private boolean analyzeValidateCode(ImMsg msgPkg, byte[] bytePkg)
    {
        boolean rt = false;
        if ((bytePkg != null) && (bytePkg.length >= 0x01))
        {
            int offset = 0;

            ValidateCodeEchoMsg msg = (ValidateCodeEchoMsg)msgPkg;

            msg.cSubCmd = bytePkg[offset];
            offset += 1;
            switch (msg.cSubCmd)
            {
                case 1:

                    msg.wNoteLen = Tools.getShortData(bytePkg, offset);
                    offset += 2;

                    if (msg.wNoteLen > 0)
                    {
                        byte temp[] = new byte[msg.wNoteLen];

                        Tools.getBytesData(bytePkg, offset, temp, msg.wNoteLen);
                        msg.sNote = Tools.byte2Unicode(temp);

                        offset += msg.wNoteLen;
                    }

                    msg.wVerifyCodePicLen = Tools.getShortData(bytePkg, offset);
                    offset += 2;
                    msg.byteArrVerifyCodePic = new byte[msg.wVerifyCodePicLen];

                    Tools.getBytesData(bytePkg, offset, msg.byteArrVerifyCodePic,
                        msg.wVerifyCodePicLen);

                    offset += msg.wVerifyCodePicLen;

                    rt = true;
                    break;
                case 2:

                    msg.cResult = bytePkg[offset];
                    offset += 1;

                    if (msg.cResult == 0)
                    {
                        ;
                    }
                    else if (msg.cResult == 1)
                    {
                        msg.wVerifyCodePicLen = Tools.getShortData(bytePkg, offset);
                        offset += 2;

                        if (msg.wVerifyCodePicLen > 0)
                        {
                            msg.byteArrVerifyCodePic = new byte[msg.wVerifyCodePicLen];

                            Tools.getBytesData(bytePkg, offset, msg.byteArrVerifyCodePic,
                                msg.wVerifyCodePicLen);
                            offset += msg.wVerifyCodePicLen;
                        }
                    }
                    rt = true;
                    break;
                default:
                    rt = false;
                    break;
            }

        }
        else
        {
            rt = false;
        }

        return rt;
    }

    private boolean analyzeFingerByNick(ImMsg msgPkg, byte[] bytePkg)
    {
        boolean rt = false;

        FingerByNickEcho msg = (FingerByNickEcho)msgPkg;
        try
        {
            if ((bytePkg == null) || (bytePkg.length < 1))
            {
                rt = false;
            }
            else
            {
                int offset = 0;

                msg.wNum = Tools.getShortData(bytePkg, offset);
                offset += 2;

                if (msg.wNum > 0)
                {
                    msg.dwUinBody = new long[msg.wNum];
                    msg.wNickLen = new short[msg.wNum];
                    msg.sNick = new String[msg.wNum];
                    msg.wProvinceLen = new short[msg.wNum];
                    msg.sProvince = new String[msg.wNum];
                    msg.wFace = new short[msg.wNum];


                    for (int i = 0; i < msg.wNum; i++)
                    {
                        msg.dwUinBody[i] = Tools.getLongData(bytePkg, offset);
                        offset += 4;

                        msg.wNickLen[i] = Tools.getShortData(bytePkg, offset);
                        offset += 2;

                        if (msg.wNickLen[i] > 0)
                        {
                            byte[] temp = new byte[msg.wNickLen[i]];
                            Tools.getBytesData(bytePkg, offset, temp, msg.wNickLen[i]);
                            msg.sNick[i] = Tools.byte2Unicode(temp);
                            offset += msg.wNickLen[i];
                        }

                        msg.wProvinceLen[i] = Tools.getShortData(bytePkg, offset);
                        offset += 2;

                        if (msg.wProvinceLen[i] > 0)
                        {
                            byte[] temp = new byte[msg.wProvinceLen[i]];
                            Tools.getBytesData(bytePkg, offset, temp, msg.wProvinceLen[i]);
                            msg.sProvince[i] = Tools.byte2Unicode(temp);
                            offset += msg.wProvinceLen[i];
                        }

                        msg.wFace[i] = Tools.getShortData(bytePkg, offset);
                        offset += 2;
                    }
                }
                rt = true;
            }
        }
        catch (Exception ex)
        {
        }
        return rt;
    }

    public byte[] makeMailPkg(long uin, short seq, byte subCmd)
    {
        byte[] buf = new byte[1];

        int offset = 0;
        buf[offset] = subCmd;
        offset += 1;

        return makeImPkg(uin, seq, (short) 121, buf.length, buf);
    }

    public byte[] makeGetCustomFaceUrlPkg(long uin, short seq, byte[] cUserType, long[] dwDstUin,
        byte[] cGetImageType)
    {
        if (cUserType == null || cUserType.length == 0 || dwDstUin == null || dwDstUin.length == 0
            || cGetImageType == null || cGetImageType.length == 0)
        {
            return null;
        }

        byte cUserNum = (byte) dwDstUin.length;
        int iLen = 4 + 2 + 1 + 1;
        int bodylen = iLen + cUserNum * 6;

        byte[] body = new byte[bodylen];

        int iBodyOffset = 0;
        Tools.Word2Byte(body, iBodyOffset, (short) 6);
        iBodyOffset += 2;

        body[iBodyOffset] = 1;
        iBodyOffset += 1;

        iBodyOffset += 4; // 使用默认的时间戳0000

        // 获取用户的个数
        body[iBodyOffset] = cUserNum;
        iBodyOffset += 1;

        // 构造出具体的查询数据
        for (int i = 0; i < cUserNum; i++)
        {
            body[iBodyOffset] = cUserType[i];
            iBodyOffset += 1;

            Tools.DWord2Byte(body, iBodyOffset, dwDstUin[i]);
            iBodyOffset += 4;

            body[iBodyOffset] = cGetImageType[i];
            iBodyOffset += 1;
        }

        return makeImPkg(uin, seq, (short) 130, body.length, body);

    }

    public boolean analysGetCustomFaceUrl(ImMsg msg, byte[] data)
    {
        boolean rt;
        try
        {
            CustomFaceItem customFaceItem = (CustomFaceItem) msg;
            int offset = 0;

            customFaceItem.wSubCmd = Tools.getShortData(data, offset);
            offset += 2;

            customFaceItem.cMsgVerion = data[offset];
            offset += 1;

            if (customFaceItem.cMsgVerion != 1)
            {
                rt = false;
            }
            else
            {
                offset += 4;

                customFaceItem.cResult = data[offset];
                offset += 1;

                switch (customFaceItem.wSubCmd)
                {
                    case 6: // 获取图片
                        byte[] tmp;
                        if (customFaceItem.cResult == 0)
                        {
                            // 获取记录数
                            customFaceItem.cUserNum = data[offset];
                            offset += 1;

                            // 拷贝待数据
                            if (customFaceItem.cUserNum > 0)
                            {
                                customFaceItem.dwUinBodyArr = new long[customFaceItem.cUserNum];
                                customFaceItem.dwTimestamp = new long[customFaceItem.cUserNum];
                                customFaceItem.wImageNum = new short[customFaceItem.cUserNum];

                                for (int i = 0; i < customFaceItem.cUserNum; i++)
                                {
                                    customFaceItem.dwUinBodyArr[i] = Tools.getLongData(data,
                                        offset);
                                    offset += 4;

                                    customFaceItem.dwTimestamp[i] = Tools.getLongData(data, offset);
                                    offset += 4;

                                    customFaceItem.wImageNum[i] = Tools.getShortData(data, offset);
                                    offset += 2;

                                    if (customFaceItem.wImageNum[i] > 0)
                                    {
                                        customFaceItem.cImageType = new byte[customFaceItem.wImageNum[i]];

                                        byte[] cstrHashLen = new byte[customFaceItem.wImageNum[i]];

                                        customFaceItem.cstrHashArr = new String[customFaceItem.wImageNum[i]];
                                        customFaceItem.dwFlagArr = new long[customFaceItem.wImageNum[i]];
                                        customFaceItem.cFileType = new byte[customFaceItem.wImageNum[i]];

                                        for (int k = 0; k < customFaceItem.wImageNum[i]; k++)
                                        {
                                            customFaceItem.cImageType[k] = data[offset];
                                            offset += 1;

                                            cstrHashLen[k] = data[offset];
                                            offset += 1;

                                            if (cstrHashLen[k] > 0)
                                            {
                                                tmp = new byte[cstrHashLen[k]];
                                                Tools.getBytesData(data, offset, tmp, cstrHashLen[k]);

                                                offset += cstrHashLen[k];
                                                customFaceItem.cstrHashArr[k] = Tools.utf8Byte2String(
                                                    tmp, 0, cstrHashLen[k]);
                                            }

                                            customFaceItem.dwFlagArr[k] = Tools.getLongData(data,
                                                offset);
                                            offset += 4;

                                            customFaceItem.cFileType[k] = data[offset];
                                            offset += 1;
                                        }
                                    }
                                }
                            }

                            // 拷贝签名字符串
                            short signstringlen = Tools.getShortData(data, offset);
                            offset += 2;

                            if (signstringlen > 0)
                            {
                                tmp = new byte[signstringlen];
                                Tools.getBytesData(data, offset, tmp, signstringlen);

                                offset += signstringlen;
                                customFaceItem.signString = Tools.toHexStr(tmp);
                            }

                            // 拷贝服务器IP信息
                            customFaceItem.dwOptionDLIP1 = Tools.getLongData(data, offset);
                            offset += 4;

                            customFaceItem.dwOptionDLIP2 = Tools.getLongData(data, offset);
                            offset += 4;

                            // 拷贝下一个查询请求号码
                            customFaceItem.dwNextUin = Tools.getLongData(data, offset);
                            offset += 4;

                        }
                        else if (customFaceItem.cResult == 1)
                        {
                            customFaceItem.dwErrorType = Tools.getLongData(data, offset);
                            offset += 4;

                            short errMsgLen = Tools.getShortData(data, offset);
                            offset += 2;

                            if (errMsgLen > 0)
                            {
                                tmp = new byte[errMsgLen];
                                Tools.getBytesData(data, offset, tmp, errMsgLen);

                                offset += 4 + 1 + 2
                                    + errMsgLen;
                                customFaceItem.errMsg = Tools.utf8Byte2String(tmp, 0, errMsgLen);
                            }
                        }
                        break;
                    default:
                        break;

                }
                rt = true;
            }
        }
        catch (Exception ex)
        {
            rt = false;
        }

        return rt;
    }

    public byte[] makeGetMQQIngInfoPkg(long uin, short seq, byte subCmd, long[] uins)
    {
        if ((uins == null) || (uins.length <= 0))
        {
            return null;
        }

        short num = (short) uins.length;

        int len = 1 + 4 + 2 + num * 4;

        byte[] body = new byte[len];

        int offset = 0;
        body[offset] = subCmd;
        offset += 1;

        Tools.DWord2Byte(body, offset, QQ.getSelfUin());
        offset += 4;

        Tools.Word2Byte(body, offset, num);
        offset += 2;

        for (int i = 0; i < num; i++)
        {
            Tools.DWord2Byte(body, offset, uins[i]);
            offset += 4;
        }
        return makeImPkg(uin, seq, (short) 132, body.length, body);
    }

    public byte[] makeGetMQQInfoPkg(long uin, short seq, byte subCmd, long[] uins)
    {
        if ((uins == null) || (uins.length <= 0))
        {
            return null;
        }

        short num = (short) uins.length;

        int len = 1 + 2 + num * 4;

        byte[] body = new byte[len];

        int offset = 0;
        body[offset] = subCmd;
        offset += 1;

        Tools.Word2Byte(body, offset, num);
        offset += 2;

        for (int i = 0; i < num; i++)
        {
            Tools.DWord2Byte(body, offset, uins[i]);
            offset += 4;
        }
        return makeImPkg(uin, seq, (short) 131, body.length, body);

    }

    /*  回应包格式:
     *  subcmd      1    time       4    result    1
     *  成功时 (result == 0):
     *  uin         4    num        2
     *  每个好友:  uin    4    status    1
     */
    public boolean analyzeGetMQQIngInfo(ImMsg msg, byte[] bytePkg)
    {
        try
        {
            int offset = 0;
            MQQIngInfoEchoMsg msgPkg = (MQQIngInfoEchoMsg)msg;

            msgPkg.cSubCmd = bytePkg[offset];
            offset += 1;

            msgPkg.dwIntervalTime = Tools.getLongData(bytePkg, offset);
            offset += 4;

            msgPkg.cResult = bytePkg[offset];
            offset += 1;

            if (msgPkg.cResult == 0)
            {
                msgPkg.uUin = Tools.getLongData(bytePkg, offset);
                offset += 4;

                msgPkg.shUinNum = Tools.getShortData(bytePkg, offset);
                offset += 2;

                msgPkg.dwUinFriend = new long[msgPkg.shUinNum];
                msgPkg.cStatus = new byte[msgPkg.shUinNum];

                for (int i = 0; i < msgPkg.shUinNum; i++)
                {
                    msgPkg.dwUinFriend[i] = Tools.getLongData(bytePkg, offset);
                    offset += 4;

                    msgPkg.cStatus[i] = bytePkg[offset];
                    offset += 1;
                }

                return true;
            }

            return false;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /*
     * 回应包格式: subcmd 1    num 2
     *
     * subcmd == 1, 每项:
     *         cmd   1   result    1
     *         uin   4   level     4
     *
     * subcmd == 2, 每项:
     *         uin   4   result    1
     */

    public boolean analyzeGetMQQInfo(ImMsg msg, byte[] bytePkg)
    {
        try
        {
            int offset = 0;
            MQQInfoEchoMsg msgPkg = (MQQInfoEchoMsg)msg;

            msgPkg.cSubCmd = bytePkg[offset];
            offset += 1;

            msgPkg.num = Tools.getShortData(bytePkg, offset);
            offset += 2;

            msgPkg.cCmd = new byte[msgPkg.num];
            msgPkg.cResults = new byte[msgPkg.num];
            msgPkg.uins = new long[msgPkg.num];
            msgPkg.iLevels = new long[msgPkg.num];

            if (msgPkg.cSubCmd == 1)
            {
                for (int i = 0; i < msgPkg.num; i++)
                {
                    msgPkg.cCmd[i] = bytePkg[offset];
                    offset += 1;

                    msgPkg.cResults[i] = bytePkg[offset];
                    offset += 1;

                    msgPkg.uins[i] = Tools.getLongData(bytePkg, offset);
                    offset += 4;

                    msgPkg.iLevels[i] = Tools.getLongData(bytePkg, offset);
                    offset += 4;
                }
            }
            else if (msgPkg.cSubCmd == 2)
            {
                for (int i = 0; i < msgPkg.num; i++)
                {
                    msgPkg.uins[i] = Tools.getLongData(bytePkg, offset);
                    offset += 4;

                    msgPkg.cResults[i] = bytePkg[offset];
                    offset += 1;
                }
            }

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public byte[] makeUpdateProfilePkg(long uin, short seq, byte subCmd, long time)
    {
        int len = 1 + 4;

        byte[] body = new byte[len];

        int offset = 0;
        body[offset] = subCmd;
        offset += 1;

        Tools.DWord2Byte(body, offset, time);
        offset += 4;

        return makeImPkg(uin, seq, (short) 136, body.length, body);
    }

    /* 上传聊天信息到服务器
     * 
     * Alert: the max number should be <= 255.
     * Total number: BYTE.
     * Send type: BYTE
     * Friend Uin: DWORD(4 bytes)
     * Msg len: WORD(2 bytes)
     * Msg: the message bytes.
     * */
    public byte[] makeUploadMsgPkg(long uin, short seq, int count,
        byte[] cSend, long friendUin, String[] message)
    {
        byte[][] msgBytes = new byte[count][];

        int pkgLen = 1 + count * (1 + 4 + 2);
        for (int i = 0; i < count; i++)
        {
            msgBytes[i] = Tools.Unicode2Byte(message[i]);
            pkgLen += msgBytes[i].length;
        }

        byte[] body = new byte[pkgLen];

        int offset = 0;
        body[offset] = (byte)count;
        offset += 1;

        for (int i = 0; i < count; i++)
        {
            body[offset] = cSend[i];
            offset += 1;

            Tools.DWord2Byte(body, offset, friendUin);
            offset += 4;

            Tools.Word2Byte(body, offset, (short)msgBytes[i].length);
            offset += 2;

            Tools.copyData(body, offset, msgBytes[i], msgBytes[i].length);
            offset += msgBytes[i].length;
        }

        return makeImPkg(uin, seq, (short) 133, body.length, body);
    }
}
