/*
 * Builds the binary config request and applies the config reply to the shared Config state.
 * makePackage frames the caller's item IDs and sequence numbers, plus an appended update-client
 * entry, between STX and ETX bytes. parseConfig decodes the reply header into a ConfigRespStruct,
 * then walks the body's item records. Each record is decrypted, dispatched by ID to a buildItem_
 * method that refills one Config object, and at the end everything is saved through
 * Config.manager. The decryption key is computed from QQ.getSelfUin() and QQ.lc at parse time, so
 * both must be set whenever a reply is parsed.
 */
package com.tencent.gqq2008.core.config;

import com.tencent.gqq2008.core.comm.util.Cryptor;
import com.tencent.gqq2008.core.comm.util.MD5;
import com.tencent.gqq2008.core.config.struct.BaseConf;
import com.tencent.gqq2008.core.config.struct.PicAndAdConf;
import com.tencent.gqq2008.core.config.struct.SMSConf;
import com.tencent.gqq2008.core.config.struct.SpaceConf;
import com.tencent.gqq2008.core.config.struct.TextConf;
import com.tencent.gqq2008.core.config.struct.URLConf;
import com.tencent.gqq2008.core.im.QQ;
import com.tencent.q5.util.Tools;

import java.io.UnsupportedEncodingException;

/**
 * 配置包组包解析类
 * 1. 组配置请求包
 * 2. 解析配置回应包
 * 3. 调用相应的类,建立，存储各种数据
 */
public class ConfigParser {
    /**
     * Written into every request and required to match the reply's version field; any other reply
     * version makes parseConfig return false.
     */
    private static final short VERSION = (short)0x0300;
    private static final byte STX = (byte) 0x02;
    private static final byte ETX = (byte) 0x03;
    /**
     * Fixed request bytes outside the item list: STX 1, version 2, command 2, uin 4, QQ.lc 16,
     * screen type 1, ETX 1, which totals 27.
     */
    private static final int MIN_REQUEST_LEN = 27;
    /**
     * Reply bytes outside the body: STX 1, version 2, command 2, server time 4, reply code 1, plus
     * one trailing byte, which totals 11; a reply must be longer than this to be decoded at all.
     */
    private static final int MIN_REPLY_LEN = 11;
    private static final short CMD_REQUEST_CONFIG = (short)0x0001;

    /**
     * Item IDs travel as 2-byte words in the request and select the builder in
     * parseConfig_buildItem.
     */
    public static final short WCID_METRIX = (short) 0x0001;
    public static final short WCID_ROLL_AD = (short) 0x0002;
    public static final short WCID_CHATROOM_AD = (short) 0x0003;
    public static final short WCID_UPDATE_CLIENT = (short) 0x0004;
    public static final short WCID_QQ_SPACE = (short) 0x0005;
    public static final short WCID_SMS_CONFIG = (short) 0x0006;
    public static final short WCID_SERVER_LIST = (short) 0x0007;
    public static final short WCID_INFO_TEXT = (short) 0x0008;
    public static final short WCID_URL = (short) 0x0009;
    public static final short WCID_AD_PIC_NEW = (short) 0x000A;
    public static final short WCID_AD_TXT = (short) 0x000B;
    public static final short WCID_AD_PIC = (short) 0x000C;
    public static final short WCID_VIP_TEXT = (short) 0x000E;

    /**
     * Entries are added to a list only when their show byte equals this value.
     */
    private static final int SHOW_TYPE_ON = 1;
    
	/**
	 * Mixed into the MD5 input of generateConfigKey, so changing it changes every decryption key.
	 */
	private static final String CONFIG_KEY = "E1D84CC825147ECD";

