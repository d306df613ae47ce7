package com.tencent.gqq2008.core.comm;

import com.tencent.gqq2008.core.comm.struct.ImMsg;
import com.tencent.gqq2008.core.comm.struct.stGetOffInfoC2S;
import com.tencent.gqq2008.core.comm.util.Cryptor;
import com.tencent.gqq2008.core.comm.util.MD5;
import com.tencent.q5.util.Tools;

public class ImMsgPkger {
	
	// command
	public static final short CMD_GET_KEY = 0x0049;
	public static final short CMD_LOGIN = 0x0050;
	public static final short CMD_LOGOUT = 0x0051;
	public static final short CMD_HELLO = 0x0052;
	public static final short CMD_QUERY_STAT = 0x0053;
	public static final short CMD_LIST = 0x0054;
	public static final short CMD_CLIENT_MSG = 0x0055;
	public static final short CMD_SERVER_MSG = 0x0056;
	public static final short CMD_CHG_STAT = 0x0057;
	public static final short CMD_UPDATE_STAT = 0x0058;
	public static final short CMD_GETINFO = 0x005a;
	public static final short CMD_GETOFFINFO = 0x006a;
	public static final short CMD_GET_SIMPLE_INFO = 0x0069;
	public static final short CMD_SMS_MSG = 0x0063;
	public static final short CMD_GET_SIG = 0x0064;
	public static final short CMD_CC_MSG = 0x0065;
	public static final short CMD_CHAT_ROOM = 0x006e;
	public static final short CMD_GET_FRIEND_GROUP_INFO = 0x006c;
	public static final short CMD_GET_FREIND_MEMO = 0x006b;
	public static final short CMD_GET_MQQ_INFO = 0x0083;
	public static final short CMD_GET_MQQIng_INFO = 0x0084;
	
	public static final short CMD_FINGER = 0x005b;
	public static final short CMD_ADD_TO_LIST = 0x005c;
	public static final short CMD_DEL_FROM_LIST = 0x005e;
	
	public static final short CMD_FINGER_BY_NICK = 0x0078;
	public static final short CMD_FINGER_M = 0x006f;
	
	
	public static final short CMD_MAIL_INFO = 0x0079;
	
	public static final long C2CUIN = 9999L;
	public static final int C2C_HEAD_LEN = 12;
	public static final int C2C_SESSIONKEY_LEN = 16;
	
	private static final byte[] strPicBytes = {0, 91, 86, -2, 114, 71, 0, 93};
	private static final byte[] strTipBytes = {
		0, 13, 0, 10, 0, 40, 89, 125, 83, -53, 83, -47, -112, 1, 78, -122,
		86, -2, 114, 71, -1, 12, 107, 100, 114, 72, 103, 44, 102, -126, 78, 13,
		101, 47, 99, 1, 99, -91, 101, 54, 86, -2, 114, 71, 0, 41
	};
	
	public byte[] KEY_IM;
	private long selfUin = 0x00;
	
	public static final byte REPLAYCODE = 0x0; 
	public static final short VERSION = 0x605;
	public static final short HEADLEN = 15;

	public void setSelfUin(long selfUin) {
		this.selfUin = selfUin;
	}	
	public byte[] makeGetKeyPkg(long uin, short seq, String license, String guid) {
		byte[] pkg = null;
		
		if(license == null || license.length() <= 0) {
			return pkg;
		}
	
		int bodyLen = license.getBytes().length + guid.getBytes().length;
		
		byte[] buf = new byte[bodyLen];
		int offset = 0;
		
		Tools.copyData(buf, offset, license.getBytes(), license.getBytes().length);
		offset += license.getBytes().length;
		
		Tools.copyData(buf, offset, guid.getBytes(), guid.getBytes().length);
		
		ImMsg msg = new ImMsg();
		msg.setHead((short)(bodyLen+HEADLEN), VERSION, CMD_GET_KEY, seq, uin, REPLAYCODE);
		msg.setBody(buf, bodyLen);
		
		pkg =  msg.encdToByte();
		
		return pkg;
	}	
		
	
	
	public byte[] makeImPkg(long uin, short seq, short cmd, int bodylen, byte[] body) {
		ImMsg msg = new ImMsg();
		int encryptBodyLen = 0;
		
		Cryptor cryptor = new Cryptor();
	
		if(bodylen > 0 && body != null && body.length > 0) {
			byte[] encryptBody = cryptor.encrypt(body, KEY_IM);
			msg.setBody(encryptBody, encryptBody.length);
			encryptBodyLen = encryptBody.length;
		} else {
			msg.setBody(null, 0);
		}
	

		msg.setHead((short)(encryptBodyLen+HEADLEN), VERSION, cmd, seq, uin, REPLAYCODE);
		
		
		return msg.encdToByte();
		
		
	}
	

