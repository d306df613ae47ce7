/*
 * Maps short integer ids to fixed Chinese user-interface texts and fills placeholders inside those
 * texts. Each public short constant is used directly as an index into the private localText array,
 * so a constant's value and the position of its text must stay in step. getText(int) returns the
 * entry at that index. getText(int, String[]) fetches the same entry and then calls replace to put
 * caller values where %U or numbered %nU markers appear; any exception turns its result into "E".
 * Both getText methods are static synchronized, so every lookup in the program takes the class
 * lock, and the private constructor leaves the class as a holder of statics only.
 */
package com.tencent.gqq2008.ui.util;

public class Local {
	/**
	 * Read once, when the class is initialised, from the system property that MIDP devices use to
	 * report the device locale. System.getProperty returns null when the platform does not define
	 * that key. Nothing in this class chooses texts by this value: localText is a single Chinese
	 * table, and getText returns the same strings whatever locale the device reports.
	 */
	public static final String phoneLang = System
			.getProperty( "microedition.locale" );

	/**
	 * The numbering starts at 0 and rises by one per constant, and each value is a position in
	 * localText, so QTJ_GAME_OK = 0 returns the first entry and QTJ_GAME_EXIT = 3 returns the
	 * fourth. The values are declared as short and widen to int without a cast when they are
	 * passed to getText. A new id has to receive a value one past the current last constant, and
	 * its text has to be appended at the matching position in the array.
	 */
	public final static short QTJ_GAME_OK 	 	 		= 0;
	public final static short QTJ_GAME_BACK  			= 1;
	public final static short QTJ_GAME_CANCEL 			= 2;
	public final static short QTJ_GAME_EXIT	 			= 3;

	/**
	 * Answers to an incoming friend request, ids 4 to 6. Their texts sit directly after the four
	 * game commands in localText. QTJ_QQ_CMD_AGREEANDADD has its own longer text rather than being
	 * built from the agree text plus another string.
	 */
	public final static short QTJ_QQ_CMD_AGREE 			= 4;
	public final static short QTJ_QQ_CMD_REJECT 		= 5;
	public final static short QTJ_QQ_CMD_AGREEANDADD	= 6;

	/**
	 * Title and prompt used when adding a friend by number. The prompt ends with a full-width
	 * colon and no line break, unlike several request texts below that end in a newline.
	 */
	public final static short QTJ_QQ_FT_ADDFRIEND 		= 7;
	public final static short QTJ_QQ_FT_INPUTADDQQNUMBER 	= 8;

	/**
	 * Warnings and outcomes of the add-friend exchange, ids 9 to 26. The texts for
	 * QTJ_QQ_ADDSBTOFRIEND, QTJ_QQ_REJECT_INFO, QTJ_QQ_ADDSUCCESS_INFO and QTJ_QQ_ADDFAILED_INFO
	 * contain a %U marker. They need getText(int, String[]) with a one-element array to fill it;
	 * plain getText(int) returns the marker unchanged.
	 */
	public final static short QTJ_QQ_WARN_ALREADYFREIEND = 9;
	public final static short QTJ_QQ_WARN_ADDSELF 		= 10;
	public final static short QTJ_QQ_WARN_ADDTOOFAST	= 11;
	public final static short QTJ_QQ_WARN_ADDFAILED		= 12;
	/**
	 * This text ends in a line break, and so do QTJ_QQ_VALIDATE_INFO, QTJ_QQ_REJECT_INFO,
	 * QTJ_QQ_NEEDBEVALIDATED, QTJ_QQ_INPUTVALIDATEINFO, QTJ_QQ_BEREJECT_INFO and
	 * QTJ_QQ_BEAGREEED_INFO. QTJ_QQ_NEEDBEVALIDATED also starts with a space. getText returns
	 * these characters as they are, so any text a caller appends to one of these entries starts on
	 * a new line.
	 */
	public final static short QTJ_QQ_ADDSBTOFRIEND		= 13;
	public final static short QTJ_QQ_FT_SYSTEM_MSG		= 14;
	public final static short QTJ_QQ_VALIDATE_INFO		= 15;
	/**
	 * QTJ_QQ_FT_ERROR (16) and QTJ_QQ_ALERT_TITLE (172) are short titles. They are separate
	 * entries from the longer warning texts that appear under them.
	 */
	public final static short QTJ_QQ_FT_ERROR			= 16;
	public final static short QTJ_QQ_WARN_WRONG_ID		= 17;
	public final static short QTJ_QQ_FT_VALIDATE		= 18;
	public final static short QTJ_QQ_REJECT_INFO		= 19;
	public final static short QTJ_QQ_ADDSUCCESS_INFO	= 20;
	public final static short QTJ_QQ_ADDFAILED_INFO		= 21;
	public final static short QTJ_QQ_NEEDBEVALIDATED	= 22;
	public final static short QTJ_QQ_INPUTVALIDATEINFO	= 23;
	public final static short QTJ_QQ_BEREJECT_INFO		= 24;
	public final static short QTJ_QQ_BEAGREEED_INFO		= 25;
	public final static short QTJ_QQ_FT_ADDSUCCESS		= 26;

	/**
	 * The text at this id speaks of fetching a member list and asks the user to wait, rather than
	 * giving a general loading message. QTJ_QQ_DOWNLOADING (291) holds a separate, generic loading
	 * text.
	 */
	public final static short QTJ_QQ_LOADING			= 27;
	public final static short QTJ_QQ_ID					= 28;
	public final static short QTJ_QQ_NICKNAME			= 29;

	/**
	 * Ids 30 to 40 cover chat and history menu items. Several of them, such as copy and paste, are
	 * one-word labels of two characters in localText.
	 */
	public final static short QTJ_QQ_MI_MENU			= 30;
	/**
	 * The text for this id is "与%U的聊天记录", so the other person's name has to be supplied through
	 * getText(int, String[]) with a single parameter. Called with getText(int) alone, the title
	 * shows the literal marker.
	 */
	public final static short QTJ_QQ_FT_CHATHISTORY_TITLE= 31;
	public final static short QTJ_QQ_MI_VIEWDETAIL		= 32;
	public final static short QTJ_QQ_MI_REPLY			= 33;
	public final static short QTJ_QQ_MI_COPY			= 34;
	public final static short QTJ_QQ_MI_PASTE			= 35;
	public final static short QTJ_QQ_MI_CLEAR_HISTORY	= 36;
	public final static short QTJ_QQ_WARN_CLEAR_HISTORY	= 37;
	public final static short QTJ_QQ_CMD_FINISH			= 38;
	public final static short QTJ_QQ_MI_SEND			= 39;
	public final static short QTJ_QQ_MI_INSERT_EMO		= 40;

	/**
	 * Per-friend and per-group menu items, ids 41 to 46. QTJ_QQ_MI_VIEWQGROUPLIST's text is
	 * "查看群成员", a member view, despite the LIST in its name.
	 */
	public final static short QTJ_QQ_MI_CHATHISTORY		= 41;
	public final static short QTJ_QQ_MI_VIEWQGROUPINFO	= 42;
	public final static short QTJ_QQ_MI_VIEWQGROUPLIST	= 43;
	public final static short QTJ_QQ_MI_VIEWINFO		= 44;
	public final static short QTJ_QQ_MI_DELETEFRIEND	= 45;
	public final static short QTJ_QQ_MI_TOBLACKLIST		= 46;

	/**
	 * Province and region ids run without gaps from 47 to 80, 34 in all, in the order of the
	 * trailing comments and not sorted by name. Position i inside this run is id 47 + i; for
	 * example i = 7 gives 54, QTJ_QQ_AREA_BEIJING. The array text for QTJ_QQ_AREA_NEIMENGGU is the
	 * two-character short form, shorter than the comment next to the constant.
	 */
	public final static short QTJ_QQ_AREA_GUANGDONG		= 47; //广东
	public final static short QTJ_QQ_AREA_SICHUAN		= 48; //四川
	public final static short QTJ_QQ_AREA_LIAONING		= 49; //辽宁
	public final static short QTJ_QQ_AREA_HUBEI			= 50; //湖北
	public final static short QTJ_QQ_AREA_ZHEJIANG		= 51; //浙江
	public final static short QTJ_QQ_AREA_HENAN			= 52; //河南
	public final static short QTJ_QQ_AREA_HEBEI			= 53; //河北
	public final static short QTJ_QQ_AREA_BEIJING		= 54; //北京
	public final static short QTJ_QQ_AREA_JILIN			= 55; //吉林
	public final static short QTJ_QQ_AREA_HEILONGJIANG	= 56; //黑龙江
	public final static short QTJ_QQ_AREA_ANHUI			= 57; //安徽
	public final static short QTJ_QQ_AREA_SHANDONG		= 58; //山东
	public final static short QTJ_QQ_AREA_FUJIAN		= 59; //福建
	public final static short QTJ_QQ_AREA_CHONGQING		= 60; //重庆
	public final static short QTJ_QQ_AREA_SHANGHAI		= 61; //上海
	public final static short QTJ_QQ_AREA_JIANGXI		= 62; //江西
	public final static short QTJ_QQ_AREA_SHAN3XI		= 63; //陕西
	public final static short QTJ_QQ_AREA_TIANJIN		= 64; //天津
	public final static short QTJ_QQ_AREA_GUANGXI		= 65; //广西
	public final static short QTJ_QQ_AREA_NEIMENGGU		= 66; //内蒙古
	public final static short QTJ_QQ_AREA_SHAN1XI		= 67; //山西
	public final static short QTJ_QQ_AREA_GUIZHOU		= 68; //贵州
	public final static short QTJ_QQ_AREA_YUNNAN		= 69; //云南
	public final static short QTJ_QQ_AREA_HONGKONG		= 70; //香港
	public final static short QTJ_QQ_AREA_XINJIANG		= 71; //新疆
	public final static short QTJ_QQ_AREA_GANSU			= 72; //甘肃
	public final static short QTJ_QQ_AREA_HAINAN		= 73; //海南
	public final static short QTJ_QQ_AREA_NINGXIA		= 74; //宁夏
	public final static short QTJ_QQ_AREA_QINGHAI		= 75; //青海
	public final static short QTJ_QQ_AREA_MACAO			= 76; //澳门
	public final static short QTJ_QQ_AREA_TAIWAN		= 77; //台湾
	public final static short QTJ_QQ_AREA_TIBET			= 78; //西藏
	public final static short QTJ_QQ_AREA_JIANGSU		= 79; //江苏
	public final static short QTJ_QQ_AREA_HUNAN			= 80; //湖南

	/**
	 * Age bands, ids 81 to 85. The texts read "< 16", "16 - 22", "22 - 30", "30 - 40" and "> 40",
	 * so the values 22 and 30 appear at the ends of two bands each. Only these display strings
	 * describe the bands; no numeric check of an age happens in this class.
	 */
	public final static short QTJ_QQ_AGE_1				= 81; //< 16
	public final static short QTJ_QQ_AGE_2				= 82; //16 - 22
	public final static short QTJ_QQ_AGE_3				= 83; //22 - 30
	public final static short QTJ_QQ_AGE_4				= 84; //30 - 40
	public final static short QTJ_QQ_AGE_5				= 85; //> 40

	/**
	 * The two sex options are ids 86 and 87, one apart. An option index 0 or 1 therefore maps to
	 * 86 + index.
	 */
	public final static short QTJ_QQ_SEX_MALE			= 86; //男
	public final static short QTJ_QQ_SEX_FEMALE			= 87; //女

	/**
	 * Search scope options, ids 88 and 89. The constant QTJ_QQ_USERTYOE_MOBILEQQ must be referred
	 * to with that exact spelling.
	 */
	public final static short QTJ_QQ_USERTYPE_ALL		= 88; //全部QQ用户
	public final static short QTJ_QQ_USERTYOE_MOBILEQQ	= 89; //手机QQ用户

	public final static short QTJ_QQ_MI_ADDTOFRIEND		= 90; //加为好友