	/**
	 * 构建配置请求包
	 * @param item item中携带的配置包版本相关信息
	 * @return 配置请求包
	 */
	public static byte[] makePackage(BaseConf[] item){
		// One extra slot for the update-client entry that is always appended after the caller's
		// items, so the loop below runs item.length times.
		short configNum = (short)(item.length +1); //末尾附加的 wcid=4 项
		// The body is a 2-byte count plus 6 bytes (2-byte ID, 4-byte sequence) per entry; with 2
		// items, configNum is 3, contentLen is 20 and the packet is 47 bytes.
		int contentLen = 2 + configNum*6;
		int len = contentLen+MIN_REQUEST_LEN;
		byte[] msg = new byte[len];
		int index = 0;
		msg[index] = STX;
		index++;
		Tools.Word2Byte(msg, index, VERSION);
		index += 2;
		Tools.Word2Byte(msg, index, CMD_REQUEST_CONFIG);
		index += 2;
		Tools.DWord2Byte(msg, index, QQ.getSelfUin());
		index += 4;
		// Sixteen bytes of the packet are reserved for QQ.lc.
		Tools.copyData(msg, index, QQ.lc.getBytes(), 16);
		index += 16;
		
		msg[index] = Config.SCREEN_SIZE_TYPE; //添加横竖屏字段
		index ++; 
		
		Tools.Word2Byte(msg, index, configNum);
		index += 2;
		for(int i=0; i<configNum-1; i++){
			Tools.Word2Byte(msg, index, item[i].getWCID());
			index += 2;
			Tools.DWord2Byte(msg, index, item[i].dwSEQ);
			index += 4;
		}
		//附加 wcid=4 项
		Tools.Word2Byte(msg, index, WCID_UPDATE_CLIENT); //wcid=4
		index += 2;
		// The update entry's sequence is always 0 rather than a stored value.
		Tools.DWord2Byte(msg, index, 0L); //序列号
		index += 4;
		
		msg[index] = ETX;
		index++;
		
		// Consistency check between the computed length and the bytes actually written; a mismatch
		// returns null, so callers must handle null.
		if(index != msg.length){
			return null;
		}
		return msg;
	}
	
	/**
	 * 解析配置更新回应包，更新相应配置文件
	 * @param buf：回应包数据
	 * @param configPackage：配置回应结构体 函数返回结果
	 * @return: boolean -解析成功:TRUE  解析失败:FALSE
	 */
	public static boolean parseConfig(byte[] buf, ConfigRespStruct configPackage) {
		// An empty buffer fails immediately without touching configPackage.
		if ((buf == null) || (buf.length == 0)) {
			return false;
		}
		// Fills configPackage in place; if the buffer is too short or lacks STX, nothing is
		// written, and the default version 0 then fails the check below.
		parseConfig_bytes2configrespstruct(buf, configPackage);
		if (configPackage.version != VERSION) {
			return false;
		}
		// A non-zero code leaves the text in errorMsg and replyMsg unset, so the body is never
		// parsed.
		if (configPackage.replyCode != 0) { // 0代表成功
			parseConfig_handleError(configPackage);
			return false;
		}
		if ((configPackage.replyMsg == null) || (configPackage.replyMsg.length == 0)) {
			return false;
		}
		// Only reached with a successful code and a non-empty body; this is the step that changes
		// the global Config state.
		parseConfig_struct2configfiles(configPackage);
		return true;
	}
	
	/**
	 * 解析回应包，回应包解包
	 * @param data：接收的回应包
	 * @param resp:回应包解析结构体
	 */
	private static void parseConfig_bytes2configrespstruct(byte[] data, ConfigRespStruct resp) {
		// Requires at least one byte beyond the 11 overhead bytes, so a reply without a body is
		// ignored.
		if ((data != null) && (data.length > MIN_REPLY_LEN)) {
			int index = 0;
			byte cStx = data[index];
			index ++;
			if (cStx == STX) {
				resp.version = Tools.getShortData(data, index);
				index += 2;
				resp.cmd = Tools.getShortData(data, index);
				index += 2;
				// Scaled by 1000, the same treatment the builders apply to dwSTM and dwETM.
				resp.serverTime = Tools.getLongData(data, index)* 1000L;
				index += 4;
				resp.replyCode = data[index];
				index ++;
				// The body runs from offset 10 up to but excluding the last byte; a 20-byte reply
				// gives a 9-byte body.
				int replyMsgLen = data.length - MIN_REPLY_LEN;
				// The same span is read either as raw item records or, on a non-zero code, as an
				// error string.
				if (resp.replyCode == 0){
					resp.replyMsg = new byte[replyMsgLen];
					Tools.getBytesData(data, index, resp.replyMsg, replyMsgLen);
				}else{
					resp.errorMsg = Tools.getUTFString(data, index, replyMsgLen);
				}
				index += replyMsgLen;
			}
		}
	}

