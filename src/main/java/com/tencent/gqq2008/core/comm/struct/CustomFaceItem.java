/*
 * Carries request values and parsed reply fields for custom head image exchanges. The constants
 * give fixed values for the version, user type, subcommand and image type fields, and the reply
 * side keeps its per-user values in arrays.
 */
package com.tencent.gqq2008.core.comm.struct;

/**
 * 自定义头像
 * 
 *
 */
public class CustomFaceItem extends ImMsg{
	public static final byte MSG_VERSION = 0x01;
	public static final byte USER_TYPE_FRIENDS = 0x01;
	public static final byte USER_TYPE_GROUP = 0x04;
	
	public static final long DWRESERVE = 0L;
	
	/**
	 * These are the subcommand values for wSubCmd.
	 */
	public static final short SUBCMD_GET_HEAD_URL = 0x0002;
	public static final short SUBCMD_GET_HEAD_URL_TIMESTAMP = 0x0006;
	
	public static final byte GETIMG_TYPE_STATIC  = 0x01;
	public static final byte GETIMG_TYPE_DYNAMIC = 0x02;
	
	/**
	 * Code that indexes this array depends on its order; reordering the four names changes which
	 * name an index yields.
	 */
	public static final String[] IMAGE_TYPE = new String[]{
														    "PNG",
														    "BMP",
														    "GIF",
															"JPG"
														  };

	public byte cMsgVersion;
	//子命令
	public short wSubCmd = 0;

	public byte cUserNum;
	/**
	 * None of the arrays in this class has an initializer, so each is null until code assigns it
	 * and must be checked before indexing.
	 */
	public long[] dwFlagArr;
	
	public String[] cstrHashArr; 
	/**
	 * Unlike the other strings here, signString starts non-null.
	 */
	public String signString = "";
	
	//0x02
	public byte cResult;//0记录存在
	public long dwErrorType;
	public String errMsg;
	
	public long[] dwUinBodyArr;
	public long[] dwTimestamp;
	public byte[] cFileType;//文件类型
	public byte[] cImageType;
	public short[] wImageNum;
	public long dwNextUin;
	public long dwOptionDLIP1;//DL服务器1的IP
	public long dwOptionDLIP2;//DL服务器2的IP
}