	/**
	 * Field labels 91 to 94 for area, sex, age and user type. They head the option runs defined
	 * above and are separate entries from those options.
	 */
	public final static short QTJ_QQ_AREA				= 91; //地区
	public final static short QTJ_QQ_SEX				= 92; //性别
	public final static short QTJ_QQ_AGE				= 93; //年龄
	public final static short QTJ_QQ_USERTYPE			= 94; //用户类型

	/**
	 * Ids 95 to 99 cover the friend search flow: two menu entries, a result title, a failure
	 * warning and a "sending request" wait text.
	 */
	public final static short QTJ_QQ_MI_FINGERFRIEND	= 95; //查找好友
	public final static short QTJ_QQ_MI_FINGERFRIENDBYCONDITION	= 96; //按条件查找
	public final static short QTJ_QQ_FT_FINGERRESULT	= 97; //查找结果
	public final static short QTJ_QQ_WARN_FINGERFAILED	= 98; //对不起，当前查找不到您需要的结果，请稍候再试！
	public final static short QTJ_QQ_SENDING_REQUEST	= 99;//正在发送请求，请稍候...

	/**
	 * Shown when fetching the avatar picture fails. The text names a network error as the cause.
	 */
	public final static short QTJ_QQ_WARN_GETQQSHOWFAILED = 100; //网络错误，下载QQ秀失败！

	/**
	 * QTJ_QQ_CT_INFO (101) and QTJ_QQ_MI_VIEWINFO (44) both hold the text 查看资料, but they are two
	 * separate entries. Editing one changes only the screens that use that id.
	 */
	public final static short QTJ_QQ_CT_INFO			= 101;
	/**
	 * The text "%U的QQ秀" needs the owner's name through the single-parameter getText to replace the
	 * marker.
	 */
	public final static short QTJ_QQ_CT_QQSHOW			= 102;//%U的QQ秀
	public final static short QTJ_QQ_CT_VIEWQQSHOW		= 103;//查看QQ秀
	public final static short QTJ_QQ_FT_EDITREMARK		= 104;//修改备注名称

	public final static short QTJ_QQ_CMD_SAVE			= 105;//保存
	public final static short QTJ_QQ_REMARK				= 106;//备注

	/**
	 * Profile field labels, ids 107 to 116. Blood type, constellation and zodiac animal each have
	 * a matching run of option texts further down.
	 */
	public final static short QTJ_QQ_SIGN				= 107;//个性签名
	public final static short QTJ_QQ_BLOODTYPE			= 108;//血型
	public final static short QTJ_QQ_REALNAME			= 109;//真实姓名
	public final static short QTJ_QQ_CITY				= 110;//城市
	public final static short QTJ_QQ_PROVINCE			= 111;//省份
	public final static short QTJ_QQ_COUNTRY			= 112;//国家
	public final static short QTJ_QQ_CONSTELLATION		= 113;//星座

	public final static short QTJ_QQ_SHENGXIAO			= 114;//生肖
	public final static short QTJ_QQ_COLLEGE			= 115;//毕业院校
	public final static short QTJ_QQ_INTRO				= 116;//个人说明

	/**
	 * Twelve zodiac-animal ids, 117 to 128, without gaps. The n-th animal, counting from 1, is id
	 * 116 + n; for example n = 5 gives 121, QTJ_QQ_SHENGXIAO_5. An index read from profile data
	 * has to be brought into 1 to 12 before being added this way, or it lands in a neighbouring
	 * run.
	 */
	public final static short QTJ_QQ_SHENGXIAO_1		= 117;
	public final static short QTJ_QQ_SHENGXIAO_2		= 118;
	public final static short QTJ_QQ_SHENGXIAO_3		= 119;
	public final static short QTJ_QQ_SHENGXIAO_4		= 120;
	public final static short QTJ_QQ_SHENGXIAO_5		= 121;
	public final static short QTJ_QQ_SHENGXIAO_6		= 122;
	public final static short QTJ_QQ_SHENGXIAO_7		= 123;
	public final static short QTJ_QQ_SHENGXIAO_8		= 124;
	public final static short QTJ_QQ_SHENGXIAO_9		= 125;
	public final static short QTJ_QQ_SHENGXIAO_10		= 126;
	public final static short QTJ_QQ_SHENGXIAO_11		= 127;
	public final static short QTJ_QQ_SHENGXIAO_12		= 128;

	/**
	 * Twelve constellation ids, 129 to 140, without gaps. The n-th, counting from 1, is 128 + n,
	 * so n = 12 gives 140. The first array entry in this run is 水瓶座, so any numbering that maps
	 * onto these ids must start from that sign.
	 */
	public final static short QTJ_QQ_CONSTELLATION_1	= 129;
	public final static short QTJ_QQ_CONSTELLATION_2	= 130;
	public final static short QTJ_QQ_CONSTELLATION_3	= 131;
	public final static short QTJ_QQ_CONSTELLATION_4	= 132;
	public final static short QTJ_QQ_CONSTELLATION_5	= 133;
	public final static short QTJ_QQ_CONSTELLATION_6	= 134;
	public final static short QTJ_QQ_CONSTELLATION_7	= 135;
	public final static short QTJ_QQ_CONSTELLATION_8	= 136;
	public final static short QTJ_QQ_CONSTELLATION_9	= 137;
	public final static short QTJ_QQ_CONSTELLATION_10	= 138;
	public final static short QTJ_QQ_CONSTELLATION_11	= 139;
	public final static short QTJ_QQ_CONSTELLATION_12	= 140;

	/**
	 * Five blood-type ids, 141 to 145. The fifth text is 其他 ("other"), so any value not among the
	 * four named types has to be mapped to QTJ_QQ_BLOODTYPE_5 by the caller.
	 */
	public final static short QTJ_QQ_BLOODTYPE_1		= 141;
	public final static short QTJ_QQ_BLOODTYPE_2		= 142;
	public final static short QTJ_QQ_BLOODTYPE_3		= 143;
	public final static short QTJ_QQ_BLOODTYPE_4		= 144;
	public final static short QTJ_QQ_BLOODTYPE_5		= 145;

	/**
	 * Questions asked before deleting a friend, blacklisting, or clearing login data, ids 146 to
	 * 148, followed by result tips 149 to 151. Each question ends with a full-width question mark.
	 */
	public final static short QTJ_QQ_WARN_DELETEFRIEND	= 146;//是否要删除好友？
	public final static short QTJ_QQ_WARN_TOBLACKLIST	= 147;//是否要加入黑名单？
	public final static short QTJ_QQ_WARN_CLEARLOGINFO	= 148;//是否要清除所有的登录信息？
	public final static short QTJ_QQ_TIP_TOBLACKLISTSUCCESS	= 149;//成功添加到黑名单

	public final static short QTJ_QQ_TIP_DELETETOOFAST	= 150;//删除过于频繁
	public final static short QTJ_QQ_TIP_CANNOTDELETE	= 151;//不能删除

	/**
	 * The default group name text is 我的好友. This is a display string only; changing it does not
	 * rename a group in any stored data handled here.
	 */
	public final static short QTJ_QQ_DEFAULT_GROUP_NAME	= 152;//默认分组名
	public final static short QTJ_QQ_MI_MYSTATE			= 153;//我的状态

	/**
	 * Main-menu items, ids 153 to 159. The texts for QTJ_QQ_MI_FOLD and QTJ_QQ_MI_UNFOLD say 关闭分组
	 * and 展开分组, which are longer than the comments next to the constants.
	 */
	public final static short QTJ_QQ_MI_SYSSET			= 154;//系统设置
	public final static short QTJ_QQ_MI_LOGOUT			= 155;//注销

	public final static short QTJ_QQ_MI_HELP			= 156;//帮助
	public final static short QTJ_QQ_MI_FOLD			= 157;//折叠

	public final static short QTJ_QQ_MI_UNFOLD			= 158;//展开
	public final static short QTJ_QQ_MI_RELOAD_LIST		= 159;//刷新列表

	/**
	 * Paired options to receive or block group messages. The two texts differ only in their first
	 * two characters.
	 */
	public final static short QTJ_QQ_MI_RECEIVEGROUPMSG	= 160;//接收群消息
	public final static short QTJ_QQ_MI_REJECTGROUPMSG	= 161;//屏蔽群消息

	/**
	 * Login options, ids 162 to 164. They are shown as toggles, with one text per option rather
	 * than separate on and off texts.
	 */
	public final static short QTJ_QQ_MI_SAVEPASSWORD	= 162;//记住密码
	public final static short QTJ_QQ_MI_INVISIBLELOGIN	= 163;//隐身登录
	public final static short QTJ_QQ_MI_NOSOUNDLOGIN	= 164;//静音登录

	/**
	 * QTJ_QQ_MI_LOGINING (165) has the text "正在登录，请稍候...", while QTJ_QQ_LOGING (307) is the
	 * shorter "正在登录". They are independent entries.
	 */
	public final static short QTJ_QQ_MI_LOGINING		= 165;//正在登录...
	public final static short QTJ_QQ_MI_LOGIN			= 166;//登录

	/**
	 * Login-screen labels and prompts, ids 167 to 173. The two input prompts end with a full-width
	 * colon.
	 */
	public final static short QTJ_QQ_MI_APPLYQQNUMBER	= 167;//申请QQ号
	public final static short QTJ_QQ_MI_ABOUT			= 168;//关于
	public final static short QTJ_QQ_CI_PASSWORD		= 169;//密码
	public final static short QTJ_QQ_TBT_INPUTQQNUMBER	= 170;//请输入账号：
	public final static short QTJ_QQ_TBT_INPUTPASSWORD	= 171;//请输入密码：
	public final static short QTJ_QQ_ALERT_TITLE		= 172;//提示
	public final static short QTJ_QQ_WARN_FORMAT_ERR	= 173;//QQ号码或密码格式错误，请检查后重新试一次。

	/**
	 * Headings for contact list sections, ids 174 to 177. QTJ_QQ_MOBILEQQUSER's text is 手机好友.
	 */
	public final static short QTJ_QQ_RECENT				= 174;//最近联系人
	public final static short QTJ_QQ_STRANGER			= 175;//陌生人
	public final static short QTJ_QQ_BLACKLIST			= 176;//黑名单

	public final static short QTJ_QQ_MOBILEQQUSER		= 177;//手机好友
	/**
	 * Group information labels, ids 178 to 186. QTJ_QQ_QGROUPLIST_CANNOTGETLISTINFO's text
	 * mentions the member list, which is more specific than the comment beside it.
	 */
	public final static short QTJ_QQ_CT_QGROUPINFO		= 178;//群资料

	public final static short QTJ_QQ_QGROUPNUMBER		= 179;//群号码
	public final static short QTJ_QQ_QGROUPCREATOR		= 180;//创建人

	public final static short QTJ_QQ_QGROUPNAME			= 181;//群名称
	public final static short QTJ_QQ_QGROUPNOTICE		= 182;//群内公告
	public final static short QTJ_QQ_QGROUPINTRO		= 183;//群简介

	public final static short QTJ_QQ_QGROUPLIST_TITLE	= 184;//群成员列表
	public final static short QTJ_QQ_QGROUPLIST_NOMEMBERINFO	= 185; //该群没有任何成员
	public final static short QTJ_QQ_QGROUPLIST_CANNOTGETLISTINFO	= 186; //获取群列表信息失败

	/**
	 * Short result and notification texts, ids 187 to 190. QTJ_QQ_GETONLINE carries %U. For
	 * example, getText(QTJ_QQ_GETONLINE, new String[]{"abc"}) passes the one-element branch and
	 * returns "(abc)上线了！".
	 */
	public final static short QTJ_QQ_SENDSUCCESS		= 187;//发送成功
	public final static short QTJ_QQ_DELETESUCCESS		= 188;//删除成功
	public final static short QTJ_QQ_GETONLINE			= 189;//(%U)上线了！
	public final static short QTJ_QQ_GETNEWMSG			= 190;//您有新的消息，请查看！