	/**
	 * 解析配置更新回应包
	 * @param pkg:解包后的结构体
	 */
	private static void parseConfig_struct2configfiles(ConfigRespStruct pkg) {
		// Body layout: a 2-byte record count, then per record a 2-byte ID, a 2-byte length and
		// that many encrypted bytes.
		int index = 0;
		int msgLen = pkg.replyMsg.length;
		// Fewer than two bytes means zero records; a count read with its top bit set is negative,
		// so the loop does not run.
		int configNum = (msgLen < 2) ? 0 : Tools.getShortData(pkg.replyMsg, index);
		index += 2;
		for (int i = 0; i < configNum; i++) {
			// Stops quietly when fewer than 4 bytes remain for the next ID and length.
			if (msgLen - index < 4) {
				break;
			}
			short wCID = Tools.getShortData(pkg.replyMsg, index);
			index += 2;
			int dataLen = Tools.getShortData(pkg.replyMsg, index);
			index += 2;
			// A length of 0x8000 or more reads as negative, and a length past the end means
			// truncation; both end the walk, and records already applied are kept.
			if (dataLen < 0 || dataLen > msgLen - index) {
				break;
			}
			byte[] data = new byte[dataLen];
			Tools.getBytesData(pkg.replyMsg, index, data, data.length);
			index += data.length;
			parseConfig_files2configitem(wCID, data);
		}
		// Runs even when no record was applied, persisting whatever state the loop left.
		Config.manager.saveAllConfigItem();
	}

	/**
	 * Each record is handled on its own: a failed decryption or a truncated payload drops only
	 * that record.
	 */
	private static void parseConfig_files2configitem(int wCID, byte[] data) {
		Cryptor cryptor = new Cryptor();
		// The key is recomputed per record from the current uin and QQ.lc; a null result means
		// decryption failed.
		data = cryptor.decrypt(data, generateConfigKey());
		if (data == null) {
			return;
		}
		// The builders read without bounds checks, so a short payload surfaces as one of these
		// exceptions; a list already cleared by removeAll stays cleared or only partly filled.
		try {
			parseConfig_buildItem(wCID, data);
		} catch (IndexOutOfBoundsException e) {
			// 配置项数据不完整，忽略该项
		} catch (NegativeArraySizeException e) {
			// 配置项数据不完整，忽略该项
		}
	}

	private static void parseConfig_buildItem(int wCID, byte[] data) {
		// Most cases clear the target list and drop its default flag before rebuilding, so a
		// record fully replaces the earlier content; the update and server-list cases write into
		// existing objects instead.
		switch (wCID) {
			case WCID_METRIX:
				break;
			case WCID_ROLL_AD:
				break;
			case WCID_CHATROOM_AD:
				break;
			case WCID_UPDATE_CLIENT:
				buildItem_Update(Config.manager.updateStruct, data);
				break;
			case WCID_QQ_SPACE:
				Config.spaceConfig.removeAll();
				Config.spaceConfig.setDefault(false);
				buildItem_QQSpace(Config.spaceConfig, data);
				break;
			case WCID_SMS_CONFIG:
				Config.smsConfig.removeAll();
				Config.smsConfig.setDefault(false);
				buildItem_SMS(Config.smsConfig, data);
				break;
			case WCID_SERVER_LIST:
				// For server lists, clearing happens inside the builder, once per priority group.
				buildItem_ServerList(Config.imServerConfig, Config.relayServerConfig, data);
				break;
			case WCID_INFO_TEXT:
				Config.operateInfoConfig.removeAll();
				Config.operateInfoConfig.setDefault(false);
				// Informational text and VIP text share one payload format and are parsed by the
				// same builder into different lists.
				buildItem_OperateSecret(Config.operateInfoConfig, data);
				break;
			case WCID_URL:
				Config.urlConfig.removeAll();
				Config.urlConfig.setDefault(false);
				buildItem_URL(Config.urlConfig, data);
				break;
			case WCID_AD_PIC_NEW:
				Config.otherListPicConfig.removeAll();
				Config.otherListPicConfig.setDefault(false);
				buildItem_OtherListPic(Config.otherListPicConfig, data);
				break;
			case WCID_AD_TXT:
				break;
			case WCID_AD_PIC:
				Config.flashLogoConfig.removeAll();
				Config.flashLogoConfig.setDefault(false);
				buildItem_FlashLogo(Config.flashLogoConfig, data);
				break;
			case WCID_VIP_TEXT:
				Config.vipConfig.removeAll();
				Config.vipConfig.setDefault(false);
				buildItem_OperateSecret(Config.vipConfig, data);
				break;
		}
	}

