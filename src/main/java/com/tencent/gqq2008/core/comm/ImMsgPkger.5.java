package com.tencent.gqq2008.core.comm;
import com.tencent.gqq2008.core.comm.struct.ImMsg;
import com.tencent.gqq2008.core.comm.struct.ListEchoMsg;
import com.tencent.gqq2008.core.comm.struct.QueryStatEchoMsg;
import com.tencent.gqq2008.core.comm.struct.ServerMsg;
import com.tencent.gqq2008.core.comm.struct.UpdateStatEchoMsg;
import com.tencent.q5.util.Tools;

import java.io.ByteArrayOutputStream;

// ============================================================================================
// 消息到包体转换封装(ImMsg <--> Pkt)类
// ============================================================================================
public class ImMsgPkger
{
    // written in place of a removed custom emoticon
    private static final byte[] strPicBytes;
    // appended once when custom emoticons were removed from a message
    private static final byte[] strTipBytes;
    private long selfUin = 0;

	
    private boolean analyzeQueryStatPkg(ImMsg msg, byte[] bytePkg)
    {
        boolean result = false;
        int offset = 0;
        try
        {
            int bodySize = bytePkg.length;
            //参数检验
            QueryStatEchoMsg msgPkg = (QueryStatEchoMsg)msg;

            if (msgPkg.cReplyCode == 0)
            {
                if (bodySize == 0)
                {
                    //查询结果为零，不在线
                    msgPkg.dwUinBody = new long[0];
                	return true;
                }

                //List的时间
                offset = 0;
                msgPkg.wListInterval = Tools.getShortData(bytePkg, offset);
                offset = offset + 2;
                int num = 0;
                // first pass: count the entries
                while (offset > 0 && offset < bytePkg.length)
                {
                    //dwUinBody
                    offset = offset + 6;

                    //wNickLength
                    short wNickLength = Tools.getShortData(bytePkg, offset);
                    offset = offset + 2 + wNickLength + 2;
                    num++;
                
                }

                msgPkg.dwUinBody = new long[num];
                msgPkg.wFace = new short[num];
                msgPkg.strNick = new String[num];
                msgPkg.wStatus = new short[num];

               
                {
                    offset = 2;
                    num = 0;
                
                }

                while (offset > 0 && offset < bytePkg.length)
                {
                    //dwUinBody
                    msgPkg.dwUinBody[num] = Tools.getLongData(bytePkg, offset);
                    offset = offset + 4;

                    //wFace
                    msgPkg.wFace[num] = Tools.getShortData(bytePkg, offset);
                    offset = offset + 2;

                    //wNickLength
                    short wNickLength = Tools.getShortData(bytePkg, offset);
                    offset = offset + 2;

                    //strNick
                    byte[] byNick = new byte[wNickLength];
                    Tools.getBytesData(bytePkg, offset, byNick, wNickLength);
                    msgPkg.strNick[num] = Tools.byte2Unicode(byNick);
                    offset = offset + wNickLength;

                    //wStatus
                    msgPkg.wStatus[num] = Tools.getShortData(bytePkg, offset);
                    offset = offset + 2;

                    num++;
                }
            }
            result = true;
        }
        catch (Exception e)
        {

            result = false;
        }
        return result;
    }