	public byte[] makeLoginPkg(long uin, short seq, short ClientTypeH, short ClientTypeL, short Language, 
			byte[] Licence, String PasswordHash, short loginStatuse, 
			short wNumOfGroup, long[] dwGroupCode) {

		int offset = 0;
		
		int bodylen = 42 + 11 + wNumOfGroup*4;
		
		byte[] buf = new byte[bodylen];
		
		Tools.Word2Byte(buf, offset, ClientTypeH);
		offset += 2;
		Tools.Word2Byte(buf, offset, ClientTypeL);
		offset += 2;
		Tools.Word2Byte(buf, offset, Language);
		offset += 2;
		Tools.Word2Byte(buf, offset, loginStatuse);
		offset += 2;
		Tools.copyData(buf, offset, Licence, 16);
		offset += 16;
		
		byte[] passwordHash = new byte[24];
		
		byte[] passwordHashTemp = MD5.toMD5Byte(PasswordHash);	
		
		short nLength = (short)passwordHashTemp.length;
		if( nLength > 16 )
			nLength = 16;
		
		Tools.copyData(passwordHash, 0, passwordHashTemp, nLength);

		Tools.copyData(buf, offset, passwordHash, 24);
		
		offset += 24;
		
		if(wNumOfGroup > 0 ) {
			short stMaskLen = (short)(wNumOfGroup*4 + 1 + 2 + 2);
			
			Tools.Word2Byte(buf, offset, stMaskLen);
			offset += 2;
			
			buf[offset] = ImMsgPkger.STMASK_SUBCMD;
			offset += 1;
			
			Tools.Word2Byte(buf, offset, wNumOfGroup);
			offset += 2;
			
			for( int i = 0; i < wNumOfGroup; i++ ) {
				if(dwGroupCode != null && dwGroupCode.length > 0 ) {
					Tools.DWord2Byte(buf, offset, dwGroupCode[i]);
					offset += 4;
				}
			}
			
		}
		
		return makeImPkg(uin, seq, ImMsgPkger.CMD_LOGIN, bodylen, buf);
	}
	
	public byte[] makeLoginPkg(long uin, short seq, short ClientTypeH, short ClientTypeL, short Language, 
			byte[] Licence, String PasswordHash, short loginStatuse){
		int offset = 0;
		
		int bodylen = 42 + 6;
		
		byte[] buf = new byte[bodylen];
		
		Tools.Word2Byte(buf, offset, ClientTypeH);
		offset += 2;
		Tools.Word2Byte(buf, offset, ClientTypeL);
		offset += 2;
		Tools.Word2Byte(buf, offset, Language);
		offset += 2;
		Tools.Word2Byte(buf, offset, loginStatuse);
		offset += 2;
		Tools.copyData(buf, offset, Licence, 16);
		offset += 16;
		
		byte[] passwordHash = new byte[24];
		
		byte[] passwordHashTemp = MD5.toMD5Byte(PasswordHash);	
		
		short nLength = (short)passwordHashTemp.length;
		if( nLength > 16 )
			nLength = 16;
		
		Tools.copyData(passwordHash, 0, passwordHashTemp, nLength);

		Tools.copyData(buf, offset, passwordHash, 24);
		
		offset += 24;
		return makeImPkg(uin, seq, ImMsgPkger.CMD_LOGIN, bodylen, buf);
	}
	
	public byte[] makeStatPkg(long uin, 
			short seq, byte[] lc, String stat) {
		byte[] statByte = Tools.Unicode2Byte(stat);
		byte[] buf = new byte[20+statByte.length];
		
		int offset = 0;
		Tools.Word2Byte(buf, offset, (short)0x08);

		offset += 2;
		Tools.copyData(buf, offset, lc, 16);
		offset += 16;
		Tools.Word2Byte(buf, offset, (short)statByte.length);

		offset += 2;
		Tools.copyData(buf, offset, statByte, statByte.length);
		offset += statByte.length;
		return makeImPkg(uin, seq, ImMsgPkger.CMD_REPORT_STAT, buf.length, buf);
	}
	
	public byte[] makeLogoutPkg(long uin, 
			short seq) {
		int bodyLen = 0;
				
		return makeImPkg(uin, seq, CMD_LOGOUT, bodyLen, null);
	}

