package com.tencent.gqq2008.core.comm;

import com.tencent.gqq2008.core.comm.struct.stGrpInfoRqstDataC2S;
import com.tencent.gqq2008.core.comm.struct.stGrpUpdtInfoRqstDataC2S;
import com.tencent.gqq2008.core.comm.struct.stSmsMsgC2S;
import com.tencent.gqq2008.core.comm.util.Cryptor;
import com.tencent.q5.util.Tools;

public class ImMsgPkger  {
	public byte[] KEY_IM;
	
	public byte[] makeSmsMsgPkg(long dwSelfUin, short cseq, stSmsMsgC2S pSmsMsg)
	{
		if (pSmsMsg == null || pSmsMsg.sMsg == null || pSmsMsg.sMsg.length() == 0) {
			return null;
		}
		int maxLen = 26;
		byte[] msgBytes = Tools.Unicode2Byte(pSmsMsg.sMsg);
		// reserve + sender name + gender + msg type + sms type + msg id + sender pay + gsm count
		int headerLen = maxLen + 8 + 1 + 1 + 1 + 4 + 1 + 1;
		// each gsm entry: 40-byte number + 1-byte type
		int wBodyLen = headerLen + pSmsMsg.charGsmCount * 41 + 1 + pSmsMsg.charUinCount * 4 + 1 + 2 + msgBytes.length;
		int idx = 0;
		byte[] pData = new byte[wBodyLen];
		// A missing reserve is replaced by 8 zero bytes and stored back on the caller's struct.
		if (pSmsMsg.byteArrReserve == null) {
			pSmsMsg.byteArrReserve = new byte[8];
		}
		Tools.copyData(pData, idx, pSmsMsg.byteArrReserve, 8);
		idx += 8;
		
		byte[] nameTemp = new byte[maxLen];
		byte[] nameSender = Tools.Unicode2Byte(pSmsMsg.sNameSender);
		// The sender name is cut to 26 bytes and zero-padded when it is shorter.
		int len = Math.min(maxLen, nameSender.length);
		for (int i = 0; i < len; i++) {
			nameTemp[i] = nameSender[i];
		}
		Tools.copyData(pData, idx, nameTemp, maxLen);
		idx += maxLen;
		
		pData[idx++] = pSmsMsg.charGender;
		pData[idx++] = pSmsMsg.charMsgType;
		pData[idx++] = pSmsMsg.charSmsType;
		Tools.DWord2Byte(pData, idx, pSmsMsg.dwMsgID);
		idx += 4;
		pData[idx++] = pSmsMsg.charSenderPay;
		pData[idx++] = pSmsMsg.charGsmCount;
		
		if (pSmsMsg.charGsmCount > 0) {
			maxLen = 40;
			// The buffer is sized from charGsmCount alone. If sGsmNos is null or its length
			// differs, no entries are written, and the reserved 41-byte slots stay zero-filled
			// while the count byte still declares them.
			for (int i = 0; i < pSmsMsg.charGsmCount && pSmsMsg.sGsmNos != null
					&& pSmsMsg.charGsmCount == pSmsMsg.sGsmNos.length; i++) {
				byte[] dstGsmNo = new byte[maxLen];
				byte[] srcGsmNo = Tools.Unicode2Byte(pSmsMsg.sGsmNos[i]);
				len = Math.min(maxLen, srcGsmNo.length);
				for (int j = 0; j < len; j++) {
					dstGsmNo[j] = srcGsmNo[j];
				}
				Tools.copyData(pData, idx, dstGsmNo, maxLen);
				idx += maxLen;
				pData[idx++] = pSmsMsg.charGsmType[i];
			}
		}
		
		pData[idx++] = pSmsMsg.charUinCount;
		if (pSmsMsg.charUinCount > 0) {
			// The same rule applies here: a null or mismatched dwUinRecv leaves the 4-byte slots
			// zero.
			for (int i = 0; i < pSmsMsg.charUinCount && pSmsMsg.dwUinRecv != null
					&& pSmsMsg.charUinCount == pSmsMsg.dwUinRecv.length; i++) {
				Tools.DWord2Byte(pData, idx, pSmsMsg.dwUinRecv[i]);
				idx += 4;
			}
		}
		
		pData[idx++] = pSmsMsg.charCodeType;
		// The cast keeps only the low 16 bits of the length.
		Tools.Word2Byte(pData, idx, (short) msgBytes.length);
		idx += 2;
		Tools.copyData(pData, idx, msgBytes, msgBytes.length);
		idx += msgBytes.length;
		// SMS messages travel under command 99.
		return makeImPkg(dwSelfUin, cseq, (short) 99, wBodyLen, pData);
	}
	
