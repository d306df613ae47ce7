package com.tencent.gqq2008.core.comm;

import com.tencent.gqq2008.core.comm.struct.stGetFriendGroupInfoC2S;
import com.tencent.gqq2008.core.comm.struct.stGetFriendMemoC2S;
import com.tencent.gqq2008.core.comm.struct.stUserSimpleInfo;
import com.tencent.q5.util.Tools;

/**
 * Builds the packet bodies for a set of IM commands, such as sign queries,
 * group masks, friend memos, friend group info, and profile updates, and
 * wraps each body with makeImPkg.
 */
public class ImMsgPkger {

    /**
     * The body is the single character-type byte.
     */
    public byte[] makeGetSignPkg(long uin, short seq, byte charType){
    	byte[] pkg;
    	int offset = 0;
    	
    	int bodylen = 1;
    	byte[]buf = new byte[bodylen];
    	buf[offset++] = charType; //类型  
    	
    	pkg = makeImPkg(uin, seq, (short) 100, bodylen, buf);
    	return pkg;
    }
    public byte[] makeSetGroupMaskPkg(long uin, short seq, short wNum, byte[] cOption, long[] dwGroupCode){
    	byte[] pkg;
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
    	pkg = makeImPkg(uin, seq, (short) 112, bodylen, buf);
    	return pkg;
    }
    /**
     * The 5-byte body is the sub-command followed by the 4-byte starting uin.
     */
    public byte[] makeQueryStat2Pkg(long uin, short seq, byte cSubCmd, long dwBeginUin){
    	byte[]pkg;
    	int offset = 0;
    	int bodylen = 5;
    	byte[]buf = new byte[bodylen];
    	buf[offset++] = cSubCmd;
    	Tools.DWord2Byte(buf, offset, dwBeginUin);offset+=4;

    	pkg = makeImPkg(uin, seq, (short) 113, bodylen, buf);
    	return pkg;
    }
    public  byte[] makeFriendFlagExPkg(long uin, short seq, byte subCmd, short pos, long dwUin){
    	int offset=0;;
    	byte[]pkg;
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
    	pkg = makeImPkg(uin, seq, (short) 114, bodylen, buf);
    	return pkg ;
    }
    public  byte[] makeC2CMsgPkg(long fromUin, short seq, long dwToUin, short wLen, byte[] cMsg){
    	byte[]pkg;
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
    	pkg = makeImPkg(fromUin, seq, (short) 101, bodylen, buf);
    	return pkg;
    }
    public  byte[] makeUpdateUserSimpleInfo(long uin, short seq, stUserSimpleInfo pInfo){
    	byte[]pkg;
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

    	pkg = makeImPkg(uin, seq, (short) 89, bodylen, buf);
    	return pkg;
    }
    public  byte[] makeGetSmplInfoPkg(long uin, short seq, short wFriendPos){
    	byte[] pkg;
    	int offset = 0;
    	int bodylen;
    	byte[] buf;
    	bodylen = 2+1;
    	buf = new byte[bodylen];
    	Tools.Word2Byte(buf, offset, wFriendPos);offset+=2;
    	// The trailing byte of this body is always sent as zero.
    	buf[offset] = 0;
    	pkg = makeImPkg(uin, seq, (short) 105, bodylen, buf);
    	return pkg;
    }
    public  byte[] makeSetSingleFriendMemoPkg(long uin, short seq, byte cClearList, long dstUin, String sRealName){
    	byte[]pkg;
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
    
  
    	buf[offset++] = 1 ; //subcmd
    	buf[offset++] = cClearList; //分书
    	Tools.DWord2Byte(buf, offset, dstUin);offset+=4;
    	buf[offset++] = 0 ;// 性别一般不变
    	Tools.Word2Byte(buf, offset,nameLen);offset+=2;
    	if(sRealName != null){
    	    Tools.copyData(buf, offset, nameByte,nameLen);offset+=nameLen;
    	}
    	pkg = makeImPkg(uin, seq, (short) 107, bodylen, buf);
    	return pkg;
    }
    public  byte[] makeGetFriendMemoPkg(long uin, short seq, stGetFriendMemoC2S pGetFriendMemoC2S){
    	// Sub-protocol 0 sends a page number, and 3 sends a single uin. All three branches share
    	// command 107.
    	if(pGetFriendMemoC2S.cSubProtocol==0){
    		byte[] pkg;
    		int offset = 0;
    		int bodylen = 1+1;
    		byte[] buf = new byte[bodylen];
    		buf[offset++] = pGetFriendMemoC2S.cSubProtocol;
    		buf[offset++] = pGetFriendMemoC2S.cPage;
    		pkg = makeImPkg(uin, seq, (short) 107, bodylen, buf);
    		return pkg;
    	}else if(pGetFriendMemoC2S.cSubProtocol==3){
    		byte[] pkg;
    		int offset = 0;
    		int bodylen = 1+4;
    		byte[] buf = new byte[bodylen];
    		buf[offset++] = pGetFriendMemoC2S.cSubProtocol;
    		Tools.DWord2Byte(buf, offset, pGetFriendMemoC2S.uUin);offset+=4;
    		pkg = makeImPkg(uin, seq, (short) 107, bodylen, buf);
    		return pkg;
			
		}else if(pGetFriendMemoC2S.cSubProtocol==1){
			byte[] pkg;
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
	    	pkg = makeImPkg(uin, seq, (short) 107, head, buf);
	    	return pkg;
		}
		// Sub-protocols other than 0, 1 and 3 produce no packet, so callers get null.
		return null;
    }
    public  byte[] makeGetFriendGroupInfoPkg(long uin, short seq, stGetFriendGroupInfoC2S pGetFriendGroupInfoC2S){
    	byte[] pkg;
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
    	pkg = makeImPkg(uin, seq, (short) 108, bodylen, buf);
    	return pkg;
    }
    public  byte[] makeFingerMPkg(long uin, short seq, byte cNum, byte cGender, byte cAge, byte cProvinceID){
    	byte[] pkg;
    	int offset = 0;
    	int bodylen = 4*5;
    	byte[] buf = new byte[bodylen];
    	buf[offset++] = cNum;
    	buf[offset++] = cGender;
    	buf[offset++] = cAge;
    	buf[offset++] = cProvinceID;
    	pkg = makeImPkg(uin, seq, (short) 111, bodylen, buf);
    	return pkg;
    }
  
}