	private static byte[] generateConfigKey() {
		byte[] key;
		// The key input is the decimal uin, then QQ.lc, then CONFIG_KEY; the first 16 characters
		// of the MD5 string become the key.
		String str = MD5.toMD5(new StringBuilder(String.valueOf(QQ.getSelfUin())).append(QQ.lc).append(CONFIG_KEY).toString()).substring(0, 16);
		try {
			// ISO-8859-1 maps each character to one byte, giving a 16-byte key; the platform
			// default encoding is only a fallback.
			key = str.getBytes("ISO8859_1");
		} catch (UnsupportedEncodingException e) {
			key = str.getBytes();
		}
		return key;

	}

	private static void parseConfig_handleError(ConfigRespStruct pkg) {
    }

	/**
	 * Common builder header: a 4-byte sequence, 4-byte start and end times (both scaled by 1000),
	 * then a 1-byte entry count read as signed, so counts above 127 give no entries.
	 */
	private static void buildItem_Matrix(PicAndAdConf item, byte[] data) {
		int i;
		int offset = 0;
		item.dwSEQ = Tools.getLongData(data, offset);
		offset += 4;
		item.dwSTM = Tools.getLongData(data, offset)* 1000L;
		offset += 4;
		item.dwETM = Tools.getLongData(data, offset)* 1000L;
		offset += 4;
		int infoNum = data[offset];
		offset++;
		// Each entry holds a 4-byte begin time, a show byte, then three length-prefixed strings
		// for title, image name and action.
		for (i = 0; i < infoNum; i++) {
			long qwBeginTime = Tools.getLongData(data, offset);
			offset += 4;
			byte cShow = data[offset];
			offset++;
			short len = Tools.getShortData(data, offset);
			offset += 2;
			String sTitle = Tools.getUTFString(data, offset, len);
			offset += len;
			len = Tools.getShortData(data, offset);
			offset += 2;
			String sImageName = Tools.getUTFString(data, offset, len);
			offset += len;
			len = Tools.getShortData(data, offset);
			offset += 2;
			String sAction = Tools.getUTFString(data, offset, len);
			offset += len;
			if (cShow == SHOW_TYPE_ON) {
				// The image name is rewritten with type 3 and its download is requested before the
				// entry is stored.
				sImageName = item.handleImgAddr(sImageName, (byte) 3);
				item.sendImgRequest(sImageName);
				item.addElement(item.newPicStruct(qwBeginTime, sTitle,sImageName, null, sAction));
			}
		}
	}

	/**
	 * Same layout and handling as buildItem_Matrix.
	 */
	private static void buildItem_RollAD(PicAndAdConf item, byte[] data) {
		int i;
		int offset = 0;
		item.dwSEQ = Tools.getLongData(data, offset);
		offset += 4;
		item.dwSTM = Tools.getLongData(data, offset)* 1000L;
		offset += 4;
		item.dwETM = Tools.getLongData(data, offset)* 1000L;
		offset += 4;
		int infoNum = data[offset];
		offset++;
		for (i = 0; i < infoNum; i++) {
			long qwBeginTime = Tools.getLongData(data, offset);
			offset += 4;
			byte cShow = data[offset];
			offset++;
			short len = Tools.getShortData(data, offset);
			offset += 2;
			String sTitle = Tools.getUTFString(data, offset, len);
			offset += len;
			len = Tools.getShortData(data, offset);
			offset += 2;
			String sImageName = Tools.getUTFString(data, offset, len);
			offset += len;
			len = Tools.getShortData(data, offset);
			offset += 2;
			String sAction = Tools.getUTFString(data, offset, len);
			offset += len;
			if (cShow == SHOW_TYPE_ON) {
				sImageName = item.handleImgAddr(sImageName, (byte) 3);
				item.sendImgRequest(sImageName);
				item.addElement(item.newPicStruct(qwBeginTime, sTitle,sImageName, null, sAction));
			}
		}
	}