	// all group requests travel under command 109
	private byte[] makeGrpPkg(long dwSelfUin, short cseq, int wBodyLen, byte[] pData)
	{
		return makeImPkg(dwSelfUin, cseq, (short) 109, wBodyLen, pData);
	}
	
	public byte[] makeGrpAddDelMemPkg(long dwSelfUin, short cseq, long dwGroupUin, byte cOperateType, long[] dwUinOper)
	{
		// An empty operand list yields null and no packet.
		if (dwUinOper == null || dwUinOper.length <= 0) {
			return null;
		}
		// The sub-command is always 0x02. cOperateType tells the kinds of operation apart.
		final short addMember = 0x02;
		int idx = 0;
		int nLen = dwUinOper.length;
		// For example, three UINs give 6 + 12 = 18 bytes.
		int wBodyLen = 1 + 4 + 1 + nLen * 4; // 1+4+1+4*n
		byte[] pData = new byte[wBodyLen];
		pData[idx++] = addMember; // uint8_t
		Tools.DWord2Byte(pData, idx, dwGroupUin);
		idx += 4; // uint32_t
		pData[idx++] = cOperateType; // uint8_t
		for (int i = 0; i < nLen; i++) {
            Tools.DWord2Byte(pData, idx, dwUinOper[i]);
            idx += 4; // uint32_t
		}
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
    }
	