	/**
	 * Names of login stages, ids 191 to 197. Only the order of the ids is fixed here; the order in
	 * which the stages run is decided by whichever code shows these texts.
	 */
	public final static short QTJ_QQ_LOGININFO_CONNECTSERVER = 191; //连接服务器
	public final static short QTJ_QQ_LOGININFO_GETGROUPINFO  = 192; //获取分组信息
	public final static short QTJ_QQ_LOGININFO_GETFRIENDLIST = 193; //获取好友列表
	public final static short QTJ_QQ_LOGININFO_GETONLINEINFO = 194; //获取好友在线信息
	public final static short QTJ_QQ_LOGININFO_LOGINSERVER	= 195; //登录服务器
	public final static short QTJ_QQ_LOGININFO_GETSERVERLIST= 196; //获取服务器列表
	public final static short QTJ_QQ_LOGININFO_GETFRIENDINFO= 197; //获取好友资料

	/**
	 * Tab titles for contacts and groups, ids 198 and 199.
	 */
	public final static short QTJ_QQ_OTHERLIST			= 198;//联系人
	public final static short QTJ_QQ_QGROUPLIST			= 199;//群列表

	/**
	 * Presence states, ids 200 to 202. QTJ_QQ_OFFLINE (333) is kept apart from this run, so a
	 * state index cannot reach it by adding to 200.
	 */
	public final static short QTJ_QQ_MI_STATE_ONLINE		= 200;//在线
	public final static short QTJ_QQ_MI_STATE_AWAY		= 201;//离开
	public final static short QTJ_QQ_MI_STATE_INVISIBLE	= 202;//隐身

	public final static short QTJ_QQ_MI_EDITAWAYMSG		= 203;//自动回复设置
	public final static short QTJ_QQ_MI_CLEARLOGININFO	= 204;//清除登录信息

	/**
	 * Unit characters for month and day, meant to be placed after numbers. Neither text contains a
	 * marker, so the number has to be joined by the caller.
	 */
	public final static short QTJ_QQ_MONTH				= 205;//月
	public final static short QTJ_QQ_DAY				= 206;//日

	/**
	 * A long confirmation text asking whether to go on. The question mark at its end is
	 * full-width.
	 */
	public final static short QTJ_QQ_WARN_CALL_BROWSER	= 207;//程序即将调动wap浏览器，此操作可能将导致退出手机QQ程序，请确认是否继续？
	public final static short QTJ_QQ_MI_SENDMSG			= 208;//发送消息
	public final static short QTJ_QQ_ADD 				= 209;//添加
	public final static short QTJ_QQ_DEL 				= 210;//删除
	public final static short QTJ_QQ_INPUTTEXT			= 211;//在此输入文字
	public final static short QTJ_QQ_INPUTEMPTY_INFO	= 212;//您的输入不能为空！
	public final static short QTJ_QQ_CMD_EDIT			= 213;//编辑
	/**
	 * Error texts 214 to 226 describe login and network failures. QTJ_QQ_ERROR_UNKNOWN's entry is
	 * the English string "unknow error: unknow type", the only English text in this run.
	 */
	public final static short QTJ_QQ_ERROR_ID			= 214;//错误ID
	public final static short QTJ_QQ_ERROR_LOGIN_OTHER_PLACE= 215;//警告！您的帐号在别处登录，您被迫下线。您的密码很可能已经泄露，建议您马上修改密码。
	public final static short QTJ_QQ_ERROR_NET_ERROR		= 216;// 由于网络信号不好或服务器繁忙，连接失败。建议您检查手机网络，重新启动手机后再登录QQ。
	public final static short QTJ_QQ_ERROR_LIST_FRIEND	= 217;// 由于网络繁忙或手机缓存不足，获取好友列表失败，建议您重新启动手机后再登录QQ。
	public final static short QTJ_QQ_ERROR_LINE_BROKEN	= 218;// 由于网络信号不好您的QQ已掉线，请重新登录。
	public final static short QTJ_QQ_ERROR_SERVER_MODIFY	= 219;// 服务器调整中，请您稍后重新登录。
	public final static short QTJ_QQ_ERROR_LOGINERR_NETSETTING	= 220;// 登录失败，请检查手机网络和连接设置，稍候重新登录。
	public final static short QTJ_QQ_ERROR_NO_RIGHT	= 221; // 程序无法获得访问网络的权限，请退出程序后在系统中设置允许程序访问网络，重新启动程序，看到允许访问网络的提示时选择“确认”。
	public final static short QTJ_QQ_ERROR_LOGINERR_NO_MONEY = 222; //登录失败，付费版本用户余额不足
	public final static short QTJ_QQ_ERROR_LOGINERR_EXPIRED	= 223; //登录失败，付费版本已过试用期
	public final static short QTJ_QQ_ERROR_LOGINERR_SERVICE_CLOSED	= 224; //登录失败，付费版本用户已关闭该业务
	public final static short QTJ_QQ_ERROR_NETERR_READ_WRITE	= 225; //由于网络读写错误或者服务器忙，连接服务器失败，请查看手机网络情况，稍候重新登录。
	public final static short QTJ_QQ_ERROR_UNKNOWN			= 226; // unknow error: unknow type
	/**
	 * Assorted menu items, ids 227 to 239. QTJ_QQ_MI_SEND_SMS_QQNUM and QTJ_QQ_MI_SEND_SMS_PHONE
	 * are the two sending targets offered under the SMS entry.
	 */
	public final static short QTJ_QQ_MI_CHOOSE			= 227;//选择
	public final static short QTJ_QQ_MI_QQFUN			= 228;//QQ乐园
	public final static short QTJ_QQ_MI_SEND_SMS_QQNUM	= 229;//发给此好友
	public final static short QTJ_QQ_MI_SEND_SMS_PHONE	= 230;//发给其他人
	public final static short QTJ_QQ_MI_SETINFO			= 231;//资料设置
	public final static short QTJ_QQ_MI_SEND_SMS		= 232;//发送短信
	public final static short QTJ_QQ_MI_FINGER_BY_NICK	= 233;//按昵称查找
	public final static short QTJ_QQ_MI_SKIN_SETTING	= 234;//皮肤设置
	public final static short QTJ_QQ_MI_VISIT_LINK		= 235;//访问链接
	public final static short QTJ_QQ_MI_TRANSMIT_THROUGH_SMS	= 236;//短信转发
	public final static short QTJ_QQ_MI_VIEW_MORE		= 237;//查看更多
	public final static short QTJ_QQ_MI_PICKUP			= 238;
	public final static short QTJ_QQ_MI_CALL_PHONE		= 239;//拨打电话
	public final static short QTJ_QQ_FT_NICK_FORMAT_ERR	= 240;//昵称格式错误
	public final static short QTJ_QQ_MI_READMSG			= 241;//读取消息
	public final static short QTJ_QQ_CLEAR_CHAT_HITTORY	= 242;//清除聊天记录
	/**
	 * QTJ_QQ_MI_SIGNITURE_SETTING and QTJ_QQ_FT_SIGNITURE_SETTING hold identical texts in two
	 * separate array entries.
	 */
	public final static short QTJ_QQ_MI_SIGNITURE_SETTING		= 243;//签名设置
	public final static short QTJ_QQ_FT_SIGNITURE_SETTING		= 244;//签名设置
	public final static short QTJ_QQ_FS_SET_YOUR_SIGNITURE		= 245;//设置您的个性签名
	public final static short QTJ_QQ_OFFINFO_SET_SUCCESS		= 246;//设置成功
	public final static short QTJ_QQ_MI_CANCEL		= 247;//取消
	public final static short QTJ_QQ_BROWS_PLS_WAIT		= 248;//请稍候...
	public final static short QTJ_QQ_MI_CLEAR		= 249;//清除
	public final static short QTJ_QQ_MI_RECOMMEND_FRIEND		= 250;//推荐给好友
	public final static short QTJ_QQ_MI_BACK_TO_MAIN_MENU		= 251;//返回主菜单
	/**
	 * QTJ_GAME_RETRY is valued 252, in the middle of the QQ-prefixed ids. Only its value decides
	 * which entry it reads, so its text sits between the main-menu text and the paste error.
	 */
	public final static short QTJ_GAME_RETRY		= 252;//重试
	/**
	 * QTJ_QQ_PAST_ERR_EXCEED_FORM_LIMIT (253) and QTJ_QQ_PAST_FAIL_FOR_EXCEED_MAX (276) map to the
	 * same wording in separate entries, so a wording change has to be made in both places to stay
	 * consistent.
	 */
	public final static short QTJ_QQ_PAST_ERR_EXCEED_FORM_LIMIT		= 253;//超过输入框最大允许长度，粘贴失败！
	public final static short QTJ_QQ_FORM_MSG_ADD_YOU_TO_FRIEND		= 254;//将你添加为好友
	public final static short QTJ_QQ_REQUEST_SENT_PLS_WAIT_RESPONSE		= 255;//请求已经提交，请等待回应.
	public final static short QTJ_QQ_HAVE_NO_MSG		= 256;//没有任何消息
	/**
	 * This text is nearly the same as QTJ_QQ_SEND_YOU_SELF_MEMO (264). That entry adds a trailing
	 * full stop and uses a different pronoun.
	 */
	public final static short QTJ_QQ_NOT_SUPPORT_SELDEFINE_MEMO		= 257;//您的好友给你发送了一个自定义表情，手机QQ目前不支持表情传输,不能接收此表情
	public final static short QTJ_QQ_CLEAR_SYSMSG		= 258;//清除系统消息
	public final static short QTJ_QQ_CLEAR_SYSMSG_ASK		= 259;//您是否要清除所有的系统消息？
	public final static short QTJ_QQ_FRIEND_DEL_YOU		= 260;//您的好友将您从列表中删除
	public final static short QTJ_QQ_PIC_TOO_LARGE		= 261;

	public final static short QTJ_QQ_CANCEL_SEND		= 262;
	public final static short QTJ_QQ_SENDIND		= 263;//正在发送
	public final static short QTJ_QQ_SEND_YOU_SELF_MEMO		= 264;//您的好友给您发送了一个自定义表情，手机QQ目前不支持表情传输,不能接收此表情
	/**
	 * QTJ_QQ_CANNOT_SEND_EMPTY_MSG (265), QTJ_QQ_CANNOT_SEND_EPTY_MSG (316) and
	 * QTJ_QQ_YOU_CANNOT_SEND_NULL (344) are three entries with similar but not identical wording.
	 */
	public final static short QTJ_QQ_CANNOT_SEND_EMPTY_MSG		= 265;//对不起,您不能发送空信息
	public final static short QTJ_QQ_AREADY_HAVE_EXIT_ASK		= 266;//关闭会话将中断文件传输和视频，确定要关闭么？

	/**
	 * The heading for preset phrases is 267, and ids 268 to 274 are the phrases themselves. Being
	 * consecutive, the k-th phrase, counting from 0, is 268 + k.
	 */
	public final static short QTJ_QQ_PRE_WORDS		= 267;//常用语
	public final static short QTJ_QQ_O		= 268;//哦
	public final static short QTJ_QQ_REALLY		= 269;//是吗?
	public final static short QTJ_QQ_THAT_NOT_TRUE		= 270;//不会是真的吧?
	public final static short QTJ_QQ_OK_I_KNOWN		= 271;//好了，好了，我知道了!
	public final static short QTJ_QQ_I_AM_USING_MOBIE_QQ		= 272;//我在用手机QQ!
	public final static short QTJ_QQ_ARRIVING		= 273;//马上就到
	public final static short QTJ_QQ_MEET_OLE_PLACE		= 274;//老地方见
	/**
	 * The picture label ends with a space after the colon, so text appended to it appears
	 * separated from the colon.
	 */
	public final static short QTJ_QQ_PIC		= 275;//图片:
	public final static short QTJ_QQ_PAST_FAIL_FOR_EXCEED_MAX		= 276;//超过输入框最大允许长度，粘贴失败！
	public final static short QTJ_QQ_INFO_EDIT		= 277;//信息编辑
	public final static short QTJ_QQ_VIEW		= 278;//查看
	public final static short QTJ_QQ_FINGER		= 279;//查找
	/**
	 * The nickname prompt ends in "\n", so an input value shown after it starts on its own line.
	 */
	public final static short QTJ_QQ_PLS_INPUT_NICK		= 280;//请输入昵称：\n