	private static void buildItem_OtherListPic(PicAndAdConf item, byte[] data) {
		int i;
		int offset = 0;
		item.dwSEQ = Tools.getLongData(data, offset);
		offset += 4;
		item.dwSTM = Tools.getLongData(data, offset)* 1000L;
		offset += 4;
		item.dwETM = Tools.getLongData(data, offset)* 1000L;
		offset += 4;
		int infoNum = data[offset];
		offset++;
		for (i = 0; i < infoNum; i++) {
			long qwBeginTime = Tools.getLongData(data, offset);
			offset += 4;
			byte cShow = data[offset];
			// The offset advances two bytes past the show flag, so each entry in this format
			// carries one further byte that is not read.
			offset += 2;
			short len = Tools.getShortData(data, offset);
			offset += 2;
			String sTitle = Tools.getUTFString(data, offset, len);
			offset += len;
			len = Tools.getShortData(data, offset);
			offset += 2;
			String sImageName = Tools.getUTFString(data, offset, len);
			offset += len;
			len = Tools.getShortData(data, offset);
			offset += 2;
			String sAction = Tools.getUTFString(data, offset, len);
			offset += len;
			if (cShow == SHOW_TYPE_ON) {
				sImageName = item.handleImgAddr(sImageName, (byte) 3);
				item.sendImgRequest(sImageName);
				item.addElement(item.newPicStruct(qwBeginTime, sTitle,sImageName, null, sAction));
			}
		}
	}
	
	/**
	 * Like buildItem_OtherListPic, but each entry has only title and image strings, and every
	 * stored entry gets an empty action.
	 */
	private static void buildItem_FlashLogo(PicAndAdConf item, byte[] data) {
		int i;
		int offset = 0;
		item.dwSEQ = Tools.getLongData(data, offset);
		offset += 4;
		item.dwSTM = Tools.getLongData(data, offset)* 1000L;
		offset += 4;
		item.dwETM = Tools.getLongData(data, offset)* 1000L;
		offset += 4;
		int infoNum = data[offset];
		offset++;
		String sAction = "";
		for (i = 0; i < infoNum; i++) {
			long qwBeginTime = Tools.getLongData(data, offset);
			offset += 4;
			byte cShow = data[offset];
			offset += 2;
			short len = Tools.getShortData(data, offset);
			offset += 2;
			String sTitle = Tools.getUTFString(data, offset, len);
			offset += len;
			len = Tools.getShortData(data, offset);
			offset += 2;
			String sImageName = Tools.getUTFString(data, offset, len);
			offset += len;
			if (cShow == SHOW_TYPE_ON) {
				sImageName = item.handleImgAddr(sImageName, (byte) 3);
				item.sendImgRequest(sImageName);
				item.addElement(item.newPicStruct(qwBeginTime, sTitle,sImageName, null, sAction));
			}
		}
	}

	/**
	 * Entries also carry a 4-byte uin after the show byte and an image-type byte before the image
	 * name, and that type, not 3, is passed to handleImgAddr.
	 */
	private static void buildItem_QQSpace(SpaceConf item, byte[] data) {
		int i;
		int offset = 0;
		item.dwSEQ = Tools.getLongData(data, offset);
		offset += 4;
		item.dwSTM = Tools.getLongData(data, offset)* 1000L;
		offset += 4;
		item.dwETM = Tools.getLongData(data, offset)* 1000L;
		offset += 4;
		int infoNum = data[offset];
		offset ++;
		for (i = 0; i < infoNum; i++) {
			long qwBeginTime = Tools.getLongData(data, offset);
			offset += 4;
			byte cShow = data[offset];
			offset++;
			long dwUin = Tools.getLongData(data, offset);
			offset += 4;
			short len = Tools.getShortData(data, offset);
			offset += 2;
			String sTitle = Tools.getUTFString(data, offset, len);
			offset += len;
			byte imageType = data[offset];
			offset ++;
			len = Tools.getShortData(data, offset);
			offset += 2;
			String sImageName = Tools.getUTFString(data, offset, len);
			offset += len;
			len = Tools.getShortData(data, offset);
			offset += 2;
			String sAction = Tools.getUTFString(data, offset, len);
			offset += len;
			if (cShow == SHOW_TYPE_ON) {
				sImageName = item.handleImgAddr(sImageName, imageType);
				item.sendImgRequest(sImageName);
				item.addElement(item.newSpaceStruct(qwBeginTime, dwUin, sTitle, imageType, sImageName, null, sAction));
			}
		}
	}

