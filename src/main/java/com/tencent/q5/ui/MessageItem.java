/*
 * Holds one displayed message row: a Type, title, body, timestamp and a Position marker that
 * defaults to Common and can be changed later through setPosition.
 */
package com.tencent.q5.ui;

public class MessageItem {
	/*
	 *  very simple class ....
	 */
	public enum Position
	{
		Common(0),
		First(1),
		Last(2),
		Single(3),
		
		Reserved(255);
		
		final int typeInt;
		Position(int code) {
			typeInt = code;
		}
	}
	public enum Type {
	    Chat_Date(0),
	    His_Date(1),
	    
		Self(2),
		Buddy(3),
		

		Reserved(255);
		
		final int typeInt;
		Type(int code) {
			typeInt = code;
		}
	};
	Position mPosition = Position.Common;
	Type mType;
	boolean mIsSelf;
	private String mTitle = "";
	private String mMsgbody ="";
	private String mTimestamp = "";
	public String getTitle() {
		return mTitle;
	}
	public String getShowMsg() {
		return mMsgbody;
	}
	public String getTimestamp() {
		return mTimestamp;
	}
	public Type getType() {
		return mType;
	}
	public Position getPosition() {
		return mPosition;
	}
	public void setPosition(Position aPosition) {
		mPosition = aPosition;
	}
	public boolean isSelf() {
		return mIsSelf;
	}
	public MessageItem(Type aType, String aTitle, String aMsgbody, String aTimestamp){
		mType = aType;
		mTitle = aTitle;
		// Only this constructor rewrites the body, replacing each occurrence of one fixed phrase
		// with another. aMsgbody must be non-null because replaceAll is called on it.
		mMsgbody = aMsgbody.replaceAll("离线图片", "此版本暂不支持显示图片");
		mTimestamp = aTimestamp;
	}
	/**
	 * Unlike the four-argument constructor, stores the body unchanged.
	 */
	public MessageItem(Type aType, String aTitle, String aMsgbody, String aTimestamp, Position aPosition){
		mPosition = aPosition;
		mType = aType;
		mTitle = aTitle;
		mMsgbody = aMsgbody;
		mTimestamp = aTimestamp;
	}
}