	public final static short QTJ_QQ_MODIFY_SELF_INFO		= 281;//修改个人资料
	public final static short QTJ_QQ_MODIFY_AUTO_REPLY		= 282;//修改自动回复
	public final static short QTJ_QQ_SET_AUTO_REPLY		= 283;//设为自动回复
	public final static short QTJ_QQ_AWAU_AUTO_REPLY		= 284;//离开自动回复

	public final static short QTJ_QQ_MODIFY_PRE_TEXT		= 285;//修改常用语
	public final static short QTJ_QQ_ADD_PRE_TEXT		= 286;//添加常用语
	public final static short QTJ_QQ_EDIT_PRE_TEXT		= 287;//编辑常用语
	public final static short QTJ_QQ_NO_REPLY_MSG		= 288;//(无回复消息)
	public final static short QTJ_QQ_THIS_CANNOT_EDIT		= 289;//对不起，此选项不能编辑

	public final static short QTJ_QQ_CONCENTRATE		= 290;
	public final static short QTJ_QQ_DOWNLOADING		= 291;//正在加载...
	public final static short QTJ_QQ_REFRESH_ASK		= 292;//更新好友列表，这个功能将退出当前QQ并自动重新登录，是否继续？

	public final static short QTJ_QQ_ENTER_QQ_SPACE		= 293;//查看QQ空间
	public final static short QTJ_QQ_TENCENT_SPACE		= 294;//星云空间

	public final static short QTJ_QQ_FRIEND_MANAGER		= 295;//好友管理
	public final static short QTJ_QQ_CONCENTRATE_CUR_FRIEND		= 296;

	/**
	 * Names of device series, ids 297 to 299, which the help screen shows together with
	 * QTJ_QQ_HELP_VERSION_APPLY_TO. The text of QTJ_QQ_HELP_VERSION_CLAIM starts mid-sentence,
	 * continuing straight on from that label and a device name.
	 */
	public final static short QTJ_QQ_HELP_NOKIA_S40_3rd		= 297;//Nokia 6131系列
	public final static short QTJ_QQ_HELP_MOTO_PHONE		= 298;//Motorola A1200系列
	public final static short QTJ_QQ_HELP_SE_PHONE		= 299;//索爱M608系列

	public final static short QTJ_QQ_HELP_FOR_JAVA		= 300;

	public final static short QTJ_QQ_HELP_VERSION_APPLY_TO		= 301;//此版本适用于

	public final static short QTJ_QQ_HELP_VERSION_CLAIM		= 302;//免责声明

	public final static short QTJ_QQ_HELP_TITLE_QQ_GROUP		= 303;//QQ群

	public final static short QTJ_QQ_HELP_TITLE_ABOUT_US		= 304;//关于

	/**
	 * QTJ_QQ_HIDE_VOICE_PIC (305) and QTJ_QQ_LOGIN_PHONIC_PIC (373) return the same text from two
	 * entries.
	 */
	public final static short QTJ_QQ_HIDE_VOICE_PIC		= 305;//屏蔽语音图片

	public final static short QTJ_QQ_GET_CONFIG		= 306;//获取配置文件
	public final static short QTJ_QQ_LOGING		= 307;//正在登录
	public final static short QTJ_QQ_UN_SHOW_NEXT_TIME		= 308;//下次登录时不显示

	public final static short QTJ_QQ_MOBILE_QQ_2008		= 309;//手机QQ1.0

	public final static short QTJ_QQ_MOBILE_ONLINE_FRIEND		= 310;//手机在线用户

	/**
	 * SMS-related texts, ids 311 to 323. QTJ_QQ_CANCEL_SEND_SMS_ASK embeds a line break between
	 * its statement and its question.
	 */
	public final static short QTJ_QQ_GAME_ORDER		= 311;//开通
	public final static short QTJ_QQ_RECV_SMS		= 312;//接收短信
	public final static short QTJ_QQ_MOBILE_USER		= 313;//手机用户

	public final static short QTJ_QQ_EDIT_SMS		= 314;//编辑短信内容

	public final static short QTJ_QQ_PLS_INPUT_PHONE_NUM		= 315;//请输入手机号码：
	public final static short QTJ_QQ_CANNOT_SEND_EPTY_MSG		= 316;//不能发送空消息
	public final static short QTJ_QQ_PHONE_NUM_WRONG		= 317;//手机号码不正确
	public final static short QTJ_QQ_CANCEL_SEND_SMS_ASK		= 318;//取消以后将看不到发送信息的结果。\n确定要取消吗？
	public final static short QTJ_QQ_SMS_SEND_FINISHED		= 319;//发送完成
	public final static short QTJ_QQ_MONEY_NOT_ENOUGH		= 320; //币值不够，无法发送
	public final static short QTJ_QQ_CANNOT_SEND_INCLUDING_UNSAFE_WORD		= 321; //您的信息含有不安全字眼，无法发送
	public final static short QTJ_QQ_SMS_SEND_FAILED_PLS_BACK		= 322; //短信发送失败，请返回.
	public final static short QTJ_QQ_SMS_SEND_SUCESS		= 323; //短信发送成功
	public final static short QTJ_QQ_PIC_RESULT		= 324;
	/**
	 * QTJ_QQ_TAKE_TELEPHONE (325) duplicates the text of QTJ_QQ_MI_CALL_PHONE (239), and
	 * QTJ_QQ_VISIT_LINK (326) duplicates QTJ_QQ_MI_VISIT_LINK (235).
	 */
	public final static short QTJ_QQ_TAKE_TELEPHONE		= 325; //拨打电话
	public final static short QTJ_QQ_VISIT_LINK		= 326; //访问链接
	public final static short QTJ_QQ_SEND_EMAIL		= 327; //发送邮件
	public final static short QTJ_QQ_CLEAR_LOCAL_LIST		= 328; //清除本地列表
	public final static short QTJ_QQ_DETAIL_PLS_PRESS		= 329; //详情请点击
	public final static short QTJ_QQ_RECV_VOICE_PIC		= 330; //接收语音图片
	public final static short QTJ_QQ_LOGOUT_PLS_WAIT		= 331; //正在注销,请稍候...
	public final static short QTJ_QQ_QQ_FRIEND		= 332; //QQ好友
	public final static short QTJ_QQ_OFFLINE		= 333; //离线
	public final static short QTJ_QQ_PRE_WORD_SET		= 334; //常用语设置
	public final static short QTJ_QQ_ADD_BY_NUM		= 335; //按号码添加
	public final static short QTJ_QQ_STANDART_MODE		= 336; //标准模式
	public final static short QTJ_QQ_NIGHT_MODE		= 337; //夜间模式

	/**
	 * Differs from other title texts by the space between its two words. That space is part of the
	 * entry.
	 */
	public final static short QTJ_QQ_MOBILE_QQ_WITH_BLANK		= 338; //手机 QQ

	/**
	 * Texts for the verification-code step, ids 339 to 343. QTJ_QQ_SKIP_VERIFY_CODE_ASK names the
	 * two buttons in ASCII single quotes inside its text.
	 */
	public final static short QTJ_QQ_PLS_INPUT_VEFIFY_CODE		= 339; //请输入验证码
	public final static short QTJ_QQ_INPUT_VERIFY_UNDER_THIS		= 340; //为保证您的帐户安全,请将下面的验证码输入至框中：
	public final static short QTJ_QQ_SKIP_VERIFY_CODE_ASK		= 341; //跳过验证码输入将可导致部分功能,如收发QQ消息等,无法使用.点击'确认'跳过验证码,点击'返回'继续输入验证码
	public final static short QTJ_QQ_SENDING_VERIFY_CODE		= 342; //正在发送验证码消息...
	public final static short QTJ_QQ_INPUT_VERIFY_CODE_ERR		= 343; //您输入的验证码有误,请重新输入.
	public final static short QTJ_QQ_YOU_CANNOT_SEND_NULL		= 344; //您不能发送空信息
	public final static short QTJ_QQ_BROWSE_I_AM_USING_MOBILE_QQ		= 345; //嗨，我在玩手机QQ，天天在线随心畅聊，是免费的！推荐你也用一下
	public final static short QTJ_QQ_MOBILE_TENCENT_NET		= 346; //手机星云网
	public final static short QTJ_QQ_TIP_RECONNECT		= 347; //网络断开，正在重连...

	/**
	 * Shown when extracting information from a message finds nothing. QTJ_QQ_PIC_RESULT (324) is
	 * the title for the case where the extraction succeeds.
	 */
	public final static short QTJ_QQ_MI_PARSE_EMPTY		= 348; //没有提取到有用信息
	public final static short QTJ_QQ_FT_DISCLAIMER		= 349; //声明
	public final static short QTJ_QQ_WARN_DISCLAIMER		= 350; //内测用户声明
	public final static short QTJ_QQ_MI_ASKEXITCHATWIN		= 351; //您正在聊天中，当前操作将会关闭当前正在聊天的窗口，文件传输和视频将中断，是否继续？

	/**
	 * The event texts below, ids 353 to 361, describe one activity's request, grant, timeout and
	 * refusal steps. Four of them carry %U as noted in the existing comment.
	 */
	public final static short QTJ_QQ_TC_VIEWDETAIL		= 352; //查看详情
	/**
	 * Some texts of the following group embed %U, either as a time or as a friend's name. Fill it
	 * through getText(int, String[]) with a single parameter.
	 */
	public final static short QTJ_QQ_TC_MSG_GOTTORCH		= 353; //恭喜！您已加入到火炬在线传递活动中，并成功获得一个未点亮的图标。请您在收到此消息后请于%U之前邀请下一个QQ用户参加该活动，邀请成功您的图标将被点亮，延迟邀请将有可能失去这个图标。
	public final static short QTJ_QQ_TC_MSG_PASSSUC		= 354; //恭喜！您已成功邀请了好友参加火炬在线传递活动。您的图标已经被点亮。
	public final static short QTJ_QQ_TC_MSG_BEROBBED		= 355; //抱歉，您先前获得的参加火炬在线传递活动的资格，由于没有及时邀请其他用户参加而延迟，并被其他用户获得。请继续关注其他火炬抢夺机会。
	public final static short QTJ_QQ_TC_MSG_ASKGETTORCH		= 356; //您的好友 %U 正在向您请求参加火炬在线传递活动资格，请点击“查看详情”进行相关接受或拒绝请求操作。
	public final static short QTJ_QQ_TC_MSG_ASKPASSTORCH		= 357; //您的好友 %U 邀请您参加火炬在线传递活动，请点击“查看详情”进行相关接受或拒绝请求操作。
	public final static short QTJ_QQ_TC_MSG_NOTIFYGOT		= 358; //您的好友 %U 已获得火炬传递活动资格，如果您还没有活动资格，可立即返回好友界面向其请求活动资格。
	public final static short QTJ_QQ_TC_MSG_TIMEOUT		= 359; //您的好友 %U 在火炬在线传递活动中出现邀请延迟，您可以抢夺其活动资格，获得炫酷火炬图标。，如果您还没有活动资格，可立即返回好友界面对其资格进行抢夺操作。
	public final static short QTJ_QQ_TC_MSG_PASSBEREFUSE		= 360; //对不起，您邀请好友参加火炬在线传递的请求已被对方拒绝，请返回。
	public final static short QTJ_QQ_TC_MSG_GETBEREFUSE		= 361; //对不起，您向好友索要火炬在线传递资格的请求已被对方拒绝，请返回。
	/**
	 * The text "按“%U”选此表情" expects the key label as its single parameter. QTJ_QQ_EMO_LOCKZONE_TIP,
	 * the next id, has no marker and needs only getText(int).
	 */
	public final static short QTJ_QQ_EMO_UNLOCK_TIP		= 362; //按“%U”选此表情
	public final static short QTJ_QQ_EMO_LOCKZONE_TIP		= 363; //按1-9选择对应表情
	/**
	 * Ids 364 to 371 are chat window commands and tips. QTJ_QQ_CHAT_CLOSE's text is 结束会话 rather
	 * than the wording in its comment.
	 */
	public final static short QTJ_QQ_CMD_NEXT		= 364;
	public final static short QTJ_QQ_CHAT_CLOSE		= 365; //关闭会话
	public final static short QTJ_QQ_CHAT_MAXFRIEND		= 366; //由于内存限制，无法再添加更多的好友一起进行聊天，请关闭一些正在聊天的好友再试
	public final static short QTJ_QQ_MI_INPUTNUM		= 367;//输入帐号
	public final static short QTJ_QQ_CHAT_SENDBTN_SEL		= 368;//按OK发送消息
	/**
	 * A pair of texts, 369 and 370, shown together: the first names the action and the second
	 * warns that it cannot be undone.
	 */
	public final static short QTJ_QQ_MI_CLEAR_USER_INFO_PRE		= 369;
	public final static short QTJ_QQ_MI_CLEAR_USER_INFO_POST		= 370;
	public final static short QTJ_QQ_CHAT_CLOSECUR		= 371;
	/**
	 * Login-time settings, ids 372 to 376. Each text names the blocking or notifying behaviour
	 * being switched.
	 */
	public final static short QTJ_QQ_LOGIN_VIBRATE		= 372;
	public final static short QTJ_QQ_LOGIN_PHONIC_PIC		= 373;
	public final static short QTJ_QQ_LOGIN_MAIL		= 374;
	public final static short QTJ_QQ_LOGIN_QZONE		= 375;
	public final static short QTJ_QQ_LOGIN_BUDDY_LOGIN		= 376;

