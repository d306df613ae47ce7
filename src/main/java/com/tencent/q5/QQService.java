/*
 * Bound service holding login state, the friend list and the buddies with unread messages, which
 * the app pushes in through setLogin, setFriendList and setUnreadMsgBuddy. onBind returns one of
 * two binders depending on the intent action. The IQQService stub answers queries by
 * account-number string, while the local binder hands back the service object itself. Queries are
 * linear scans over the stored Vectors of BuddyRecord.
 */
package com.tencent.q5;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.gqq2008.core.im.BuddyRecord;

import java.util.Vector;

public class QQService extends Service{

	@SuppressWarnings("unused")
	private static final String tag = "QQService";
	private boolean isLogin = false; 
	private Vector friendList = new Vector();
	private Vector unReadMsgFriend = new Vector();
	/**
	 * Local binder; getService returns this service instance so in-process callers can call the
	 * setters directly.
	 */
	public class QQServiceBinder extends Binder
	{
		public QQService getService()
		{
			return QQService.this;
		}
	}
	
	/**
	 * Each lookup parses the string with Long.valueOf and returns false on NumberFormatException,
	 * so a non-numeric string never matches.
	 */
	private IQQService.Stub binder = new IQQService.Stub() {
		
		@Override
		public boolean isFriend(String friendNumber) throws RemoteException {
			long number;
			boolean found = false;
			try{
			number = Long.valueOf(friendNumber).longValue();
			}catch(NumberFormatException e)
			{
				return found;
			}
			for(int i=0;i<friendList.size();++i)
			{
				if(((BuddyRecord)friendList.elementAt(i)).getUin() == number)
				{
					found = true;
					break;
				}
				else
				{
					found = false;
				}
			}
			return found;
		}
		
		@Override
		public boolean isUnreadMsgExist(String friendNumber) throws RemoteException {
			long number;
			boolean isExist = false;
			try{
			number = Long.valueOf(friendNumber).longValue();
			}catch(NumberFormatException e)
			{
				return isExist;
			}
			for(int i=0;i<unReadMsgFriend.size();++i)
			{
				if(((BuddyRecord)unReadMsgFriend.elementAt(i)).getUin() == number)
				{
					isExist = true;
					break;
				}
				else
				{
					isExist = false;
				}
			}
			return isExist;
		}

		@Override
		public boolean isLoginQQ() throws RemoteException {
			return isLogin;
		}

		@Override
		public String[] getAllFriendInfo() throws RemoteException {
			// Returns four strings per friend: uin, nickname, alternate name and signature. With
			// two friends the array has 8 entries and the second friend sits at indices 4 to 7. An
			// empty list returns null, not an empty array.
			synchronized(friendList)
			{
				if(friendList.size() != 0)
				{
					String[] str = new String[friendList.size()*4];
					for(int i=0;i<friendList.size();++i)
					{
						str[i*4] = String.valueOf(((BuddyRecord)friendList.elementAt(i)).getUin());
						str[i*4+1] = ((BuddyRecord)friendList.elementAt(i)).getNickname();
						str[i*4+2] = ((BuddyRecord)friendList.elementAt(i)).getAlterName();
						str[i*4+3] = ((BuddyRecord)friendList.elementAt(i)).getSignature();
					}
					return str;
				}
			}
			return null;
		}

		@Override
		public boolean isFriendOnLine(String friendNumber) throws RemoteException {
			long number;
			boolean online = false;
			try{
			number = Long.valueOf(friendNumber).longValue();
			}catch(NumberFormatException e)
			{
				return online;
			}
			for(int i=0;i<friendList.size();++i)
			{
				// A friend counts as online only when the record's uin matches and
				// getOnlineStatus() equals 10. A matching uin with any other status keeps scanning
				// and ends with false.
				if(((BuddyRecord)friendList.elementAt(i)).getUin() == number && ((BuddyRecord)friendList.elementAt(i)).getOnlineStatus() == 10)
				{
					online = true;
					break;
				}
				else
				{
					online = false;
				}
			}
			return online;
		}
		
	};

	@Override
	public void onCreate() {
	}
	
	public void onStart()
	{
	}
	
	/**
	 * Only the action "android.qq.service" gets the IQQService stub; any other action, including
	 * none, gets QQServiceBinder.
	 */
	public IBinder onBind(Intent intent) {
		String action = intent.getAction();
		if ("android.qq.service".equals(action)) {
			return binder;
		}
		return new QQServiceBinder();
	}
	
	public void setLogin(boolean flag) {
		isLogin = flag;
	}
	/**
	 * Stores the given Vector itself, not a copy, so later changes made to it by the caller show
	 * up in queries.
	 */
	public void setFriendList(Vector friends) {
		friendList = friends;
	}
	public void setUnreadMsgBuddy(Vector buddies) {
		unReadMsgFriend = buddies;
	}
	
}