    private boolean analyzeListPkg(ImMsg msg, byte[] bytePkg)
    {
        boolean result = false;
        int offset = 0;


        try
        {
            //参数检验
            ListEchoMsg msgPkg = (ListEchoMsg)msg;
            //转化
            if (msgPkg.cReplyCode == 0)
            {
                offset = 0;
                int num;
                if (msgPkg.wVer >= 1538)
                {
                    msgPkg.cResult = bytePkg[offset];
                    offset = offset + 1;

                    if (msgPkg.cResult == 0)
                    {
                        msgPkg.uSeq = Tools.getLongData(bytePkg, offset);
                        offset = offset + 4;

                        msgPkg.uQQUin = Tools.getLongData(bytePkg, offset);
                        offset = offset + 4;

                        //dwUinBody type flag
                        int bodySize = bytePkg.length - 1 - 4 - 4;
                        num = bodySize / (4 + 1 + 1);
                        msgPkg.dwUinBody = new long[num];
                        msgPkg.cType = new byte[num];
                        msgPkg.cFlag = new byte[num];

                        num = 0;

                        byte tempFlag;
                        while (offset < bytePkg.length)
                        {
                            //dwUinBodys
                            msgPkg.dwUinBody[num] = Tools.getLongData(bytePkg, offset);
                            offset = offset + 4;
                            msgPkg.cType[num] = bytePkg[offset];
                            offset = offset + 1;
                            tempFlag = bytePkg[offset];
                            msgPkg.cFlag[num] = (byte)((tempFlag >> 2)&0x0F);
                            offset = offset + 1;
                            num++;
                        }
                    }
                }
                else
                {
                    msgPkg.dwUinBody0 = new long[(bytePkg.length) / 4];
                    num = 0;
                    while (offset < bytePkg.length)
                    {
                        //dwUinBody
                        msgPkg.dwUinBody0[num] = Tools.getLongData(bytePkg, offset);
                        offset = offset + 4;
                        num++;
                    }

                }



            }

            result = true;
        }
        catch (Exception e)
        {

            result = false;
        }
        return result;
    }