	/**
	 * Traffic statistics labels, ids 377 to 385. QTJ_QQ_FLUX_TOTALDATA and QTJ_QQ_FLUX_CURDATA end
	 * with an ASCII colon, so the figure has to be appended after them.
	 */
	public final static short QTJ_QQ_FLUX_TITLE		= 377;
	public final static short QTJ_QQ_FLUX_READ		= 378;
	public final static short QTJ_QQ_FLUX_WRITE		= 379;
	public final static short QTJ_QQ_FLUX_QQCHAT		= 380;
	public final static short QTJ_QQ_FLUX_WAPBROWSER		= 381;
	public final static short QTJ_QQ_FLUX_TOTALDATA		= 382;
	public final static short QTJ_QQ_FLUX_CURDATA		= 383;
	public final static short QTJ_QQ_FLUX_CLEARDATA		= 384;
	public final static short QTJ_QQ_FLUX_INFO		= 385;

	public final static short QTJ_QQ_LOGIN_ACCOUNT_INFO		= 386;

	/**
	 * Chat tips 387 and 388, a link label 389 whose text starts with ">>", and a command 390 to
	 * close every chat.
	 */
	public final static short QTJ_QQ_CHAT_VIP_TIP		= 387;
	public final static short QTJ_QQ_CHAT_MONLINE_TIP		= 388;
	public final static short QTJ_QQ_CHAT_GO_2_SUPERQQ		= 389;
	public final static short QTJ_QQ_CHAT_CLOSE_ALL		= 390;

	/**
	 * Ids 391 to 394 are an SMS notice and list filter options. The two filter texts are the
	 * only-online and show-all choices.
	 */
	public final static short QTJ_QQ_SMS_INFO		= 391;
	public final static short QTJ_QQ_MI_MORE_OPERATION		= 392;
	public final static short QTJ_QQ_MI_SHOW_ONLY_ONLINE		= 393;
	public final static short QTJ_QQ_MI_SHOW_ALL		= 394;
	/**
	 * Confirmation before clearing the traffic statistics. It asks the question the clear command
	 * QTJ_QQ_FLUX_CLEARDATA leads to.
	 */
	public final static short QTJ_QQ_FLUX_ASKCLEAR		= 395;
	/**
	 * Chat history entries, ids 396 to 398. Local history and remote history have separate texts.
	 */
	public final static short QTJ_QQ_CHATHIS_WAP_ENTRY		= 396;
	public final static short QTJ_QQ_CHAT_CHATHISTORY_LOCAL		= 397;
	public final static short QTJ_QQ_CHAT_CHATHISTORY_WAP		= 398;
	public final static short QTJ_QQ_OUTSIDE_MODE		= 399;
	/**
	 * Sound and vibration toggles, ids 400 to 403. Each on/off pair is two consecutive ids with
	 * separate texts.
	 */
	public final static short QTJ_QQ_MI_CLOSESOUND		= 400;
	public final static short QTJ_QQ_MI_OPENSOUND		= 401;
	public final static short QTJ_QQ_MI_CLOSEVIBRATE		= 402;
	public final static short QTJ_QQ_MI_OPENVIBRATE		= 403;

	/**
	 * These help ids use the prefix QHJ instead of QTJ, but they continue the same numbering at
	 * 404. In localText the four titles sit on a single source line, yet they still fill four
	 * consecutive positions.
	 */
	public final static short QHJ_QQ_HELP_TITLE1=404;//常用操作快捷键
	public final static short QHJ_QQ_HELP_TITLE2=405;//操作秘籍
	public final static short QHJ_QQ_HELP_TITLE3=406;//发送消息
	public final static short QHJ_QQ_HELP_TITLE4=407;//QQ群
	/**
	 * Help body texts, ids 408 to 411, written as multi-line strings with "\n". The first one
	 * lists keypad shortcuts, one per line.
	 */
	public final static short QHJ_QQ_HELP_CONTENT1=408;
	public final static short QHJ_QQ_HELP_CONTENT2=409;
	public final static short QHJ_QQ_HELP_CONTENT3=410;
	public final static short QHJ_QQ_HELP_CONTENT4=411;

	/**
	 * Wait text shown during a query. Its wording differs from QTJ_QQ_SENDING_REQUEST (99).
	 */
	public final static short QTJ_QQ_FINDING=412;//正在查询,请稍候...

	/**
	 * The highest id. The last element of localText must be its text, and a new constant would
	 * take the value 414 with its text appended after this one.
	 */
	public final static short QTJ_QQ_QUIT_CONFIRM_INFO	=413;//确定退出程序？

