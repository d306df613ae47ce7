package com.tencent.gqq2008.core.comm;

import com.tencent.gqq2008.core.comm.struct.Add2ListEchoMsg;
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
import com.tencent.q5.util.Tools;

/**
 * Parses incoming IM packets into typed messages. The packet has a 14-byte header (a lead byte,
 * then length, version, command, sequence, uin and reply code), the body, and one trailing byte.
 */
public class ImMsgPkger {
	/**
	 * Set from every 0x49 reply, with whatever byteArrKey holds at that point, including when no
	 * key was read.
	 */
	public byte[] KEY_IM = null;
	/**
	 * Returns null for a null, short or length-mismatched packet, for an unknown or unaccepted
	 * command, or when any step throws. newPackage, if non-empty, replaces the body for all
	 * commands except 0x49.
	 */
	public ImMsg analyzePkg(byte[] byPackage, byte[] newPackage) {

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
			if (wPkgLength < 15) {
				return null;
			}

			int shPackageSize = Tools.getShortData(byPackage, 1);
			// The length field at offset 1 must equal the received size exactly, so truncated or
			// concatenated data is dropped.
			if (shPackageSize != byPackage.length) {
				return null;
			}
			int wCmd = Tools.getShortData(byPackage, 5);
			byte cReplyCode = byPackage[13];
			// plain message with the header only, kept for commands that build no own type
			msgPkg = new ImMsg();
			analysePkgHead(msgPkg, byPackage);
			byte[] byBodyTmp = byPackage;
			int nBodyLength = 0;
			int nBodyOffset = 0;

			if (wCmd == 0x49) {// 73
				// For 0x49 the body is read straight from the raw packet after the header. For
				// example, a 40-byte packet gives 25 body bytes starting at offset 14.
				nBodyOffset = 0;
				nBodyOffset += 14;
				nBodyLength = wPkgLength - 15;
			} else {
				if (shPackageSize - 15 > 0) {
					// A separately supplied body is used whole, from offset 0.
					if (newPackage != null && newPackage.length > 0) {
						byBodyTmp = newPackage;
						nBodyOffset = 0;
						nBodyLength = byBodyTmp.length;
					} else {
						nBodyOffset = 0;
						nBodyLength = wPkgLength - 15;
					}
				} else {
					nBodyOffset = 0;
					nBodyLength = wPkgLength - 15;
				}
			}
			// Error replies are returned as the plain header-only message with strError set,
			// before any command parser runs.
			if (cReplyCode == 0x01) {// 错误信息
				byte[] byMsg = new byte[nBodyLength];
				Tools.getBytesData(byBodyTmp, nBodyOffset, byMsg, nBodyLength);
				msgPkg.strError = Tools.byte2Unicode(byMsg);
				return msgPkg;
			}

			switch (wCmd) {
			case 0x50:// 80
				msgPkg = new LoginEchoMsg();
				// The typed object replaces the one created above, so its header has to be filled
				// again.
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeLoginPkg(msgPkg, byBodyTmp);
				break;
			case 0x52:// 82
				msgPkg = new HelloEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeHelloPkg(msgPkg, byBodyTmp);
				break;
			case 0x53:// 83
				msgPkg = new QueryStatEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeQueryStatPkg(msgPkg, byBodyTmp);
				break;
			case 0x54:// 84
				msgPkg = new ListEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeListPkg(msgPkg, byBodyTmp);
				break;
			case 0x58:// 88
				msgPkg = new UpdateStatEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeUpdateStatPkg(msgPkg, byBodyTmp);
				break;
			case 0x5a:// 90
				msgPkg = new GetInfoEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeGetInfoPkg(msgPkg, byBodyTmp);
				break;
			case 0x5B:// 91
				msgPkg = new FingerEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeFingerPkg(msgPkg, byBodyTmp);
				break;
			case 0x5C:// 92
				msgPkg = new Add2ListEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeAddtoListPkg(msgPkg, byBodyTmp);
				break;

			case 0x5F:// 95, 不产生结果
				msgPkg = new NoMsgBodyEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				// bReadOk stays false, so this command yields null.
				break;
			case 0x63:// 99
				msgPkg = new SmsEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeSmsMsgPkg(msgPkg, byBodyTmp);
				break;
			case 0x64:// 100
				msgPkg = new GetSigEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeGetSignPkg(msgPkg, byBodyTmp);
				break;
			case 0x65:// 101
				int cc_cmd_pos = 32;
				msgPkg = new CCTxtMsg();
				// The sub-command sits at offset 32 of the body. Only 0x0B is parsed; any other
				// value yields null.
				short wCCsubCmd = Tools.getShortData(byBodyTmp, cc_cmd_pos);
				if (wCCsubCmd == 0x0B) {
					analysePkgHead(msgPkg, byPackage);
					bReadOk = parseCCTxtMsg(msgPkg, byBodyTmp);
				}
				break;
			case 0x69:// 105
				msgPkg = new GetSmpInfoEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				
				bReadOk = anlyzGetSmplInfoMsgPkg(msgPkg, byBodyTmp);
				break;
			case 0x6A:// 106
				msgPkg = new GetOffInfoEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeGetOffInfoPkg(msgPkg, byBodyTmp);
				break;
			case 0x6B:// 107
				msgPkg = new GetFriendMemEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeGetFriendMemPkg(msgPkg, byBodyTmp);
				break;
			case 0x6C:// 108
				msgPkg = new FriendGroupInfoEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeGetFriendGroupInfoPkg(msgPkg, byBodyTmp);
				break;
			case 0x6D:// 109
				msgPkg = new GrpEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				// The parser returns the message to hand back, which may differ from the one
				// passed in. Null means failure.
				msgPkg = anlyzGrpMsgPkg(msgPkg, byBodyTmp);
				if(msgPkg != null){
					bReadOk = true;
				}
				break;
			case 0x66:// 102
				msgPkg = new NoMsgBodyEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = true;
				break;
			case 0x71:// 113
				msgPkg = new QueryStat2EchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = anlyzQueyStat2Pkg(msgPkg, byBodyTmp);
				break;
			case 0x72:// 114
				msgPkg = new FriendFlagExEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = anlyzFriendFlagExPkg(msgPkg, byBodyTmp);
				break;
			case 0x6F:// 111
				msgPkg = new FingerMEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = anlyzFingerMPkg(msgPkg, byBodyTmp);
				break;
			case 0x6E:// 110
				// Accepted with the header-only message built before the switch.
				bReadOk = true;
				break;

			case 0x70:// 112
				bReadOk = true;
				break;

			case 0X73:// 115
			case 0x74:// 116

				// bReadOk stays false, so these yield null.
				break;
			case 0X75:// 117

				msgPkg = new NoteRedirectMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeNoteRedirect(msgPkg, byBodyTmp);
				break;
			case 0X51 :// 81
            case 0X55 :// 85
            case 0X5D :// 93
            case 0X5E :// 94
            case 0X62 :// 98
                msgPkg = new NoMsgBodyEchoMsg();
                analysePkgHead(msgPkg, byPackage);
                bReadOk = true;
                break;
            case 0X57 :// 87
                msgPkg = new NoMsgBodyEchoMsg();
                analysePkgHead(msgPkg, byPackage);
                bReadOk = true;
                break;
            case 0X56: // 86 服务器主动发送的消息
                msgPkg = new ServerMsg();
                analysePkgHead(msgPkg, byPackage);
                bReadOk = analyzeServerMsgPkg(msgPkg, byBodyTmp,byPackage);
                break;
            case 0X59: // 89，不产生结果 
                msgPkg = new NoMsgBodyEchoMsg();
                // bReadOk stays false, so this command yields null.
                analysePkgHead(msgPkg, byPackage);
                break;
			case 0X77:// 119
				msgPkg = new ValidateCodeEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeValidateCode(msgPkg, byBodyTmp);
				break;
			case 0X78: // 120
				msgPkg = new FingerByNickEcho();
				analysePkgHead(msgPkg,byPackage);
				bReadOk = analyzeFingerByNick(msgPkg, byBodyTmp);
				break;
			case 0X49: // 73 Get init key
				msgPkg = new GetKeyEchoMsg();
				// No analysePkgHead here, because anlyzGetKeyPkg reads the header from the same
				// buffer itself.
				bReadOk = anlyzGetKeyPkg(msgPkg, byBodyTmp);
				KEY_IM = ((GetKeyEchoMsg) msgPkg).byteArrKey;
				break;
			case 0x82:// 130
				msgPkg = new CustomFaceItem();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analysGetCustomFaceUrl(msgPkg, byBodyTmp);
				break;
			case 0x83:// 131
				msgPkg = new MQQInfoEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeGetMQQInfo(msgPkg, byBodyTmp);
				break;
			case 0x84:// 132
				msgPkg = new MQQIngInfoEchoMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = analyzeGetMQQIngInfo(msgPkg, byBodyTmp);
				break;
			case 0X85:// 133
				msgPkg = new ImMsg();
				analysePkgHead(msgPkg, byPackage);
				bReadOk = true;
				break;
			default:
				bReadOk = false;
				break;
			}
			
			if (bReadOk) {
				return msgPkg;
			}else{
				return null;
			}
		} catch (Exception e) {
		}
		return null;
	}
    /**
     * 
     * 解析引导客户端连接到另外一个服务器的报文包
     */
    private boolean analyzeNoteRedirect(ImMsg msgPkg, byte[] byPackage) {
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
		return bReadOk;
	}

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
				msgPkg.dwServerIP = Tools.getLongData(bytePkg, p);// 4
				p += 4;
				Tools.copyData(msgPkg.wServerPort, 0, bytePkg, 2);// 2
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
	
}