    private boolean parseMsgForPic(byte[] data, ServerMsg msg)
    {
        byte[] picName = new byte[100];
        boolean result = false;
        int guidBeginPos, guidEndPos;
        guidBeginPos = -1;
        guidEndPos = 0;
        try
        {
            int i;
            int iPos0x15;
            iPos0x15 = -1;
            byte cPICType, cPICIndex;
            
            byte[] videoAudioBytes = new byte[20];
            videoAudioBytes[0] = 0x00;
            videoAudioBytes[1] = (byte)'G';
            videoAudioBytes[2] = (byte)'}';
            videoAudioBytes[3] = (byte)'>';
            videoAudioBytes[4] = 0x20;
            videoAudioBytes[5] = 0x20;
            videoAudioBytes[6] = 0x00;
            videoAudioBytes[7] = (byte)'V';
            videoAudioBytes[8] = 0x00;
            videoAudioBytes[9] = (byte)'B';
            videoAudioBytes[10] = (byte)'m';
            videoAudioBytes[11] = (byte)0xDB;
            videoAudioBytes[12] = (byte)'d';
            videoAudioBytes[13] = (byte)'z';
            
            for (i = 1; i < data.length; i = i + 2)
            {
                if (123 == data[i])
                {
                    guidBeginPos = i;
                }
                if (125 == data[i])
                {
                    guidEndPos = i;
                }
                if (0x13 == data[i] && (i + 2 < data.length) && 0x4C == data[i + 2]) /*此处有\13 \00 \4c\00 */
                {
                    //把图片的GUID存入
                    if (0 != guidEndPos && -1 != guidBeginPos)
                    {
                        iPos0x15 = -1;

                        int tmpIndex;
                        for (tmpIndex = i; tmpIndex < data.length; tmpIndex = tmpIndex + 2)
                        {
                            if (0x15 == data[tmpIndex])
                            {
                                iPos0x15 = tmpIndex;
                                break;
                            }
                        }
                        if (-1 == iPos0x15)
                        {
                            //此消息不包含图片
                            result = false;
                            break;
                        }

                        Tools.copyData(picName, 0, data, guidBeginPos - 1, guidEndPos + 1 - guidBeginPos);
                        cPICType = data[iPos0x15 + 4];
                        cPICIndex = data[iPos0x15 + 6];

                        picName[guidEndPos + 1 - guidBeginPos] = (byte)(cPICIndex - 65 + 48);
                        picName[guidEndPos + 1 - guidBeginPos + 2] = (byte)'.';
                        switch (cPICType)
                        {
                            case 'A':
                                //jpg
                                picName[guidEndPos + 1 - guidBeginPos + 4] = (byte)'j';
                                picName[guidEndPos + 1 - guidBeginPos + 6] = (byte)'p';
                                picName[guidEndPos + 1 - guidBeginPos + 8] = (byte)'g';
                                break;
                            case 'C':
                                //gif
                                picName[guidEndPos + 1 - guidBeginPos + 4] = (byte)'g';
                                picName[guidEndPos + 1 - guidBeginPos + 6] = (byte)'i';
                                picName[guidEndPos + 1 - guidBeginPos + 8] = (byte)'f';
                                break;
                            case 'D':
                                //bmp
                                picName[guidEndPos + 1 - guidBeginPos + 4] = (byte)'b';
                                picName[guidEndPos + 1 - guidBeginPos + 6] = (byte)'m';
                                picName[guidEndPos + 1 - guidBeginPos + 8] = (byte)'p';
                                break;
                        }

                        result = true;
                        break;

                    }
                    else
                    {
                        result = false;
                        break;
                    }
                }
                else if (0x15 == data[i] && (i + 2 < data.length) && 0x33 == data[i + 2])
                {
                    //此消息包含窗口抖动
                    msg.msgSubType = 1;
                    result = false;
                    break;
                }
                else if (Tools.memcmp(videoAudioBytes, data, 14))
                {
                    //此消息包含音视频
                    msg.msgSubType = 3;
                    result = false;
                    break;
                }
                else if ((i + 2 < data.length) && 0x47 == data[i + 2])
                {
                    result = false;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            result = false;
        }
        if (result)
        {
            msg.picName = Tools.byte2Unicode(picName);
        }
        return result;
    }

    private boolean analyzeServerMsgPkg(ImMsg msg, byte[] bytePkg, byte[] byteBeforDecrypt)
    {
        boolean result = false;
        int offset = 0;
        try
        {
            //参数检验
            ServerMsg msgPkg = (ServerMsg)msg;

            if (msgPkg.cReplyCode == 0)
            {
                offset = 0;
                //msgType
                if (msgPkg.wVer > 1537)
                {
                    msgPkg.wMsgType = Tools.getShortData(bytePkg, offset);
                    offset = offset + 2;
                }
                else
                {
                    msgPkg.wMsgType = bytePkg[offset];
                    offset++;
                }

                if (msgPkg.wVer >= 1541)
                {
                    //dwSendTime
                    msgPkg.dwSendTime = Tools.getLongData(bytePkg, offset);
                    offset = offset + 4;
                }

                //uin
                msgPkg.dwFromUin = Tools.getLongData(bytePkg, offset);
                offset = offset + 4;

                //msg length
                short wMsgLength = Tools.getShortData(bytePkg, offset);
                offset = offset + 2;

                int smsLen;

                switch (msgPkg.wMsgType)
                {
                    case (0x01):
                    case (0x02):
                    case (0x03):
                    case (0x04):
                    case (0x05):
                    case (0x06):
                    case (0x07):
                    case (0x08):
                    case (0x09):
                    case (0x0A):
                    case (0x0201):
                    case (0x0202):
                        if (msgPkg.dwFromUin == 9999)//后台请求加好友
                        {
                            return false;
                        }
                        else
                        {
                            {
                                byte[] byMsg = new byte[wMsgLength];
                                Tools.getBytesData(bytePkg, offset, byMsg, wMsgLength);

                                boolean picParsed = parseMsgForPic(byMsg, msgPkg);
                                if (picParsed)
                                {
                                    result = false;
                                    break;
                                }

                                
                                if (msgPkg.msgSubType == 0)
                                {
                                    msgPkg.sMsg = Tools.byte2Unicode(byMsg);
                                    result = true;
                                }
                                else if (msgPkg.msgSubType == 1)
                                {
                                    result = true;
                                }
                                else
                                {
                                    result = false;
                                    break;
                                }
                            }
                        }
                        break;
                    case (0x0B):
                        {
                            msgPkg.pMobileMsgWithUin.cStatus = bytePkg[offset];
                            offset++;
                            msgPkg.pMobileMsgWithUin.dwFromUinOfBody = Tools.getLongData(bytePkg, offset);
                            offset = offset + 4;
                            msgPkg.pMobileMsgWithUin.wFace = Tools.getShortData(bytePkg, offset);
                            offset = offset + 2;
                            msgPkg.pMobileMsgWithUin.wNickLen = Tools.getShortData(bytePkg, offset);
                            offset = offset + 2;
                            int nickLen = (int)msgPkg.pMobileMsgWithUin.wNickLen;

                            byte[] byNick = new byte[nickLen];
                            Tools.getBytesData(bytePkg, offset, byNick, nickLen);
                            msgPkg.pMobileMsgWithUin.sNick = Tools.byte2Unicode(byNick);
                            offset = offset + nickLen;
                            msgPkg.pMobileMsgWithUin.cGender = bytePkg[offset];
                            offset++;

                            msgPkg.pMobileMsgWithUin.wMsglen = Tools.getShortData(bytePkg, offset);
                            offset = offset + 2;
                            smsLen = (int)msgPkg.pMobileMsgWithUin.wMsglen;
                            byte[] byteNick = new byte[smsLen];
                            Tools.getBytesData(bytePkg, offset, byteNick, smsLen);
                            msgPkg.pMobileMsgWithUin.sMsg = Tools.byte2Unicode(byteNick).trim();
                            offset = offset + smsLen;

                            result = true;

                        }
                        break;



                    case (0x0C):
                        //手机消息
                        //没有uin号。。当手机消息处理
                        {
                            //status
                            msgPkg.pMoblemsgNoUin.cStatus = bytePkg[offset];
                            offset++;

                            //phonenum length
                            msgPkg.pMoblemsgNoUin.wMobileLen = Tools.getShortData(bytePkg, offset);
                            offset = offset + 2;
                            int mobileLen = (int)msgPkg.pMoblemsgNoUin.wMobileLen;

                            //phonenum
                            byte[] temp = new byte[mobileLen];
                            Tools.getBytesData(bytePkg, offset, temp, mobileLen);

                            String phoneTemp = Tools.byte2Unicode(temp).trim();
                            msgPkg.pMoblemsgNoUin.sMobileNo = phoneTemp;
                            if (phoneTemp != null && phoneTemp.length() > 0)
                            {
                                if (phoneTemp.startsWith("86"))
                                {
                                    msgPkg.pMoblemsgNoUin.sMobileNo = phoneTemp.substring(2);
                                }
                                else if (phoneTemp.startsWith("+86"))
                                {
                                    msgPkg.pMoblemsgNoUin.sMobileNo = phoneTemp.substring(3);
                                }
                            }

                            offset = offset + mobileLen;

                            //msg length
                            msgPkg.pMoblemsgNoUin.wMsgLen = Tools.getShortData(bytePkg, offset);
                            offset = offset + 2;
                            smsLen = (int)msgPkg.pMoblemsgNoUin.wMsgLen;
                            //sms
                            temp = new byte[smsLen];
                            Tools.getBytesData(bytePkg, offset, temp, smsLen);
                            msgPkg.pMoblemsgNoUin.sMsg = Tools.byte2Unicode(temp).trim();
                            offset = offset + smsLen;
                            result = true;
                        }
                        break;
                    case (0x0D):
                        break;
                    case (0x0E):
                        break;
                    case (0x0020):
                        result = false;
                        break;
                    case (0x0021):
                        result = false;
                        break;
                    case (0x0022):
                        result = false;
                        break;
                    case (0x0023):
                        result = false;
                        break;
                    case (0x0024):
                        result = false;
                        break;
                    case (0x0025):
                        result = false;
                        break;
                    case (0x0026):
                        result = false;
                        break;
                    case (0x0027):
                        result = false;
                        break;
                    case (0x0028):
                        result = false;
                        break;
                    case (0x0029):
                        result = false;
                        break;
                    case (0x002A):
                        result = false;
                        break;
                    case (0x002C):
                        result = false;
                        break;
                    case (0x0012):
                        result = true;
                        break;

                    case (0x002B):
                        //群消息		
                        result = true;
                        {
                            //dwGroupCode  cConfType  dwSendUin dwMsgSeq dwMsgTime dwGroupInfoSeq wMsgLen
                            msgPkg.pGroupDownMsg43.dwGroupCode = Tools.getLongData(bytePkg, offset);
                            offset = offset + 4;
                            msgPkg.pGroupDownMsg43.cConfType = bytePkg[offset];
                            offset++;
                            msgPkg.pGroupDownMsg43.dwSendUin = Tools.getLongData(bytePkg, offset);
                            offset = offset + 4;
                            msgPkg.pGroupDownMsg43.dwMsgSeq = Tools.getLongData(bytePkg, offset);
                            offset = offset + 4;
                            msgPkg.pGroupDownMsg43.dwMsgTime = Tools.getLongData(bytePkg, offset);
                            offset = offset + 4;
                            msgPkg.pGroupDownMsg43.dwGroupInfoSeq = Tools.getLongData(bytePkg, offset);
                            offset = offset + 4;
                            msgPkg.pGroupDownMsg43.wMsgLen = Tools.getShortData(bytePkg, offset);
                            offset = offset + 2;
                            if (msgPkg.pGroupDownMsg43.dwSendUin == selfUin)
                            {
                                msgPkg.pGroupDownMsg43.sMsg = null;
                                result = false;
                                break;
                            }
                            int len0 = msgPkg.pGroupDownMsg43.wMsgLen;
                            int i22 = 0;
                            byte[] tmp = new byte[len0];
                            Tools.copyData(tmp, 0, bytePkg, offset, len0);
                            len0 = len0 - 10;
                            if (len0 % 2 != 0)
                                len0--;
                            i22 = i22 + 10;
                            // the text ends at the first space character
                            while (i22 + 1 < msgPkg.pGroupDownMsg43.wMsgLen)
                            {
                                if (' ' == tmp[i22] && 00 == tmp[i22 + 1])
                                {
                                    break;
                                }
                                else
                                    i22 = i22 + 2;

                            }
                            if (i22 != msgPkg.pGroupDownMsg43.wMsgLen)
                                len0 = i22 - 10;

                            {
                                i22 = 10;
                                byte[] temp = new byte[len0];
                                Tools.getBytesData(tmp, i22, temp, len0);
                                temp = checkAndDelSelfCustomEmo(temp);
                                msgPkg.pGroupDownMsg43.msgSubType = 0;
                                msgPkg.pGroupDownMsg43.sMsg = Tools.byte2Unicode(temp);
                                offset = offset + msgPkg.pGroupDownMsg43.wMsgLen;
                                result = true;
                            }

                        }
                        break;
                    default:
                        result = false;
                        break;
                }
            }

        }
        catch (Exception e)
        {
            result = false;
        }
        return result;
    }


    private boolean checkSelfDefineEmo(byte[] data)
    {
        boolean result = false;
        if (data == null || data.length <= 0)
        {
            return false;
        }
        for (int temp = 0; temp < data.length; temp++)
        {
            //查找自定义表情的标识 <: 0x15 0x00 0x36
            if (0x15 == data[temp] && (temp + 2 < data.length) && 0x36 == data[temp + 2])
            {
                result = true;
                break;
            }
        }
        return result;
    }

    private byte[] checkAndDelSelfCustomEmo(byte[] data)
    {
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        boolean bHasPic = false;
        for (int temp = 0; temp < data.length; )
        {
            int len = 0;
            if (data[temp] == 0x00 && (temp + 1 < data.length) &&
                data[temp + 1] == 0x15 && (temp + 0 < data.length) &&
                (data[temp + 3] == '6' ||
                data[temp + 3] == '7'))
            {
                // two decimal digits give the length of the emoticon in characters
                len = ((data[temp + 7] - 0x30) * 10 + (data[temp + 9] - 0x30)) * 2;
            }
            if (len > 0)
            {
                temp += len;
                bHasPic = true;
                try
                {
                    baos.write(strPicBytes);
                }
                catch (Exception e)
                {
                }
            }
            else
            {
                baos.write(data[temp]);
                baos.write(data[temp + 1]);
                temp = temp + 2;
            }

        }
        if (bHasPic)
        {
            try
            {
                baos.write(strTipBytes);
            }
            catch (Exception e)
            {
            }
        }
        return baos.toByteArray();

    }

    private boolean analyzeUpdateStatPkg(ImMsg msg, byte[] bytePkg)
    {
        boolean result = false;
        int offset = 0;
        try
        {
            //参数检验
            UpdateStatEchoMsg msgPkg = (UpdateStatEchoMsg)msg;
            if (msgPkg.cReplyCode == 0)
            {
                offset = 0;
                //dwUinBody
                msgPkg.dwUinBody = Tools.getLongData(bytePkg, offset);
                offset = offset + 4;
                //wStatus                
                msgPkg.wStatus = Tools.getShortData(bytePkg, offset);
            }
            result = true;
        }
        catch (Exception e)
        {
            result = false;
        }
        return result;
    }

}
