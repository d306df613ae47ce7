/*
 * Runs the login-progress screen. onCreate reads the account, password and five option flags from
 * the launching intent's extras, binds hLogin to UICore and, unless this is a retry, calls
 * doLogin. doLogin packs the flags into a bit mask, pushes client settings and starts the core
 * login. Results come back later as Messages to handleMessage, keyed by MsgDef codes: tip text
 * changes, success, errors and verification-code requests. Success updates the service and opens
 * the contact list, while every error path shows a dialog whose buttons retry, cancel back to the
 * login screen or finish. activedDlg tracks the last dialog so onDestroy can dismiss it.
 */
package com.tencent.q5;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2008.core.im.QQ;
import com.tencent.gqq2008.core.im.QQError;
import com.tencent.gqq2008.ui.util.Local;
import com.tencent.q5.widget.QqDialog;

public class LoginProcessActivity extends QqActivity implements Handler.Callback {

	/**
	 * Id passed to showDialog for the plain alert built in onCreateDialog, whose text is taken
	 * from msg when that method builds it.
	 */
	private static final int DIALOG_YES_MESSAGE = 0;

	/**
	 * Created with this activity as its Callback, so every message sent to it lands in
	 * handleMessage on the thread that ran onCreate.
	 */
	private Handler hLogin;
	private String uin;
	private String pwd;
	/**
	 * Text for the DIALOG_YES_MESSAGE alert; doLogin sets it just before calling showDialog.
	 */
	private String msg;
	private boolean savepwdIsChecked;// 保存密码选项
	private boolean invisibleIsChecked;
	private boolean quiteIsChecked;
	private boolean receivegroupmsgIsChecked;// 屏蔽群讯息选项
	private boolean openvibraIsChecked;// 震动提示信息

	private ServiceConnection conn;

	/**
	 * Last dialog shown by this screen; onDestroy dismisses it so it does not outlive the activity
	 * window.
	 */
	Dialog activedDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hLogin = new Handler(this);
		View cancelView = generateQqView_CancelBar(new View.OnClickListener() {

			public void onClick(View v) {
				UICore.hapticFeedback(v);
				cancelLogin();
			}

		});
		View loginingContentView = generateQqAppContent(
				-1, null, R.layout.logining_layout,
				null, -1, cancelView);
		setContentView(loginingContentView);

