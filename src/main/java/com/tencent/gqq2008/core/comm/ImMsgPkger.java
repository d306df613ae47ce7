/*
 * Builds and parses the binary packets of an instant-messaging client protocol. Each make…Pkg
 * method lays out a request body field by field with Tools, then hands it to makeImPkg, which
 * encrypts it with KEY_IM and wraps it in an ImMsg header whose length field is the encrypted body
 * length plus HEADLEN. Incoming packets go through analyzePkg. It checks the 16-bit length at
 * offset 1 against the received size, reads the header with analysePkgHead, picks the body, and
 * dispatches on the header's command word to a per-command parser that fills a typed ImMsg
 * subclass. Call order matters: makeGetKeyPkg builds the one unencrypted request, and analyzePkg
 * stores the key from its reply in KEY_IM, which every later makeImPkg, decryptData and
 * decryptBody call depends on. Most parsers count variable-length records in one pass, allocate
 * arrays, then read them in a second pass, and they turn any exception into a false or null
 * result.
 */
package com.tencent.gqq2008.core.comm;

import com.tencent.gqq2008.core.comm.struct.Add2ListEchoMsg;
import com.tencent.gqq2008.core.comm.struct.CCHead;
import com.tencent.gqq2008.core.comm.struct.CCMsg;
import com.tencent.gqq2008.core.comm.struct.CCTxtMsg;
import com.tencent.gqq2008.core.comm.struct.CustomFaceItem;
import com.tencent.gqq2008.core.comm.struct.FingerByNickEcho;
import com.tencent.gqq2008.core.comm.struct.FingerEchoMsg;
import com.tencent.gqq2008.core.comm.struct.FingerMEchoMsg;
import com.tencent.gqq2008.core.comm.struct.FriendFlagExEchoMsg;
import com.tencent.gqq2008.core.comm.struct.FriendGroupInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetFriendMemEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetKeyEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetOffInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetSigEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GetSmpInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GrpEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GrpGetInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GrpGetMemInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.GrpGetMemStatEchoMsg;
import com.tencent.gqq2008.core.comm.struct.HelloEchoMsg;
import com.tencent.gqq2008.core.comm.struct.ImMsg;
import com.tencent.gqq2008.core.comm.struct.ListEchoMsg;
import com.tencent.gqq2008.core.comm.struct.LoginEchoMsg;
import com.tencent.gqq2008.core.comm.struct.MQQInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.MQQIngInfoEchoMsg;
import com.tencent.gqq2008.core.comm.struct.NoMsgBodyEchoMsg;
import com.tencent.gqq2008.core.comm.struct.NoteRedirectMsg;
import com.tencent.gqq2008.core.comm.struct.QueryStat2EchoMsg;
import com.tencent.gqq2008.core.comm.struct.QueryStatEchoMsg;
import com.tencent.gqq2008.core.comm.struct.ServerMsg;
import com.tencent.gqq2008.core.comm.struct.SmsEchoMsg;
import com.tencent.gqq2008.core.comm.struct.UpdateStatEchoMsg;
import com.tencent.gqq2008.core.comm.struct.ValidateCodeEchoMsg;
import com.tencent.gqq2008.core.comm.struct.stGetFriendGroupInfoC2S;
import com.tencent.gqq2008.core.comm.struct.stGetFriendMemoC2S;
import com.tencent.gqq2008.core.comm.struct.stGetOffInfoC2S;
import com.tencent.gqq2008.core.comm.struct.stGrpInfoRqstDataC2S;
import com.tencent.gqq2008.core.comm.struct.stGrpUpdtInfoRqstDataC2S;
import com.tencent.gqq2008.core.comm.struct.stSmsMsgC2S;
import com.tencent.gqq2008.core.comm.struct.stUserSimpleInfo;
import com.tencent.gqq2008.core.comm.util.Cryptor;
import com.tencent.gqq2008.core.comm.util.MD5;
import com.tencent.gqq2008.core.im.QQ;
import com.tencent.q5.util.Tools;
import java.io.ByteArrayOutputStream;

/**
 * Instance state is only KEY_IM and selfUin; everything else is static. Every packet built or
 * decrypted by one instance therefore uses the same key, and a CMD_GET_KEY reply parsed by
 * analyzePkg replaces that key for all later calls on the instance.
 */
public class ImMsgPkger {
	
	// command
	public static final short CMD_GET_KEY = 0x0049;
	/**
	 * Every builder writes one of these command words into the header's command field, and the
	 * switch in analyzePkg matches the same values to choose a reply parser. A value shared by a
	 * request and its reply, such as CMD_LOGIN, selects both the outgoing command and the echo
	 * type built for the reply.
	 */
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
	public static final short CMD_GET_FRIEND_MEMO = 0x006b;
	public static final short CMD_GET_MQQ_INFO = 0x0083;
	public static final short CMD_GET_MQQIng_INFO = 0x0084;
	
	public static final short CMD_FINGER = 0x005b;
	public static final short CMD_ADD_TO_LIST = 0x005c;
	public static final short CMD_DEL_FROM_LIST = 0x005e;
	
	/**
	 * makeFingerPkg with a nick and an email sends under this command rather than CMD_FINGER, and
	 * analyzePkg parses its reply with analyzeFingerByNick.
	 */
	public static final short CMD_FINGER_BY_NICK = 0x0078;
	public static final short CMD_FINGER_M = 0x006f;
	
	
	public static final short CMD_MAIL_INFO = 0x0079;
	
	/**
	 * analyzeServerMsgPkg compares the sender of text messages against the same number, written
	 * there as a literal, and rejects those messages.
	 */
	public static final long C2CUIN = 9999L;
	public static final int C2C_HEAD_LEN = 12;
	public static final int C2C_SESSIONKEY_LEN = 16;
	
	/**
	 * checkAndDelSelfCustomEmo writes these bytes in place of every custom emoticon it removes
	 * from group text, once for each emoticon removed.
	 */
	private static final byte[] strPicBytes = {0, 91, 86, -2, 114, 71, 0, 93};
	/**
	 * Appended once after the whole text, and only when checkAndDelSelfCustomEmo removed at least
	 * one emoticon; text without emoticons never gets it.
	 */
	private static final byte[] strTipBytes = {
		0, 13, 0, 10, 0, 40, 89, 125, 83, -53, 83, -47, -112, 1, 78, -122,
		86, -2, 114, 71, -1, 12, 107, 100, 114, 72, 103, 44, 102, -126, 78, 13,
		101, 47, 99, 1, 99, -91, 101, 54, 86, -2, 114, 71, 0, 41
	};
	
	/**
	 * Session key for the body cipher. It is public and starts null. analyzePkg overwrites it from
	 * the CMD_GET_KEY reply, and makeImPkg, decryptData and decryptBody all read it, so it must be
	 * set before any encrypted packet is built or read. decryptBody returns null while it is still
	 * null.
	 */
	public byte[] KEY_IM;
	/**
	 * Own uin, set only by setSelfUin. analyzeServerMsgPkg rejects group messages whose sender
	 * equals this value, so until it is set the check compares against 0.
	 */
	private long selfUin = 0x00;
	
	public static final byte REPLYCODE = 0x0; 
	/**
	 * Written into the version field of every header built here. The parsers do not compare
	 * against it; analyzeListPkg and analyzeServerMsgPkg branch on the version field of the
	 * received header instead.
	 */
	public static final short VERSION = 0x605;
	/**
	 * Added to the body length to form the packet length field, and used as the minimum accepted
	 * packet size. A packet with an empty body is therefore exactly 15 bytes, and a received body
	 * is always the packet length minus 15.
	 */
	public static final short HEADLEN = 15;

	/**
	 * Must be called before group messages are parsed, or the self-sent filter in
	 * analyzeServerMsgPkg compares every sender against 0.
	 */
	public void setSelfUin(long selfUin) {
		this.selfUin = selfUin;
	}	
	/**
	 * Builds the first request of a session, the key request. license and guid are joined and sent
	 * in the clear, because no key exists yet to encrypt with.
	 */
	public byte[] makeGetKeyPkg(long uin, short seq, String license, String guid) {
		byte[] pkg = null;
		
		// A null or empty license produces no packet, so callers get null. guid has no such check
		// and must be non-null, or its getBytes() call throws.
		if(license == null || license.length() <= 0) {
			return pkg;
		}
	
		// Both strings are measured in the platform default charset, the same encoding used for
		// the copies below, so the buffer size matches what is written.
		int bodyLen = license.getBytes().length + guid.getBytes().length;
		
		byte[] buf = new byte[bodyLen];
		int offset = 0;
		
		Tools.copyData(buf, offset, license.getBytes(), license.getBytes().length);
		offset += license.getBytes().length;
		
		// The guid follows the license directly. No length fields separate them, so the body is
		// exactly the two encodings back to back.
		Tools.copyData(buf, offset, guid.getBytes(), guid.getBytes().length);
		
		// The body is set on the ImMsg directly rather than through makeImPkg, which keeps it
		// unencrypted; this is the only builder that bypasses the cipher.
		ImMsg msg = new ImMsg();
		// The length field counts header and body. For example, a 16-byte license and a 36-byte
		// guid give a 52-byte body and a length field of 67.
		msg.setHead((short)(bodyLen+HEADLEN), VERSION, CMD_GET_KEY, seq, uin, REPLYCODE);
		msg.setBody(buf, bodyLen);
		
		pkg =  msg.encdToByte();
		
		return pkg;
	}	
		
	
	
	/**
	 * Common tail of every other builder. bodylen only decides whether a body is present. The
	 * header length is taken from the encrypted size, since the cipher output need not have the
	 * plain body's length.
	 */
	public byte[] makeImPkg(long uin, short seq, short cmd, int bodylen, byte[] body) {
		ImMsg msg = new ImMsg();
		int encryptBodyLen = 0;
		
		Cryptor cryptor = new Cryptor();
	
		// All three conditions must hold for a body to be sent. A zero bodylen, a null body or an
		// empty array each produce a header-only packet whose length field is 15.
		if(bodylen > 0 && body != null && body.length > 0) {
			// A new Cryptor is made for each call and encrypts with KEY_IM, so KEY_IM must already
			// hold the key from the CMD_GET_KEY reply.
			byte[] encryptBody = cryptor.encrypt(body, KEY_IM);
			msg.setBody(encryptBody, encryptBody.length);
			encryptBodyLen = encryptBody.length;
		} else {
			msg.setBody(null, 0);
		}
	

		// The length field is the encrypted body size plus HEADLEN, so the receiver's length check
		// compares against the bytes actually sent.
		msg.setHead((short)(encryptBodyLen+HEADLEN), VERSION, cmd, seq, uin, REPLYCODE);
		
		
		return msg.encdToByte();
		
		
	}
	

	/**
	 * Login request that also carries a group mask. The first 48 bytes are laid out exactly as in
	 * the shorter overload below. The mask adds a 2-byte length, a sub-command byte, a 2-byte
	 * count and 4 bytes per group code.
	 */
	public byte[] makeLoginPkg(long uin, short seq, short ClientTypeH, short ClientTypeL, short Language, 
			byte[] Licence, String PasswordHash, short loginStatus, 
			short wNumOfGroup, long[] dwGroupCode) {

		int offset = 0;
		
		// 42 + 6 covers the common 48 bytes, and the remaining 5 cover the mask's length,
		// sub-command and count. For example, wNumOfGroup = 2 gives 53 + 8 = 61 bytes. A zero
		// count still allocates the 5 mask bytes and leaves them zero, and a negative count makes
		// the array size negative and throws.
		int bodylen = 42 + 11 + wNumOfGroup*4;
		
		byte[] buf = new byte[bodylen];
		
		// Four 2-byte fields fill bytes 0 to 7: client type high, client type low, language and
		// login status, in that order.
		Tools.Word2Byte(buf, offset, ClientTypeH);
		offset += 2;
		Tools.Word2Byte(buf, offset, ClientTypeL);
		offset += 2;
		Tools.Word2Byte(buf, offset, Language);
		offset += 2;
		Tools.Word2Byte(buf, offset, loginStatus);
		offset += 2;
		// Exactly 16 bytes of Licence are copied, filling bytes 8 to 23.
		Tools.copyData(buf, offset, Licence, 16);
		offset += 16;
		
		// The password field is a fixed 24 bytes, filling bytes 24 to 47. Up to 16 bytes of MD5
		// output go at the front, and the rest stays zero.
		byte[] passwordHash = new byte[24];
		
		// The string argument itself is run through MD5.toMD5Byte, and the bytes sent are that
		// digest, not the string.
		byte[] passwordHashTemp = MD5.toMD5Byte(PasswordHash);	
		
		// The cap at 16 keeps the copy inside the first 16 bytes of the 24-byte field, whatever
		// length the digest array has.
		short nLength = (short)passwordHashTemp.length;
		if( nLength > 16 )
			nLength = 16;
		
		Tools.copyData(passwordHash, 0, passwordHashTemp, nLength);

		Tools.copyData(buf, offset, passwordHash, 24);
		
		offset += 24;
		
		// The mask is written only for a positive count. Otherwise the 5 trailing bytes allocated
		// above stay zero.
		if(wNumOfGroup > 0 ) {
			// The mask length counts itself, the sub-command byte, the count and the codes: 2 + 1
			// + 2 + 4n. For n = 3 that is 17.
			short stMaskLen = (short)(wNumOfGroup*4 + 1 + 2 + 2);
			
			Tools.Word2Byte(buf, offset, stMaskLen);
			offset += 2;
			
			// STMASK_SUBCMD is 1, the only sub-command written here.
			buf[offset] = ImMsgPkger.STMASK_SUBCMD;
			offset += 1;
			
			Tools.Word2Byte(buf, offset, wNumOfGroup);
			offset += 2;
			
			// When dwGroupCode is non-empty it must hold at least wNumOfGroup entries, or indexing
			// throws. When it is null or empty the offset never advances, and every code slot
			// stays zero.
			for( int i = 0; i < wNumOfGroup; i++ ) {
				if(dwGroupCode != null && dwGroupCode.length > 0 ) {
					Tools.DWord2Byte(buf, offset, dwGroupCode[i]);
					offset += 4;
				}
			}
			
		}
		
		// The whole 53 + 4n byte buffer is handed to makeImPkg, which encrypts it under CMD_LOGIN.
		// analyzeLoginPkg parses the reply by reply code.
		return makeImPkg(uin, seq, ImMsgPkger.CMD_LOGIN, bodylen, buf);
	}
	
	/**
	 * Login request without a group mask: 48 bytes holding client type, language, status, a
	 * 16-byte licence and the 24-byte password field.
	 */
	public byte[] makeLoginPkg(long uin, short seq, short ClientTypeH, short ClientTypeL, short Language, 
			byte[] Licence, String PasswordHash, short loginStatus){
		int offset = 0;
		
		int bodylen = 42 + 6;
		
		byte[] buf = new byte[bodylen];
		
		Tools.Word2Byte(buf, offset, ClientTypeH);
		offset += 2;
		Tools.Word2Byte(buf, offset, ClientTypeL);
		offset += 2;
		Tools.Word2Byte(buf, offset, Language);
		offset += 2;
		Tools.Word2Byte(buf, offset, loginStatus);
		offset += 2;
		Tools.copyData(buf, offset, Licence, 16);
		offset += 16;
		
		byte[] passwordHash = new byte[24];
		
		// As in the longer overload, the string is hashed with MD5.toMD5Byte and at most 16 digest
		// bytes are kept, so bytes 40 to 47 of the body stay zero.
		byte[] passwordHashTemp = MD5.toMD5Byte(PasswordHash);	
		
		short nLength = (short)passwordHashTemp.length;
		if( nLength > 16 )
			nLength = 16;
		
		Tools.copyData(passwordHash, 0, passwordHashTemp, nLength);

		Tools.copyData(buf, offset, passwordHash, 24);
		
		offset += 24;
		return makeImPkg(uin, seq, ImMsgPkger.CMD_LOGIN, bodylen, buf);
	}
	