	/**
	 * soso and bulletin share one header; entries of type 1 go to soso and entries of type 2 go to
	 * bulletin.
	 */
	private static void buildItem_ADText(TextConf soso, TextConf bulletin, byte[] data) {
		int i;
		int offset = 0;
		bulletin.dwSEQ = soso.dwSEQ = Tools.getLongData(data, offset);
		offset+=4;
		bulletin.dwSTM = soso.dwSTM = Tools.getLongData(data, offset)* 1000L;
		offset+=4;
		bulletin.dwETM = soso.dwETM = Tools.getLongData(data, offset)* 1000L;
		offset+=4;
		int infoNum = data[offset];
		offset++;

		boolean isSoso = true;
		boolean isBul = true;

		for (i = 0; i < infoNum; i++) {
			// Skips the 4-byte begin time, which this format does not keep.
			offset+=4;
			byte cShow = data[offset];
			offset++;
			byte cType = data[offset];
			offset++;
			// Each list is cleared only on the first entry of its type, so later entries of that
			// type accumulate; a list whose type never appears keeps its old content.
			if (cType == 1){
				if(isSoso){
					soso.removeAll();
					soso.setDefault(false);
					isSoso = false;
				}
			}else if(cType == 2){
				if(isBul){
					bulletin.removeAll();
					bulletin.setDefault(false);
					isBul = false;
				}
            }
			short len = Tools.getShortData(data, offset);
			offset += 2;
			String sInfo = Tools.getUTFString(data, offset, len);
			offset += len;
			if (cShow == SHOW_TYPE_ON) {
				if (cType == 1){
					soso.addElement(sInfo); //SOSO广告
				}else if(cType == 2){
					bulletin.addElement(sInfo); //运营广告
					// Any shown bulletin entry switches the bulletin display setting on.
					Config.qq.setBulletinShowSetting(true);
				}
			}
		}
	}

	private static void buildItem_OperateSecret(TextConf item, byte[] data){
		int i;
		int offset = 0;
		item.dwSEQ = Tools.getLongData(data, offset);
		offset+=4;
		item.dwSTM = Tools.getLongData(data, offset)* 1000L;
		offset+=4;
		item.dwETM = Tools.getLongData(data, offset)* 1000L;
		offset+=4;
		int infoNum = data[offset];
		offset++;
		for (i = 0; i < infoNum; i++) {
			offset+=4;
			byte cShow = data[offset];
			offset++;
			byte cType = data[offset]; 
			offset++;
			short len = Tools.getShortData(data, offset);
			offset += 2;
			String sInfo = Tools.getUTFString(data, offset, len);
			offset += len;
			if (cShow == SHOW_TYPE_ON) {
				// Only type 1 entries are kept; other types are parsed just to advance the offset.
				if(cType == 1){
					item.addElement(sInfo);
				}
			}
		}

	}
	
	/**
	 * IM addresses come from priority 1 groups and relay addresses from priority 3 groups; other
	 * priorities are read and dropped.
	 */
	private static void buildItem_ServerList(TextConf im, TextConf relay, byte[] data) {
		int i;
		int j;
		int offset = 0;
		im.dwSEQ = relay.dwSEQ = Tools.getLongData(data, offset);
		offset+=4;
		im.dwSTM = relay.dwSTM = Tools.getLongData(data, offset)* 1000L;
		offset+=4;
		im.dwETM = relay.dwETM = Tools.getLongData(data, offset)* 1000L;
		offset+=4;
		int infoNum = data[offset];
		offset++;
		byte cShow = 1;
		for (i = 0; i < infoNum; i++) {
			offset+=4;
			byte cPriority = data[offset];
			offset++; 
			// A list is cleared at the start of each group with its priority, so a second group of
			// the same priority discards the first.
			if (cPriority == 1){
				im.removeAll();
				im.setDefault(false);
			}else if(cPriority == 3){
				relay.removeAll();
				relay.setDefault(false);
			}
			int itemNum = data[offset];
			offset++;
			for (j = 0; j < itemNum; j++) {
                String sInfo;
                short len = Tools.getShortData(data, offset);
                offset += 2;
                String ip = Tools.getUTFString(data, offset, len).trim();
                offset += len;
                // Each address is a length-prefixed host string followed by a 4-byte port.
                long dwPort = Tools.getLongData(data, offset);
                offset += 4;
                if (ip.startsWith("socket://")) {
                    sInfo = ip + ":" + dwPort;
                } else {
                    sInfo = "socket://" + ip + ":" + dwPort;
                }

                if (cShow == SHOW_TYPE_ON) {
                    if (cPriority == 1) {
                        im.addElement(sInfo);
                    } else if (cPriority == 3) {
                        relay.addElement(sInfo);
                    }
                }
            }
		}
	}