	/**
	 * Replaces every occurrence of replace in source with by and returns the new string; the input
	 * string itself is not changed. Each pass finds the next match with indexOf, rebuilds source
	 * around it, and resumes the search after the inserted text. For example, replace("a%Ub%U",
	 * "%U", "x") finds index 1, gives "axb%U" with from = 2, then finds index 3, gives "axbx" with
	 * from = 4. The next search returns -1 and "axbx" is returned.
	 */
	public static String replace(String source, String replace, String by) {
		int place;
		// resume searching after the inserted text so it is never matched again
		int from=0;
		do{
			// Searches from the current from position, so text before it is never scanned again. A
			// null source throws NullPointerException here; getText(int, String[]) catches that,
			// but a direct caller of replace gets the exception.
			place=source.indexOf(replace,from);
			if(place>=0) {
				// Rebuilds the whole string around the match. The part after it is taken from
				// place + replace.length(), so the matched marker is dropped completely.
				source=source.substring(0,place)+by+source.substring(place+replace.length());
				// Uses String.valueOf(by) so that a null by is handled. The concatenation above
				// wrote "null" in that case, and valueOf also yields "null", so the four-character
				// skip matches exactly what was inserted.
				from=place+String.valueOf(by).length();
			}
		}while(place>=0);

		return source;
	}
	/**
	 * Holds one display text per id, in id order. getText indexes it with the constant value, so
	 * an entry's position alone links it to its constant; the trailing comments are not checked.
	 * Inserting or removing an entry anywhere shifts every later id onto the wrong text.
	 */
	private final static String[] localText = {
		"确定",					// QTJ_GAME_OK
		"返回",					// QTJ_GAME_BACK
		"取消",					// QTJ_GAME_CANCEL
		"退出",					// QTJ_GAME_EXIT
		"同意",					// QTJ_QQ_CMD_AGREE
		"拒绝",					// QTJ_QQ_CMD_REJECT
		"同意并加为好友",			// QTJ_QQ_CMD_AGREEANDADD

		"添加好友",				// QTJ_QQ_FT_ADDFRIEND
		"请输入要添加的QQ号码：",	// QTJ_QQ_FT_INPUTADDQQNUMBER
		"对方已经是您的好友！",	// QTJ_QQ_WARN_ALREADYFREIEND
		"您不能添加自己为好友！",	// QTJ_QQ_WARN_ADDSELF
		"您不能在短时间内连续添加好友！",//QTJ_QQ_WARN_ADDTOOFAST
		"添加好友失败",			// QTJ_QQ_WARN_ADDFAILED
		"添加%U为好友\n",		// QTJ_QQ_ADDSBTOFRIEND
		"系统消息",				// QTJ_QQ_FT_SYSTEM_MSG
		"请求您的认证\n\n附加消息：\n",
									// QTJ_QQ_VALIDATE_INFO
		"错误",					// QTJ_QQ_FT_ERROR
		"QQ号码格式错误，请检查后重试。",
									// QTJ_QQ_WARN_WRONG_ID
		"身份验证",				// QTJ_QQ_FT_VALIDATE
		"您将拒绝%U的请求\n\n请输入附加信息：\n",
									// QTJ_QQ_REJECT_INFO
		"您已成功将%U添加为好友！",//QTJ_QQ_ADDSUCCESS_INFO
		"添加%U失败，该用户拒绝任何人添加他为好友！",//QTJ_QQ_ADDFAILED_INFO
		" 需要您被认证\n",
									// QTJ_QQ_NEEDBEVALIDATED
		"请输入附加信息\n",			// QTJ_QQ_INPUTVALIDATEINFO
		"拒绝了您的添加请求，附加消息：\n",
									// QTJ_QQ_BEREJECT_INFO
		"同意您添加他为好友！\n",	// QTJ_QQ_BEAGREEED_INFO
		"添加好友成功",			// QTJ_QQ_FT_ADDSUCCESS
		"正在获取成员列表,请稍候...",	// QTJ_QQ_LOADING
		"帐号",					// QTJ_QQ_ID
		"昵称",					// QTJ_QQ_NICKNAME
		"菜单",					// QTJ_QQ_MI_MENU
		"与%U的聊天记录",			// QTJ_QQ_FT_CHATHISTORY_TITLE
		"详细显示",				// QTJ_QQ_MI_VIEWDETAIL
		"回复",					// QTJ_QQ_MI_REPLY
		"复制",					// QTJ_QQ_MI_COPY
		"粘贴",					// QTJ_QQ_MI_PASTE
		"清除记录",				// QTJ_QQ_MI_CLEAR_HISTORY
		"您是否确定要删除所有的聊天记录？",
									// QTJ_QQ_WARN_CLEAR_HISTORY
		"完成",					// QTJ_QQ_CMD_FINISH
		"发送",					// QTJ_QQ_MI_SEND
		"添加表情",				// QTJ_QQ_MI_INSERT_EMO
		"聊天记录",				// QTJ_QQ_MI_CHATHISTORY
		"查看群资料",				// QTJ_QQ_MI_VIEWQGROUPINFO
		"查看群成员",				// QTJ_QQ_MI_VIEWQGROUPLIST
		"查看资料",				// QTJ_QQ_MI_VIEWINFO
		"删除好友",				// QTJ_QQ_MI_DELETEFRIEND
		"加入黑名单",				// QTJ_QQ_MI_TOBLACKLIST
		"广东",					// QTJ_QQ_AREA_GUANGDONG
		"四川",					// QTJ_QQ_AREA_SICHUAN
		"辽宁",					// QTJ_QQ_AREA_LIAONING
		"湖北",					// QTJ_QQ_AREA_HUBEI
		"浙江",					// QTJ_QQ_AREA_ZHEJIANG
		"河南",					// QTJ_QQ_AREA_HENAN
		"河北",					// QTJ_QQ_AREA_HEBEI
		"北京",					// QTJ_QQ_AREA_BEIJING
		"吉林",					// QTJ_QQ_AREA_JILIN
		"黑龙江",					// QTJ_QQ_AREA_HEILONGJIANG
		"安徽",					// QTJ_QQ_AREA_ANHUI
		"山东",					// QTJ_QQ_AREA_SHANDONG
		"福建",					// QTJ_QQ_AREA_FUJIAN
		"重庆",					// QTJ_QQ_AREA_CHONGQING
		"上海",					// QTJ_QQ_AREA_SHANGHAI
		"江西",					// QTJ_QQ_AREA_JIANGXI
		"陕西",					// QTJ_QQ_AREA_SHAN3XI
		"天津",					// QTJ_QQ_AREA_TIANJIN
		"广西",					// QTJ_QQ_AREA_GUANGXI
		"内蒙",					// QTJ_QQ_AREA_NEIMENGGU
		"山西",					// QTJ_QQ_AREA_SHAN1XI
		"贵州",					// QTJ_QQ_AREA_GUIZHOU
		"云南",					// QTJ_QQ_AREA_YUNNAN
		"香港",					// QTJ_QQ_AREA_HONGKONG
		"新疆",					// QTJ_QQ_AREA_XINJIANG
		"甘肃",					// QTJ_QQ_AREA_GANSU
		"海南",					// QTJ_QQ_AREA_HAINAN
		"宁夏",					// QTJ_QQ_AREA_NINGXIA
		"青海",					// QTJ_QQ_AREA_QINGHAI
		"澳门",					// QTJ_QQ_AREA_MACAO
		"台湾",					// QTJ_QQ_AREA_TAIWAN
		"西藏",					// QTJ_QQ_AREA_TIBET
		"江苏",					// QTJ_QQ_AREA_JIANGSU
		"湖南",					// QTJ_QQ_AREA_HUNAN
		"< 16",					// QTJ_QQ_AGE_1
		"16 - 22",					// QTJ_QQ_AGE_2
		"22 - 30",					// QTJ_QQ_AGE_3
		"30 - 40",					// QTJ_QQ_AGE_4
		"> 40",					// QTJ_QQ_AGE_5
		"男",					// QTJ_QQ_SEX_MALE
		"女",					// QTJ_QQ_SEX_FEMALE
		"全部QQ用户",				// QTJ_QQ_USERTYPE_ALL
		"手机QQ用户",				// QTJ_QQ_USERTYOE_MOBILEQQ
		"加为好友",				// QTJ_QQ_MI_ADDTOFRIEND
		"地区",					// QTJ_QQ_AREA
		"性别",					// QTJ_QQ_SEX
		"年龄",					// QTJ_QQ_AGE
		"用户类型",				// QTJ_QQ_USERTYPE
		"查找好友",				// QTJ_QQ_MI_FINGERFRIEND
		"按条件查找",				// QTJ_QQ_MI_FINGERFRIENDBYCONDITION
		"查找结果",				// QTJ_QQ_FT_FINGERRESULT
		"对不起，当前查找不到您需要的结果，请稍候再试！",
									// QTJ_QQ_WARN_FINGERFAILED
		"正在发送请求，请稍候...",	// QTJ_QQ_SENDING_REQUEST
		"网络错误，下载QQ秀失败！",// QTJ_QQ_WARN_GETQQSHOWFAILED
		"查看资料",				// QTJ_QQ_CT_INFO
		"%U的QQ秀",				// QTJ_QQ_CT_QQSHOW
		"查看QQ秀",				// QTJ_QQ_CT_VIEWQQSHOW
		"修改备注名称",			// QTJ_QQ_FT_EDITREMARK
		"保存",					// QTJ_QQ_CMD_SAVE
		"备注",					// QTJ_QQ_REMARK
		"个性签名",				// QTJ_QQ_SIGN
		"血型",					// QTJ_QQ_BLOODTYPE
		"真实姓名",				// QTJ_QQ_REALNAME
		"城市",					// QTJ_QQ_CITY
		"省份",					// QTJ_QQ_PROVINCE
		"国家",					// QTJ_QQ_COUNTRY
		"星座",					// QTJ_QQ_CONSTELLATION
		"生肖",					// QTJ_QQ_SHENGXIAO
		"毕业院校",				// QTJ_QQ_COLLEGE
		"个人说明",				// QTJ_QQ_INTRO
		"鼠",					// QTJ_QQ_SHENGXIAO_1
		"牛",					// QTJ_QQ_SHENGXIAO_2
		"虎",					// QTJ_QQ_SHENGXIAO_3
		"兔",					// QTJ_QQ_SHENGXIAO_4
		"龙",					// QTJ_QQ_SHENGXIAO_5
		"蛇",					// QTJ_QQ_SHENGXIAO_6
		"马",					// QTJ_QQ_SHENGXIAO_7
		"羊",					// QTJ_QQ_SHENGXIAO_8
		"猴",					// QTJ_QQ_SHENGXIAO_9
		"鸡",					// QTJ_QQ_SHENGXIAO_10
		"狗",					// QTJ_QQ_SHENGXIAO_11
		"猪",					// QTJ_QQ_SHENGXIAO_12
		"水瓶座",					// QTJ_QQ_CONSTELLATION_1
		"双鱼座",					// QTJ_QQ_CONSTELLATION_2
		"牧羊座",					// QTJ_QQ_CONSTELLATION_3
		"金牛座",					// QTJ_QQ_CONSTELLATION_4
		"双子座",					// QTJ_QQ_CONSTELLATION_5
		"巨蟹座",					// QTJ_QQ_CONSTELLATION_6
		"狮子座",					// QTJ_QQ_CONSTELLATION_7
		"处女座",					// QTJ_QQ_CONSTELLATION_8
		"天秤座",					// QTJ_QQ_CONSTELLATION_9
		"天蝎座",					// QTJ_QQ_CONSTELLATION_10
		"射手座",					// QTJ_QQ_CONSTELLATION_11
		"山羊座",					// QTJ_QQ_CONSTELLATION_12
		"A型",					// QTJ_QQ_BLOODTYPE_1
		"B型",					// QTJ_QQ_BLOODTYPE_2
		"O型",					// QTJ_QQ_BLOODTYPE_3
		"AB型",					// QTJ_QQ_BLOODTYPE_4
		"其他",					// QTJ_QQ_BLOODTYPE_5
		"您是否要删除此好友？",	// QTJ_QQ_WARN_DELETEFRIEND
		"您是否要添加到黑名单？",	// QTJ_QQ_WARN_TOBLACKLIST
		"您是否要清除所有的登录信息？",
										// QTJ_QQ_WARN_CLEARLOGINFO
		"成功添加到黑名单",			// QTJ_QQ_TIP_TOBLACKLISTSUCCESS
		"您删除过于频繁，请稍候再试。",
										// QTJ_QQ_TIP_DELETETOOFAST
		"此号码不能删除。",			// QTJ_QQ_TIP_CANNOTDELETE
		"我的好友",				// QTJ_QQ_DEFAULT_GROUP_NAME
		"我的状态",				// QTJ_QQ_MI_MYSTATE
		"系统设置",				// QTJ_QQ_MI_SYSSET
		"注销登录",				// QTJ_QQ_MI_LOGOUT
		"帮助",				// QTJ_QQ_MI_HELP
		"关闭分组",					// QTJ_QQ_MI_FOLD
		"展开分组",					// QTJ_QQ_MI_UNFOLD
		"刷新列表",				// QTJ_QQ_MI_RELOAD_LIST
		"接收群消息",				// QTJ_QQ_MI_RECEIVEGROUPMSG
		"屏蔽群消息",				// QTJ_QQ_MI_REJECTGROUPMSG
		"记住密码",				// QTJ_QQ_MI_SAVEPASSWORD
		"隐身登录",				// QTJ_QQ_MI_INVISIBLELOGIN
		"静音登录",				// QTJ_QQ_MI_NOSOUNDLOGIN
		"正在登录，请稍候...",		// QTJ_QQ_MI_LOGINING
		"登录",				// QTJ_QQ_MI_LOGIN
		"申请QQ号",					// QTJ_QQ_MI_APPLYQQNUMBER
		"关于",				// QTJ_QQ_MI_ABOUT
		"密码",				// QTJ_QQ_CI_PASSWORD
		"请输入帐号：",					// QTJ_QQ_TBT_INPUTQQNUMBER
		"请输入密码：",				// QTJ_QQ_TBT_INPUTPASSWORD
		"提示",					// QTJ_QQ_ALERT_TITLE
		"QQ号码或密码格式错误，请检查后重新试一次。",
										// QTJ_QQ_WARN_FORMAT_ERR
		"最近联系人",					// QTJ_QQ_RECENT
		"陌生人",						// QTJ_QQ_STRANGER
		"黑名单",					// QTJ_QQ_BLACKLIST
		"手机好友",				// QTJ_QQ_MOBILEQQUSER
		"群资料",				// QTJ_QQ_CT_QGROUPINFO
		"群号码",				// QTJ_QQ_QGROUPNUMBER
		"创建人",					// QTJ_QQ_QGROUPCREATOR
		"群名称",					// QTJ_QQ_QGROUPNAME
		"群内公告",					// QTJ_QQ_QGROUPNOTICE
		"群简介",						// QTJ_QQ_QGROUPINTRO
		"群成员列表",				// QTJ_QQ_QGROUPLIST_TITLE
		"该群没有任何成员",			// QTJ_QQ_QGROUPLIST_NOMEMBERINFO
		"获取群成员列表失败",			// QTJ_QQ_QGROUPLIST_CANNOTGETLISTINFO
		"发送成功",					// QTJ_QQ_SENDSUCCESS
		"删除操作成功",			// QTJ_QQ_DELETESUCCESS
		"(%U)上线了！",				// QTJ_QQ_GETONLINE
		"您有新的消息，请查看！",	// QTJ_QQ_GETNEWMSG
		"连接服务器",				// QTJ_QQ_LOGININFO_CONNECTSERVER
		"获取分组信息",			// QTJ_QQ_LOGININFO_GETGROUPINFO
		"获取好友列表",			// QTJ_QQ_LOGININFO_GETFRIENDLIST
		"获取好友在线信息",		// QTJ_QQ_LOGININFO_GETONLINEINFO
		"登录服务器",				// QTJ_QQ_LOGININFO_LOGINSERVER
		"获取服务器列表",			// QTJ_QQ_LOGININFO_GETSERVERLIST
		"获取好友资料",			// QTJ_QQ_LOGININFO_GETFRIENDINFO
		"联系人",					// QTJ_QQ_OTHERLIST
		"群列表",					// QTJ_QQ_QGROUPLIST
		"在线",					// QTJ_QQ_MI_STATE_ONLINE
		"离开",					// QTJ_QQ_MI_STATE_AWAY
		"隐身",					// QTJ_QQ_MI_STATE_INVISIBLE
		"自动回复设置",			// QTJ_QQ_MI_EDITAWAYMSG
		"清除登录信息",			// QTJ_QQ_MI_CLEARLOGININFO
		"月",					// QTJ_QQ_MONTH
		"日",					// QTJ_QQ_DAY
		"程序即将调动wap浏览器，此操作可能将导致退出手机QQ程序，请确认是否继续？",
										// QTJ_QQ_WARN_CALL_BROWSER
		"发送消息",				// QTJ_QQ_MI_SENDMSG
		"添加",					// QTJ_QQ_ADD
		"删除",					// QTJ_QQ_DEL
		"在此输入文字",			// QTJ_QQ_INPUTTEXT
		"您的输入不能为空！",			// QTJ_QQ_INPUTEMPTY_INFO
		"编辑",					// QTJ_QQ_CMD_EDIT
		"错误ID",					// QTJ_QQ_ERROR_ID
		"警告！您的帐号在别处登录，您被迫下线。您的密码很可能已经泄露，建议您马上修改密码。",// QTJ_QQ_ERROR_LOGIN_OTHER_PLACE
		"由于网络信号不好或服务器繁忙，连接失败。建议您检查手机网络，重新启动手机后再登录QQ。",
										// QTJ_QQ_ERROR_NET_ERROR
		"由于网络繁忙或手机缓存不足，获取好友列表失败，建议您重新启动手机后再登录QQ。",
										// QTJ_QQ_ERROR_LIST_FRIEND
		"由于网络信号不好您的QQ已掉线，请重新登录。",
										// QTJ_QQ_ERROR_LINE_BROKEN
		"服务器调整中，请您稍后重新登录。",
										// QTJ_QQ_ERROR_SERVER_MODIFY
		"登录失败，请检查手机网络和连接设置，稍候重新登录。",
										// QTJ_QQ_ERROR_LOGINERR_NETSETTING
		"程序无法获得访问网络的权限，请退出程序后在系统中设置允许程序访问网络，重新启动程序，看到允许访问网络的提示时选择“确认”。",
										// QTJ_QQ_ERROR_NO_RIGHT
		"登录失败，付费版本用户余额不足",
										// QTJ_QQ_ERROR_LOGINERR_NO_MONEY
		"登录失败，付费版本已过试用期",
										// QTJ_QQ_ERROR_LOGINERR_EXPIRED
		"登录失败，付费版本用户已关闭该业务",
										// QTJ_QQ_ERROR_LOGINERR_SERVICE_CLOSED
		"由于网络读写错误或者服务器忙，连接服务器失败，请查看手机网络情况，稍候重新登录。",
										// QTJ_QQ_ERROR_NETERR_READ_WRITE
		"unknow error: unknow type",
										// QTJ_QQ_ERROR_UNKNOWN
		"选择",				// QTJ_QQ_MI_CHOOSE
		"QQ乐园",				// QTJ_QQ_MI_QQFUN
		"发给此好友",				// QTJ_QQ_MI_SEND_SMS_QQNUM
		"发给其他人",				// QTJ_QQ_MI_SEND_SMS_PHONE
		"资料设置",			// QTJ_QQ_MI_SETINFO
		"发送短信",						// QTJ_QQ_MI_SEND_SMS
		"按昵称查找",			// QTJ_QQ_MI_FINGER_BY_NICK
		"皮肤设置",			// QTJ_QQ_MI_SKIN_SETTING
		"访问链接",			// QTJ_QQ_MI_VISIT_LINK
		"短信转发",			// QTJ_QQ_MI_TRANSMIT_THROUGH_SMS
		"查看更多",			// QTJ_QQ_MI_VIEW_MORE
		"",	// QTJ_QQ_MI_PICKUP
		"拨打电话",			// QTJ_QQ_MI_CALL_PHONE
		"昵称格式错误",		// QTJ_QQ_FT_NICK_FORMAT_ERR
		"读取消息",					// QTJ_QQ_MI_READMSG
		"清除聊天记录",			// QTJ_QQ_CLEAR_CHAT_HITTORY
		"签名设置",				// QTJ_QQ_MI_SIGNITURE_SETTING
		"签名设置",				// QTJ_QQ_FT_SIGNITURE_SETTING
		"设置您的个性签名",		// QTJ_QQ_FS_SET_YOUR_SIGNITURE
		"设置成功",				// QTJ_QQ_OFFINFO_SET_SUCCESS
		"取消",			// QTJ_QQ_MI_CANCEL
		"请稍候...",		// QTJ_QQ_BROWS_PLS_WAIT
		"清除",				// QTJ_QQ_MI_CLEAR
		"推荐给好友",				// QTJ_QQ_MI_RECOMMEND_FRIEND
		"返回主菜单",				// QTJ_QQ_MI_BACK_TO_MAIN_MENU
		"重试",				// QTJ_GAME_RETRY
		"超过输入框最大允许长度，粘贴失败！",		// QTJ_QQ_PAST_ERR_EXCEED_FORM_LIMIT
		"将你添加为好友",					// QTJ_QQ_FORM_MSG_ADD_YOU_TO_FRIEND
		"请求已经提交，请等待回应.",		// QTJ_QQ_REQUEST_SENT_PLS_WAIT_RESPONSE
		"没有任何消息",		// QTJ_QQ_HAVE_NO_MSG
		"您的好友给你发送了一个自定义表情，手机QQ目前不支持表情传输,不能接收此表情",		// QTJ_QQ_NOT_SUPPORT_SELDEFINE_MEMO
		"清除系统消息",		// QTJ_QQ_CLEAR_SYSMSG
		"您是否要清除所有的系统消息？",		// QTJ_QQ_CLEAR_SYSMSG_ASK
		"您的好友将您从列表中删除",		// QTJ_QQ_FRIEND_DEL_YOU
		"",	// QTJ_QQ_PIC_TOO_LARGE

		"",	// QTJ_QQ_CANCEL_SEND
		"正在发送 ",	// QTJ_QQ_SENDIND
		"您的好友给您发送了一个自定义表情，手机QQ目前不支持表情传输,不能接收此表情.",	// QTJ_QQ_SEND_YOU_SELF_MEMO
		"对不起,您不能发送空信息.",	// QTJ_QQ_CANNOT_SEND_EMPTY_MSG
		"关闭会话将中断文件传输和视频，确定要关闭么？",// QTJ_QQ_AREADY_HAVE_EXIT_ASK
		"常用语",// QTJ_QQ_PRE_WORDS
		"哦",// QTJ_QQ_O
		"是吗？",// QTJ_QQ_REALLY
		"不会是真的吧？",// QTJ_QQ_THAT_NOT_TRUE
		"好了，好了，我知道了！",// QTJ_QQ_OK_I_KNOWN
		"我在用手机QQ！",// QTJ_QQ_I_AM_USING_MOBIE_QQ
		"马上就到",// QTJ_QQ_ARRIVING
		"老地方见",              // QTJ_QQ_MEET_OLE_PLACE
		"图片: ",                // QTJ_QQ_PIC
		"超过输入框最大允许长度，粘贴失败！",    // QTJ_QQ_PAST_FAIL_FOR_EXCEED_MAX
		"信息编辑",              // QTJ_QQ_INFO_EDIT
		"查看",                  // QTJ_QQ_VIEW
		"查找",                  // QTJ_QQ_FINGER
		"请输入昵称：\n",          // QTJ_QQ_PLS_INPUT_NICK

		"修改个人资料",       // QTJ_QQ_MODIFY_SELF_INFO
		"修改自动回复",       // QTJ_QQ_MODIFY_AUTO_REPLY
		"设为自动回复",        // QTJ_QQ_SET_AUTO_REPLY
		"离开自动回复",        // QTJ_QQ_AWAU_AUTO_REPLY

		"修改常用语",         // QTJ_QQ_MODIFY_PRE_TEXT
		"添加常用语",         // QTJ_QQ_ADD_PRE_TEXT
		"编辑常用语",         // QTJ_QQ_EDIT_PRE_TEXT
		"(无回复消息)",         // QTJ_QQ_NO_REPLY_MSG
		"对不起，此选项不能编辑",  // QTJ_QQ_THIS_CANNOT_EDIT

		"",         // QTJ_QQ_CONCENTRATE
		"正在加载...",       // QTJ_QQ_DOWNLOADING
		"更新好友列表，这个功能将退出当前QQ并自动重新登录，是否继续？",       // QTJ_QQ_REFRESH_ASK

		"查看QQ空间",           // QTJ_QQ_ENTER_QQ_SPACE
		"星云空间",               // QTJ_QQ_TENCENT_SPACE

		"好友管理",     // QTJ_QQ_FRIEND_MANAGER
		"",     // QTJ_QQ_CONCENTRATE_CUR_FRIEND

		"Nokia 6131系列",     // QTJ_QQ_HELP_NOKIA_S40_3rd
		"Motorola A1200系列",     // QTJ_QQ_HELP_MOTO_PHONE
		"索爱M608系列",     // QTJ_QQ_HELP_SE_PHONE
		"",   // QTJ_QQ_HELP_FOR_JAVA

		"此版本适用于",  // QTJ_QQ_HELP_VERSION_APPLY_TO
		"手机，如在其他品牌或型号的手机上使用本软件，对于出现的任何问题，星云公司不承担责任。\n\n本“软件”是由星云公司开发，非经星云或星云授权开发并正式发布的其它任何由本“软件”衍生的软件均属非法，下载、安装、使用此类软件，将可能导致不可预知的风险，由此产生的一切法律责任与纠纷一概与星云无关。\n用户不得利用本“软件”发表、传送、传播、储存违反国家法律、危害国家安全、祖国统一、社会稳定的内容，或任何不当的、侮辱诽谤的、淫秽的、暴力的及任何违反国家法律法规政策的内容；不得制造虚假身份以误导、欺骗他人或利用本“软件”批量发表、传送、传播广告信息否则，星云有权终止用户QQ号码使用资格。\n\n星云公司 版权所有\nCopyright(C) 1998-2010 NEBULA Inc. All rights reserved.\n网址：\nHttp://www.nebula.example\n手机星云网：\nHttp://wap.nebula.example\n客服热线：\n0000-00000000",
        //                        QTJ_QQ_HELP_VERSION_CLAIM

		"QQ群",     // QTJ_QQ_HELP_TITLE_QQ_GROUP
		"关于",     // QTJ_QQ_HELP_TITLE_ABOUT_US

		"屏蔽语音图片",     // QTJ_QQ_HIDE_VOICE_PIC

		"获取配置文件",     // QTJ_QQ_GET_CONFIG
		"正在登录",   // QTJ_QQ_LOGING
		"下次登录时不显示",   // QTJ_QQ_UN_SHOW_NEXT_TIME
		"手机QQ1.0",   // QTJ_QQ_MOBILE_QQ_2008
		"手机在线用户",     // QTJ_QQ_MOBILE_ONLINE_FRIEND
		"开通",    // QTJ_QQ_GAME_ORDER
		"接收短信",   // QTJ_QQ_RECV_SMS
		"手机用户",     // QTJ_QQ_MOBILE_USER
		"编辑短信内容",     // QTJ_QQ_EDIT_SMS
		"请输入手机号码：",   // QTJ_QQ_PLS_INPUT_PHONE_NUM
		"不能发送空消息",     // QTJ_QQ_CANNOT_SEND_EPTY_MSG
		"手机号码不正确",     // QTJ_QQ_PHONE_NUM_WRONG
		"取消以后将看不到发送信息的结果。\n确定要取消吗？",    // QTJ_QQ_CANCEL_SEND_SMS_ASK
		"发送完成",   // QTJ_QQ_SMS_SEND_FINISHED
		"币值不够，无法发送",    // QTJ_QQ_MONEY_NOT_ENOUGH
		"您的信息含有不安全字眼，无法发送",    // QTJ_QQ_CANNOT_SEND_INCLUDING_UNSAFE_WORD
		"短信发送失败，请返回.",    // QTJ_QQ_SMS_SEND_FAILED_PLS_BACK
		"短信发送成功",    // QTJ_QQ_SMS_SEND_SUCESS
		"提取结果",     // QTJ_QQ_PIC_RESULT
		"拨打电话",     // QTJ_QQ_TAKE_TELEPHONE
		"访问链接",     // QTJ_QQ_VISIT_LINK
		"发送邮件",     // QTJ_QQ_SEND_EMAIL
		"清除本地列表",     // QTJ_QQ_CLEAR_LOCAL_LIST
		"详情请点击",     // QTJ_QQ_DETAIL_PLS_PRESS
		"接收语音图片",     // QTJ_QQ_RECV_VOICE_PIC
		"正在注销,请稍候...",    // QTJ_QQ_LOGOUT_PLS_WAIT
		"QQ好友",    // QTJ_QQ_QQ_FRIEND
		"离线",    // QTJ_QQ_OFFLINE
		"常用语设置",  // QTJ_QQ_PRE_WORD_SET
		"按号码添加",   // QTJ_QQ_ADD_BY_NUM
		"标准模式",    // QTJ_QQ_STANDART_MODE
		"夜间模式",    // QTJ_QQ_NIGHT_MODE
		"手机 QQ",    // QTJ_QQ_MOBILE_QQ_WITH_BLANK
		"请输入验证码",	  // QTJ_QQ_PLS_INPUT_VEFIFY_CODE
		"为保证您的帐户安全,请将下面的验证码输入至框中：",	// QTJ_QQ_INPUT_VERIFY_UNDER_THIS
		"跳过验证码输入将可导致部分功能,如收发QQ消息等,无法使用.点击'确认'跳过验证码,点击'返回'继续输入验证码",	// QTJ_QQ_SKIP_VERIFY_CODE_ASK
		"正在发送验证码消息...",	  // QTJ_QQ_SENDING_VERIFY_CODE
		"您输入的验证码有误,请重新输入.",	  // QTJ_QQ_INPUT_VERIFY_CODE_ERR
		"您不能发送空信息",	  // QTJ_QQ_YOU_CANNOT_SEND_NULL
		"嗨，我在玩手机QQ，天天在线随心畅聊，是免费的！推荐你也用一下",	  // QTJ_QQ_BROWSE_I_AM_USING_MOBILE_QQ
		"手机星云网",	  // QTJ_QQ_MOBILE_TENCENT_NET
		"网络断开，正在重连...",	  // QTJ_QQ_TIP_RECONNECT

		"没有提取到有用信息",	  // QTJ_QQ_MI_PARSE_EMPTY
		"声明",	  // QTJ_QQ_FT_DISCLAIMER
		"尊敬的手机QQ内测用户，感谢您对本次手机QQ1.0(Android)Beta2 内测支持，您必须是2010-04-09前通过星云官方论坛报名或参加了会员优先体验新版手机QQ活动，且获得测试资格的用户才能使用本软件，本版本请勿传播、修改。测试期结束将停止本版本使用。",	  // QTJ_QQ_WARN_DISCLAIMER
		"您正在聊天中，当前操作将会关闭当前正在聊天的窗口，文件传输和视频将中断，是否继续？",	  // QTJ_QQ_MI_ASKEXITCHATWIN

		"查看详情",	  // QTJ_QQ_TC_VIEWDETAIL
		"恭喜！您已加入到火炬在线传递活动中，并成功获得一个未点亮的图标。请您在收到此消息后请于%U之前邀请下一个QQ用户参加该活动，邀请成功您的图标将被点亮，延迟邀请将有可能失去这个图标。",	  // QTJ_QQ_TC_MSG_GOTTORCH
		"恭喜！您已成功邀请了好友参加火炬在线传递活动。您的图标已经被点亮。",	  // QTJ_QQ_TC_MSG_PASSSUC
		"抱歉，您先前获得的参加火炬在线传递活动的资格，由于没有及时邀请其他用户参加而延迟，并被其他用户获得。请继续关注其他火炬抢夺机会。",	  // QTJ_QQ_TC_MSG_BEROBBED
		"您的好友 %U 正在向您请求参加火炬在线传递活动资格，请点击“查看详情”进行相关接受或拒绝请求操作。",	  // QTJ_QQ_TC_MSG_ASKGETTORCH
		"您的好友 %U 邀请您参加火炬在线传递活动，请点击“查看详情”进行相关接受或拒绝请求操作。",	  // QTJ_QQ_TC_MSG_ASKPASSTORCH
		"您的好友 %U 已获得火炬传递活动资格，如果您还没有活动资格，可立即返回好友界面向其请求活动资格。",	  // QTJ_QQ_TC_MSG_NOTIFYGOT
		"您的好友 %U 在火炬在线传递活动中出现邀请延迟，您可以抢夺其活动资格，获得炫酷火炬图标。，如果您还没有活动资格，可立即返回好友界面对其资格进行抢夺操作。",	  // QTJ_QQ_TC_MSG_TIMEOUT
		"对不起，您邀请好友参加火炬在线传递的请求已被对方拒绝，请返回。",	  // QTJ_QQ_TC_MSG_PASSBEREFUSE
		"对不起，您向好友索要火炬在线传递资格的请求已被对方拒绝，请返回。",	  // QTJ_QQ_TC_MSG_GETBEREFUSE
		"按“%U”选此表情",	  // QTJ_QQ_EMO_UNLOCK_TIP
		"按1-9选择对应表情",	  // QTJ_QQ_EMO_LOCKZONE_TIP
		"下一条",  // QTJ_QQ_CMD_NEXT
		"结束会话", //QTJ_QQ_CHAT_CLOSE
		"由于内存限制，无法再添加更多的好友一起进行聊天，请关闭一些正在聊天的好友再试",	  // QTJ_QQ_CHAT_MAXFRIEND
		"输入帐号",	  // QTJ_QQ_MI_INPUTNUM
		"按OK发送消息", //QTJ_QQ_CHAT_SENDBTN_SEL
		"删除已登录用户列表的帐号", // QTJ_QQ_MI_CLEAR_USER_INFO_PRE
		"注意：一旦选择删除，将不能恢复!", //QTJ_QQ_MI_CLEAR_USER_INFO_POST
		"结束当前会话", // QTJ_QQ_CHAT_CLOSECUR
		"消息振动提醒", // QTJ_QQ_LOGIN_VIBRATE
		"屏蔽语音图片", // QTJ_QQ_LOGIN_PHONIC_PIC
		"屏蔽邮件提醒", // QTJ_QQ_LOGIN_MAIL
		"屏蔽QQ空间提醒", // QTJ_QQ_LOGIN_QZONE
		"取消好友上下线通知", // QTJ_QQ_LOGIN_BUDDY_LOGIN
		"流量统计", //QTJ_QQ_FLUX_TITLE
		"接收", //QTJ_QQ_FLUX_READ
		"发送", //QTJ_QQ_FLUX_WRITE
		"QQ聊天", //QTJ_QQ_FLUX_QQCHAT
		"浏览网页", //QTJ_QQ_FLUX_WAPBROWSER
		"累计数据量:", //QTJ_QQ_FLUX_TOTALDATA
		"本次数据量:", //QTJ_QQ_FLUX_CURDATA
		"清空数据", //QTJ_QQ_FLUX_CLEARDATA
		"注:流量数据仅供参考", //QTJ_QQ_FLUX_INFO
		"将该号码设置为手机QQ常用帐号，获得更佳体验！", //QTJ_QQ_LOGIN_ACCOUNT_INFO
		"对方为超级QQ用户，享有加速升QQ等级等超级特权。", //QTJ_QQ_CHAT_VIP_TIP
		"对方正在使用超级QQ移动在线，您可以免费用QQ发短信给他。", //QTJ_QQ_CHAT_MONLINE_TIP
		">>了解超级QQ", //QTJ_QQ_CHAT_GO_2_SUPERQQ
		"关闭所有会话", //QTJ_QQ_CHAT_CLOSE_ALL

		"注：此条消息将以短信的方式发送到好友QQ绑定的手机上", //QTJ_QQ_SMS_INFO
		"更多操作", //QTJ_QQ_MI_MORE_OPERATION
		"只显示在线", //QTJ_QQ_MI_SHOW_ONLY_ONLINE
		"显示全部", //QTJ_QQ_MI_SHOW_ALL

		"清空所有的流量统计，数据将无法恢复，是否继续？", //QTJ_QQ_FLUX_ASKCLEAR

		"查看漫游聊天记录", //QTJ_QQ_CHATHIS_WAP_ENTRY
		"本地聊天记录", //QTJ_QQ_CHAT_CHATHISTORY_LOCAL
		"聊天记录漫游", //QTJ_QQ_CHAT_CHATHISTORY_WAP
                "室外模式", //QTJ_QQ_OUTSIDE_MODE

		"关闭声音", //QTJ_QQ_MI_CLOSESOUND
		"开启声音", //QTJ_QQ_MI_OPENSOUND
		"关闭振动", //QTJ_QQ_MI_CLOSEVIBRATE
		"开启振动", //QTJ_QQ_MI_OPENVIBRATE

		// QHJ_QQ_HELP_TITLE1 QHJ_QQ_HELP_TITLE2 QHJ_QQ_HELP_TITLE3 QHJ_QQ_HELP_TITLE4
		"常用操作快捷键", "操作秘籍", "发送消息", "QQ群",

		// QHJ_QQ_HELP_CONTENT1
		"1键上翻页\n4键:下翻页\n2键:定位到消息发送人\n5键:查看消息\n3键:跳至列表第一个\n6键:跳至列表最后一个\n0键:切换场景模式\n*键:显示全部好友/只显示在线好友\n#键:打开/关闭当前分组",
		
		// QHJ_QQ_HELP_CONTENT2
		"导航界面中，通过触笔，即可进入选中的功能，在任意模块间可以按下触笔进行切换。\n",

		// QHJ_QQ_HELP_CONTENT3
		"选择联系人，按下触笔，即可打开聊天界面，直接输入文本消息后，触笔点击确认键即可发送；\n可以通过菜单或者触笔，选中工具栏的按钮来体验更丰富的功能.\n",

		// QHJ_QQ_HELP_CONTENT4
		"登录QQ时选择“接收群消息”.即可接收来自QQ群的聊天消息,并可与群好友聊天.群聊天消息过多时,会消耗较多的手机内存或数据流量,可在群列表菜单中,选择屏蔽功能,即可屏蔽来自该群的消息,节省流量.",
		"正在查询,请稍候...",                            // QTJ_QQ_FINDING
		"确定退出程序？", //QTJ_QQ_QUIT_CONFIRM_INFO
	};