	/**
	 * Reports a status text. The body is a fixed 2-byte word, 16 bytes of lc, a 2-byte length and
	 * the text encoded by Tools.Unicode2Byte. That is 20 bytes plus the encoding, so a text
	 * encoding to 10 bytes gives 30.
	 */
	public byte[] makeStatPkg(long uin, 
			short seq, byte[] lc, String stat) {
		byte[] statByte = Tools.Unicode2Byte(stat);
		byte[] buf = new byte[20+statByte.length];
		
		int offset = 0;
		// The leading word is always 0x08; no argument changes it.
		Tools.Word2Byte(buf, offset, (short)0x08);

		offset += 2;
		Tools.copyData(buf, offset, lc, 16);
		offset += 16;
		// The length field holds the encoded byte count, not the character count. It is cast to
		// short, so only the low 16 bits are kept.
		Tools.Word2Byte(buf, offset, (short)statByte.length);

		offset += 2;
		Tools.copyData(buf, offset, statByte, statByte.length);
		offset += statByte.length;
		// Sent under CMD_REPORT_STAT, which is declared further down with the other late commands.
		return makeImPkg(uin, seq, ImMsgPkger.CMD_REPORT_STAT, buf.length, buf);
	}
	
	/**
	 * Header-only packet. With bodyLen 0, makeImPkg sets no body and the length field is 15.
	 */
	public byte[] makeLogoutPkg(long uin, 
			short seq) {
		int bodyLen = 0;
				
		return makeImPkg(uin, seq, CMD_LOGOUT, bodyLen, null);
	}

	/**
	 * Also header-only, 15 bytes, under CMD_HELLO. Its reply is accepted by analyzeHelloPkg
	 * without reading anything.
	 */
	public byte[] makeHelloPkg(long uin, 
			short seq) {
		
		int bodyLen = 0;
		
		return makeImPkg(uin, seq, CMD_HELLO, bodyLen, null);

	}
	
	/**
	 * Header-only request under CMD_QUERY_STAT; analyzeQueryStatPkg parses the reply.
	 */
	public byte[] makeQueryStatPkg(long uin, 
			short seq) {
		int bodyLen = 0;
		
		return makeImPkg(uin, seq, CMD_QUERY_STAT, bodyLen, null);
	}
	
