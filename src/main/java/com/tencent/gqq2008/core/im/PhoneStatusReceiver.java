/*
 * Records call state in the static flag QqNetworkIsSuspend: true while ringing or off the hook,
 * false when idle; NetworkInfoReceiver reads it to skip its alarm-triggered disconnect during a
 * call.
 */
package com.tencent.gqq2008.core.im;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStatusReceiver extends PhoneStateListener {
	static boolean QqNetworkIsSuspend = false ;
	public PhoneStatusReceiver() {
		
	}
	
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			PhoneStatusReceiver.QqNetworkIsSuspend = false;
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
		case TelephonyManager.CALL_STATE_RINGING:
			//有来电/去电
			PhoneStatusReceiver.QqNetworkIsSuspend = true;
			break;
		}
	}
}