	/**
	 * Private, so the class cannot be instantiated; all of its members are static.
	 */
	private Local() {
	}

	/**
	 * Returns the entry at index ltid with no bounds check. A value below 0 or beyond the last
	 * entry throws ArrayIndexOutOfBoundsException to the caller; the two-argument version catches
	 * that. The method is synchronized on the Local class, the same lock the two-argument version
	 * holds when it calls this one.
	 */
	public static synchronized String getText(int ltid) {
		// Returns the shared String object from the array. Strings are immutable, so callers
		// cannot alter the table through the value they receive.
		return localText[ltid];
	}

	/**
	 * @param ltid
	 *            index of the text
	 * @param param
	 *            if param.length == 1 then param[0] replaces every "%U" in the
	 *            text, otherwise every "%nU" in the text is replaced by
	 *            param[n]
	 */
	public static synchronized String getText(int ltid, String[] param) {
		// Holds the text as it is being built. It ends up either filled from the table or set to
		// "E" by the catch block.
		String str="";
		// Everything that can fail is inside this try: an index out of range in getText(int), or
		// an exception from replace.
		try{
			str = getText(ltid);
			// With a null param array the stored text is returned unchanged, markers included.
			if (param != null) {
				// A one-element array fills the plain %U marker, and numbered markers are left
				// alone. For example, QTJ_QQ_GETONLINE with {"abc"} gives "(abc)上线了！". A null
				// param[0] inserts the four characters "null", because replace concatenates it.
				if (param.length == 1)
					str = replace( str, "%U", param[0] );
				else {
					// With zero or two or more elements, pass i replaces "%iU" with param[i]; the
					// plain "%U" is not touched. The passes run one after another over the whole
					// text, so if param[0] itself contains "%1U", the pass for i = 1 replaces that
					// too. An empty array leaves the text as it was.
					for (int i = 0; i < param.length; i++)
						str = replace( str, "%" + i + "U", param[i] );
				}
			}
		}
		catch(Exception e)
		{
			// Every exception, an unknown id included, becomes the one-letter text "E". Callers
			// get no exception and cannot tell which failure happened.
			str="E";
		}
		// The result is the filled text, the unchanged text when no parameters were given, or "E"
		// after a failure.
		return str;
	}
}
