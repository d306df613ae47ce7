package com.tencent.gqq2008.core.comm;

import com.tencent.gqq2008.core.comm.struct.Add2ListEchoMsg;
import com.tencent.gqq2008.core.comm.struct.FingerEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetOffInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetSigEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetSmpInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.ImMsg;
import com.tencent.q5.util.Tools;

/**
 * Decoders for reply bodies. Each method writes into the message object passed in and reports
 * success as a boolean instead of throwing.
 */
public class ImMsgPkger {

    /**
     * Fills a GetInfoEchoMsg from the body according to wLevel. Levels 1 and 2 are short profiles
     * and level 3 is the full one. Any other level, or a non-zero reply code, returns false.
     * Fields already assigned keep their values when a later read throws.
     */
    private boolean analyzeGetInfoPkg(ImMsg msg, byte[] bytePkg) {
        try {
            GetInfoEchoMsg msgPkg = (GetInfoEchoMsg)msg;

            if (msgPkg.cReplyCode != 0) return false;
            int nPos = 0;
            msgPkg.wLevel = Tools.getShortData(bytePkg, nPos);
            nPos += 2;

            // Each string is read as a 2-byte length followed by that many bytes. A negative
            // length throws in new byte[] and ends in false.
            if (msgPkg.wLevel == 1) {
                msgPkg.dwUinBody = Tools.getLongData(bytePkg, nPos);
                nPos += 4;
                msgPkg.wNickLength = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                byte[] temp = new byte[msgPkg.wNickLength];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wNickLength);
                msgPkg.sNick = Tools.byte2Unicode(temp);
                nPos += msgPkg.wNickLength;

            } else if (msgPkg.wLevel == 2) {
                msgPkg.dwUinBody = Tools.getLongData(bytePkg, nPos);
                nPos += 4;
                msgPkg.wFace = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                msgPkg.wAge = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                msgPkg.wGender = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                msgPkg.wNickLength = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                byte[] temp = new byte[msgPkg.wNickLength];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wNickLength);
                msgPkg.sNick = Tools.byte2Unicode(temp);
                nPos += msgPkg.wNickLength;
                msgPkg.wProvinceLength = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wProvinceLength];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wProvinceLength);
                msgPkg.sProvince = Tools.byte2Unicode(temp);
                nPos += msgPkg.wProvinceLength;

            } else if (msgPkg.wLevel == 3) {

                // Level 3 fields must be read in exactly this wire order. Note that age and gender
                // come after the phone, and face comes after the MICQ number, unlike level 2.
                msgPkg.dwUinBody = Tools.getLongData(bytePkg, nPos);
                nPos += 4;
                msgPkg.wNickLength = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                byte[] temp = new byte[msgPkg.wNickLength];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wNickLength);
                msgPkg.sNick = Tools.byte2Unicode(temp);
                nPos += msgPkg.wNickLength;

                msgPkg.wCountryLength = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wCountryLength];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wCountryLength);
                msgPkg.sCountry = Tools.byte2Unicode(temp);
                nPos += msgPkg.wCountryLength;

                msgPkg.wProvinceLength = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wProvinceLength];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wProvinceLength);
                msgPkg.sProvince = Tools.byte2Unicode(temp);
                nPos += msgPkg.wProvinceLength;

                msgPkg.wPostCodeLength = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wPostCodeLength];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wPostCodeLength);
                msgPkg.sPostcode = Tools.byte2Unicode(temp);
                nPos += msgPkg.wPostCodeLength;

                msgPkg.wAddressLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wAddressLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wAddressLen);
                msgPkg.sAddress = Tools.byte2Unicode(temp);
                nPos += msgPkg.wAddressLen;

                msgPkg.wPhoneLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wPhoneLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wPhoneLen);
                msgPkg.sPhone = Tools.byte2Unicode(temp);
                nPos += msgPkg.wPhoneLen;

                msgPkg.wAge = Tools.getShortData(bytePkg, nPos);
                nPos += 2;

                msgPkg.wGender = Tools.getShortData(bytePkg, nPos);
                nPos += 2;

                msgPkg.wRealNameLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wRealNameLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wRealNameLen);
                msgPkg.sRealName = Tools.byte2Unicode(temp);
                nPos += msgPkg.wRealNameLen;

                msgPkg.wEmailLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wEmailLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wEmailLen);
                msgPkg.sEmail = Tools.byte2Unicode(temp);
                nPos += msgPkg.wEmailLen;

                msgPkg.wPageProviderLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wPageProviderLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wPageProviderLen);
                msgPkg.sPageProvider = Tools.byte2Unicode(temp);
                nPos += msgPkg.wPageProviderLen;

                msgPkg.wPageRealStnLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wPageRealStnLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wPageRealStnLen);
                msgPkg.sPageRealStn = Tools.byte2Unicode(temp);
                nPos += msgPkg.wPageRealStnLen;

                msgPkg.wPageStationLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wPageStationLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wPageStationLen);
                msgPkg.sPageStation = Tools.byte2Unicode(temp);
                nPos += msgPkg.wPageStationLen;

                msgPkg.wPageNoLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wPageNoLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wPageNoLen);
                msgPkg.sPageNo = Tools.byte2Unicode(temp);
                nPos += msgPkg.wPageNoLen;

                msgPkg.wPageTypeLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wPageTypeLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wPageTypeLen);
                msgPkg.sPageType = Tools.byte2Unicode(temp);
                nPos += msgPkg.wPageTypeLen;

                msgPkg.wOccupationLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wOccupationLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wOccupationLen);
                msgPkg.sOccupation = Tools.byte2Unicode(temp);
                nPos += msgPkg.wOccupationLen;

                msgPkg.wHomePageLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wHomePageLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wHomePageLen);
                msgPkg.sHomepage = Tools.byte2Unicode(temp);
                nPos += msgPkg.wHomePageLen;

                msgPkg.wAllowLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wAllowLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wAllowLen);
                msgPkg.sAllow = Tools.byte2Unicode(temp);
                nPos += msgPkg.wAllowLen;

                msgPkg.wMicqNoLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wMicqNoLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wMicqNoLen);
                msgPkg.sMicqNo = Tools.byte2Unicode(temp);
                nPos += msgPkg.wMicqNoLen;

                msgPkg.wFace = Tools.getShortData(bytePkg, nPos);
                nPos += 2;

                msgPkg.wGsmNoLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wGsmNoLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wGsmNoLen);
                msgPkg.sGsmNo = Tools.byte2Unicode(temp);
                nPos += msgPkg.wGsmNoLen;

                msgPkg.wSecurityLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wSecurityLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wSecurityLen);
                msgPkg.sSecurity = Tools.byte2Unicode(temp);
                nPos += msgPkg.wSecurityLen;


                msgPkg.wPersonalLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wPersonalLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wPersonalLen);
                msgPkg.sPersonal = Tools.byte2Unicode( temp);
                nPos += msgPkg.wPersonalLen;

                msgPkg.wCityLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wCityLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wCityLen);
                msgPkg.sCity  = Tools.byte2Unicode(temp);
                nPos += msgPkg.wCityLen;


                msgPkg.wSecretEmailLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wSecretEmailLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wSecretEmailLen);
                msgPkg.sSecretEmail  = Tools.byte2Unicode(temp);
                nPos += msgPkg.wSecretEmailLen;

                msgPkg.wIdCardLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wIdCardLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wIdCardLen);
                msgPkg.sIdCard = Tools.byte2Unicode(temp);
                nPos += msgPkg.wIdCardLen;

                // These three values are single bytes, so nPos advances by 1 instead of 2.
                msgPkg.cMobileType = bytePkg[nPos];
                nPos += 1;

                msgPkg.cMobileVisible = bytePkg[nPos];
                nPos += 1;

                msgPkg.cCommuVisible = bytePkg[nPos];
                nPos += 1;

                msgPkg.wCollegeLen = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                temp = new byte[msgPkg.wCollegeLen];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wCollegeLen);
                msgPkg.sCollege = Tools.byte2Unicode(temp);
                nPos += msgPkg.wCollegeLen;

                msgPkg.cConstellation = bytePkg[nPos];
                // Values outside 0..12 are stored as 0.
                if(msgPkg.cConstellation < 0 || msgPkg.cConstellation > 12)
                    msgPkg.cConstellation = 0;
                nPos += 1;

                msgPkg.cShengXiao = bytePkg[nPos];
                if(msgPkg.cShengXiao < 0 || msgPkg.cShengXiao > 12)
                    msgPkg.cShengXiao = 0;
                nPos += 1;

                // This is the last field, so nPos is not advanced, and it gets no range check.
                msgPkg.cBloodType = bytePkg[nPos];
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }



    /**
     * Parses an offline-info reply in place. Every sub-command gets cSubCmd and cResult from the
     * first two bytes; only sub-command 3 carries the list that follows. Any exception, including
     * a ClassCastException when msg is another type, returns false with whatever fields were
     * already written left set.
     */
    public boolean analyzeGetOffInfoPkg(ImMsg msg, byte[] bytePkg) {

        try {
            GetOffInfoEchoMsg msgPkg = (GetOffInfoEchoMsg)msg;

            int nPos = 0;
            msgPkg.cSubCmd = bytePkg[nPos];
            nPos += 1;
            msgPkg.cResult = bytePkg[nPos];
            nPos += 1;
            int tmp = nPos;
            if (msgPkg.cSubCmd == 3) {
                // ----------------------
                // 判断个数
                // ----------------------
                int j = 0;
                // The counting pass starts past the two header bytes and dwNextBeginUin, at offset
                // 6. Each entry then takes 4 + 4 + 2 + length bytes, so an entry whose length
                // field is 5 takes 15 bytes.
                tmp += 4; // 跳过 dwNextBeginUin 4
                while (tmp < bytePkg.length) {
                    tmp += 4;
                    tmp += 4; // 跳过 message_seq 4

                    short shLen = Tools.getShortData(bytePkg, tmp);
                    // A negative length would move tmp backwards and could loop forever, so the
                    // whole reply is rejected instead.
                    if (shLen < 0) return false;
                    tmp += 2 + shLen;
                    j++;
                }
                // ----------------------
                // 提取数据
                // ----------------------
                msgPkg.dwNextBeginUin =  Tools.getLongData(bytePkg, nPos);
                nPos += 4;


                // The arrays are sized from the counting pass, so this pass must walk exactly the
                // same layout. If a field is added to one loop, add it to the other.
                msgPkg.dwUinBody = new long[j];
                msgPkg.dwSeq = new long[j];
                msgPkg.wLen = new short[j];
                msgPkg.sOfflineStatus = new String[j];
                for (int i = 0; i < j; i++) {
                    msgPkg.dwUinBody[i] =  Tools.getLongData(bytePkg, nPos);
                    nPos += 4;
                    msgPkg.dwSeq[i] =  Tools.getLongData(bytePkg, nPos);
                    nPos += 4;

                    msgPkg.wLen[i] = Tools.getShortData(bytePkg, nPos);
                    nPos += 2;
                    // For a zero length the string is not built, so sOfflineStatus[i] stays null
                    // for that entry.
                    if (msgPkg.wLen[i] > 0) {
                        byte tmpByteArr[] = new byte[msgPkg.wLen[i]];
                        Tools.getBytesData(bytePkg, nPos, tmpByteArr, msgPkg.wLen[i]);
                        msgPkg.sOfflineStatus[i] =  Tools.byte2Unicode(tmpByteArr);
                        nPos += msgPkg.wLen[i];
                    }

                }
            }
            return true;
        } catch(Exception ex) {
            return false;
        }
    }


    /**
     * A non-zero reply code counts as a handled reply and returns true with the arrays left
     * untouched. Parsing runs in two passes: the first counts records, the second fills arrays of
     * that size.
     */
    private boolean analyzeFingerPkg(ImMsg msg, byte[] bytePkg) {

        try {
            FingerEchoMsg msgPkg = (FingerEchoMsg) msg;

            if (msgPkg.cReplyCode != 0)  return true;

            int nPos = 0;

            int nValid = 0;
            while (nPos < bytePkg.length) {
                // Skips the 10 fixed bytes the second pass reads as uin (4), face (2), age (2) and
                // gender (2).
                nPos += 10;// 10byte

                short wNickLength = Tools.getShortData(bytePkg, nPos);
                // Negative lengths are rejected here, so the second pass never reaches new byte[]
                // with a negative size.
                if (wNickLength < 0) return false;
                nPos += 2 + wNickLength;
                short wProvinceLength = Tools.getShortData(bytePkg, nPos);
                if (wProvinceLength < 0) return false;
                nPos += 2 + wProvinceLength;
                nValid++;
            }

            // With an empty body nValid is 0 and every array has length zero.
            msgPkg.dwUinBody = new long[nValid];
            msgPkg.wFace = new short[nValid];
            msgPkg.wAge = new short[nValid];
            msgPkg.wGender = new short[nValid];

            msgPkg.strNick = new String[nValid];
            msgPkg.strProvince = new String[nValid];

            nPos = 0;
            nValid = 0;
            while (nPos < bytePkg.length) {

                msgPkg.dwUinBody[nValid] = Tools.getLongData(bytePkg, nPos);   //uin;
                nPos += 4;

                msgPkg.wFace[nValid] = Tools.getShortData(bytePkg, nPos);
                nPos += 2;

                msgPkg.wAge[nValid] = Tools.getShortData(bytePkg, nPos);
                nPos += 2;

                msgPkg.wGender[nValid] = Tools.getShortData(bytePkg, nPos);
                nPos += 2;

                short wNickLength = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                byte[] byNick = new byte[wNickLength];
                Tools.getBytesData(bytePkg, nPos, byNick, wNickLength);
                msgPkg.strNick[nValid] = Tools.byte2Unicode(byNick);
                nPos += wNickLength;

                short wProvinceLength = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                byte[] byPr = new byte[wProvinceLength];
                Tools.getBytesData(bytePkg, nPos, byPr, wProvinceLength);
                msgPkg.strProvince[nValid] = Tools.byte2Unicode(byPr);
                nPos += wProvinceLength;
                nValid++;
            }
        } catch (Exception ex) {
            return false;
        }
    return true;
}


    /**
     * Only a zero reply code carries a body: 4-byte uin followed by a 2-byte code. Any other code
     * returns true without reading it.
     */
    private boolean analyzeAddtoListPkg(ImMsg msg, byte[] bytePkg) {

        try {

            Add2ListEchoMsg msgPkg = (Add2ListEchoMsg)msg;
            if (msgPkg.cReplyCode == 0) {
                int nPos = 0;
                msgPkg.dwUinBody = Tools.getLongData(bytePkg, nPos);
                nPos += 4;
                msgPkg.wCode = Tools.getShortData(bytePkg, nPos);
            }

        } catch (Exception ex) {
            return false;
        }
        return true;

    }


    /**
     * Layout on a zero reply code: type (1), body reply code (1), session key (16), signature
     * length (1), then the signature starting at offset 19.
     */
    private boolean analyzeGetSignPkg(ImMsg msg, byte[] bytePkg) {
        try {

            GetSigEchoMsg msgPkg = (GetSigEchoMsg)msg;
            if (msgPkg.cReplyCode == 0) {

                int nPos = 0;
                msgPkg.cType = bytePkg[nPos];
                nPos += 1;

                msgPkg.cReplyCodeBody = bytePkg[nPos];
                nPos += 1;

                msgPkg.sessionKey = new byte[16];
                Tools.getBytesData(bytePkg, nPos, msgPkg.sessionKey, 16);
                nPos += 16;

                byte cSignatureLen = bytePkg[nPos];
                nPos += 1;
                // The length byte is unsigned. For example, 0xC8 reads as -56 but is stored as
                // 200, so the signature can be 0..255 bytes.
                msgPkg.wSignatureLen = (short)(cSignatureLen & 0xFF);
                msgPkg.signature = new byte[msgPkg.wSignatureLen];
                Tools.getBytesData(bytePkg, nPos, msgPkg.signature, msgPkg.wSignatureLen);

            }

        } catch (Exception ex) {
            return false;
        }
        return true;
    }


    /**
     * Header is the next friend position (2) and a count (2), then wNum records of 13 +
     * nick-length bytes each.
     */
    private boolean anlyzGetSmplInfoMsgPkg(ImMsg msg, byte[] bytePkg) {

        try {

            GetSmpInfoEchoMsg msgPkg = (GetSmpInfoEchoMsg)msg;

            int nPos = 0;

            msgPkg.wNextFriendPos = Tools.getShortData(bytePkg, nPos);
            nPos += 2;

            msgPkg.wNum = Tools.getShortData(bytePkg, nPos);
            nPos += 2;

            // When the count is zero or negative, no array is allocated and the fields keep their
            // previous values.
            if (msgPkg.wNum > 0) {
                msgPkg.dwUinBody = new long[msgPkg.wNum];
                msgPkg.dwUinLevel = new long[msgPkg.wNum];
                msgPkg.wFace = new short[msgPkg.wNum];
                msgPkg.cAge = new byte[msgPkg.wNum];
                msgPkg.cGender = new byte[msgPkg.wNum];
                msgPkg.cNickLen = new byte[msgPkg.wNum];
                msgPkg.sNick = new String[msgPkg.wNum];

                for (int i = 0; i < msgPkg.wNum; i++) {
                    msgPkg.dwUinBody[i] = Tools.getLongData(bytePkg, nPos); nPos += 4;// uin
                    msgPkg.dwUinLevel[i] = Tools.getLongData(bytePkg, nPos); nPos += 4;// uinlevel

                    msgPkg.wFace[i] = Tools.getShortData(bytePkg, nPos); nPos += 2;

                    msgPkg.cAge[i] = bytePkg[nPos]; nPos++;
                    msgPkg.cGender[i] = bytePkg[nPos]; nPos++;
                    // The nick length is a signed byte. A value at or above 0x80 is negative, so
                    // new byte[] throws and the whole call returns false.
                    msgPkg.cNickLen[i] = bytePkg[nPos]; nPos++;
                    byte[] temp = new byte[msgPkg.cNickLen[i]];
                    Tools.getBytesData(bytePkg, nPos, temp, msgPkg.cNickLen[i]);
                    msgPkg.sNick[i] = Tools.byte2Unicode(temp);

                    nPos += msgPkg.cNickLen[i];
                }
            }

        } catch (Exception ex) {
            return false;
        }

        return true;
    }
    
    
}
