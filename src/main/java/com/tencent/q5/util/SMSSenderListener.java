/*
 * Callback receiving SMSSender outcomes as one of two result codes plus the message id.
 */
package com.tencent.q5.util;

public interface SMSSenderListener {
	static final int C_SMSSEND_ERROR = 1;  //发送失败
	static final int C_SMSSEND_SUCCESS = 2; //发送成功

	void receiveSMSSenderResult(int resultCode, int smsId);
}