	/**
	 * The body is two 4-byte fields, uinBody then seqBody, 8 bytes in all. analyzeListPkg parses
	 * the reply in a layout chosen by the received version.
	 */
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
	
	
	/**
	 * Sends the setting bytes as pairs behind a one-byte pair count, so the body is 2n + 1 bytes.
	 */
	public byte[] makeClientSettingPkg(long uin, short seq,byte[] setting){
		if(setting != null && setting.length > 0){
			// The count is half the array length, rounded down, so an odd trailing byte is
			// dropped. For example, 5 setting bytes give num = 2 and len = 5, and the body is 2,
			// s0, s1, s2, s3.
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
		
		// A null or empty setting array produces no packet.
		return null;
		
	}
	
	
	
	/**
	 * The body is the 4-byte destination uin, a 2-byte length and the message bytes, 6 + n in all;
	 * a 10-byte message gives 16. message must be non-null, since its length is read first.
	 */
	public byte[] makeCltMsgPkg(long uin,     short seq, 
			long dUin, byte[] message) {
		
		int msglen = message.length;
		
		int bodyLen = msglen + 6;
		
		byte[] buf = new byte[bodyLen];
		
		int offset = 0;
		
		Tools.DWord2Byte(buf, offset, dUin);
		offset += 4;
		// The length field is cast to short, so only the low 16 bits of the message length are
		// kept.
		Tools.Word2Byte(buf, offset, (short)msglen);
		offset += 2;
		Tools.copyData(buf, offset, message, msglen);
		
		return makeImPkg(uin, seq, CMD_CLIENT_MSG, bodyLen, buf);
	}
	
	/**
	 * The body is just the 2-byte status word; the echo is accepted without parsing as a
	 * NoMsgBodyEchoMsg.
	 */
	public byte[] makeChngStatPkg(long uin,     short seq, 
			short stat) {

		int bodyLen = 2;
		
		byte[] buf = new byte[bodyLen];
		
		Tools.Word2Byte(buf, 0, stat);
		
		return makeImPkg(uin, seq, CMD_CHG_STAT, bodyLen, buf);		
	}
	
	
	
	/**
	 * The body is the 2-byte level followed by the 4-byte uin, 6 bytes in all. analyzeGetInfoPkg
	 * reads the level back from the reply to decide how much profile to parse.
	 */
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
	
	
	/**
	 * Builds an offline-info request for sub-command 3 (uin and sequence pairs) or sub-command 1
	 * (a status text). Any other sub-command returns null. pGetOffInfoC2S must be non-null, since
	 * its sub-command is read first.
	 */
	public byte[] makeGetOffInfoPkg(long uin,     short seq, 
			stGetOffInfoC2S pGetOffInfoC2S) {
		
		byte[] pkg = null;
		
		
		if(pGetOffInfoC2S.cSubCmd == 0x03) {
			// Each entry is a 4-byte uin and a 4-byte sequence, after 3 header bytes. So wUinNum =
			// 2 gives 1 + 2 + 16 = 19 bytes.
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
				// dwUinBody and dwSeq must both hold at least wUinNum entries, or indexing throws.
				Tools.DWord2Byte(buf, offset, pGetOffInfoC2S.dwUinBody[i]);
				offset += 4;
				
				Tools.DWord2Byte(buf, offset, pGetOffInfoC2S.dwSeq[i]);
				offset += 4;
			}
			
			pkg = makeImPkg(uin, seq, CMD_GETOFFINFO, bodyLen, buf);
			
			
		} else if(pGetOffInfoC2S.cSubCmd == 0x01) {
			
			byte[] temp = null;
			// When a status text is present, wLen on the caller's struct is overwritten with the
			// text's encoded length, so this call changes the struct. When the text is null, the
			// wLen already in the struct sizes the body and those bytes stay zero.
			if(pGetOffInfoC2S.sOfflineStatus != null) {
				temp = Tools.Unicode2Byte(pGetOffInfoC2S.sOfflineStatus);
				pGetOffInfoC2S.wLen = (short)temp.length;
			}
			
			// The body is the sub-command byte, a fixed second byte, the 2-byte length and the
			// text: 4 + wLen. A text encoding to 12 bytes gives 16.
			int bodyLen = 4 + pGetOffInfoC2S.wLen;
			
			byte[] buf = new byte[bodyLen];
			
			int offset = 0;
			
			//subcommand
			buf[offset] = pGetOffInfoC2S.cSubCmd;
			offset += 1;
			
			// The second byte is always 0x01, whatever the struct holds.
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
		
		// pkg stays null unless cSubCmd was 3 or 1.
		return pkg;
	}
	
	
	
	/**
	 * Search request by age, gender and province, three 2-byte fields in that order, sent under
	 * CMD_FINGER. analyzeFingerPkg parses the reply.
	 */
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
	
	
	/**
	 * Search request by uin, nick or email, sent under CMD_FINGER_BY_NICK. The size is 13 fixed
	 * bytes plus the encoded nick and email, so a nick encoding to 6 bytes with no email gives 19.
	 */
	public byte[] makeFingerPkg(long uin, short seq,
			long dstUin, String sNick, String sEmail, long pageNum) {
				
		int bodyLen = 0;
		
		
		
		
		// The sub-command byte is always 0.
		byte cSubcommand = 0x00;
		bodyLen += 1;
		
		
		
		long dwUin = dstUin;
		bodyLen += 4;
		
		short wNickLen = 0;
		bodyLen += 2;
		// A null nick or email still costs its 2-byte length field, written as 0, so both length
		// fields are always present in the body.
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
			// The nick is encoded again here. Unicode2Byte must return the same length it did in
			// the size pass, or the copy and the offsets would disagree with the buffer.
			Tools.copyData(buf, offset, Tools.Unicode2Byte(sNick), wNickLen);
			offset += wNickLen;
		}
		
		Tools.Word2Byte(buf, offset, wEmailLen);
		offset += 2;
		
		if(wEmailLen > 0) {
			Tools.copyData(buf, offset, Tools.Unicode2Byte(sEmail), wEmailLen);
			offset += wEmailLen;
		}
		
		// The page number fills the last 4 bytes.
		Tools.DWord2Byte(buf, offset, dwPage);
		
		return makeImPkg(uin, seq, CMD_FINGER_BY_NICK, bodyLen, buf);
	
	}
	
	
	/**
	 * The body is the 4-byte uin to add; analyzeAddtoListPkg parses the echo.
	 */
	public byte[] makeAddToListPkg(long uin, short seq,
			long dUin) {
		
		int bodyLen = 4;
		byte[] buf = new byte[bodyLen];
		Tools.DWord2Byte(buf, 0, dUin);
		
		return makeImPkg(uin, seq, CMD_ADD_TO_LIST, bodyLen, buf);
		
	}
	/**
	 * Answers an add request. A positive code sends the uin, the code, a 2-byte reason length and
	 * the reason. A zero or negative code sends only the uin and code, and the reason is dropped.
	 */
	public byte[] makeAckAddToListPkg(long uin, short seq,
			long dUin, short code, String sReason) {
		
		short len = 0;
		if(sReason != null)
			len = (short) Tools.Unicode2Byte(sReason).length;
		// For example, code 1 with a reason encoding to 8 bytes gives 8 + 8 = 16 bytes, while any
		// code of 0 or less always gives 6.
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
			// With a positive code and a null reason, the length field is still written, as zero.
			if(sReason != null)
				Tools.copyData(buf, offset, Tools.Unicode2Byte(sReason), len);
			
		
		}
		
		
		// Sent under CMD_ACK_ADDTOLIST. Its echo is accepted without parsing as a
		// NoMsgBodyEchoMsg.
		return makeImPkg(uin, seq, CMD_ACK_ADDTOLIST, bodyLen, buf);
	}
	
	
	/**
	 * The body is the 4-byte uin to remove. The echo is accepted without parsing.
	 */
	public byte[] makeDelFromListPkg(long uin, short seq,
			long dUin) {
		
		int bodyLen = 4;
		byte[] buf = new byte[bodyLen];
		Tools.DWord2Byte(buf, 0, dUin);
		
		return makeImPkg(uin, seq, CMD_DEL_FROM_LIST, bodyLen, buf);
		
	}
	
	
	/**
	 * For cType 0 the body is the type byte, an optional 20-byte number and an optional
	 * length-prefixed message. Absent parts are left out altogether rather than sent as zero
	 * lengths. Any other cType sends only the type byte.
	 */
	public byte[] makeGsmPkg(long uin,     short seq, byte cType, String sGsmNo, String sMsg) {
		int bodylen = 0;	
		byte[] buf ;
		int offset = 0;
		if(cType == 0x00){
			bodylen += 1 ;
			// For example, a number and a message encoding to 12 bytes give 1 + 20 + 14 = 35.
			if(sGsmNo != null)
				bodylen += 20 ;
			
			if(sMsg != null)
				bodylen += sMsg.getBytes().length + 2; //2 means sizeof(short)
			
			buf = new byte[bodylen];
			buf[offset] = cType;		offset ++ ;
			
			if(sGsmNo != null){
				// The number takes a fixed 20-byte field copied from its default-charset encoding.
				Tools.copyData(buf, offset, sGsmNo.getBytes(), 20);
				
				offset += 20;
			}
			
			if(sMsg != null){
				int len = sMsg.getBytes().length;
				// The message length is its default-charset byte count, cast to short.
				Tools.Word2Byte(buf, offset, (short)len);				offset += 2;
				Tools.copyData(buf, offset, sMsg.getBytes(), len);		offset += len;
			}
			
		}else {
			bodylen += 1;
			buf = new byte[bodylen];
			buf[offset] = cType ;
		}
		
		
		// Sent under CMD_GSM. analyzePkg builds an echo for this command but never accepts it, so
		// its reply yields null.
		return makeImPkg(uin, seq, CMD_GSM, bodylen, buf);
	
	}
	
	
	
	/**
	 * Header-only request, 15 bytes in all.
	 */
	public byte[] makeGetChatList(long uin,short seq) {
		int bodylen = 0;
		return this.makeImPkg(uin, seq, CMD_GET_CHAT_LIST, bodylen, null);
	}

	/**
	 * The sub-command byte of the group mask inside the longer login packet.
	 */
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
	
	/**
	 * The GRP_ values are the sub-command written as the first body byte of every CMD_GROUP_OPER
	 * request. anlyzGrpMsgPkg switches on the same first byte of the reply.
	 */
	public static final int GRP_MODIFY_GROUP_INFO = 0x00000003;
	public static final int GRP_GET_GROUPINFO = 0x00000004;
	public static final int GRP_UPDATE_MEMBER_INFO = 0x0000000e;
	public static final int GRP_GET_MEMBER_INFO = 0x0000000c;
	public static final int GRP_GET_MEMBER_DETAIL_INFO = 0x00000010;
	public static final int GRP_ADD_DEL_MEMBER = 0x00000002;
	public static final int GRP_APPLY_JOIN_GROUP = 0x00000007;
	/**
	 * Every group builder sends under this command through makeGrpPkg.
	 */
	public static final short CMD_GROUP_OPER = 0x006d;
	public static final int GRP_EXIT_GROUP = 0x00000009;
	public static final int GRP_SEND_MSG = 0x0000000A;
	public static final int GRP_C2C_MSG = 0x00000015;
	public static final int GRP_BROADCAST_MSG = 0x00000017;
    public static final short CMD_UPDATE_USER_REG_INFO = 0x0062;
	public static final int GRP_ACCEPT_DENY_JOIN_GROUP = 0x00000008;
	public static final int GRP_FIND_GROUP = 0x00000006;
	
	/**
	 * Used by makeSetGroupMaskPkg. analyzePkg accepts its reply as the header-only message.
	 */
	public static final short CMD_SET_GROUP_MASK = 0x0070;
	
	public static final short CMD_UPDATE_USER_SIMPLE_INFO = 0x0059;
	public static final short CMD_UO_SELFINFO = 0x0073;
	
	public static final short CMD_QUERY_FRI_ABILITY = 0x0074;
	/**
	 * Used both by makeValidateCode and by analyzePkg, which parses the reply with
	 * analyzeValidateCode.
	 */
	public static final short CMD_VALIDATE_CODE = 0x0077;
	/**
	 * No builder here sends this command. analyzePkg accepts it with no body read, as a
	 * NoMsgBodyEchoMsg.
	 */
	public static final short CMD_FORCE_QUIT = 0x0066;
	
	
	public static final short CMD_UPLOAD_MSG = 0x0085;
	
	public static final short CMD_QUERY_STAT_2 = 0x0071;
	
	public static final int GRP_GET_MEMBER_STAT = 0x0000000b;
	
	public static final int GRP_GET_MEMBER_BASEINFO = 0x0000000f;
	public static final int GRP_NEW_SEND_MSG = 0x0000001a;
	
	public static final int GRP_GET_OWN_GROUPLIST = 0x0000000d;
	
	public static final int GRP_GET_GROUP_FRAME = 0x00000012;

	
	

    /**
     * The body is the single character-type byte.
     */
    public byte[] makeGetSignPkg(long uin, short seq, byte charType){
    	int offset = 0;
    	
    	int bodylen = 1;
    	byte[]buf = new byte[bodylen];
    	buf[offset++] = charType; //类型  
    	
    	return makeImPkg(uin, seq, CMD_GET_SIG, bodylen, buf);
    }
    /**
     * The body is a 2-byte count followed by option-and-code pairs. analyzePkg accepts the reply
     * without reading it.
     */
    public byte[] makeSetGroupMaskPkg(long uin, short seq, short wNum, byte[] cOption, long[] dwGroupCode){
    	int offset = 0;
    	int bodylen;
    	byte[] buf;
    	// Each group costs 1 option byte plus a 4-byte code, so wNum = 3 gives 2 + 15 = 17 bytes.
    	// If either array is null or empty, the count is still written and the rest of the body
    	// stays zero.
    	bodylen = 2+wNum*5;
    	buf = new  byte[bodylen];
    	Tools.Word2Byte(buf, offset, wNum);offset+=2;
    	if(wNum>0 && cOption!=null && dwGroupCode!=null && cOption.length>0 && dwGroupCode.length>0)
    	{
    		// Both arrays must hold at least wNum entries, or this loop throws
    		// ArrayIndexOutOfBoundsException.
    		for(int i=0; i<wNum;i++)
    		{
    			buf[offset++] = cOption[i];
    			Tools.DWord2Byte(buf, offset, dwGroupCode[i]);offset+=4;
    		}
    	}
    	return makeImPkg(uin, seq, CMD_SET_GROUP_MASK, bodylen, buf);
    }
    /**
     * The 5-byte body is the sub-command followed by the 4-byte starting uin.
     */
    public byte[] makeQueryStat2Pkg(long uin, short seq, byte cSubCmd, long dwBeginUin){
    	int offset = 0;
    	int bodylen = 5;
    	byte[]buf = new byte[bodylen];
    	buf[offset++] = cSubCmd;
    	Tools.DWord2Byte(buf, offset, dwBeginUin);offset+=4;

    	return makeImPkg(uin, seq, CMD_QUERY_STAT_2, bodylen, buf);
    }
    public  byte[] makeFriendFlagExPkg(long uin, short seq, byte subCmd, short pos, long dwUin){
    	int offset=0;
    	int bodylen = 0;
    	byte[] buf = null;
    	// Only subCmd 1 (2-byte position) and 2 (4-byte uin) build a body. Any other value reaches
    	// makeImPkg with bodylen 0 and buf null.
    	if(subCmd == 1){
    		bodylen = 3;
    		buf = new byte[bodylen];
    		buf[offset++] = subCmd;
    		Tools.Word2Byte(buf, offset, pos);offset+=2;
    	}
    	if(subCmd == 2){
    		bodylen = 5;
    		buf = new byte[bodylen];
    		buf[offset++] = subCmd;
    		Tools.DWord2Byte(buf, offset, dwUin);offset+=4;
    	}
    	// anlyzFriendFlagExPkg parses the reply for the same two sub-commands, 1 and 2.
    	return makeImPkg(uin, seq, CMD_FRIEND_FLAG_EX, bodylen, buf);
    }
    public  byte[] makeC2CMsgPkg(long fromUin, short seq, long dwToUin, short wLen, byte[] cMsg){
    	int offset=0;
    	int bodylen;
    	byte[] buf;
    	// wLen sets both the length field and the body size: 4-byte target uin, 2-byte length,
    	// then wLen message bytes. For example, wLen = 10 gives 16 bytes.
    	bodylen = 4+2+wLen;
    	buf = new byte[bodylen];
    	Tools.DWord2Byte(buf, offset, dwToUin);offset+=4;
    	Tools.Word2Byte(buf, offset, wLen);offset+=2;
    	Tools.copyData(buf, offset, cMsg, wLen);
    	return makeImPkg(fromUin, seq, CMD_CC_MSG, bodylen, buf);
    }
    /**
     * Strings here are measured and written with getBytes() in the platform default charset, not
     * with the Tools.Unicode2Byte encoding that most other builders use.
     */
    public  byte[] makeUpdateUserSimpleInfo(long uin, short seq, stUserSimpleInfo pInfo){
    	int offset=0;
    	int len;
    	// Size pass for the profile body: each string field costs a 2-byte length plus its
    	// getBytes() length, so with every string null the body is 8 + 10*2 = 28 bytes, and a nick
    	// of "abc" in a single-byte charset makes it 31. The write pass below must use the same
    	// fields, order and encoding, or the offsets will not match the buffer.
    	int bodylen = 2+2+2+2;//wFace,wAge,wGender,wNickLen
    	if(pInfo.sNick!=null)
    		bodylen +=pInfo.sNick.getBytes().length;
    	bodylen+=2;//wProvinceLen
    	if(pInfo.sProvince!=null)
    		bodylen +=pInfo.sProvince.getBytes().length;
    	bodylen+=2;//wEmailLen
    	if(pInfo.sEmail!=null)
    		bodylen +=pInfo.sEmail.getBytes().length;
    	bodylen+=2;//wAddrLen
    	if(pInfo.sAddress!=null)
    		bodylen +=pInfo.sAddress.getBytes().length;
    	bodylen+=2;//wPostCodeLen
    	if(pInfo.sPostcode!=null)
    		bodylen +=pInfo.sPostcode.getBytes().length;
    	bodylen+=2;//wPhoneLen
    	if(pInfo.sPhone!=null)
    		bodylen +=pInfo.sPhone.getBytes().length;
    	bodylen+=2;//wRealNameLen
    	if(pInfo.sRealName!=null)
    		bodylen +=pInfo.sRealName.getBytes().length;
    	bodylen+=2;//wPersonalLen
    	if(pInfo.sPersonal!=null)
    		bodylen +=pInfo.sPersonal.getBytes().length;
    	bodylen+=2;//wOccupationLen
    	if(pInfo.sOccupation!=null)
    		bodylen +=pInfo.sOccupation.getBytes().length;
    	bodylen+=2;//wCollegeLen
    	if(pInfo.sCollege!=null)
    		bodylen +=pInfo.sCollege.getBytes().length;
    	bodylen+=2;//wHomepageLen
    	if(pInfo.sHomepage!=null)
    		bodylen +=pInfo.sHomepage.getBytes().length;

    	
    	// Each string is written as a 2-byte length followed by its bytes. A null string writes
    	// only a zero length. The (short) cast keeps the low 16 bits, so a byte length above 32767
    	// is not written as its true value.
    	byte[] buf = new byte[bodylen];
    	// The three fixed 2-byte fields come first, and the eleven length-prefixed strings follow
    	// in the same order as in the size pass.
    	Tools.Word2Byte(buf, offset, pInfo.wFace);offset+=2;
    	Tools.Word2Byte(buf, offset, pInfo.wAge);offset+=2;
    	Tools.Word2Byte(buf, offset, pInfo.wGender);offset+=2;
    	if(pInfo.sNick!=null){
    		len = pInfo.sNick.getBytes().length;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    		Tools.copyData(buf, offset, pInfo.sNick.getBytes(),len);offset+=len;
    	}else{
    		len = 0;
    		Tools.Word2Byte(buf, offset, (short)(len*2));offset+=2;
    	}
    	if(pInfo.sProvince!=null){
    		len = pInfo.sProvince.getBytes().length;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    		Tools.copyData(buf, offset, pInfo.sProvince.getBytes(),len);offset+=len;
    	}else{
    		len = 0;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    	}
    	if(pInfo.sEmail!=null){
    		len = pInfo.sEmail.getBytes().length;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    		Tools.copyData(buf, offset, pInfo.sEmail.getBytes(),len);offset+=len;
    	}else{
    		len = 0;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    	}
    	if(pInfo.sAddress!=null){
    		len = pInfo.sAddress.getBytes().length;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    		Tools.copyData(buf, offset, pInfo.sAddress.getBytes(),len);offset+=len;
    	}else{
    		len = 0;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    	}
    	if(pInfo.sPostcode!=null){
    		len = pInfo.sPostcode.getBytes().length;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    		Tools.copyData(buf, offset, pInfo.sPostcode.getBytes(),len);offset+=len;
    	}else{
    		len = 0;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    	}
    	if(pInfo.sPhone!=null){
    		len = pInfo.sPhone.getBytes().length;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    		Tools.copyData(buf, offset, pInfo.sPhone.getBytes(),len);offset+=len;
    	}else{
    		len = 0;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    	}
    	if(pInfo.sRealName!=null){
    		len = pInfo.sRealName.getBytes().length;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    		Tools.copyData(buf, offset, pInfo.sRealName.getBytes(),len);offset+=len;
    	}else{
    		len = 0;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    	}
    	if(pInfo.sPersonal!=null){
    		len = pInfo.sPersonal.getBytes().length;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    		Tools.copyData(buf, offset, pInfo.sPersonal.getBytes(),len);offset+=len;
    	}else{
    		len = 0;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    	}
    	if(pInfo.sOccupation!=null){
    		len = pInfo.sOccupation.getBytes().length;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    		Tools.copyData(buf, offset, pInfo.sOccupation.getBytes(),len);offset+=len;
    	}else{
    		len = 0;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    	}
    	if(pInfo.sCollege!=null){
    		len = pInfo.sCollege.getBytes().length;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    		Tools.copyData(buf, offset, pInfo.sCollege.getBytes(),len);offset+=len;
    	}else{
    		len = 0;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    	}
    	if(pInfo.sHomepage!=null){
    		len = pInfo.sHomepage.getBytes().length;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    		Tools.copyData(buf, offset, pInfo.sHomepage.getBytes(),len);offset+=len;
    	}else{
    		len = 0;
    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
    	}

    	// bodylen from the size pass is passed on. analyzePkg never accepts an echo for this
    	// command, so its reply yields null.
    	return makeImPkg(uin, seq, CMD_UPDATE_USER_SIMPLE_INFO, bodylen, buf);
    }
    /**
     * Requests simple info starting at a friend position. anlyzGetSmplInfoMsgPkg reads a next
     * position from the reply.
     */
    public  byte[] makeGetSmplInfoPkg(long uin, short seq, short wFriendPos){
    	int offset = 0;
    	int bodylen;
    	byte[] buf;
    	bodylen = 2+1;
    	buf = new byte[bodylen];
    	Tools.Word2Byte(buf, offset, wFriendPos);offset+=2;
    	// The trailing byte of this body is always sent as zero.
    	buf[offset] = 0;
    	return makeImPkg(uin, seq, CMD_GET_SIMPLE_INFO, bodylen, buf);
    }
    /**
     * Sets one friend's memo name under the memo command, with sub-command 1.
     */
    public  byte[] makeSetSingleFriendMemoPkg(long uin, short seq, byte cClearList, long dstUin, String sRealName){
    	int offset = 0;
    	
    	byte[] nameByte = null;
    	short nameLen = 0;  	
    	// The name is encoded with Tools.Unicode2Byte, not getBytes(), and a null name sends a
    	// zero length. nameLen is a short, so it keeps only the low 16 bits of the encoded length.
    	if(sRealName != null){
    	     nameByte = Tools.Unicode2Byte(sRealName);
    	     nameLen = (short)(nameByte.length);
    	}
    	int bodylen =21+nameLen;
    	byte[]buf = new byte[bodylen];
    
  
    	// Sub-command 1, the clear-list byte, the 4-byte uin, a zero byte and the length-prefixed
    	// name are written in that order.
    	buf[offset++] = 1 ; //subcmd
    	buf[offset++] = cClearList; //分书
    	Tools.DWord2Byte(buf, offset, dstUin);offset+=4;
    	buf[offset++] = 0 ;// 性别一般不变
    	Tools.Word2Byte(buf, offset,nameLen);offset+=2;
    	if(sRealName != null){
    	    Tools.copyData(buf, offset, nameByte,nameLen);offset+=nameLen;
    	}
    	return makeImPkg(uin, seq, CMD_GET_FRIEND_MEMO, bodylen, buf);
    }
    public  byte[] makeGetFriendMemoPkg(long uin, short seq, stGetFriendMemoC2S pGetFriendMemoC2S){
    	// Sub-protocol 0 sends a page number, and 3 sends a single uin. All three branches share
    	// command 107.
    	if(pGetFriendMemoC2S.cSubProtocol==0){
    		int offset = 0;
    		int bodylen = 1+1;
    		byte[] buf = new byte[bodylen];
    		buf[offset++] = pGetFriendMemoC2S.cSubProtocol;
    		buf[offset++] = pGetFriendMemoC2S.cPage;
    		return makeImPkg(uin, seq, CMD_GET_FRIEND_MEMO, bodylen, buf);
    	}else if(pGetFriendMemoC2S.cSubProtocol==3){
    		int offset = 0;
    		int bodylen = 1+4;
    		byte[] buf = new byte[bodylen];
    		buf[offset++] = pGetFriendMemoC2S.cSubProtocol;
    		Tools.DWord2Byte(buf, offset, pGetFriendMemoC2S.uUin);offset+=4;
    		return makeImPkg(uin, seq, CMD_GET_FRIEND_MEMO, bodylen, buf);
			
		}else if(pGetFriendMemoC2S.cSubProtocol==1){
	    	int offset = 0;
	    	//create body
	    	int n = pGetFriendMemoC2S.dwQQuin.length;
	    	int head = 1+1;
	    	for(int i=0;i<n;i++){
	    		head += 4+1;
	    		head += 2;// wRealNameLen
	    		if(pGetFriendMemoC2S.sRealName!=null && pGetFriendMemoC2S.sRealName[i]!=null)
	    			head +=Tools.Unicode2Byte(pGetFriendMemoC2S.sRealName[i]).length;
	    		head += 2;// wMobileLen
	    		if(pGetFriendMemoC2S.sMobile!=null && pGetFriendMemoC2S.sMobile[i]!=null)
	    			head +=Tools.Unicode2Byte(pGetFriendMemoC2S.sMobile[i]).length;
	    		head += 2;// wPhoneLen
	    		if(pGetFriendMemoC2S.sPhone!=null && pGetFriendMemoC2S.sPhone[i]!=null)
	    			head +=Tools.Unicode2Byte(pGetFriendMemoC2S.sPhone[i]).length;
	    		head += 2;// wAddrLen
	    		if(pGetFriendMemoC2S.sAddress!=null && pGetFriendMemoC2S.sAddress[i]!=null)
	    			head +=Tools.Unicode2Byte(pGetFriendMemoC2S.sAddress[i]).length;
	    		head += 2;// wEmailLen
	    		if(pGetFriendMemoC2S.sEmail!=null && pGetFriendMemoC2S.sEmail[i]!=null)
	    			head +=Tools.Unicode2Byte(pGetFriendMemoC2S.sEmail[i]).length;
	    		head += 2;// wPostCodeLen
	    		if(pGetFriendMemoC2S.sPostCode!=null && pGetFriendMemoC2S.sPostCode[i]!=null)
	    			head +=Tools.Unicode2Byte(pGetFriendMemoC2S.sPostCode[i]).length;
	    	}
	    	// This loop must list the same six fields in the same order as the size loop above.
	    	// Each string is encoded again here, and every encoding must give the same length the
	    	// size loop counted.
	    	byte[] buf = new byte[head];
	    	//set body
	    	buf[offset++] = pGetFriendMemoC2S.cSubProtocol;
	    	// The clear-list byte follows the sub-protocol byte, before any record.
	    	buf[offset++] = pGetFriendMemoC2S.cClearList;
	    	if(n>0){
	    		for(int i=0;i<n;i++){
	    			Tools.DWord2Byte(buf, offset, pGetFriendMemoC2S.dwQQuin[i]);offset+=4;
	    			buf[offset++] = pGetFriendMemoC2S.cGender[i];
	    			int len;
	    			if(pGetFriendMemoC2S.sRealName!=null && pGetFriendMemoC2S.sRealName[i]!=null){
			    		len = Tools.Unicode2Byte(pGetFriendMemoC2S.sRealName[i]).length;
			    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
			    		Tools.copyData(buf, offset, Tools.Unicode2Byte(pGetFriendMemoC2S.sRealName[i]),len);offset+=len;
			    	}else{
			    		len = 0;
			    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
			    	}
	    			if(pGetFriendMemoC2S.sMobile!=null && pGetFriendMemoC2S.sMobile[i]!=null){
			    		len = Tools.Unicode2Byte(pGetFriendMemoC2S.sMobile[i]).length;
			    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
			    		Tools.copyData(buf, offset, Tools.Unicode2Byte(pGetFriendMemoC2S.sMobile[i]),len);offset+=len;
			    	}else{
			    		len = 0;
			    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
			    	}
	    			if(pGetFriendMemoC2S.sPhone!=null && pGetFriendMemoC2S.sPhone[i]!=null){
			    		len = Tools.Unicode2Byte(pGetFriendMemoC2S.sPhone[i]).length;
			    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
			    		Tools.copyData(buf, offset, Tools.Unicode2Byte(pGetFriendMemoC2S.sPhone[i]),len);offset+=len;
			    	}else{
			    		len = 0;
			    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
			    	}
	    			if(pGetFriendMemoC2S.sAddress!=null && pGetFriendMemoC2S.sAddress[i]!=null){
			    		len = Tools.Unicode2Byte(pGetFriendMemoC2S.sAddress[i]).length;
			    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
			    		Tools.copyData(buf, offset, Tools.Unicode2Byte(pGetFriendMemoC2S.sAddress[i]),len);offset+=len;
			    	}else{
			    		len = 0;
			    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
			    	}
	    			if(pGetFriendMemoC2S.sEmail!=null && pGetFriendMemoC2S.sEmail[i]!=null){
			    		len = Tools.Unicode2Byte(pGetFriendMemoC2S.sEmail[i]).length;
			    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
			    		Tools.copyData(buf, offset, Tools.Unicode2Byte(pGetFriendMemoC2S.sEmail[i]),len);offset+=len;
			    	}else{
			    		len = 0;
			    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
			    	}
	    			if(pGetFriendMemoC2S.sPostCode!=null && pGetFriendMemoC2S.sPostCode[i]!=null){
			    		len = Tools.Unicode2Byte(pGetFriendMemoC2S.sPostCode[i]).length;
			    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
			    		Tools.copyData(buf, offset, Tools.Unicode2Byte(pGetFriendMemoC2S.sPostCode[i]),len);offset+=len;
			    	}else{
			    		len = 0;
			    		Tools.Word2Byte(buf, offset, (short)len);offset+=2;
			    	}
	    		}
	    	}
	    	// head, the size from the first loop, is passed on as the body length.
	    	return makeImPkg(uin, seq, CMD_GET_FRIEND_MEMO, head, buf);
		}
		// Sub-protocols other than 0, 1 and 3 produce no packet, so callers get null.
		return null;
    }
    public  byte[] makeGetFriendGroupInfoPkg(long uin, short seq, stGetFriendGroupInfoC2S pGetFriendGroupInfoC2S){
    	int offset = 0;
    	int bodylen;
    	byte[] buf;
    	// Sub-commands 1 and 31 send the same 6-byte body: sub-command, request type, then the
    	// 4-byte dwRqustwSeq. Every other sub-command sends just its own byte.
    	if(pGetFriendGroupInfoC2S.cSubCmd == 1){
    		bodylen = 1+1+4;
    		buf = new byte[bodylen];
    		buf[offset++] = pGetFriendGroupInfoC2S.cSubCmd;
    		buf[offset++] = pGetFriendGroupInfoC2S.cRqustType;
    		Tools.DWord2Byte(buf, offset, pGetFriendGroupInfoC2S.dwRqustwSeq);
    	}else if(pGetFriendGroupInfoC2S.cSubCmd == 31){
    		bodylen = 1+1+4;
    		buf = new byte[bodylen];
    		buf[offset++] = pGetFriendGroupInfoC2S.cSubCmd;
    		buf[offset++] = pGetFriendGroupInfoC2S.cRqustType;
    		Tools.DWord2Byte(buf, offset, pGetFriendGroupInfoC2S.dwRqustwSeq);
    	}else{
    		bodylen = 1;
    		buf = new byte[bodylen];
    		buf[offset++] = pGetFriendGroupInfoC2S.cSubCmd;
    	}
    	// analyzeGetFriendGroupInfoPkg parses the reply for sub-commands 1 and 0x1F only.
    	return makeImPkg(uin, seq, CMD_GET_FRIEND_GROUP_INFO, bodylen, buf);
    }
    /**
     * The body starts with four one-byte criteria: count, gender, age and province.
     * anlyzFingerMPkg parses the reply.
     */
    public  byte[] makeFingerMPkg(long uin, short seq, byte cNum, byte cGender, byte cAge, byte cProvinceID){
    	int offset = 0;
    	int bodylen = 4*5;
    	byte[] buf = new byte[bodylen];
    	buf[offset++] = cNum;
    	buf[offset++] = cGender;
    	buf[offset++] = cAge;
    	buf[offset++] = cProvinceID;
    	return makeImPkg(uin, seq, CMD_FINGER_M, bodylen, buf);
    }
  
	
	public byte[] makeSmsMsgPkg(long dwSelfUin, short cseq, stSmsMsgC2S pSmsMsg)
	{
		// A null struct or an empty message yields null, and no packet is built.
		if (pSmsMsg == null || pSmsMsg.sMsg == null || pSmsMsg.sMsg.length() == 0) {
			return null;
		}
		// maxLen starts as the 26-byte sender-name width and is reused as the 40-byte number width
		// below. The fixed part before the GSM entries is 43 bytes. One GSM entry, no uins and a
		// 20-byte message give 43 + 41 + 1 + 1 + 2 + 20 = 108.
		int maxLen = 26;
		// The message is encoded once, and that one encoding is both measured and copied, so size
		// and content always agree.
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
		
		// Three type bytes, the 4-byte message id, the payer byte and the GSM count follow the
		// name, completing the 43-byte fixed part.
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
		
		// The code type byte, the 2-byte message length and the message encoded by Unicode2Byte
		// close the body.
		pData[idx++] = pSmsMsg.charCodeType;
		// The cast keeps only the low 16 bits of the length.
		Tools.Word2Byte(pData, idx, (short) msgBytes.length);
		idx += 2;
		Tools.copyData(pData, idx, msgBytes, msgBytes.length);
		idx += msgBytes.length;
		// SMS messages travel under command 99.
		return makeImPkg(dwSelfUin, cseq, CMD_SMS_MSG, wBodyLen, pData);
	}
	
	// all group requests travel under command 109
	private byte[] makeGrpPkg(long dwSelfUin, short cseq, int wBodyLen, byte[] pData)
	{
		return makeImPkg(dwSelfUin, cseq, CMD_GROUP_OPER, wBodyLen, pData);
	}
	
	public byte[] makeGrpAddDelMemPkg(long dwSelfUin, short cseq, long dwGroupUin, byte cOperateType, long[] dwUinOper)
	{
		// An empty operand list yields null and no packet.
		if (dwUinOper == null || dwUinOper.length <= 0) {
			return null;
		}
		// The sub-command is always 0x02. cOperateType tells the kinds of operation apart.
		final short addMember = GRP_ADD_DEL_MEMBER;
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
	
	/**
	 * Builds a modify-group-info request. sGroupName, sGroupMemo and sFingerMemo must all be
	 * non-null, since each is encoded even when its length field is 0.
	 */
	public byte[] makeGrpChngInfo(long dwSelfUin, short cseq, stGrpInfoRqstDataC2S pInfo)
	{
		int pCur = 0;
		// Sizes come from the struct's length fields, not from the strings, so each length must
		// match its string encoded in the platform default charset. The fixed part is 16 bytes.
		int wBodyLen = 1 + 4 + 1 + 1 + 4 + 1 + pInfo.cGroupNameLen + 2 + 1 + pInfo.cMemoLen + 1 + pInfo.cFingerMemoLen;
		// For example, a 6-byte name with empty memo and finger memo gives 16 + 6 = 22 bytes.
		byte[] pData = new byte[wBodyLen];
		pData[pCur++] = GRP_MODIFY_GROUP_INFO;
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
	
	/**
	 * The body is sub-command 4 and the 4-byte group uin. parsGrpGetInfoMsg parses the reply.
	 */
	public byte[] makeGrpGetInfoPkg(long dwSelfUin, short cseq, long dwGrpUin)
	{
		int nAckIdx = 0;
		final int wBodyLen = 1 + 4; // subCmd + dwGrpUin
		byte[] pData = new byte[wBodyLen];
		
		pData[nAckIdx++] = GRP_GET_GROUPINFO;
		Tools.DWord2Byte(pData, nAckIdx, dwGrpUin);
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
    }
	
	/**
	 * Group search. Type 1 adds the 4-byte group code, for 6 bytes. Any other type sends just the
	 * 2 bytes of sub-command and type.
	 */
	public byte[] makeGrpFingerPkg(long dwSelfUin, short cseq, byte cFingerType, long dwGroupCode)
	{
		int pCur = 0;
		final byte cSubCmd = GRP_FIND_GROUP;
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
	
	/**
	 * Join request: sub-command 7 and the 4-byte group uin, 5 bytes.
	 */
	public byte[] makeGrpJoinGrp(long dwSelfUin, short cseq, long dwGrpUin)
	{
		final byte cSubCmd = GRP_APPLY_JOIN_GROUP;
		final int wBodyLen = 1 + 4; // subCmd + dwGrpUin
		byte[] pData = new byte[wBodyLen];
		int idx = 0;
		
		pData[idx++] = cSubCmd;
		Tools.DWord2Byte(pData, idx, dwGrpUin);
		idx += 4;
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	/**
	 * Answers a join request. The body is the group uin, cType, the requester uin, a one-byte
	 * message length and the message in the default charset. That is 11 bytes plus the message, so
	 * a 20-byte message gives 31.
	 */
	public byte[] makeGrpDenyJoinGrp(long dwSelfUin, short cseq, long dwGrpUin, byte cType, long dwRequestUin, String strMsg)
	{
		final byte cSubCmd = GRP_ACCEPT_DENY_JOIN_GROUP;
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
	
	/**
	 * Exit request: sub-command 9 and the 4-byte group uin.
	 */
	public byte[] makeGrpExitGrp(long dwSelfUin, short cseq, long dwGroupUin)
	{
		final byte cSubCmd = GRP_EXIT_GROUP;
		final int wBodyLen = 1 + 4; // subCmd + dwGroupUin
		int idx = 0;
		byte[] pData = new byte[wBodyLen];
		
		pData[idx++] = cSubCmd;
		Tools.DWord2Byte(pData, idx, dwGroupUin);
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	/**
	 * The body is the sub-command, group uin, 2-byte length and default-charset message, 7 + n
	 * bytes, so a 30-byte message gives 37.
	 */
	public byte[] makeGrpSendMsgPkg(long dwSelfUin, short cseq, long dwGroupUin, String sMsg)
	{
		final byte cSubCmd = GRP_SEND_MSG;
		// A null sMsg throws here, before any buffer is built.
		int wMsgLen = sMsg.getBytes().length;
		int wBodyLen = 1 + 4 + 2 + wMsgLen;
		int idx = 0;
		byte[] pData = new byte[wBodyLen];
		
		pData[idx++] = cSubCmd;
		Tools.DWord2Byte(pData, idx, dwGroupUin);
		idx += 4;
		// Only the low 16 bits of the length go into the field.
		Tools.Word2Byte(pData, idx, (short) wMsgLen);
		idx += 2;
		Tools.copyData(pData, idx, sMsg.getBytes(), wMsgLen);
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	/**
	 * Member-status request of 5 bytes. parsGrpGetMemStatMsg parses the reply.
	 */
	public byte[] makeGrpGetMemStat(long dwSelfUin, short cseq, long dwGroupUin)
	{
		final byte cSubCmd = GRP_GET_MEMBER_STAT;
		final int wBodyLen = 1 + 4; // subCmd + dwGroupUin
		int idx = 0;
		byte[] pData = new byte[wBodyLen];
		
		pData[idx++] = cSubCmd;
		Tools.DWord2Byte(pData, idx, dwGroupUin);
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	/**
	 * The body is the sub-command, the group uin, then 4 bytes per member: 5 + 4n, so three uins
	 * give 17. parsGrpGetMemInfoMsg parses the reply.
	 */
	public byte[] makeGrpGetMemInfo(long dwSelfUin, short cseq, long dwGroupUin, long[] dwUin)
	{
		// An empty UIN list yields null and no packet.
		if (dwUin == null || dwUin.length <= 0) {
			return null;
		}
		final byte cSubCmd = GRP_GET_MEMBER_INFO;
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
	
	/**
	 * Own-group-list request, the single sub-command byte. anlyzGrpMsgPkg does not accept its
	 * reply, so analyzePkg yields null for it.
	 */
	public byte[] makeGrpGetLst(long dwSelfUin, short cseq)
	{
		final byte cSubCmd = GRP_GET_OWN_GROUPLIST;
		final int wBodyLen = 1;
		int idx = 0;
		byte[] pData = new byte[wBodyLen];
		
		pData[idx] = cSubCmd;
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	/**
	 * Updates member info for every entry of pInfo.dwUinBody. The body is sized entirely from the
	 * length arrays, so each array needs an entry for every uin, and each length must match the
	 * default-charset length of its string. A positive length needs a non-null string, because the
	 * write pass skips both the copy and the advance when the string is null.
	 */
	public byte[] makeGrpUpdtInfo(long dwSelfUin, short cseq, long dwGroupUin, stGrpUpdtInfoRqstDataC2S pInfo)
	{
		// An empty member list yields null and no packet.
		if (pInfo.dwUinBody == null || pInfo.dwUinBody.length <= 0) {
			return null;
		}
		final byte cSubCmd = GRP_UPDATE_MEMBER_INFO;
		int cnt = pInfo.dwUinBody.length;
		int wBodyLen = 1 + 4; // subCmd + dwGroupUin
		int idx = 0;
		
		// Each member costs 13 fixed bytes plus its four strings. One member with a 4-byte name
		// and three empty fields gives 5 + 13 + 4 = 22 bytes.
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
		// 0x0F has the same value as GRP_GET_MEMBER_BASEINFO. The body is the sub-command plus
		// three 4-byte values, 13 bytes.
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
	
	/**
	 * Member-detail request: the sub-command, group uin and member uin, 9 bytes.
	 */
	public byte[] makeGrpGetMemDtlInfo(long dwSelfUin, short cseq, long dwGroupUin, long dwDesUin)
	{
		final byte cSubCmd = GRP_GET_MEMBER_DETAIL_INFO;
		int idx = 0;
		final int wBodyLen = 1 + 4 + 4;
		byte[] pData = new byte[wBodyLen];
		
		pData[idx++] = cSubCmd;
		Tools.DWord2Byte(pData, idx, dwGroupUin);
		idx += 4;
		Tools.DWord2Byte(pData, idx, dwDesUin);
		return makeGrpPkg(dwSelfUin, cseq, wBodyLen, pData);
	}
	
	/**
	 * Group-frame request: the sub-command, group uin, cType and a 4-byte sequence, 10 bytes.
	 */
	public byte[] makeGrpGetFrm(long dwSelfUin, short cseq, long dwGroupUin, byte cType, long dwSeqSub)
	{
		final byte cSubCmd = GRP_GET_GROUP_FRAME;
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
	
	/**
	 * Private message inside a group. The body is the group uin, receiver uin, a 2-byte length and
	 * the default-charset message, 11 + n bytes. sMsg must be non-null, since it is encoded before
	 * anything else.
	 */
	public byte[] makeGrpP2PMsg(long dwSelfUin, short cseq, long dwGroupUin, long dwRcvUin, String sMsg)
	{
		final byte cSubCmd = GRP_C2C_MSG;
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
	
	/**
	 * Sends raw message bytes behind a fixed 10-byte prefix. A null or empty message yields null.
	 */
	public byte[] makeGrpBroadcastMsgNew(long dwSelfUin, short cseq, long dwGroupUin, byte[] byteMsg){
		
		if(byteMsg == null || byteMsg.length <= 0) return null;
		final byte cSubCmd  = GRP_NEW_SEND_MSG;
		// message length includes the 10-byte prefix written before the payload
		final int wMsgLen  = byteMsg.length + 10;
		// For example, a 20-byte message gives wMsgLen 30 and a body of 1 + 4 + 2 + 30 = 37.
		final int wBodyLen = 1 + 4 + 2 + wMsgLen;
		int idx = 0;
		byte[] pData = new byte[wBodyLen];
		
		pData[idx++] = cSubCmd;//1
		
		Tools.DWord2Byte(pData, idx, dwGroupUin);
		idx += 4;//4
		
	    Tools.Word2Byte(pData, idx, (short) wMsgLen);
	    idx += 2;//2
	    
	    // The prefix is a 2-byte value of 1, two zero bytes, a zero 2-byte value and a zero 4-byte
	    // value; no argument changes it.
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

	/**
	 * Reads the command of a received packet without decrypting it or building a message, after
	 * the same size checks analyzePkg applies.
	 */
	public short getCmd (byte[] dataEncrypt)
	{
	    if (dataEncrypt == null) {
			return -1;
	    }

	    int nLen = dataEncrypt.length;
	    
	    // shorter than the minimal packet
	    if (nLen < HEADLEN) {
	    	return -1;
	    }
	    
	    // The header keeps the total packet length as a 16-bit value at offset 1. The packet is
	    // rejected unless it equals the received length.
	    int pkglen = Tools.getShortData(dataEncrypt, 1);

	    // For example, a 40-byte buffer is accepted only when the field at offset 1 reads 40.
	    if (pkglen != nLen) {
	        return -1;
	    }

	    // The command is read as a 16-bit value at offset 5. A result of -1 also stands for a
	    // rejected packet.
	    short shCmd = Tools.getShortData(dataEncrypt, CommEngine.IM_CMD_OFFSET_IN_PROTOCOL);

	    return shCmd;
	}

	/**
	 * Returns the decrypted body, or null when the given size is below 15, disagrees with the
	 * header, or leaves no body to decrypt.
	 */
	public byte[] decryptData(byte[] dataEncrypt, short shPackageSize)
	{
	    if ( shPackageSize < HEADLEN)	{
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
	    if ((nLen - HEADLEN) > 0) {
			Cryptor cryptor = new Cryptor();
			// The cipher input starts at offset 14 and runs for pkglen - 15 bytes, stopping before
			// the last byte of the packet. For a 47-byte packet that is 32 bytes, offsets 14 to
			// 45.
			data = cryptor.decrypt(dataEncrypt, 14, nLen - HEADLEN, KEY_IM);
	    }

	    return data;
	}

	/**
	 * Reads the CC sub-command from an already decrypted body. Offset 32 is where parseCCHead
	 * finds wCmdCCHead.
	 */
	public short getCCSubCmd(byte[] decryptBody)
	{
	    short shImSubCmd = -1;

	    if (decryptBody == null)  {
	    	return shImSubCmd;
	    }

	    // The sub-command is a 16-bit value at offset 32 of the decrypted body, so bodies too short
	    // to hold it report -1.
	    if (decryptBody.length <= 33)  {
	    	return shImSubCmd;
	    }

	    shImSubCmd = Tools.getShortData(decryptBody, 32);

	    return shImSubCmd;
	}

	/**
	 * decryptBody trusts the array length as the packet length, so dataEncrypt must be non-null
	 * once KEY_IM is set.
	 */
	public byte[] decryptBody(byte[] dataEncrypt)
	{
	    byte[] data = null;

	    // Without a session key nothing can be decrypted, so null is returned. Unlike decryptData,
	    // this method does not check the length field in the header.
	    if (KEY_IM == null) return null;

	    int nLen = dataEncrypt.length;
	    
	    if (nLen - HEADLEN > 0) {
	        Cryptor cryptor = new Cryptor();
	        // Decrypts the same slice as decryptData: from offset 14, leaving off the trailing
	        // byte.
	        data = cryptor.decrypt(dataEncrypt, 14, nLen - HEADLEN, KEY_IM);
	    }

	    return data;
	}

	/**
	 * Returns null for a null, short or length-mismatched packet, for an unknown or unaccepted
	 * command, or when any step throws. newPackage, if non-empty, replaces the body for all
	 * commands except 0x49.
	 */
	public ImMsg analyzePkg(byte[] byPackage, byte[] newPackage) {

		// msgPkg stays null until the size checks pass, so an early exception also ends in null.
		ImMsg msgPkg = null;
		try {
			if (byPackage == null) {
				return null;
			}
			boolean bReadOk = false;
			int wPkgLength = 0;
			wPkgLength = byPackage.length;
			// 15 bytes is the 14-byte header plus the trailing byte, so this is the smallest
			// packet with an empty body.
			if (wPkgLength < HEADLEN) {
				return null;
			}

			int shPackageSize = Tools.getShortData(byPackage, 1);
			// The length field at offset 1 must equal the received size exactly, so truncated or
			// concatenated data is dropped.
			if (shPackageSize != byPackage.length) {
				return null;
			}
			// The command is read before the body is chosen, because CMD_GET_KEY takes its body
			// from the raw packet.
			int wCmd = Tools.getShortData(byPackage, CommEngine.IM_CMD_OFFSET_IN_PROTOCOL);
			// The reply code sits at offset 13, the last header byte. analysePkgHead reads the
			// same byte into cReplyCode.
			byte cReplyCode = byPackage[13];
			// plain message with the header only, kept for commands that build no own type
			msgPkg = new ImMsg();
			analysePkgHead(msgPkg, byPackage);
			// byBodyTmp starts as the whole packet, and only CMD_GET_KEY keeps it that way.
			byte[] byBodyTmp = byPackage;
			int nBodyLength = 0;
			int nBodyOffset = 0;

			if (wCmd == CMD_GET_KEY) {
				// For 0x49 the body is read straight from the raw packet after the header. For
				// example, a 40-byte packet gives 25 body bytes starting at offset 14.
				nBodyOffset = 0;
				nBodyOffset += 14;
				nBodyLength = wPkgLength - HEADLEN;
			} else {
				if (shPackageSize - HEADLEN > 0) {
					// A separately supplied body is used whole, from offset 0.
					if (newPackage != null && newPackage.length > 0) {
						byBodyTmp = newPackage;
						nBodyOffset = 0;
						nBodyLength = byBodyTmp.length;
					} else {
						nBodyOffset = 0;
						// Without newPackage, the body is copied from the raw packet exactly as it
						// arrived, starting at offset 14 and leaving off the trailing byte.
						nBodyLength = wPkgLength - HEADLEN;
						byBodyTmp = new byte[nBodyLength];
						Tools.getBytesData(byPackage, 14, byBodyTmp, nBodyLength);
					}
				} else {
					// A 15-byte packet has no body, so parsers get an empty array.
					nBodyOffset = 0;
					nBodyLength = wPkgLength - HEADLEN;
					byBodyTmp = new byte[0];
				}
			}
			// Error replies are returned as the plain header-only message with strError set,
			// before any command parser runs.
			if (cReplyCode == 0x01) {// 错误信息
				// For CMD_GET_KEY this copies from offset 14 of the raw packet. For other commands
				// byBodyTmp already starts at the body, from offset 0.
				byte[] byMsg = new byte[nBodyLength];
				Tools.getBytesData(byBodyTmp, nBodyOffset, byMsg, nBodyLength);
				msgPkg.strError = Tools.byte2Unicode(byMsg);
				return msgPkg;
			}

			// Most cases create their typed echo and fill its header again, because several
			// parsers read cReplyCode or wVer from it.
			switch (wCmd) {
			case CMD_LOGIN:
				msgPkg = new LoginEchoMsg();
				// The typed object replaces the one created above, so its header has to be filled
				// again.
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeLoginPkg(msgPkg, byBodyTmp);
				break;
			case CMD_HELLO:
				msgPkg = new HelloEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeHelloPkg(msgPkg, byBodyTmp);
				break;
			case CMD_QUERY_STAT:
				msgPkg = new QueryStatEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeQueryStatPkg(msgPkg, byBodyTmp);
				break;
			case CMD_LIST:
				msgPkg = new ListEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeListPkg(msgPkg, byBodyTmp);
				break;
			case CMD_UPDATE_STAT:
				msgPkg = new UpdateStatEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeUpdateStatPkg(msgPkg, byBodyTmp);
				break;
			case CMD_GETINFO:
				msgPkg = new GetInfoEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeGetInfoPkg(msgPkg, byBodyTmp);
				break;
			case CMD_FINGER:
				msgPkg = new FingerEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeFingerPkg(msgPkg, byBodyTmp);
				break;
			case CMD_ADD_TO_LIST:
				msgPkg = new Add2ListEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeAddtoListPkg(msgPkg, byBodyTmp);
				break;

			case CMD_GSM: // 不产生结果
				msgPkg = new NoMsgBodyEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				// bReadOk stays false, so this command yields null.
				break;
			case CMD_SMS_MSG:
				msgPkg = new SmsEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeSmsMsgPkg(msgPkg, byBodyTmp);
				break;
			case CMD_GET_SIG:
				msgPkg = new GetSigEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeGetSignPkg(msgPkg, byBodyTmp);
				break;
			case CMD_CC_MSG:
				// Offset 32 of the body is wCmdCCHead, in the layout read by parseCCHead.
				int cc_cmd_pos = 32;
				msgPkg = new CCTxtMsg();
				// The sub-command sits at offset 32 of the body. Only 0x0B is parsed; any other
				// value yields null.
				short wCCsubCmd = Tools.getShortData(byBodyTmp, cc_cmd_pos);
				if (wCCsubCmd == CommEngine.CC_CMD_MSG) {
					analysePkgHead(msgPkg, byPackage);
					bReadOk = parseCCTxtMsg(msgPkg, byBodyTmp);
				}
				break;
			case CMD_GET_SIMPLE_INFO:
				msgPkg = new GetSmpInfoEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				
				bReadOk = anlyzGetSmplInfoMsgPkg(msgPkg, byBodyTmp);
				break;
			case CMD_GETOFFINFO:
				msgPkg = new GetOffInfoEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeGetOffInfoPkg(msgPkg, byBodyTmp);
				break;
			case CMD_GET_FRIEND_MEMO:
				msgPkg = new GetFriendMemEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeGetFriendMemPkg(msgPkg, byBodyTmp);
				break;
			case CMD_GET_FRIEND_GROUP_INFO:
				msgPkg = new FriendGroupInfoEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeGetFriendGroupInfoPkg(msgPkg, byBodyTmp);
				break;
			case CMD_GROUP_OPER:
				msgPkg = new GrpEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				// The parser returns the message to hand back, which may differ from the one
				// passed in. Null means failure.
				msgPkg = anlyzGrpMsgPkg(msgPkg, byBodyTmp);
				if(msgPkg != null){
					bReadOk = true;
				}
				break;
			case CMD_FORCE_QUIT:
				msgPkg = new NoMsgBodyEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = true;
				break;
			case CMD_QUERY_STAT_2:
				msgPkg = new QueryStat2EchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = anlyzQueryStat2Pkg(msgPkg, byBodyTmp);
				break;
			case CMD_FRIEND_FLAG_EX:
				msgPkg = new FriendFlagExEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = anlyzFriendFlagExPkg(msgPkg, byBodyTmp);
				break;
			case CMD_FINGER_M:
				msgPkg = new FingerMEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = anlyzFingerMPkg(msgPkg, byBodyTmp);
				break;
			case CMD_CHAT_ROOM:
				// Accepted with the header-only message built before the switch.
				bReadOk = true;
				break;

			case CMD_SET_GROUP_MASK:
				bReadOk = true;
				break;

			case CMD_UO_SELFINFO:
			case CMD_QUERY_FRI_ABILITY:

				// bReadOk stays false, so these yield null.
				break;
			case CMD_NOTE_REDIRECT:

				msgPkg = new NoteRedirectMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeNoteRedirect(msgPkg, byBodyTmp);
				break;
			case CMD_LOGOUT:
            case CMD_CLIENT_MSG:
            case CMD_ACK_ADDTOLIST:
            case CMD_DEL_FROM_LIST:
            case CMD_UPDATE_USER_REG_INFO:
                msgPkg = new NoMsgBodyEchoMsg();
                analysePkgHead(msgPkg, byPackage);
                bReadOk = true;
                break;
            case CMD_CHG_STAT:
                msgPkg = new NoMsgBodyEchoMsg();
                analysePkgHead(msgPkg, byPackage);
                bReadOk = true;
                break;
            case CMD_SERVER_MSG: // 服务器主动发送的消息
                msgPkg = new ServerMsg();
                analysePkgHead(msgPkg, byPackage);
                bReadOk = analyzeServerMsgPkg(msgPkg, byBodyTmp,byPackage);
                break;
            case CMD_UPDATE_USER_SIMPLE_INFO: // 不产生结果
                msgPkg = new NoMsgBodyEchoMsg();
                // bReadOk stays false, so this command yields null.
                analysePkgHead(msgPkg, byPackage);
                break;
			case CMD_VALIDATE_CODE:
				msgPkg = new ValidateCodeEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeValidateCode(msgPkg, byBodyTmp);
				break;
			case CMD_FINGER_BY_NICK:
				msgPkg = new FingerByNickEcho();
				analysePkgHead(msgPkg,byPackage);
				bReadOk = analyzeFingerByNick(msgPkg, byBodyTmp);
				break;
			case CMD_GET_KEY: // Get init key
				msgPkg = new GetKeyEchoMsg();
				// No analysePkgHead here, because anlyzGetKeyPkg reads the header from the same
				// buffer itself.
				bReadOk = anlyzGetKeyPkg(msgPkg, byBodyTmp);
				// KEY_IM takes whatever byteArrKey holds after parsing, and it replaces the old
				// key for every later makeImPkg, decryptData and decryptBody call. A redirect
				// reply with code 0x02 also reaches this line.
				KEY_IM = ((GetKeyEchoMsg) msgPkg).byteArrKey;
				break;
			case CMD_GET_CUSTOMFACE:
				msgPkg = new CustomFaceItem();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analysGetCustomFaceUrl(msgPkg, byBodyTmp);
				break;
			case CMD_GET_MQQ_INFO:
				msgPkg = new MQQInfoEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeGetMQQInfo(msgPkg, byBodyTmp);
				break;
			case CMD_GET_MQQIng_INFO:
				msgPkg = new MQQIngInfoEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeGetMQQIngInfo(msgPkg, byBodyTmp);
				break;
			case CMD_MAIL_INFO: // mail: sub-command(1), number of mails(4)
			case CMD_UPLOAD_MSG:
				msgPkg = new ImMsg();
				analysePkgHead(msgPkg, byPackage);
				// Mail and upload replies keep the raw body: the body bytes and their length are
				// attached unchanged, with no fields parsed.
				msgPkg.setBody(byBodyTmp, nBodyLength);
				bReadOk = true;
				break;
			default:
				bReadOk = false;
				break;
			}
			
			// Only a parser that reported success hands its message back; every false ends in
			// null.
			if (bReadOk) {
				return msgPkg;
			}else{
				return null;
			}
		} catch (Exception e) {
		}
		// Reached after an exception, so any partly filled message is discarded.
		return null;
	}
    /**
     * 
     * 解析引导客户端连接到另外一个服务器的报文包
     */
    private boolean analyzeNoteRedirect(ImMsg msgPkg, byte[] byPackage) {
        // Only a null or empty body is rejected up front, although the reads below take 6 bytes.
        if (null == byPackage || byPackage.length < 1) {
            return false;
        }
        int iPos = 0;
        NoteRedirectMsg p_msgPkg = (NoteRedirectMsg) msgPkg;
        // Body layout is a 4-byte server IP followed by 2 port bytes, which are copied raw into
        // wServerPort.
        p_msgPkg.dwServerIP = Tools.getLongData(byPackage, iPos);// 4
        iPos += 4;
        Tools.copyData(p_msgPkg.wServerPort, 0, byPackage, iPos, 2);// 2
        iPos = iPos + 2;
        return true;
    }
	/**
	 * Copies the header fields set by analysePkgHead onto a second message, so the typed group
	 * reply made in anlyzGrpMsgPkg carries the header of the echo that analyzePkg created.
	 */
	private void copyHead(ImMsg msgSrc, ImMsg msgDest) {
		msgDest.wPkgLength = msgSrc.wPkgLength;// 2
		msgDest.wVer = msgSrc.wVer;// 2
		msgDest.wCmd = msgSrc.wCmd; // 2
		msgDest.wSeq = msgSrc.wSeq;// 2
		msgDest.dwUin = msgSrc.dwUin;// 4 Uin

		msgDest.cReplyCode = msgSrc.cReplyCode; // 1
	}

	/**
	 * 解析包
	 * 
	 * @param msgPkg
	 *            要解析到的对象
	 * @param byPackage
	 *            包的数据
	 */
	public void analysePkgHead(ImMsg msgPkg, byte[] byPackage) {
		// Byte 0 is skipped. Fields start at offsets 1, 3, 5, 7 and 9, and the reply code is at
		// 13, so the body starts at 14.
		int iPos = 1;
		msgPkg.wPkgLength = Tools.getShortData(byPackage, iPos);// 2
		msgPkg.wVer = Tools.getShortData(byPackage, iPos += 2);// 2
		msgPkg.wCmd = Tools.getShortData(byPackage, iPos += 2); // 2
		msgPkg.wSeq = Tools.getShortData(byPackage, iPos += 2);// 2
		msgPkg.dwUin = Tools.getLongData(byPackage, iPos += 2);// 4 Uin
		msgPkg.cReplyCode = byPackage[iPos += 4]; // 1
	}

	/**
	 * 解析包体，并更新msgPkg
	 */
	private boolean anlyzGetKeyPkg(ImMsg msg, byte[] bytePkg) {
		boolean bReadOk = false;
		try {
			bReadOk = false;
			GetKeyEchoMsg msgPkg = (GetKeyEchoMsg) msg;
			// Unlike the other parsers, this one receives the whole packet and reads the header
			// itself, so cReplyCode is current before the branch below.
			analysePkgHead(msgPkg, bytePkg);
			// Offset 14 is the first byte after the header.
			int p = 14;
			if (msgPkg.cReplyCode == 0x00) {
				// An existing key array is reused, and 16 bytes are written into it.
				if (msgPkg.byteArrKey == null) {
					msgPkg.byteArrKey = new byte[16];
				}
				Tools.getBytesData(bytePkg, p, msgPkg.byteArrKey, 16);
				p += 16;
				bReadOk = true;
			} else if (msgPkg.cReplyCode == 0x02) {
				// Reply 0x02 redirects to another server with a 4-byte IP and 2 raw port bytes.
				msgPkg.dwServerIP = Tools.getLongData(bytePkg, p);// 4
				p += 4;
				Tools.getBytesData(bytePkg, p, msgPkg.wServerPort, 2);// 2
				p = p + 2;
				bReadOk = true;
			} else if (msgPkg.cReplyCode == 0x0A) {
			} else if (msgPkg.cReplyCode == 0x0B) {

			} else {
			}
		} catch (Exception e) {
			bReadOk = false;
		}
		// Reply codes other than 0x00 and 0x02 pass through the empty branches above and return
		// false, so analyzePkg yields null for them.
		return bReadOk;
	}

	 /**
	  * Parses a friend-flag reply by its first byte. Exceptions are swallowed and leave the result
	  * false.
	  */
	 private boolean anlyzFriendFlagExPkg(ImMsg msg,byte[] bytePkg){
	        boolean bReadOK = false;
	        try{
	            bReadOK = false;
	            FriendFlagExEchoMsg msgPkg = (FriendFlagExEchoMsg) msg;
	            int p = 0;
	            msgPkg.cSubCmd = bytePkg[p];    //1
	            p+=1;
	            switch(msgPkg.cSubCmd){
	            case 0x01:{
	                // Sub-command 1 layout: a 2-byte next position, a 1-byte flag count, then
	                // entries of a 4-byte uin followed by cFlagCount flag bytes.
	                msgPkg.wNextFriendPos = Tools.getShortData(bytePkg, p); //2
	                p+=2;
	                msgPkg.cFlagCount =bytePkg[p];  //1
	                p+=1;
	                // The count is a signed byte, so values 0x80 to 0xFF end here with the result
	                // false.
	                if(msgPkg.cFlagCount < 0){
	                    break;
	                }
	                
	                //each entry: 4-byte uin followed by cFlagCount flag bytes
	                int nUin = 0;
	                int iPos = p;
	                // Counts entries of 4 + cFlagCount bytes each, rounding up. For example, 12
	                // bytes after p with a count of 2 gives 2 entries.
	                while(iPos < bytePkg.length){
	                    iPos += 4;
	                    iPos += msgPkg.cFlagCount;
	                    nUin++;
	                }
	                msgPkg.dwUinBody = new long[nUin];
	                // With a flag count of 0, each entry is just the 4-byte uin and every flag row
	                // is empty.
	                msgPkg.flag = new byte[nUin][msgPkg.cFlagCount];
	                iPos = p;
	                for(int i = 0;i < nUin;i++){
	                    msgPkg.dwUinBody[i] = Tools.getLongData(bytePkg, iPos); //4
	                    iPos +=4;
	                    Tools.getBytesData(bytePkg, iPos, msgPkg.flag[i], msgPkg.cFlagCount);
	                    iPos +=msgPkg.cFlagCount;
	                }
	                bReadOK = true;
	                break;
	            }
	            case 0x02:{
	                msgPkg.dwUinBodySingle = Tools.getLongData(bytePkg, p); //4
	                p +=4;
	                
	                // Subcommand 0x02 is one uin followed by all remaining bytes as flags. Other
	                // subcommands return false.
	                int nFlagLength = bytePkg.length - p;
	                // An existing flagSingle array is kept, and nFlagLength bytes are written into
	                // it.
	                if(msgPkg.flagSingle == null){
	                    msgPkg.flagSingle = new byte[nFlagLength];
	                }
	                Tools.getBytesData(bytePkg, p, msgPkg.flagSingle, nFlagLength);    
	                bReadOK = true;
	                break;
	            }

	            }
	        }catch(Exception e){

	        }
	        return bReadOK;
	    }

	/**
	 * 登录包的包体处理 80
	 * 
	 */
	private boolean analyzeLoginPkg(ImMsg msg, byte[] bytePkg) {
		boolean bReadOk = false;
		try {
			// cReplyCode on the echo was filled by analysePkgHead before this call, and each reply
			// code has its own body layout.
			LoginEchoMsg msgPkg = (LoginEchoMsg) msg;
			int p = 0;
			// A success body is IP 4, port 2, list time 4, hello interval 2, list interval 2 and
			// signature 32, which totals 46 bytes.
			if (msgPkg.cReplyCode == 0x00) {
				msgPkg.dwClientIP = Tools.getLongData(bytePkg, p);// 4
				p += 4;
				msgPkg.wClientPort = Tools.getShortData(bytePkg, p);// 2
				p += 2;

				msgPkg.dwLastModifyListTime = Tools.getLongData(bytePkg, p); // 4
				p += 4;
				msgPkg.wHelloInterval = Tools.getShortData(bytePkg, p);// 2
				p += 2;

				msgPkg.wListInterval = Tools.getShortData(bytePkg, p);// 2
				p += 2;

				msgPkg.sSignature = new byte[32]; // 32
				Tools.getBytesData(bytePkg, p, msgPkg.sSignature, 32);
				p += 32;
				// The 4-byte short key is read only when the body has at least 50 bytes. Otherwise
				// byteArrShortKey is left unchanged.
				if (p + 4 <= bytePkg.length) {
					msgPkg.byteArrShortKey = new byte[4]; // 4
					Tools
							.getBytesData(bytePkg, p, msgPkg.byteArrShortKey,
									4);
				}
				bReadOk = true;
			} else if (msgPkg.cReplyCode == 0x02) {
				// Reply 0x02 carries a 4-byte server address and 2 port bytes copied raw, the same
				// layout that analyzeNoteRedirect and anlyzGetKeyPkg read.
				msgPkg.dwServerIP = Tools.getLongData(bytePkg, p);// 4
				p += 4;
				Tools.copyData(msgPkg.wServerPort, 0, bytePkg, p, 2);// 2
				p = p + 2;
				bReadOk = true;
			} else if (msgPkg.cReplyCode == 0x0C)
			{

				// Reply 0x0C carries a 2-byte count of remaining days.
				msgPkg.wLeftDay = Tools.getShortData(bytePkg, p); // 剩余多少天
				p += 2;
				bReadOk = true;

			} else if (msgPkg.cReplyCode == 0x03 || msgPkg.cReplyCode == 0x04) {

				// Replies 0x03 and 0x04 carry a 2-byte length followed by that many bytes of error
				// text.
				short wErrInfoLength = Tools.getShortData(bytePkg, p);// 2
				p += 2;

				// A negative length field makes this allocation throw, and the result becomes
				// false.
				byte[] byMsg = new byte[wErrInfoLength];

				Tools.getBytesData(bytePkg, p, byMsg, wErrInfoLength);
				msgPkg.strError = Tools.byte2Unicode(byMsg);
				p += wErrInfoLength;
				bReadOk = true;
			} else {
				// Any other reply code is accepted without reading the body.
				bReadOk = true;
			}
		} catch (Exception e) {
			bReadOk = false;
		}
		return bReadOk;

	}

	private boolean analyzeHelloPkg(ImMsg msg, byte[] bytePkg) {
		// Hello replies carry nothing to parse and are always accepted.
		return true;
	}
	

	
    /**
     * Parses the status list in two passes: the first counts entries, and the second fills arrays
     * of that size. A non-zero reply code is accepted with nothing read.
     */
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
                // The first 2 bytes are the list interval, and entries start at offset 2.
                msgPkg.wListInterval = Tools.getShortData(bytePkg, offset);
                offset = offset + 2;
                // Each entry is uin 4, face 2, nick length 2, the nick and status 2, so 10 + nick
                // bytes. A body of 2 + 14 + 16 = 32 bytes holds two entries, with nicks of 4 and 6
                // bytes.
                int num = 0;
                // first pass: count the entries
                while (offset > 0 && offset < bytePkg.length)
                {
                    //dwUinBody
                    offset = offset + 6;

                    //wNickLength
                    short wNickLength = Tools.getShortData(bytePkg, offset);
                    // The offset > 0 test in the loop ends counting if a negative nick length
                    // drives the cursor to zero or below.
                    offset = offset + 2 + wNickLength + 2;
                    num++;
                
                }

                msgPkg.dwUinBody = new long[num];
                msgPkg.wFace = new short[num];
                msgPkg.strNick = new String[num];
                msgPkg.wStatus = new short[num];

               
                {
                    // The second pass restarts at offset 2, just past the interval, and must walk
                    // the same layout as the count.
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
            // The reply is accepted for any reply code, as long as nothing threw.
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
                // Versions 1538 and above use this layout: a result byte, a 4-byte sequence, a
                // 4-byte uin, then 6-byte entries of uin, type and flag.
                if (msgPkg.wVer >= 1538)
                {
                    msgPkg.cResult = bytePkg[offset];
                    offset = offset + 1;

                    // A non-zero result leaves the arrays untouched and still returns true.
                    if (msgPkg.cResult == 0)
                    {
                        msgPkg.uSeq = Tools.getLongData(bytePkg, offset);
                        offset = offset + 4;

                        msgPkg.uQQUin = Tools.getLongData(bytePkg, offset);
                        offset = offset + 4;

                        //dwUinBody type flag
                        int bodySize = bytePkg.length - 1 - 4 - 4;
                        // The count is the bytes after the 9-byte prefix divided by 6, rounded
                        // down. The body must have no partial entry, or the while loop below
                        // indexes one past the arrays and the method returns false.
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
                            // Only bits 2 to 5 of the flag byte are kept. For example, 0x2C
                            // shifted right by 2 is 0x0B, and masking with 0x0F keeps 0x0B.
                            msgPkg.cFlag[num] = (byte)((tempFlag >> 2)&0x0F);
                            offset = offset + 1;
                            num++;
                        }
                    }
                }
                else
                {
                    // Older versions send bare 4-byte uins, stored in dwUinBody0 instead of
                    // dwUinBody. The body length must be a multiple of 4, for the same reason as
                    // above.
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

    /**
     * Scans message bytes for a picture reference, a shake marker or a fixed byte pattern. It
     * returns true, and sets msg.picName, only when a picture name was built, and
     * analyzeServerMsgPkg rejects any text message for which it returns true.
     */
    private boolean parseMsgForPic(byte[] data, ServerMsg msg)
    {
        // The name is built in a fixed 100-byte buffer. A brace span too long for it makes the
        // suffix writes throw, which ends in false.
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
            
            // Only the first 14 bytes of this 20-byte array take part in the comparison below.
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
            
            // Only odd indexes are examined, starting at 1, so the scan looks at the second byte
            // of each two-byte unit.
            for (i = 1; i < data.length; i = i + 2)
            {
                // Braces are recorded on every pass, so the last opening and closing brace seen
                // before the marker are the ones used.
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
                        // The search for 0x15 starts at the marker and keeps the same parity,
                        // stepping by 2.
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

                        // The copy starts one byte before the opening brace and stops before the
                        // closing brace's own byte. For example, braces at 5 and 81 copy 77 bytes,
                        // data[4] to data[80].
                        Tools.copyData(picName, 0, data, guidBeginPos - 1, guidEndPos + 1 - guidBeginPos);
                        // The picture type and index are read 4 and 6 bytes after the 0x15.
                        cPICType = data[iPos0x15 + 4];
                        cPICIndex = data[iPos0x15 + 6];

                        // The index letter becomes a digit: 'A' gives '0' and 'B' gives '1'. With
                        // a 77-byte copy, the digit goes to picName[77], the '.' to picName[79],
                        // and the three extension letters to picName[81], [83] and [85].
                        picName[guidEndPos + 1 - guidBeginPos] = (byte)(cPICIndex - 65 + 48);
                        picName[guidEndPos + 1 - guidBeginPos + 2] = (byte)'.';
                        // Types other than 'A', 'C' and 'D' get no extension letters, but the
                        // result is still true.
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
                    // A shake marker sets msgSubType 1 and stops the scan with false, so
                    // analyzeServerMsgPkg accepts the message without storing its text.
                    result = false;
                    break;
                }
                else if (Tools.memcmp(videoAudioBytes, data, 14))
                {
                    //此消息包含音视频
                    msg.msgSubType = 3;
                    // The pattern test is given no index, so it does not depend on i and gives the
                    // same answer on every pass. A match sets msgSubType 3, which
                    // analyzeServerMsgPkg rejects.
                    result = false;
                    break;
                }
                else if ((i + 2 < data.length) && 0x47 == data[i + 2])
                {
                    // A 0x47 two bytes after the current position also stops the scan with false,
                    // leaving msgSubType as it was.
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
                // The message type is a 2-byte field for versions above 1537 and a single byte
                // otherwise, and a 4-byte send time is present from version 1541 on. A 4-byte
                // sender and a 2-byte length follow.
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
                                // The text bytes are copied out by the length field before the
                                // picture scan sees them.
                                byte[] byMsg = new byte[wMsgLength];
                                Tools.getBytesData(bytePkg, offset, byMsg, wMsgLength);

                                boolean picParsed = parseMsgForPic(byMsg, msgPkg);
                                if (picParsed)
                                {
                                    result = false;
                                    break;
                                }

                                
                                // In this class only parseMsgForPic sets msgSubType. A value of 0
                                // keeps the text, 1 accepts the message without text, and anything
                                // else rejects it.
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
                            // Type 0x0B layout: status, inner uin, face, a 2-byte nick length and
                            // the nick, gender, then a 2-byte message length and the message. Only
                            // the message is trimmed; the nick is kept as decoded.
                            msgPkg.pMobileMsgWithUin.cStatus = bytePkg[offset];
                            offset++;
                            msgPkg.pMobileMsgWithUin.dwFromUinOfBody = Tools.getLongData(bytePkg, offset);
                            offset = offset + 4;
                            msgPkg.pMobileMsgWithUin.wFace = Tools.getShortData(bytePkg, offset);
                            offset = offset + 2;
                            msgPkg.pMobileMsgWithUin.wNickLen = Tools.getShortData(bytePkg, offset);
                            offset = offset + 2;
                            int nickLen = msgPkg.pMobileMsgWithUin.wNickLen;

                            byte[] byNick = new byte[nickLen];
                            Tools.getBytesData(bytePkg, offset, byNick, nickLen);
                            msgPkg.pMobileMsgWithUin.sNick = Tools.byte2Unicode(byNick);
                            offset = offset + nickLen;
                            msgPkg.pMobileMsgWithUin.cGender = bytePkg[offset];
                            offset++;

                            msgPkg.pMobileMsgWithUin.wMsglen = Tools.getShortData(bytePkg, offset);
                            offset = offset + 2;
                            smsLen = msgPkg.pMobileMsgWithUin.wMsglen;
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
                            int mobileLen = msgPkg.pMoblemsgNoUin.wMobileLen;

                            //phonenum
                            byte[] temp = new byte[mobileLen];
                            Tools.getBytesData(bytePkg, offset, temp, mobileLen);

                            String phoneTemp = Tools.byte2Unicode(temp).trim();
                            msgPkg.pMoblemsgNoUin.sMobileNo = phoneTemp;
                            if (phoneTemp != null && phoneTemp.length() > 0)
                            {
                                // A leading 86 or +86 is removed from the trimmed number, so
                                // 8612345 becomes 12345. The 86 test comes first, which means the
                                // +86 branch only sees numbers starting with a plus.
                                if (phoneTemp.startsWith("86"))
                                {
                                    msgPkg.pMoblemsgNoUin.sMobileNo = phoneTemp.substring(2);
                                }
                                else if (phoneTemp.startsWith("+86"))
                                {
                                    msgPkg.pMoblemsgNoUin.sMobileNo = phoneTemp.substring(3);
                                }
                            }

                            // The offset advances by the raw length field, not by the length of
                            // the trimmed number.
                            offset = offset + mobileLen;

                            //msg length
                            msgPkg.pMoblemsgNoUin.wMsgLen = Tools.getShortData(bytePkg, offset);
                            offset = offset + 2;
                            smsLen = msgPkg.pMoblemsgNoUin.wMsgLen;
                            //sms
                            temp = new byte[smsLen];
                            Tools.getBytesData(bytePkg, offset, temp, smsLen);
                            msgPkg.pMoblemsgNoUin.sMsg = Tools.byte2Unicode(temp).trim();
                            offset = offset + smsLen;
                            result = true;
                        }
                        break;
                    case (0x0D):
                        // Types 0x0D and 0x0E break with the result still false.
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
                        // Type 0x12 is accepted without reading past the common header.
                        result = true;
                        break;

                    case (0x002B):
                        //群消息		
                        result = true;
                        {
                            //dwGroupCode  cConfType  dwSendUin dwMsgSeq dwMsgTime dwGroupInfoSeq wMsgLen
                            msgPkg.pGroupDownMsg43.dwGroupCode = Tools.getLongData(bytePkg, offset);
                            // The group header is 23 bytes: group code 4, conference type 1,
                            // sender 4, message sequence 4, time 4, info sequence 4 and message
                            // length 2.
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
                            // Messages from the uin set through setSelfUin are dropped, and sMsg
                            // is cleared first.
                            if (msgPkg.pGroupDownMsg43.dwSendUin == selfUin)
                            {
                                msgPkg.pGroupDownMsg43.sMsg = null;
                                result = false;
                                break;
                            }
                            int textLen = msgPkg.pGroupDownMsg43.wMsgLen;
                            int pos = 0;
                            byte[] msgBytes = new byte[textLen];
                            Tools.copyData(msgBytes, 0, bytePkg, offset, textLen);
                            // The first 10 message bytes are skipped, and the text length is
                            // rounded down to even.
                            textLen = textLen - 10;
                            if (textLen % 2 != 0)
                                textLen--;
                            pos = pos + 10;
                            // the text ends where the sender's 16-byte font trailer begins with a space
                            while (pos + 1 < msgPkg.pGroupDownMsg43.wMsgLen)
                            {
                                // Only a unit at exactly wMsgLen - 16 can end the text. For
                                // example, wMsgLen 50 with 0x00 0x20 at 34 gives textLen 34 - 10 =
                                // 24, covering bytes 10 to 33.
                                if (pos == msgPkg.pGroupDownMsg43.wMsgLen - 16 && 00 == msgBytes[pos] && ' ' == msgBytes[pos + 1])
                                {
                                    break;
                                }
                                else
                                    pos = pos + 2;

                            }
                            // Without that unit, pos ends at wMsgLen for an even length, keeping
                            // the rounded length. For an odd length it ends at wMsgLen - 1, which
                            // gives the same wMsgLen - 11.
                            if (pos != msgPkg.pGroupDownMsg43.wMsgLen)
                                textLen = pos - 10;

                            {
                                pos = 10;
                                byte[] temp = new byte[textLen];
                                Tools.getBytesData(msgBytes, pos, temp, textLen);
                                // Emoticons are replaced before decoding. The text passed in
                                // always has an even length, which checkAndDelSelfCustomEmo needs.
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


    /**
     * Looks at every byte, not only every second one, for 0x15 with 0x36 two bytes later, and
     * returns on the first hit. A null or empty array gives false.
     */
    private boolean checkSelfDefineEmo(byte[] data)
    {
        boolean result = false;
        if (data == null || data.length <= 0)
        {
            return false;
        }
        for (int pos = 0; pos < data.length; pos++)
        {
            //查找自定义表情的标识 <: 0x15 0x00 0x36
            if (0x15 == data[pos] && (pos + 2 < data.length) && 0x36 == data[pos + 2])
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Copies text two bytes at a time, replacing each custom emoticon with strPicBytes, and adds
     * strTipBytes at the end when any emoticon was replaced. data must have an even length, or the
     * copy branch reads past its end.
     */
    private byte[] checkAndDelSelfCustomEmo(byte[] data)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean bHasPic = false;
        for (int pos = 0; pos < data.length; )
        {
            int len = 0;
            // An emoticon starts at a unit of 0x00 0x15, has '6' or '7' at pos + 3, and needs the
            // array to reach pos + 9.
            if (data[pos] == 0x00 && (pos + 1 < data.length) &&
                data[pos + 1] == 0x15 && (pos + 9 < data.length) &&
                (data[pos + 3] == '6' ||
                data[pos + 3] == '7'))
            {
                // two decimal digits give the length of the emoticon in characters
                len = ((data[pos + 7] - 0x30) * 10 + (data[pos + 9] - 0x30)) * 2;
            }
            // The digits at pos + 7 and pos + 9 give the emoticon's length in characters, which is
            // doubled to bytes, so digits '1' and '2' skip 24 bytes. A computed length of 0 or
            // less falls through to a plain copy.
            if (len > 0)
            {
                pos += len;
                bHasPic = true;
                try
                {
                    // ByteArrayOutputStream.write(byte[]) is inherited from OutputStream and
                    // declares IOException, which is why it sits in a try; the write(int) calls
                    // below need none.
                    baos.write(strPicBytes);
                }
                catch (Exception e)
                {
                }
            }
            else
            {
                baos.write(data[pos]);
                baos.write(data[pos + 1]);
                pos = pos + 2;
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

    /**
     * Reads a 4-byte uin and a 2-byte status for reply code 0. Any other reply code is accepted
     * with nothing read.
     */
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
                // Level 1 layout: uin 4, nick length 2, then the nick.
                msgPkg.dwUinBody = Tools.getLongData(bytePkg, nPos);
                nPos += 4;
                msgPkg.wNickLength = Tools.getShortData(bytePkg, nPos);
                nPos += 2;
                byte[] temp = new byte[msgPkg.wNickLength];
                Tools.getBytesData(bytePkg, nPos, temp, msgPkg.wNickLength);
                msgPkg.sNick = Tools.byte2Unicode(temp);
                nPos += msgPkg.wNickLength;

            } else if (msgPkg.wLevel == 2) {
                // Level 2 layout: uin, face, age and gender, then the nick and the province, each
                // length-prefixed.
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

                // Country, province, postcode, address and phone follow the nick, each as a 2-byte
                // length and its bytes.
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

                // Five page-related strings follow the email in this order: provider, real
                // station, station, number and type.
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

                // The GSM number, security and personal strings follow the face, then the city,
                // secret email and id card strings.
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

                // College comes after the three single-byte flags. The two range-checked bytes and
                // the blood type end the body.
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
                // For example, a body of 2 + 4 + 15 + 10 = 31 bytes holds two entries, with status
                // lengths 5 and 0.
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
            // Sub-commands other than 3 are accepted with only the two leading bytes read.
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
            // Each record is 14 bytes plus its nick and province, so one record with a 4-byte nick
            // and a 6-byte province takes 24 bytes.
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

                // The 16-byte session key is kept on the echo; this parser leaves KEY_IM
                // unchanged.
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
                // For example, wNum 2 with nicks of 3 and 5 bytes needs 4 + 16 + 18 = 38 bytes.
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
            msgPkg.cSubProtocol = bytePkg[offset];
            offset++;
            // Sub-protocol 1 carries only a result byte. Values other than 0, 1 and 3 are accepted
            // and nothing is parsed.
            if (msgPkg.cSubProtocol == 1) {
                msgPkg.cResult = bytePkg[offset];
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
	                    // For sub-protocol 0 an end byte follows the sub-protocol byte, so records
	                    // start at offset 2.
	                    msgPkg.cEnd = bytePkg[offset];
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
	                // When no record is counted, the arrays keep their previous values.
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
	                        // Each record reads seven length-prefixed strings, one more than the
	                        // six that makeGetFriendMemoPkg writes per record.
	                        msgPkg.dwQQuin[i] = Tools.getLongData(bytePkg, offset);
	                        offset += 4;
	                        msgPkg.cGender[i] = bytePkg[offset];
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
            msgPkg.cSubCmd = bytePkg[offset];
            offset++;
            msgPkg.cResult = bytePkg[offset];
            offset++;
            // Every sub-command starts with the sub-command, the result and a 4-byte sequence, 6
            // bytes in all.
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
                        msgPkg.cGroupNumber[i] = bytePkg[offset];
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
                int scanNameLen;
                int scanOffset = offset;
                while(scanOffset < bytePkg.length)
                {
                    // Steps over the number and sequence bytes together before reading the name
                    // length.
                    scanOffset += 2;
                    scanNameLen = Tools.getShortData(bytePkg, scanOffset);
                    // For example, an entry with a 6-byte name takes 2 + 2 + 6 = 10 bytes.
                    scanOffset+=2+scanNameLen;
                    num++;
                }
                // Unlike the sub-command 1 branch, the arrays are allocated even when num is 0.
                msgPkg.cGroupNumber =new byte[num];
                msgPkg.cGroupSeq = new byte[num];
                msgPkg.sGroupName = new String[num];
                int nameLen=0;
                for(int i=0;i<num;i++)
                {
                    msgPkg.cGroupNumber[i] = bytePkg[offset];
                    offset++;
                    msgPkg.cGroupSeq[i] = bytePkg[offset];
                    offset++;
                    nameLen = Tools.getShortData(bytePkg, offset);
                    offset+=2;
                    temp = new byte[nameLen];
                    Tools.getBytesData(bytePkg, offset, temp, nameLen);
                    offset+=nameLen;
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
            // For example, wNum 2 with nicks of 4 and 0 bytes needs 2 + 15 + 11 = 28 bytes.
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
                    msgPkg.cGender[i] = bytePkg[offset];
                    offset++;
                    msgPkg.cAge[i] = bytePkg[offset];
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
                    msgPkg.cProvinceID[i] = bytePkg[offset];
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
    private boolean anlyzQueryStat2Pkg(ImMsg msgSrc, byte[] bytePkg) {
        try {
            QueryStat2EchoMsg msgPkg = (QueryStat2EchoMsg) msgSrc;
            int offset = 0;
            msgPkg.cKeep = bytePkg[offset];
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
                // Each C2C key is a fixed 16-byte row, copied straight from its entry.
                msgPkg.C2CKey = new byte[msgPkg.wNum][16];
                msgPkg.dwUinLevel = new long[msgPkg.wNum];
                msgPkg.wRsSeq = new short[msgPkg.wNum];
                msgPkg.cRsRefresh = new byte[msgPkg.wNum];
                for (int i = 0; i < msgPkg.wNum; i++) {
                    msgPkg.dwQQUin[i] = Tools.getLongData(bytePkg, offset);
                    offset += 4;
                    msgPkg.cType[i] = bytePkg[offset];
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
                    msgPkg.cRsRefresh[i] = bytePkg[offset];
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
            // Unlike most parsers, this one does not check the reply code; it reads the body
            // whenever analyzePkg passes it on.
            msgPkg.charResult = bytePkg[offset];
            offset++;
            msgPkg.dwSenderRemain = Tools.getLongData(bytePkg, offset);
            offset += 4;
            msgPkg.charSenderStatus = bytePkg[offset];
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
            msgPkg.charGsmCount = bytePkg[offset];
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
                    msgPkg.charGsmResult[i] = bytePkg[offset];
                    offset++;
                    msgPkg.charGsmStatus[i] = bytePkg[offset];
                    offset++;
                }
            }
            msgPkg.charUinCount = bytePkg[offset];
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
                    msgPkg.charUinResult[i] = bytePkg[offset];
                    offset++;
                    msgPkg.charUinStats[i] = bytePkg[offset];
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
            byte subCmd = bytePkg[offset];
            offset++;
            byte result = bytePkg[offset];
            offset++;
            // On a nonzero result the rest of the packet is error text. rt stays false, so the
            // caller still gets null.
            if (result != 0) {
                // The error text runs from offset 2 to the end of the packet.
                int len = bytePkg.length - 1 - 1;
                byte[] temp = new byte[len];
                Tools.getBytesData(bytePkg, offset, temp, len);
                msgPkg.sErrorInfo = Tools.byte2Unicode(temp);
                rt = false;
            } else {
                switch (subCmd) {
                    // Sub-commands 2 and 3 also leave rt false and therefore return null.
                    case GRP_ADD_DEL_MEMBER:
                    case GRP_MODIFY_GROUP_INFO:
                        break;

                    case GRP_GET_GROUPINFO:
                        // The sub-parser's cResult check sees the field as the new object was
                        // constructed. result and subCmd are copied in only after a successful
                        // parse.
                        msgPkg = new GrpGetInfoEchoMsg();
                        rt = parsGrpGetInfoMsg(msgPkg, bytePkg);
                        break;

                    case GRP_GET_MEMBER_INFO:
                        msgPkg = new GrpGetMemInfoEchoMsg();
                        rt = parsGrpGetMemInfoMsg(msgPkg, bytePkg);
                        break;                    
                    case GRP_GET_MEMBER_STAT:
                        msgPkg = new GrpGetMemStatEchoMsg();
                        rt = parsGrpGetMemStatMsg(msgPkg, bytePkg);
                        break;
                        
                    case GRP_FIND_GROUP:
                    case GRP_APPLY_JOIN_GROUP:
                    case GRP_ACCEPT_DENY_JOIN_GROUP:
                    case GRP_EXIT_GROUP:
                    case GRP_SEND_MSG:
                    
                    case GRP_GET_OWN_GROUPLIST:
                    case GRP_UPDATE_MEMBER_INFO:
                    case GRP_GET_MEMBER_BASEINFO:
                    case GRP_GET_MEMBER_DETAIL_INFO:
                    case GRP_GET_GROUP_FRAME:
                    case GRP_C2C_MSG:
                    case GRP_BROADCAST_MSG:
                    case GRP_NEW_SEND_MSG:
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
            // Fixed fields run from offset 2 to 24: group uin, code, type, owner, option, class
            // and info sequence. The 2-byte name length sits at 24, so the name starts at 26.
            msgPkg.dwGroupUin = Tools.getLongData(bytePkg, offset);
            offset += 4;
            msgPkg.dwGroupCode = Tools.getLongData(bytePkg, offset);
            offset += 4;
            msgPkg.cGroupType = bytePkg[offset];
            offset++;
            msgPkg.dwGroupOwnerUin = Tools.getLongData(bytePkg, offset);
            offset += 4;
            msgPkg.cGroupOption = bytePkg[offset];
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
            // The face and the memo length sit between the name and the memo, and the finger memo
            // follows the memo.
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
            int scanOffset = offset;
            while (scanOffset < bytePkg.length) {
            	scanOffset += 4;
            	scanOffset += 1;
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
        // Returns true for any cResult. Failures surface only as exceptions, which anlyzGrpMsgPkg
        // catches.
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
            int scanOffset = offset;
            while (scanOffset < bytePkg.length) {
            	scanOffset += 4;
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

    private boolean parsGrpGetMemInfoMsg(GrpEchoMsg msg, byte[] bytePkg)
    {
        GrpGetMemInfoEchoMsg msgPkg = (GrpGetMemInfoEchoMsg)msg;

        if (msgPkg.cResult == 0)
        {
            // Records start at offset 6, after the sub-command, the result and the 4-byte group
            // uin.
            int iOffset = 2;

            // 群 QQ 号码或者群 ID
            msgPkg.dwGroupUin = Tools.getLongData(bytePkg, iOffset);
            iOffset += 4;

            // 先遍历一遍数据，计算群成员的个数
            int num, i = iOffset;

            // Each record is uin 4, face 2, age 1, gender 1, nick length 2, the nick and a 4-byte
            // flag, 14 + nick bytes. Counting stops at the first record that would run past the
            // end, so a short tail is ignored rather than counted. After the 6-byte head, two
            // records with 4-byte nicks fill 36 bytes and count 2.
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

                // A negative length also stops counting, so the second pass never allocates a
                // negative array.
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
            // A non-zero cResult also returns true, with no fields read.
            return true;
        }
    }

    /**
     * Parses a CC text message: the 46-byte CC header first, then a 4-byte sequence, a type byte
     * and the text to the end of the data. Any exception leaves the result false.
     */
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
            // Type 5 carries no text here, so sCCTxtMsg is left as it was.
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

    /**
     * Reads the CC header in a fixed order and returns its size, which is always 46. msgPkg must
     * be a CCHead, and its sessionKey array must already be allocated, since 16 bytes are copied
     * into it.
     */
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
        // This field lands at offset 32, which is where analyzePkg and getCCSubCmd read the CC
        // sub-command.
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

    /**
     * The body is the sub-command, a 2-byte length and the code encoded by Unicode2Byte, so an
     * encoding of 8 bytes gives 11.
     */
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

        return makeImPkg(uin, seq, CMD_VALIDATE_CODE, buf.length, buf);
    }

    /**
     * There is no try here, so an exception reaches analyzePkg's catch, which returns null.
     */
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

                    // Sub-command 1 layout: a 2-byte note length, the note, a 2-byte picture
                    // length and the picture. A note length of 0 or less skips the note.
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
                    // The picture array is always allocated here, empty for length 0. A negative
                    // length throws.
                    msg.byteArrVerifyCodePic = new byte[msg.wVerifyCodePicLen];

                    Tools.getBytesData(bytePkg, offset, msg.byteArrVerifyCodePic,
                        msg.wVerifyCodePicLen);

                    offset += msg.wVerifyCodePicLen;

                    rt = true;
                    break;
                case 2:

                    msg.cResult = bytePkg[offset];
                    offset += 1;

                    // Result 0 reads nothing more and result 1 carries a new picture. Other
                    // results are accepted as well.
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

    /**
     * Parses search-by-nick results: a 2-byte count, then for each record uin 4, nick length and
     * nick, province length and province, and face 2, so 10 bytes plus the strings.
     */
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

                // A count of 0 or less is accepted with the arrays untouched.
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

                        // A zero-length string leaves its slot null and the offset unchanged.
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
        // rt is still false after any exception.
        return rt;
    }

    /**
     * One-byte body carrying subCmd. analyzePkg keeps the reply's body raw.
     */
    public byte[] makeMailPkg(long uin, short seq, byte subCmd)
    {
        byte[] buf = new byte[1];

        int offset = 0;
        buf[offset] = subCmd;
        offset += 1;

        return makeImPkg(uin, seq, CMD_MAIL_INFO, buf.length, buf);
    }

    /**
     * Requests custom face data for several users. Any null or empty array yields null, and
     * cUserType and cGetImageType must hold at least as many entries as dwDstUin.
     */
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
        // 8 header bytes plus 6 per user, so three users give 26.
        int bodylen = iLen + cUserNum * 6;

        byte[] body = new byte[bodylen];

        int iBodyOffset = 0;
        Tools.Word2Byte(body, iBodyOffset, CustomFaceItem.SUBCMD_GET_HEAD_URL_TIMESTAMP);
        iBodyOffset += 2;

        body[iBodyOffset] = CustomFaceItem.MSG_VERSION;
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

        return makeImPkg(uin, seq, CMD_GET_CUSTOMFACE, body.length, body);

    }

    /**
     * Parses the custom face reply. A version byte other than MSG_VERSION returns false, and any
     * other sub-command is accepted after the result byte.
     */
    public boolean analysGetCustomFaceUrl(ImMsg msg, byte[] data)
    {
        boolean rt;
        try
        {
            CustomFaceItem customFaceItem = (CustomFaceItem) msg;
            int offset = 0;

            customFaceItem.wSubCmd = Tools.getShortData(data, offset);
            offset += 2;

            customFaceItem.cMsgVersion = data[offset];
            offset += 1;

            if (customFaceItem.cMsgVersion != CustomFaceItem.MSG_VERSION)
            {
                rt = false;
            }
            else
            {
                // Skips the 4-byte field that the request sends as zeros.
                offset += 4;

                customFaceItem.cResult = data[offset];
                offset += 1;

                switch (customFaceItem.wSubCmd)
                {
                    case CustomFaceItem.SUBCMD_GET_HEAD_URL_TIMESTAMP: // 获取图片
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
                                // the images of all users, one after another
                                customFaceItem.cImageType = new byte[0];
                                customFaceItem.cstrHashArr = new String[0];
                                customFaceItem.dwFlagArr = new long[0];
                                customFaceItem.cFileType = new byte[0];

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
                                        // n is the number of images already stored for earlier
                                        // users, and the four arrays grow by this user's count
                                        // through Arrays.copyOf. If one user has 2 images and the
                                        // next has 3, the arrays end at length 5, with the second
                                        // user's images at 2 to 4.
                                        int n = customFaceItem.cImageType.length;
                                        customFaceItem.cImageType = java.util.Arrays.copyOf(customFaceItem.cImageType, n + customFaceItem.wImageNum[i]);

                                        byte[] cstrHashLen = new byte[customFaceItem.wImageNum[i]];

                                        customFaceItem.cstrHashArr = java.util.Arrays.copyOf(customFaceItem.cstrHashArr, n + customFaceItem.wImageNum[i]);
                                        customFaceItem.dwFlagArr = java.util.Arrays.copyOf(customFaceItem.dwFlagArr, n + customFaceItem.wImageNum[i]);
                                        customFaceItem.cFileType = java.util.Arrays.copyOf(customFaceItem.cFileType, n + customFaceItem.wImageNum[i]);

                                        for (int k = 0; k < customFaceItem.wImageNum[i]; k++)
                                        {
                                            customFaceItem.cImageType[n + k] = data[offset];
                                            offset += 1;

                                            // Each image is type 1, hash length 1, the hash, flag
                                            // 4 and file type 1. The hash is decoded as UTF-8, and
                                            // a length byte of 0 or less leaves that hash slot
                                            // null.
                                            cstrHashLen[k] = data[offset];
                                            offset += 1;

                                            if (cstrHashLen[k] > 0)
                                            {
                                                tmp = new byte[cstrHashLen[k]];
                                                Tools.getBytesData(data, offset, tmp, cstrHashLen[k]);

                                                offset += cstrHashLen[k];
                                                customFaceItem.cstrHashArr[n + k] = Tools.utf8Byte2String(
                                                    tmp, 0, cstrHashLen[k]);
                                            }

                                            customFaceItem.dwFlagArr[n + k] = Tools.getLongData(data,
                                                offset);
                                            offset += 4;

                                            customFaceItem.cFileType[n + k] = data[offset];
                                            offset += 1;
                                        }
                                    }
                                }
                            }

                            // 拷贝签名字符串
                            short signstringlen = Tools.getShortData(data, offset);
                            // After the users come a length-prefixed signature stored as a hex
                            // string, two 4-byte addresses and the next uin to query.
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
                            // Result 1 carries a 4-byte error type and a length-prefixed UTF-8
                            // message.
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

    /**
     * The body is subCmd, then the self uin from the static getSelfUin call rather than the uin
     * argument, then a 2-byte count and 4 bytes per uin: 7 + 4n, so three uins give 19. An empty
     * list yields null.
     */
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
        return makeImPkg(uin, seq, CMD_GET_MQQIng_INFO, body.length, body);
    }

    /**
     * The same list layout without the self uin: 3 + 4n bytes, so three uins give 15. An empty
     * list yields null.
     */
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
        return makeImPkg(uin, seq, CMD_GET_MQQ_INFO, body.length, body);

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

                // A negative count throws here, and the method returns false.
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

            // A non-zero result returns false after only the first 6 bytes are read.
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

            // All four arrays are sized from num before the sub-command is checked. Sub-command 2
            // leaves cCmd and iLevels zero, and other sub-commands leave every array zero.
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

    /**
     * The body is subCmd and a 4-byte time, 5 bytes.
     */
    public byte[] makeUpdateProfilePkg(long uin, short seq, byte subCmd, long time)
    {
        int len = 1 + 4;

        byte[] body = new byte[len];

        int offset = 0;
        body[offset] = subCmd;
        offset += 1;

        Tools.DWord2Byte(body, offset, time);
        offset += 4;

        return makeImPkg(uin, seq, CMD_UPDATE_PROFILE, body.length, body);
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

        // Each message costs 7 fixed bytes plus its encoding, so two messages encoding to 6 and 10
        // bytes give 1 + 14 + 16 = 31.
        int pkgLen = 1 + count * (1 + 4 + 2);
        for (int i = 0; i < count; i++)
        {
            msgBytes[i] = Tools.Unicode2Byte(message[i]);
            pkgLen += msgBytes[i].length;
        }

        byte[] body = new byte[pkgLen];

        int offset = 0;
        // The count is stored in one byte, so only its low 8 bits are sent.
        body[offset] = (byte)count;
        offset += 1;

        for (int i = 0; i < count; i++)
        {
            body[offset] = cSend[i];
            offset += 1;

            // The same friendUin is written into every entry.
            Tools.DWord2Byte(body, offset, friendUin);
            offset += 4;

            Tools.Word2Byte(body, offset, (short)msgBytes[i].length);
            offset += 2;

            Tools.copyData(body, offset, msgBytes[i], msgBytes[i].length);
            offset += msgBytes[i].length;
        }

        return makeImPkg(uin, seq, CMD_UPLOAD_MSG, body.length, body);
    }
}
