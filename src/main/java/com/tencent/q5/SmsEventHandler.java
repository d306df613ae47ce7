/*
 * Forwards validation-code echoes to a bound Handler as NEED_VALID_CODE messages whose bundle
 * carries the command, result, note and picture bytes. SMS send echoes and phone-friend changes
 * are ignored.
 */
package com.tencent.q5;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2008.core.im.SmsValidateCodeEventHandler;

public class SmsEventHandler implements SmsValidateCodeEventHandler {
	private Handler handler;

	@Override
	public void notifySmsSendEcho(byte cResult, long dwSenderRemainQMoney, byte charSenderStatus, String strSvrReply,
			byte charGsmResult, byte charGsmStatus, String sGsmNo, long dwUinOpposit, byte charUinResult,
			byte charUinStatus) {

	}

	@Override
	public void notifyValidateCodeEcho(byte cSubCmd, byte cResult, String sNote, byte[] picData) {
		// Echoes arriving before bindHandler are dropped.
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = MsgDef.NEED_VALID_CODE;
			Bundle data = msg.getData();
			// The sub-command is stored as an int, the other byte fields as bytes.
			data.putInt("cSubCmd", cSubCmd);
			data.putByte("cResult", cResult);
			data.putString("sNote", sNote);
			data.putByteArray("picData", picData);
			handler.sendMessage(msg);
		}
	}

	public void bindHandler(Handler h) {
		this.handler = h;
	}

	@Override
	public void smsPhoneFriendListChanged() {
		
	}
}