	public byte[] makeGrpChngInfo(long dwSelfUin, short cseq, stGrpInfoRqstDataC2S pInfo)
	{
		int pCur = 0;
		// Sizes come from the struct's length fields, not from the strings, so each length must
		// match its string encoded in the platform default charset. The fixed part is 16 bytes.
		int wBodyLen = 1 + 4 + 1 + 1 + 4 + 1 + pInfo.cGroupNameLen + 2 + 1 + pInfo.cMemoLen + 1 + pInfo.cFingerMemoLen;
		byte[] pData = new byte[wBodyLen];
		pData[pCur++] = 0x03;
		Tools.DWord2Byte(pData, pCur, pInfo.dwGroupUin);
		pCur += 4;
		pData[pCur++] = pInfo.cOperateType;
		pData[pCur++] = pInfo.cGroupOption;
		Tools.DWord2Byte(pData, pCur, pInfo.dwGroupClass);
		pCur += 4;
		
		pData[pCur++] = pInfo.cGroupNameLen;
		Tools.copyData(pData, pCur, pInfo.sGroupName.getBytes(), pInfo.cGroupNameLen);
		
		pCur += pInfo.cGroupNameLen;
		Tools.Word2Byte(pData, pCur, pInfo.wGroupFace);
		pCur += 2;
		
		pData[pCur++] = pInfo.cMemoLen;
		Tools.copyData(pData, pCur, pInfo.sGroupMemo.getBytes(), pInfo.cMemoLen);
		pCur += pInfo.cMemoLen;
		pData[pCur++] = pInfo.cFingerMemoLen;
		Tools.copyData(pData, pCur, pInfo.sFingerMemo.getBytes(), pInfo.cFingerMemoLen);
		pCur += pInfo.cFingerMemoLen;
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	public byte[] makeGrpGetInfoPkg(long dwSelfUin, short cseq, long dwGrpUin)
	{
		int nAckIdx = 0;
		final int wBodyLen = 1 + 4; // subCmd + dwGrpUin
		byte[] pData = new byte[wBodyLen];
		
		pData[nAckIdx++] = 0x04;
		Tools.DWord2Byte(pData, nAckIdx, dwGrpUin);
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
    }
	
	public byte[] makeGrpFingerPkg(long dwSelfUin, short cseq, byte cFingerType, long dwGroupCode)
	{
		int pCur = 0;
		final byte cSubCmd = 0x06;
		// type 1 carries the group code
		byte wBodyLen = (byte) ((cFingerType == 1) ? (1+1+4) : (1+1));
		byte[] pData = new byte [wBodyLen];
		
		pData[pCur++] = cSubCmd;
		pData[pCur++] = cFingerType;
		
		if (cFingerType == 1) {
			Tools.DWord2Byte(pData, pCur, dwGroupCode);
		}

		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
    }
	
	public byte[] makeGrpJoinGrp(long dwSelfUin, short cseq, long dwGrpUin)
	{
		final byte cSubCmd = 0x07;
		final int wBodyLen = 1 + 4; // subCmd + dwGrpUin
		byte[] pData = new byte[wBodyLen];
		int idx = 0;
		
		pData[idx++] = cSubCmd;
		Tools.DWord2Byte(pData, idx, dwGrpUin);
		idx += 4;
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	public byte[] makeGrpDenyJoinGrp(long dwSelfUin, short cseq, long dwGrpUin, byte cType, long dwRequestUin, String strMsg)
	{
		final byte cSubCmd = 0x08;
		int nMsgLen = 0;
		if (strMsg != null) {
			nMsgLen = strMsg.getBytes().length;
		}
		int wBodyLen = 1 + 4 + 1 + 4 + 1 + nMsgLen;
		int idx = 0;
		byte[] pData = new byte[wBodyLen];
		
		pData[idx++] = cSubCmd;
		Tools.DWord2Byte(pData, idx, dwGrpUin);
		idx += 4;
		pData[idx++] = cType;
		Tools.DWord2Byte(pData, idx, dwRequestUin);
		idx += 4;
		// Only the low 8 bits of the length survive in this one-byte field, so messages over 255
		// bytes do not fit. A null message is sent with length 0.
		pData[idx++] = (byte) nMsgLen;
		if (strMsg != null) {
			Tools.copyData(pData, idx, strMsg.getBytes(), nMsgLen);
		}
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	public byte[] makeGrpExitGrp(long dwSelfUin, short cseq, long dwGroupUin)
	{
		final byte cSubCmd = 0x09;
		final int wBodyLen = 1 + 4; // subCmd + dwGroupUin
		int idx = 0;
		byte[] pData = new byte[wBodyLen];
		
		pData[idx++] = cSubCmd;
		Tools.DWord2Byte(pData, idx, dwGroupUin);
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	public byte[] makeGrpSendMsgPkg(long dwSelfUin, short cseq, long dwGroupUin, String sMsg)
	{
		final byte cSubCmd = 0x0A;
		// A null sMsg throws here, before any buffer is built.
		int wMsgLen = sMsg.getBytes().length;
		int wBodyLen = 1 + 4 + 2 + wMsgLen;
		int idx = 0;
		byte[] pData = new byte[wBodyLen];
		
		pData[idx++] = cSubCmd;
		Tools.DWord2Byte(pData, idx, dwGroupUin);
		idx += 4;
		Tools.Word2Byte(pData, idx, (short) wMsgLen);
		idx += 2;
		Tools.copyData(pData, idx, sMsg.getBytes(), wMsgLen);
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	public byte[] makeGrpGetMemStat(long dwSelfUin, short cseq, long dwGroupUin)
	{
		final byte cSubCmd = 0x0B;
		final int wBodyLen = 1 + 4; // subCmd + dwGroupUin
		int idx = 0;
		byte[] pData = new byte[wBodyLen];
		
		pData[idx++] = cSubCmd;
		Tools.DWord2Byte(pData, idx, dwGroupUin);
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	public byte[] makeGrpGetMemInfo(long dwSelfUin, short cseq, long dwGroupUin, long[] dwUin)
	{
		// An empty UIN list yields null and no packet.
		if (dwUin == null || dwUin.length <= 0) {
			return null;
		}
		final byte cSubCmd = 0x0C;
		int nLen = dwUin.length;
		int wBodyLen = 1 + 4 + nLen * 4;
		int idx = 0;
		byte[] pData = new byte[wBodyLen];
		
		pData[idx++] = cSubCmd;
		Tools.DWord2Byte(pData, idx, dwGroupUin);
		idx += 4;
		for (int i = 0; i < nLen; i++) {
			Tools.DWord2Byte(pData, idx, dwUin[i]);
			idx += 4;
		}
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	public byte[] makeGrpGetLst(long dwSelfUin, short cseq)
	{
		final byte cSubCmd = 0x0D;
		final int wBodyLen = 1;
		int idx = 0;
		byte[] pData = new byte[wBodyLen];
		
		pData[idx] = cSubCmd;
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	public byte[] makeGrpUpdtInfo(long dwSelfUin, short cseq, long dwGroupUin, stGrpUpdtInfoRqstDataC2S pInfo)
	{
		// An empty member list yields null and no packet.
		if (pInfo.dwUinBody == null || pInfo.dwUinBody.length <= 0) {
			return null;
		}
		final byte cSubCmd = 0x0E;
		int cnt = pInfo.dwUinBody.length;
		int wBodyLen = 1 + 4; // subCmd + dwGroupUin
		int idx = 0;
		
		for (int i = 0; i < cnt; i++) {
			// uin, namelen, name, gender, phonelen, phone, emaillen, email, memolen, memo
			wBodyLen += 4 + 2 + pInfo.wNameLen[i] + 1 + 2 + pInfo.wPhoneLength[i] + 2 + pInfo.wEmailLength[i] + 2
					+ pInfo.wMemoLength[i];
		}
		byte[] pData = new byte[wBodyLen];
		
		pData[idx++] = cSubCmd;
		Tools.DWord2Byte(pData, idx, dwGroupUin);
		idx += 4;
		
		for (int i = 0; i < cnt; i++) {
			Tools.DWord2Byte(pData, idx, pInfo.dwUinBody[i]);
			idx += 4;
			
			Tools.Word2Byte(pData, idx, pInfo.wNameLen[i]);
			idx += 2;
			if (pInfo.wNameLen[i] > 0 && pInfo.sName[i] != null) {
				Tools.copyData(pData, idx, pInfo.sName[i].getBytes(), pInfo.wNameLen[i]);
				idx += pInfo.wNameLen[i];
			}
			
			pData[idx++] = pInfo.cGender[i];
			
			Tools.Word2Byte(pData, idx, pInfo.wPhoneLength[i]);
			idx += 2;
			if (pInfo.wPhoneLength[i] > 0 && pInfo.sPhone[i] != null) {
				Tools.copyData(pData, idx, pInfo.sPhone[i].getBytes(), pInfo.wPhoneLength[i]);
				idx += pInfo.wPhoneLength[i];
			}
			
			Tools.Word2Byte(pData, idx, pInfo.wEmailLength[i]);
			idx += 2;
			if (pInfo.wEmailLength[i] > 0 && pInfo.sEmail[i] != null) {
				Tools.copyData(pData, idx, pInfo.sEmail[i].getBytes(), pInfo.wEmailLength[i]);
				idx += pInfo.wEmailLength[i];
			}
			
			Tools.Word2Byte(pData, idx, pInfo.wMemoLength[i]);
			idx += 2;
			if (pInfo.wMemoLength[i] > 0 && pInfo.sMemo[i] != null) {
				Tools.copyData(pData, idx, pInfo.sMemo[i].getBytes(), pInfo.wMemoLength[i]);
				idx += pInfo.wMemoLength[i];
			}
		}
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	public byte[] makeGrpGetSimpleInfo(long dwSelfUin, short cseq, long dwGroupUin, long dwSeqSub, long dwNext)
	{
		final byte cSubCmd = 0x0F;
		final int wBodyLen = 1 + 4 + 4 + 4;
		int idx = 0;
		byte[] pData = new byte[wBodyLen];
		
		pData[idx++] = cSubCmd;
		Tools.DWord2Byte(pData, idx, dwGroupUin);
		idx += 4;
		Tools.DWord2Byte(pData, idx, dwSeqSub);
		idx += 4;
		Tools.DWord2Byte(pData, idx, dwNext);
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	public byte[] makeGrpGetMemDtlInfo(long dwSelfUin, short cseq, long dwGroupUin, long dwDesUin)
	{
		final byte cSubCmd = 0x10;
		int idx = 0;
		final int wBodyLen = 1 + 4 + 4;
		byte[] pData = new byte[wBodyLen];
		
		pData[idx++] = cSubCmd;
		Tools.DWord2Byte(pData, idx, dwGroupUin);
		idx += 4;
		Tools.DWord2Byte(pData, idx, dwDesUin);
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	public byte[] makeGrpGetFrm(long dwSelfUin, short cseq, long dwGroupUin, byte cType, long dwSeqSub)
	{
		final byte cSubCmd = 0x12;
		int idx = 0;
		final int wBodyLen = 1 + 4 + 1 + 4;
		byte[] pData = new byte[wBodyLen];
		
		pData[idx++] = cSubCmd;
		Tools.DWord2Byte(pData, idx, dwGroupUin);
		idx += 4;
		pData[idx++] = cType;
		Tools.DWord2Byte(pData, idx, dwSeqSub);
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	public byte[] makeGrpP2PMsg(long dwSelfUin, short cseq, long dwGroupUin, long dwRcvUin, String sMsg)
	{
		final byte cSubCmd = 0x15;
		int wMsgLen = sMsg.getBytes().length;
		int idx = 0;
		int wBodyLen = 1 + 4 + 4 + 2 + wMsgLen;
		byte[] pData = new byte[wBodyLen];
		
		pData[idx++] = cSubCmd;
		Tools.DWord2Byte(pData, idx, dwGroupUin);
		idx += 4;
		Tools.DWord2Byte(pData, idx, dwRcvUin);
		idx += 4;
		Tools.Word2Byte(pData, idx, (short) wMsgLen);
		idx += 2;
		Tools.copyData(pData, idx, sMsg.getBytes(), wMsgLen);
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	public byte[] makeGrpBroadcastMsgNew(long dwSelfUin, short cseq, long dwGroupUin, byte[] byteMsg){
		
		if(byteMsg == null || byteMsg.length <= 0) return null;
		final byte cSubCmd  = 0x1A;
		// message length includes the 10-byte prefix written before the payload
		final int wMsgLen  = byteMsg.length + 10;
		final int wBodyLen = 1 + 4 + 2 + wMsgLen;
		int idx = 0;
		byte[] pData = new byte[wBodyLen];
		
		pData[idx++] = cSubCmd;//1
		
		Tools.DWord2Byte(pData, idx, dwGroupUin);
		idx += 4;//4
		
	    Tools.Word2Byte(pData, idx, (short) wMsgLen);
	    idx += 2;//2
	    
	    Tools.Word2Byte(pData, idx, (short)1);
	    idx += 2;//2
	    
	    pData[idx++] = 0;
	    pData[idx++] = 0;
	    
	    Tools.Word2Byte(pData, idx, (short)0);
	    idx += 2;
	    
	    Tools.DWord2Byte(pData, idx, 0L);
	    idx += 4;
		
		Tools.copyData(pData, idx, byteMsg, byteMsg.length);
		
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);	
	}

	public short getCmd (byte[] dataEncrypt)
	{
	    if (dataEncrypt == null) {
			return -1;
	    }

	    int nLen = dataEncrypt.length;
	    
	    // shorter than the minimal packet
	    if (nLen < 15) {
	    	return -1;
	    }
	    
	    // The header keeps the total packet length as a 16-bit value at offset 1. The packet is
	    // rejected unless it equals the received length.
	    int pkglen = Tools.getShortData(dataEncrypt, 1);

	    if (pkglen != nLen) {
	        return -1;
	    }

	    // The command is read as a 16-bit value at offset 5. A result of -1 also stands for a
	    // rejected packet.
	    short shCmd = Tools.getShortData(dataEncrypt, 5);

	    return shCmd;
	}

	public byte[] decryptData(byte[] dataEncrypt, short shPackageSize)
	{
	    if ( shPackageSize < 15)	{
	    	return null;
	    }
	    
	    // dataEncrypt is read before any null check, so callers must pass a buffer of at least
	    // shPackageSize bytes.
	    int pkglen = Tools.getShortData(dataEncrypt, 1);

	    if (pkglen != shPackageSize) {
	        return null;
	    }

	    byte[] data = null;

	    int nLen = pkglen;

	    // encrypted body starts at offset 14
	    if ((nLen - 15) > 0) {
			Cryptor cryptor = new Cryptor();
			data = cryptor.decrypt(dataEncrypt, 14, nLen - 15, KEY_IM);
	    }

	    return data;
	}

	public short getCCSubCmd(byte[] decryptBody)
	{
	    short shImSubCmd = -1;

	    if (decryptBody == null)  {
	    	return shImSubCmd;
	    }

	    // The sub-command is a 16-bit value at offset 32 of the decrypted body, so shorter bodies
	    // report -1.
	    if (decryptBody.length <= 32)  {
	    	return shImSubCmd;
	    }

	    shImSubCmd = Tools.getShortData(decryptBody, 32);

	    return shImSubCmd;
	}

	public byte[] decryptBody(byte[] dataEncrypt)
	{
	    byte[] data = null;

	    // Without a session key nothing can be decrypted, so null is returned. Unlike decryptData,
	    // this method does not check the length field in the header.
	    if (KEY_IM == null) return null;

	    int nLen = dataEncrypt.length;
	    
	    if (nLen - 15 > 0) {
	        Cryptor cryptor = new Cryptor();
	        data = cryptor.decrypt(dataEncrypt, 14, nLen - 15, KEY_IM);
	    }

	    return data;
	}

}
