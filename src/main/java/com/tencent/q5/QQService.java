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
	private Vector friensList = new Vector();
	private Vector unReadMsgFriend = new Vector();
	public class QQServiceBinder extends Binder
	{
		public QQService getService()
		{
			return QQService.this;
		}
	}
	
	private IQQService.Stub IBinder = new IQQService.Stub() {
		
		@Override
		public boolean isFriend(String friendNumber) throws RemoteException {
			long number;
			boolean isLogin = false;
			try{
			number = Long.valueOf(friendNumber).longValue();
			}catch(NumberFormatException e)
			{
				return isLogin;
			}
			for(int i=0;i<friensList.size();++i)
			{
				if(((BuddyRecord)friensList.elementAt(i)).getUin() == number)
				{
					isLogin = true;
					break;
				}
				else
				{
					isLogin = false;
				}
			}
			return isLogin;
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
			synchronized(friensList)
			{
				if(friensList.size() != 0)
				{
					String[] str = new String[friensList.size()*4];
					for(int i=0;i<friensList.size();++i)
					{
						str[i*4] = String.valueOf(((BuddyRecord)friensList.elementAt(i)).getUin());
						str[i*4+1] = ((BuddyRecord)friensList.elementAt(i)).getNickname();
						str[i*4+2] = ((BuddyRecord)friensList.elementAt(i)).getAlterName();
						str[i*4+3] = ((BuddyRecord)friensList.elementAt(i)).getSignature();
					}
					return str;
				}
			}
			return null;
		}

		@Override
		public boolean isFriendOnLine(String friendNumber) throws RemoteException {
			long number;
			boolean isLogin = false;
			try{
			number = Long.valueOf(friendNumber).longValue();
			}catch(NumberFormatException e)
			{
				return isLogin;
			}
			for(int i=0;i<friensList.size();++i)
			{
				if(((BuddyRecord)friensList.elementAt(i)).getUin() == number && ((BuddyRecord)friensList.elementAt(i)).getOnlineStatus() == 10)
				{
					isLogin = true;
					break;
				}
				else
				{
					isLogin = false;
				}
			}
			return isLogin;
		}
		
	};

	@Override
	public void onCreate() {
	}
	
	public void onStart()
	{
	}
	
	public IBinder onBind(Intent intent) {
		String action = intent.getAction();
		if ("android.qq.service".equals(action)) {
			return IBinder;
		}
		return new QQServiceBinder();
	}
	
	public void setLogin(boolean flag) {
		isLogin = flag;
	}
	public void setFriendList(Vector _friend) {
		friensList = _friend;
	}
	public void setUnreadMsgBuddy(Vector _temp) {
		unReadMsgFriend = _temp;
	}
	
}