		final ImageView loginAnim = (ImageView) findViewById(R.id.logining_anim_imgview);
		final AnimationDrawable anim = (AnimationDrawable) loginAnim
				.getBackground();
		// stop() comes first because start() on an AnimationDrawable that is already running does
		// nothing, so the pair always restarts from the first frame, 200 ms after onCreate posts
		// it.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (anim != null) {
					anim.stop();
					anim.start();
				}
			}
		}, 200);

		// The first tip goes through the same handler as core updates, so handleMessage applies it
		// and only writes it if the tip view is shown.
		Message msg = Message.obtain(hLogin, MsgDef.LOGIN_TIPS_CHANGE, "正在连接服务器...");
		hLogin.sendMessage(msg);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		UICore.getInstance().setCurContext(LoginProcessActivity.this);
		UICore.bindHandler(hLogin); // before doLogin: a quick error must not go to the previous screen
		// The extras are re-read after both fillAutologinData calls so the fields below see the
		// refilled values; in this case onCreate itself never calls doLogin.
		if (bundle.getBoolean("retry")) {// 重试：超时后再登录用上次的帐号、密码和选项
			UICore.core().fillAutologinData(intent);
			UICore.getInstance().fillAutologinData(intent);
			bundle = intent.getExtras();
		}
		{
			uin = bundle.getString("uin");
			pwd = bundle.getString("pwd");
			savepwdIsChecked = bundle.getBoolean("savepwdIsChecked");
			invisibleIsChecked = bundle.getBoolean("invisibleIsChecked");
			quiteIsChecked = bundle.getBoolean("quiteIsChecked");
			receivegroupmsgIsChecked = bundle
					.getBoolean("receivegroupmsgIsChecked");
			openvibraIsChecked = bundle.getBoolean("openvibraIsChecked");

			if (!bundle.getBoolean("retry"))// 新登录(非重试)
				doLogin(false);

		}

	}

	/**
	 * Stops the core login, then returns to LoginActivity unless the extras flag invokeformLogin
	 * is set, in which case finishing alone goes back to the caller. FLAG_ACTIVITY_CLEAR_TOP
	 * removes anything stacked above an existing LoginActivity instead of pushing a second one.
	 */
	private void cancelLogin() {
		UICore.core().stopLogin();
		Bundle bundle = getIntent().getExtras();
		if (!bundle.getBoolean("invokeformLogin")) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinding on every resume makes core messages return to this screen whenever it comes
		// back to the foreground.
		UICore.bindHandler(hLogin);
		UICore.mCurActivity = UICore.Login_Process_Activity;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Returns true for the four codes handled here; any other code returns false and falls through
	 * to the Handler's own handleMessage.
	 */
	public boolean handleMessage(Message msg) {

		boolean consumed = false;
		switch (msg.what) {

		case MsgDef.LOGIN_TIPS_CHANGE:
			TextView tipView = (TextView)findViewById(R.id.logining_tip_textview);
			// isShown is false while the view or an ancestor is hidden or detached, so a tip
			// arriving then is dropped rather than stored.
			if(tipView.isShown()){
				tipView.setText((String) msg.obj);
			}

			consumed = true;
			break;
		case MsgDef.LOGIN_SUCESSED:
			notifyLoginSuccess();
			consumed = true;
			break;
		case MsgDef.ERROR_INFO: {
			// Error messages carry their text and errorType in the Bundle from getData, not in
			// msg.obj.
			String msgInfo = msg.getData().getString("msg");
			int type = msg.getData().getInt("errorType");
			if (type == QQError.LOGIN_OUTTIME_ERROR) {// 登录超时
				QqDialog dialog_Overtime = new QqDialog(this,
						R.string.log_outtime,
						QqDialog.TYPE_INFO, msgInfo,
						getResources().getString(R.string.login_retry),
						getResources().getString(R.string.cancel));
				activedDlg = dialog_Overtime;
				// Retry stops the current login before doLogin starts a new one with the same
				// fields loaded in onCreate.
				dialog_Overtime.setOkListener(new View.OnClickListener() {
					public void onClick(View v) {
						UICore.hapticFeedback(v);
						UICore.core().stopLogin();
						doLogin(false);
					}
				});
				dialog_Overtime.setCancelListener(new View.OnClickListener() {
					public void onClick(View v) {
						UICore.hapticFeedback(v);
						cancelLogin();
					}
				});
				// Mapping the back key to the cancel button makes back act exactly like Cancel,
				// that is cancelLogin.
				dialog_Overtime.setBackEquivalentBtn(dialog_Overtime
						.getCancelBtn());
				dialog_Overtime.show();
			} else if (type == QQError.SOCKET_OPEN_ERR || type == QQError.SOCKET_READ_ERR || type == QQError.SOCKET_WRITE_ERR) {
				QqDialog netdial = new QqDialog(this, R.string.log_net_err,
						QqDialog.TYPE_ERROR,
						msgInfo,
						getResources().getString(R.string.net_setting),
						getResources().getString(R.string.cancel));
				activedDlg = netdial;
				netdial.show();
				netdial.setOkListener(new View.OnClickListener() {

					// cancelLogin finishes this screen, and may start LoginActivity, before the
					// wireless settings screen is launched on top.
					public void onClick(View v) {
						UICore.hapticFeedback(v);
						cancelLogin();
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}

				});
				netdial.setCancelListener(new View.OnClickListener() {
					public void onClick(View v) {
						UICore.hapticFeedback(v);
						cancelLogin();
					}

				});
				netdial.setBackEquivalentBtn(netdial.getCancelBtn());
			} else if (type == 0x50) {// qq号或者密码错误
				QqDialog errorDialogForWrongPass = new QqDialog(this,
						R.string.psw_err,
						QqDialog.TYPE_ERROR,
						msgInfo, getResources().getString(R.string.ok), null);

				LoginActivity.isErrPass = true;
				activedDlg = errorDialogForWrongPass;
				errorDialogForWrongPass.show();
				errorDialogForWrongPass.setOkListener(new View.OnClickListener() {

					public void onClick(View v) {
						UICore.hapticFeedback(v);
						cancelLogin();
					}

				});
				errorDialogForWrongPass
						.setBackEquivalentBtn(errorDialogForWrongPass
								.getOkBtn());
			} else {
				// Any other error type gets the generic dialog, whose OK only finishes, without
				// stopping the core login or starting LoginActivity.
				setError(msgInfo);
			}
			consumed = true;
		}
			break;
		case MsgDef.NEED_VALID_CODE:
			// Verification-code requests are handed whole to UICore.HandleVerfydialog; this screen
			// keeps no state for them.
			UICore.getInstance().HandleVerfydialog(msg);

			consumed = true;
			break;
		}
		return consumed;
	}

	/**
	 * A null account or password ends the screen silently, while empty strings only show a tip and
	 * keep it open. Otherwise the five flags become a bit mask, settings are pushed to the core,
	 * the core is started with UICore's handlers, and login() is called.
	 */
	private void doLogin(boolean bSetDefaultAccount) {
		if (uin == null || pwd == null) {
			finish();// 登录字串为空，直接结束
			return;
		}
		if (uin.length() == 0 || pwd.length() == 0) {
			UICore.showTipsMSG("帐号或密码不能为空");
			return;
		}
		// Example: save password and invisible checked, quiet and vibration off, group messages
		// unchecked gives 4 | 2 | 1 = 7. The group-message bit is set when its option is false.
		int loginType = 0x00;
		if (savepwdIsChecked) {
			loginType = loginType | 4; // 加保存密码选项
		}
		if (invisibleIsChecked) {
			loginType = loginType | 2; // 加隐身选项
		}
		if (quiteIsChecked) {
			loginType = loginType | 8;
		}
		if (!receivegroupmsgIsChecked) {
			loginType = loginType | 1;
		}
		if (openvibraIsChecked) {
			loginType = loginType | 0x10;
		}
		if (quiteIsChecked)
		{
			// 禁止自动弹窗、气泡提示、声音提示、彩色闪烁提示
			UICore.core().setClientSettings(0, (short)1);
		}
		else
		{
			UICore.core().setClientSettings(0, (short)0);
		}
		
		// 始终开启，使用各种提示
		UICore.core().setClientSettings(5, (short)1);
		
		// Vibration checked writes 0 to setting 1 and unchecked writes 1, the inverse of how the
		// quiet option maps onto setting 0.
		if(openvibraIsChecked)
		{
			UICore.core().setClientSettings(1, (short)0);
		}
		else
		{
			UICore.core().setClientSettings(1, (short)1);
		}
		
		// Runs on every attempt, including the timeout dialog's retry, before login() is called.
		UICore.core().start(
				UICore.getInstance().basicHandler,
				UICore.getInstance().groupHandler);
		QQ.setSmsValidateEventHandler(UICore.getInstance().smsHandler);

		// Long.parseLong throws NumberFormatException for a uin containing non-digits, and nothing
		// here catches it.
		int ret_login = UICore.core().login(Long.parseLong(uin), pwd,
				(short) loginType);// 调用Q5core的登录接口;
		{
			// The five options are stored in UICore in field order even when login() then returns
			// -1 or -2.
			UICore.getInstance().loginOption = new boolean[] {
					savepwdIsChecked, invisibleIsChecked, quiteIsChecked,
					receivegroupmsgIsChecked, openvibraIsChecked };
		}
		// Both -2 and -1 show the same format-warning alert, whose OK finishes this screen.
		if (ret_login == -2) {
			msg = Local.getText(Local.QTJ_QQ_WARN_FORMAT_ERR);
			showDialog(DIALOG_YES_MESSAGE);
			return;
		}
		if (ret_login == -1) {// 检查号码或是密码
			msg = Local.getText(Local.QTJ_QQ_WARN_FORMAT_ERR);
			showDialog(DIALOG_YES_MESSAGE);
			return;
		}
	}

	protected void onDestroy() {
		if (activedDlg != null) {
			activedDlg.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Only DIALOG_YES_MESSAGE yields a dialog; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case DIALOG_YES_MESSAGE:
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(" ")
					.setMessage(msg)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									UICore.hapticFeedback(null);
									finish();

								}
							}).create();
			break;
		default:
			activedDlg = dialog;
			break;
		}
		return dialog;
	}

	private void setError(String _msg) {
		QqDialog errorDialog = new QqDialog(this, R.string.error,
				QqDialog.TYPE_ERROR, _msg,
				getResources().getString(R.string.ok), null);
		activedDlg = errorDialog;
		errorDialog.show();
		errorDialog.setOkListener(new View.OnClickListener() {

			public void onClick(View v) {
				UICore.hapticFeedback(v);
				LoginProcessActivity.this.finish();
			}

		});
	}

	/**
	 * The service login flag and friend list are set before the broadcast is sent, so a receiver
	 * that queries the service already sees them. The activity then starts ContactListActivity and
	 * finishes itself.
	 */
	private void notifyLoginSuccess() {

		// 更新Service状态
		UICore.service().setLogin(true);
		UICore.getInstance().isLogined = true;
		UICore.service().setFriendList(UICore.core().getFriendList());
		// 发送跟新数据广播
		Intent intent = new Intent();
		intent.setAction("android.qq.logonindicate");
		sendBroadcast(intent);

		UICore.getInstance().goToBackground(this);

		// 跳转至联系人列表
		Intent inte = new Intent(this, ContactListActivity.class);
		startActivity(inte);
		unbindQQService();
		this.finish();

	}

	/**
	 * Clears conn after unbinding and swallows any exception from unbindService, so a second call
	 * does nothing.
	 */
	private void unbindQQService() {
		if (conn != null) {
			try {
				unbindService(conn);
			} catch (Exception e) {
			}
			conn = null;
		}
	}

	@Override
	protected boolean onSysBackClick() {
		cancelLogin();
		return true;
	}

}