	public byte[] makeHelloPkg(long uin, 
			short seq) {
		
		int bodyLen = 0;
		
		return makeImPkg(uin, seq, CMD_HELLO, bodyLen, null);

	}
	
	public byte[] makeQueryStatPkg(long uin, 
			short seq) {
		int bodyLen = 0;
		
		return makeImPkg(uin, seq, CMD_QUERY_STAT, bodyLen, null);
	}
	
	public byte[] makeListPkg(long uin, short seq,
			long uinBody, long seqBody) {
		
		int bodyLen = 8;
		byte[] buf = new byte[bodyLen];
		
		int offset = 0;
		
		Tools.DWord2Byte(buf, offset, uinBody);
		offset += 4;
		Tools.DWord2Byte(buf, offset, seqBody);
		offset += 4;
		
		
		
		
		return makeImPkg(uin, seq, CMD_LIST, bodyLen, buf);
	}
	
	
	public byte[] makeClientSettingPkg(long uin, short seq,byte[] setting){
		if(setting != null && setting.length > 0){
			byte num = (byte) (setting.length / 2);
			int len = num * 2 + 1;
			byte[] body = new byte[len];
			int offset = 0;
			body[offset] = num;
			offset ++;
			for(int i = 0;i < num*2;i+=2){
				body[offset] = setting[i]; offset ++;
				body[offset] = setting[i+1]; offset ++;
			}
			
			return makeImPkg(uin, seq, CMD_NOTIFY_CLIENT_SETTING, len, body);
		}
		
		return null;
		
	}
	
	
	
	public byte[] makeCltMsgPkg(long uin,     short seq, 
			long dUin, byte[] message) {
		
		int msglen = message.length;
		
		int bodyLen = msglen + 6;
		
		byte[] buf = new byte[bodyLen];
		
		int offset = 0;
		
		Tools.DWord2Byte(buf, offset, dUin);
		offset += 4;
		Tools.Word2Byte(buf, offset, (short)msglen);
		offset += 2;
		Tools.copyData(buf, offset, message, msglen);
		
		return makeImPkg(uin, seq, CMD_CLIENT_MSG, bodyLen, buf);
	}
	
	public byte[] makeChngStatPkg(long uin,     short seq, 
			short stat) {

		int bodyLen = 2;
		
		byte[] buf = new byte[bodyLen];
		
		Tools.Word2Byte(buf, 0, stat);
		
		return makeImPkg(uin, seq, CMD_CHG_STAT, bodyLen, buf);		
	}
	
	
	
	public byte[] makeGetRichInfoPkg(long uin,     short seq, 
			short level, long dUin){
		int bodyLen = 6;
		byte[] buf = new byte[bodyLen];
		int offset = 0;
		
		Tools.Word2Byte(buf, offset, level);
		offset += 2;
		
		Tools.DWord2Byte(buf, offset, dUin);
		
		return makeImPkg(uin, seq, CMD_GETINFO, bodyLen, buf);
	}
	
	
	public byte[] makeGetOffInfoPkg(long uin,     short seq, 
			stGetOffInfoC2S pGetOffInfoC2S) {
		
		byte[] pkg = null;
		
		
		if(pGetOffInfoC2S.cSubCmd == 0x03) {
			int bodyLen = 1 + 2 + (8)*pGetOffInfoC2S.wUinNum;
			
			byte[] buf = new byte[bodyLen];
			
			int offset = 0;
			
			//subcommand
			buf[offset] = pGetOffInfoC2S.cSubCmd;
			
			offset += 1;
			
			// set the wUinNum
			Tools.Word2Byte(buf, offset, pGetOffInfoC2S.wUinNum);
			offset += 2;
			
			
			// set the dwUinBody and the seq
			for(int i = 0; i < pGetOffInfoC2S.wUinNum; i++){
				Tools.DWord2Byte(buf, offset, pGetOffInfoC2S.dwUinBody[i]);
				offset += 4;
				
				Tools.DWord2Byte(buf, offset, pGetOffInfoC2S.dwSeq[i]);
				offset += 4;
			}
			
			pkg = makeImPkg(uin, seq, CMD_GETOFFINFO, bodyLen, buf);
			
			
		} else if(pGetOffInfoC2S.cSubCmd == 0x01) {
			
			byte[] temp = null;
			if(pGetOffInfoC2S.sOfflineStatus != null) {
				temp = Tools.Unicode2Byte(pGetOffInfoC2S.sOfflineStatus);
				pGetOffInfoC2S.wLen = (short)temp.length;
			}
			
			int bodyLen = 4 + pGetOffInfoC2S.wLen;
			
			byte[] buf = new byte[bodyLen];
			
			int offset = 0;
			
			//subcommand
			buf[offset] = pGetOffInfoC2S.cSubCmd;
			offset += 1;
			
			buf[offset] = 0x01;
			offset += 1;
			
			// set the wLen
			Tools.Word2Byte(buf, offset, pGetOffInfoC2S.wLen);
			offset += 2;
			
			
			// set the sOfflineStatus
			if(pGetOffInfoC2S.sOfflineStatus != null) {
				Tools.copyData(buf, offset, temp, pGetOffInfoC2S.wLen);
			}
			
			pkg = makeImPkg(uin, seq, CMD_GETOFFINFO, bodyLen, buf);
			
		}
		
		return pkg;
	}
	
	
	
