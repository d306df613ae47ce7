/*
 * Integer codes placed in Message.what so handlers such as LoginProcessActivity.handleMessage can
 * switch on them. That handler acts on LOGIN_TIPS_CHANGE, LOGIN_SUCESSED, ERROR_INFO and
 * NEED_VALID_CODE and ignores the rest. Values must stay distinct among codes sent to the same
 * handler.
 */
package com.tencent.q5;

public class MsgDef {
	
	public static final int LOGIN_TIPS_CHANGE = 0;	//登录提示信息变化
	public static final int LOGIN_SUCESSED = 1;		//登录成功
	public static final int ERROR_INFO = 2;			//错误信息
	public static final int RETURN_TO_LOGIN  = 3;	//登录UI返回
	public static final int NEED_VALID_CODE = 4;	//需要输入验证码
	public static final int ADD_BUDDY_RESULT = 5;	//添加群联系人结果
	public static final int GET_MEMBER_INFO = 6;	//更新好友信息
	public static final int REFRESH_BUDDY_LIST = 7; //刷新好友列表
	public static final int NEW_MESSAGE_RECEIVED = 8;	//收到新消息
	public static final int CONTEXT_MENU_RET = 9;		//返回联系人列表菜单
	public static final int TO_SHOW_IME = 10;		//显示输入软键盘
	public static final int GET_INFO_RET = 11;		//返回修改个人信息结果
	public static final int NEW_SIGNATURE = 12;		//返回微信状态（签名）
	public static final int LOGIN_SELECT_ACCOUNT = 13;	//返回登陆帐号选择结果
	public static final int LOGIN_DEL_ACCOUNT = 14;		//返回删除帐号结果
	public static final int EMO_ID = 15;		//返回收到emo ID消息
	public static final int GET_GROUPINFO_RET = 16;		//返回获取群信息结果
	public static final int GET_GROUPMEMBER_RET = 17;	//返回获取群成员信息结果
	public static final int COMMONSRV_MESSAGE_RECEIVED = 18;	//返回收到群消息	
	public static final int GET_FINGERMEMBER_RET = 19;	//返回好友信息（联系人选择）
	public static final int GET_ADDMEMBER_RET = 20;		//返回增减群成员结果
	public static final int NEW_SIGNATURE_SET_RET = 21;	//返回改微信状态（签名）结果
	public static final int UPDATED_CUSTOM_FACE = 22;	//返回上传头像结果
	
	/**
	 * Chat codes start at 101, leaving 23 to 100 free, so new codes in the first group stay clear
	 * of this one.
	 */
	public static final int CHAT_WINDOW_SIZE_CLOSED = 101;	//软键盘收起
	public static final int CHAT_WINDOW_SIZE_OPENED = 102;	//软键盘弹出
	public static final int CHAT_REFRESH_MSG_LIST = 103;	//刷新消息列表
	public static final int SELF_FACE_UPDATE = 104;			//自身头像更新
	public static final int SELF_INFO_UPDATE = 105;			//自身信息更新
	
}