	/**
	 * Each entry holds a skipped begin time, a show byte, a business ID byte, then six
	 * length-prefixed strings, of which the second (keywords) is skipped.
	 */
	private static void buildItem_SMS(SMSConf item, byte[] data) {
		int i;
		int offset = 0;
		item.dwSEQ = Tools.getLongData(data, offset);
		offset+=4;
		item.dwSTM = Tools.getLongData(data, offset)* 1000L;
		offset+=4;
		item.dwETM = Tools.getLongData(data, offset)* 1000L;
		offset+=4;
		int infoNum = data[offset];
		offset++;

		for (i = 0; i < infoNum; i++) {
			offset+=4;
			byte cShow = data[offset];
			offset++;
			byte wBusiID = data[offset];
			offset++;
			short len = Tools.getShortData(data, offset);
			offset += 2;
			String sDescription = Tools.getUTFString(data, offset, len);
			offset += len;
			len = Tools.getShortData(data, offset);
			offset += 2 + len;   //跳过Keywords字段
			len = Tools.getShortData(data, offset);
			offset += 2;
			String sInstruction = Tools.getUTFString(data, offset, len);
			offset += len;
			len = Tools.getShortData(data, offset);
			offset += 2;
			String sDest = Tools.getUTFString(data, offset, len);
			offset += len;
			len = Tools.getShortData(data, offset);
			offset += 2;
			String sTips = Tools.getUTFString(data, offset, len);
			offset += len;
			len = Tools.getShortData(data, offset);
			offset += 2;
			String sTemplate = Tools.getUTFString(data, offset, len);
			offset += len;

			if (cShow == SHOW_TYPE_ON) {
				item.addElement(item.newSmsStruct(wBusiID, sDescription, sInstruction, sDest, sTips, sTemplate));
			}
		}
	}

	/**
	 * Each entry holds a skipped begin time, show, URL type and count bytes, then that many pairs
	 * of title and URL strings, kept as parallel arrays.
	 */
	private static void buildItem_URL(URLConf item, byte[] data) {
		int i, j;
		int offset = 0;
		item.dwSEQ = Tools.getLongData(data, offset);
		offset+=4;
		item.dwSTM = Tools.getLongData(data, offset)* 1000L;
		offset+=4;
		item.dwETM = Tools.getLongData(data, offset)* 1000L;
		offset+=4;
		int infoNum = data[offset];
		offset++;
		for (i = 0; i < infoNum; i++) {
			offset+=4;
			byte cShow = data[offset];
			offset++;
			byte urlType = data[offset]; 
			offset++;
			int urlNum = data[offset];
			offset++;
			// Arrays are sized by the signed count byte; a negative count throws
			// NegativeArraySizeException, which is caught in parseConfig_files2configitem.
			String[] title = new String[urlNum];
			String[] url = new String[urlNum];
			for (j = 0; j < urlNum; j++) {
				short strLen = Tools.getShortData(data, offset);
				offset += 2;
				title[j] = Tools.getUTFString(data, offset, strLen);
				offset += strLen;
				strLen = Tools.getShortData(data, offset);
				offset += 2;
				url[j] = Tools.getUTFString(data, offset, strLen).trim();
				offset += strLen;
			}		
			if (cShow == SHOW_TYPE_ON) {
				item.addElement(item.newUrlStruct(urlType, title, url));
			}			
		}
	}
	
	/**
	 * The update payload has no sequence or time header: a description string, condition and type
	 * bytes, then a destination string, all written into the shared UpdateStruct in place.
	 */
	private static void buildItem_Update(ConfigManager.UpdateStruct item, byte[] data) {
		int offset = 0;
		short descLen = Tools.getShortData(data, offset);
		offset += 2;
		item.updateDescription = Tools.getUTFString(data, offset, descLen);
		offset += descLen;
		item.respCondition = data[offset];
		offset ++;
		item.respType = data[offset]; 
		offset ++;
		short urlLen = Tools.getShortData(data, offset);
		offset += 2;
		item.updateDest = Tools.getUTFString(data, offset, urlLen);
		offset += urlLen;
	}
}