	public byte[] makeFingerPkg(long uin, short seq,
			short age, short gender, short provID) {
		int bodyLen = 6;
		
		byte[] buf = new byte[bodyLen];
		
		int offset = 0;
		
		Tools.Word2Byte(buf, offset, age);
		offset += 2;
		
		Tools.Word2Byte(buf, offset, gender);
		offset += 2;
		
		Tools.Word2Byte(buf, offset, provID);
	
		return makeImPkg(uin, seq, CMD_FINGER, bodyLen, buf);
		
	}
	
	
	public byte[] makeFingerPkg(long uin, short seq,
			long dstUin, String sNick, String sEmail, long pageNum) {
				
		int bodyLen = 0;
		
		
		
		
		byte cSubcommand = 0x00;
		bodyLen += 1;
		
		
		
		long dwUin = dstUin;
		bodyLen += 4;
		
		short wNickLen = 0;
		bodyLen += 2;
		if(sNick != null) {
			wNickLen = (short)(Tools.Unicode2Byte(sNick).length);
			bodyLen += wNickLen;
		}
		
		
		short wEmailLen = 0;
		bodyLen += 2;
		if(sEmail != null) {
			wEmailLen = (short)(Tools.Unicode2Byte(sEmail).length);
			bodyLen += wEmailLen;
		}
		
		
		long dwPage = pageNum;
		bodyLen += 4;
		
		
		
		byte[] buf = new byte[bodyLen];
		
		int offset = 0;
		buf[offset] = cSubcommand;
		offset++;
		
		Tools.DWord2Byte(buf, offset, dwUin);
		offset += 4;
		
		Tools.Word2Byte(buf, offset, wNickLen);
		offset += 2;
		
		if(wNickLen > 0 ) {
			Tools.copyData(buf, offset, Tools.Unicode2Byte(sNick), wNickLen);
			offset += wNickLen;
		}
		
		Tools.Word2Byte(buf, offset, wEmailLen);
		offset += 2;
		
		if(wEmailLen > 0) {
			Tools.copyData(buf, offset, Tools.Unicode2Byte(sEmail), wEmailLen);
			offset += wEmailLen;
		}
		
		Tools.DWord2Byte(buf, offset, dwPage);
		
		return makeImPkg(uin, seq, CMD_FINGER_BY_NICK, bodyLen, buf);
	
	}
	
	
	public byte[] makeAddToListPkg(long uin, short seq,
			long dUin) {
		
		int bodyLen = 4;
		byte[] buf = new byte[bodyLen];
		Tools.DWord2Byte(buf, 0, dUin);
		
		return makeImPkg(uin, seq, CMD_ADD_TO_LIST, bodyLen, buf);
		
	}
	public byte[] makeAckAddToListPkg(long uin, short seq,
			long dUin, short code, String sReason) {
		
		short len = 0;
		if(sReason != null)
			len = (short) Tools.Unicode2Byte(sReason).length;
		int bodyLen = code > 0 ? (short)(8 + len ) :  6 ;
		
		
		byte[] buf = new byte[bodyLen];
		
		int offset = 0;
		Tools.DWord2Byte(buf, offset, dUin);
		offset += 4;
		
		Tools.Word2Byte(buf, offset, code);
		offset += 2;
		
		if(code > 0){
			Tools.Word2Byte(buf, offset, len);
			offset += 2;
			if(sReason != null)
				Tools.copyData(buf, offset, Tools.Unicode2Byte(sReason), len);
			
		
		}
		
		
		return makeImPkg(uin, seq, CMD_ACK_ADDTOLIST, bodyLen, buf);
	}
	
	
	public byte[] makeDelFromListPkg(long uin, short seq,
			long dUin) {
		
		int bodyLen = 4;
		byte[] buf = new byte[bodyLen];
		Tools.DWord2Byte(buf, 0, dUin);
		
		return makeImPkg(uin, seq, CMD_DEL_FROM_LIST, bodyLen, buf);
		
	}
	
	
	public byte[] makeGsmPkg(long uin,     short seq, byte cType, String sGsmNo, String sMsg) {
		int bodylen = 0;	
		byte[] buf ;
		int offset = 0;
		if(cType == 0x00){
			bodylen += 1 ;
			if(sGsmNo != null)
				bodylen += 20 ;
			
			if(sMsg != null)
				bodylen += sMsg.getBytes().length + 2; //2 means sizeof(short)
			
			buf = new byte[bodylen];
			buf[offset] = cType;		offset ++ ;
			
			if(sGsmNo != null){
				Tools.copyData(buf, offset, sGsmNo.getBytes(), 20);
				
				offset += 20;
			}
			
			if(sMsg != null){
				int len = sMsg.getBytes().length;
				Tools.Word2Byte(buf, offset, (short)len);				offset += 2;
				Tools.copyData(buf, offset, sMsg.getBytes(), len);		offset += len;
			}
			
		}else {
			bodylen += 1;
			buf = new byte[bodylen];
			buf[offset] = cType ;
		}
		
		
		return makeImPkg(uin, seq, CMD_GSM, bodylen, buf);
	
	}
	
	
	
