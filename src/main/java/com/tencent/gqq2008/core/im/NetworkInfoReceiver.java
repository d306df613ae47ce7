/*
 * Reacts to broadcasts only after login has finished. When connectivity returns, it asks
 * NetController to reconnect and cancels the pending alarm; when connectivity is lost, it starts
 * an alarm with 20000. If the alarm broadcast arrives first and no phone call has set
 * PhoneStatusReceiver's suspend flag, the session is torn down.
 */
package com.tencent.gqq2008.core.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.q5.UICore;

/**
 * 网络状态监听
 */
public class NetworkInfoReceiver extends BroadcastReceiver {
	public static final String CONNECTIVITY_ALARM="com.tencent.q5.alarm";
	public NetworkInfoReceiver() {
	}

	public void onReceive(Context context, Intent intent) {	
		String action = intent.getAction();
		if(QQ.loginController!=null && QQ.loginController.isLoginFinished()){
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkInfo networkInfo = (NetworkInfo) intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				// A missing network extra counts as no connection.
				boolean available = networkInfo != null
						&& networkInfo.isConnected() ? true : false;
				if (available) {
					if(QQ.netController!=null){
						QQ.netController.reconnected();
						UICore.getInstance().alarmCancel();
					}
				}else{
					UICore.getInstance().alarmStart(20000);
				}
			}else if(action.equals(CONNECTIVITY_ALARM)){
				if (!PhoneStatusReceiver.QqNetworkIsSuspend) {
					if (QQ.netController != null) {
						QQ.netController.disconnected();
					}
				}
			}
		}

	}
}