	public byte[] makeGetChatList(long uin,short seq) {
		int bodylen = 0;
		return this.makeImPkg(uin, seq, CMD_GET_CHAT_LIST, bodylen, null);
	}

	public static final byte STMASK_SUBCMD = 1;
	
	public static final byte C2C_CHATROOM_CMD = 0x01;
	public static final short C2C_CMD_INVITE = 0x0081;
	public static final short CMD_GSM = 0x005f;
	public static final short CMD_GET_CHAT_LIST = 0x0060;
	
	public static final short CMD_ACK_ADDTOLIST = 0x005d;
	public static final int GSM_PHONE_NUM_BYTE_LEN = 40;
	public static final short CMD_UPDATE_PROFILE = 0x0088;
	public static final short CMD_NOTE_REDIRECT = 0x0075;
	public static final short CMD_FRIEND_FLAG_EX = 0x0072;
	public static final short CMD_REPORT_STAT = 0x0080; 
	public static final short CMD_GET_CUSTOMFACE = 0x0082;
	public static final short CMD_NOTIFY_CLIENT_SETTING = 0x0089;
	
	public static final int GRP_MODIFY_GROUP_INFO = 0x00000003;
	public static final int GRP_GET_GROUPINFO = 0x00000004;
	public static final int GRP_UPDATE_MEMBER_INFO = 0x0000000e;
	public static final int GRP_GET_MEMBER_INFO = 0x0000000c;
	public static final int GRP_GET_MEMBER_DETAIL_INFO = 0x00000010;
	public static final int GRP_ADD_DEL_MEMBER = 0x00000002;
	public static final int GRP_APPLY_JOIN_GROUP = 0x00000007;
	public static final short CMD_GROUP_OPER = 0x006d;
	public static final int GRP0_EXIT_GROUP = 0x00000009;
	public static final int GRP_SEND_MSG = 0x0000000A;
	public static final int GRP_C2C_MSG = 0x00000015;
	public static final int GRP_BROADCAST_MSG = 0x00000017;
    public static final short CMD_UPDATE_USER_REG_INFO = 0x0062;
	public static final int GRP_ACCEPT_DENY_JOIN_GROUP = 0x00000008;
	public static final int GRP_FIND_GROUP = 0x00000006;
	
	public static final short CMD_SET_GROUP_MASK = 0x0070;
	
	public static final short CMD_UPDATE_USER_SIMPLE_INFO = 0x0059;
	public static final short CMD_UO_SELFINFO = 0x0073;
	
	public static final short CMD_QUERY_FRI_ABILITY = 0x0074;
	public static final short CMD_VALIDATE_CODE = 0x0077;
	public static final short CMD_FORCE_QUIT = 0x0066;
	
	
	public static final short CMD_UPLOAD_MSG = 0x0085;
	
	public static final short CMD_QUERY_STAT_2 = 0x0071;
	
	public static final int GRP_GET_MEMBER_STAT = 0x0000000b;
	
	public static final int GRP_GET_MEMBER_BASEINFO = 0x0000000f;
	public static final int GRP_NEW_SEND_MSG = 0x0000001a;
	
	public static final int GRP_GET_OWN_GROUPLIST = 0x0000000d;
	
	public static final int GRP_GET_GROUP_FRAME = 0x00000012;

	
	
}
