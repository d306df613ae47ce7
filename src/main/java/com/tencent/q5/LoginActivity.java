/*
 * Shows the login screen where the user types or picks a saved account number and password, sets
 * five login options, and passes them in Intent extras to LoginProcessActivity. onCreate builds
 * the layout at once and posts preload(), which starts and binds QQService, registers the network
 * and call-state listeners, and runs init(). init() reads up to three saved accounts into static
 * parallel vectors. getLoginInfo copies one entry of those vectors into the password box,
 * checkboxes and face image. hLogin takes select and delete messages from SaveAccountDialog, and
 * onConfigurationChanged rebuilds the views while carrying the typed input across.
 */
package com.tencent.q5;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tencent.gqq2008.core.im.NetworkInfoReceiver;
import com.tencent.gqq2008.core.im.PhoneStatusReceiver;
import com.tencent.gqq2008.core.im.QQ;
import com.tencent.q5.ui.SaveAccountDialog;
import com.tencent.q5.util.QRmsProxy;
import com.tencent.q5.widget.QqDialog;

import java.util.Vector;

/**
 * Is the click listener for the login button, the options view and each option checkbox; onClick
 * reacts only to the first two ids, so checkbox clicks just give haptic feedback. Is also the
 * cancel listener of the wait dialog, where cancelling stops the login.
 */
public class LoginActivity extends QqActivity implements View.OnClickListener, DialogInterface.OnCancelListener {
	/**
	 * Values of the "status" Intent extra read in onCreate; only STATUS_ERROR and
	 * STATUS_REFRESHLIST open a dialog there.
	 */
	public static final int STATUS_INIT = 0;
	public static final int STATUS_LOGOUT = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_REFRESHLIST = 3;
	/**
	 * Ids passed to showDialog and removeDialog and switched on in onCreateDialog.
	 */
	protected static final int DIALOG_SELECT_MORE_ACCOUNT = 0;
	private static final int DIALOG_YES_MESSAGE = 1;
	private static final int DIALOG_WAIT_PROGRESS = 2;
	private static final int DIALOG_QUIT_CONFIRM = 3;
	private static final int DIALOG_ERROR_MSG = 4;

	private EditText et_id, et_password;
	private ImageView faceImgView;
	/**
	 * Parallel lists: the same index in faceData, uins, pswds and userSetting describes one saved
	 * account, so a removal must hit all four at that index, as hLogin does. They are static, so
	 * they are shared by every instance of this activity.
	 */
	private static Vector<BitmapDrawable> faceData = null;
	private static Vector<String> uins = null;
	private String[] disUins = null;
	private static Vector<String> pswds = null;
	private static Vector<Integer> userSetting = null;
	/**
	 * Count of saved accounts with a valid number; loadAllSavedUserInfo sets it, hLogin lowers it
	 * on delete, and initUI2 uses it to decide whether to preselect account 0.
	 */
	private int totalnum;
	/**
	 * Static flag; when set, onResume and getLoginInfo(-1) blank the password and then clear the
	 * flag.
	 */
	public static boolean isErrPass = false;
	/**
	 * True while the account box holds a saved number. The account TextWatcher reads it to decide
	 * whether the current password came from the saved list and must be dropped.
	 */
	private boolean isNowSavedAccout;// 是否是从历史登陆列表中选择
	/**
	 * Index last passed to getLoginInfo, with -1 for an unsaved number; lets setFaceImg be skipped
	 * when the selection has not changed.
	 */
	private int globalSelectAccountIndex = -1;
	private byte[] genders;
	private String uin = "";
	private String pwd = "";
	/**
	 * Restored from the saved state in initUI; when true the wait dialog is shown again.
	 */
	private boolean isWait;
	/**
	 * Message text for DIALOG_YES_MESSAGE.
	 */
	private String msg = "";
	private ProgressDialog progressDialog;
	private Bundle savedInstanceState;
	private CheckBox savepwd, invisible, quite, receivegroupmsg, openvibra;
	private PhoneStatusReceiver phoneStatusreceiver;
	private BroadcastReceiver receiver;
	private boolean preloadFinished = false;

	private LayoutInflater mLayoutInflater = null;
	private View loginContentView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("LoginActivity", "onCreate");
		super.onCreate(savedInstanceState);

		// Kept because initUI reads it, and initUI also runs again from onConfigurationChanged.
		this.savedInstanceState = savedInstanceState;

		mLayoutInflater = LayoutInflater.from(this);
		// UICore needs this activity as its current context before initUI and the dialogs use it.
		UICore.getInstance().setCurContext(LoginActivity.this);
		UICore.core();
		UICore.mCurActivity = UICore.Login_Activity;
		initUI();

		// This single ProgressDialog is configured and returned by onCreateDialog for
		// DIALOG_WAIT_PROGRESS.
		progressDialog = new ProgressDialog(this);

		// The status dialogs open only on a fresh start with no saved state, so recreating the
		// activity does not open them a second time.
		if (getIntent().getIntExtra("status", STATUS_INIT) != STATUS_INIT) {

			if (getIntent().getIntExtra("status", STATUS_INIT) == STATUS_ERROR && savedInstanceState == null) {
				msg = getIntent().getStringExtra("errorMsg");
				showDialog(DIALOG_YES_MESSAGE);
			} else if (getIntent().getIntExtra("status", STATUS_INIT) == STATUS_REFRESHLIST
					&& savedInstanceState == null) {
				showDialog(DIALOG_WAIT_PROGRESS);
			}

		}

		preloadFinished = false;
		// The Handler is created on the main thread, so preload() runs in a later message, about
		// 10 ms after onCreate returns, and not inside onCreate.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				preload();
			}
		}.sendEmptyMessageDelayed(0, 10);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Runs once; preloadFinished lets onCreate's delayed message, onPrepareOptionsMenu and
	 * onConfigurationChanged all call this without repeating the setup. QRmsProxy, UICore and
	 * ResProvider must be ready before init(), because loadAllSavedUserInfo reads saved accounts
	 * and ResProvider heads.
	 */
	private void preload() {
		if (!preloadFinished) {

			UICore.getInstance().setCurContext(LoginActivity.this);
			QRmsProxy.init();
			UICore.getInstance().init();
			ResProvider.createInstance(getResources());

			// The service is started and then bound. Starting it keeps it running apart from the
			// binding, and the binding hands the instance to UICore.
			UICore.getInstance().delayLoad();
			Intent intent = new Intent(LoginActivity.this, QQService.class);
			startService(intent);

			bindQQService();
			init();
			// The null checks stop a second registration if preload runs again after the flag is
			// reset.
			if (receiver == null) {
				receiver = new NetworkInfoReceiver();// 实例化Broadcast Receiver
				IntentFilter filter = new IntentFilter();// 过滤器，即该receiver能接收什么Action的Intent
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				filter.addAction("com.tencent.q5.alarm");
				registerReceiver(receiver, filter);
			}
			if (phoneStatusreceiver == null) {
				phoneStatusreceiver = new PhoneStatusReceiver();
				TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
				// PhoneStatusReceiver acts here as a PhoneStateListener and gets call-state
				// changes.
				tm.listen(phoneStatusreceiver, PhoneStateListener.LISTEN_CALL_STATE);
			}

			preloadFinished = true;
		}
	}

	/**
	 * Caches the five option checkboxes in fields so that onConfigurationChanged can read their
	 * states and set them again. It has to run after each new inflate, because initUI replaces
	 * every view.
	 */
	private void initOptions() {

		savepwd = (CheckBox) loginContentView.findViewById(R.id.login_cb_savepwd);
		savepwd.setOnClickListener(this);
		invisible = (CheckBox) loginContentView.findViewById(R.id.login_cb_visible);
		invisible.setOnClickListener(this);
		quite = (CheckBox) loginContentView.findViewById(R.id.login_cb_quite);
		quite.setOnClickListener(this);
		receivegroupmsg = (CheckBox) loginContentView.findViewById(R.id.login_cb_receivegroupmsg);
		receivegroupmsg.setOnClickListener(this);
		openvibra = (CheckBox) loginContentView.findViewById(R.id.login_cb_openvibra);
		openvibra.setOnClickListener(this);
	}

	/**
	 * Inflates a new layout and makes it the content view, replacing all earlier views; et_id and
	 * et_password then point at the new fields. When a saved state exists it puts back the wait
	 * flag, message, typed number, password and four checkbox states under the bundle keys read
	 * below.
	 */
	private void initUI() {
		loginContentView = mLayoutInflater.inflate(R.layout.loginpage, null);
		setContentView(loginContentView);
		ImageButton moreAccount = (ImageButton) findViewById(R.id.ImageButton02);
		moreAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				showDialog(DIALOG_SELECT_MORE_ACCOUNT);
			}
		});
		et_id = (EditText) findViewById(R.id.login_edit_account);
		et_password = (EditText) findViewById(R.id.login_edit_pwd);

		if (savedInstanceState != null) {
			isWait = savedInstanceState.getBoolean("isWait");
			if (isWait) {
				showDialog(DIALOG_WAIT_PROGRESS);
			}
			msg = savedInstanceState.getString("msg");

			et_id.setText(savedInstanceState.getString("number"));
			et_password.setText(savedInstanceState.getString("password"));

			CheckBox savePass = (CheckBox) findViewById(R.id.login_cb_savepwd);
			savePass.setChecked(savedInstanceState.getBoolean("savepwd"));
			savePass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					buttonView.requestFocus();
				}

			});

			((CheckBox) findViewById(R.id.login_cb_visible)).setChecked(savedInstanceState.getBoolean("visible"));
			((CheckBox) findViewById(R.id.login_cb_quite)).setChecked(savedInstanceState.getBoolean("quite"));
			((CheckBox) findViewById(R.id.login_cb_receivegroupmsg)).setChecked(savedInstanceState
					.getBoolean("receivegroupmsg"));

		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Rect rect1 = new Rect();
		Rect rect2 = new Rect();
		et_id.getGlobalVisibleRect(rect1);
		et_password.getGlobalVisibleRect(rect2);
		Rect point = new Rect((int)event.getX(), (int)event.getY(), (int)event.getX() + 1, (int)event.getY() + 1);
		if (!rect1.intersect(point) && !rect2.intersect(point)) {
			// 隐藏键盘
			/**
			 * This method use to hide soft input.
			 * 
			 * @param windowToken The token of the window that is making the request, as returned 
			 * by View.getWindowToken().
			 * @param flags Provides additional operating flags.
			 * @see The value of flags could be 0 or InputMethodManager.HIDE_IMPLICIT_ONLY.
			 */
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Must run after initUI and loadAllSavedUserInfo, because it reads et_id, uins and totalnum.
	 * With no number typed and at least one saved account it selects account 0. Otherwise it uses
	 * -1, which keeps the current uin and applies the default options.
	 */
	private void initUI2() {
		faceImgView = (ImageView) findViewById(R.id.faceImg);
		if ((uin.length() <= 0) && (totalnum > 0)) {
			isNowSavedAccout = true;
			// getLoginInfo runs before globalSelectAccountIndex is set, so it compares against the
			// old value. For example, on first start -1 becomes 0, so the face of account 0 is
			// drawn.
			getLoginInfo(0);
			globalSelectAccountIndex = 0;
		}
		else {
			isNowSavedAccout = false;
			getLoginInfo(-1);
			globalSelectAccountIndex = -1;
		}

		EditText id = (EditText) findViewById(R.id.login_edit_account);
		id.setText(uin);

		Button btn_login = (Button) findViewById(R.id.login_btn_login);
		btn_login.setOnClickListener(this);

		View option = findViewById(R.id.login_option);
		option.setOnClickListener(this);

		et_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_id.selectAll();
					et_id.setHint(null);
				} else {
					if (et_id.getText().toString() == null || et_id.getText().toString().length() == 0)
						et_id.setHint(R.string.strInputAccHint);
				}
			}
		});

		// Runs after every edit of the account box and looks up the typed text among the saved
		// numbers. When the previous text was a saved number, pwd is blanked so that account's
		// saved password is not kept for a different number. Example: with "10001" saved, typing a
		// further digit gives index -1, so the password box empties and the default options
		// return. Typing a saved number again fills in its saved password and settings.
		et_id.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				String u = et_id.getText().toString();
				int index = uins.indexOf(u);
				EditText password;
				if (isNowSavedAccout) {

					pwd = "";
				} else {
					password = (EditText) findViewById(R.id.login_edit_pwd);
					pwd = password.getText().toString();
				}
				if (index >= 0) {
					isNowSavedAccout = true;
				}
				else {
					isNowSavedAccout = false;
				}

				getLoginInfo(index);// 当前历史号码
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});

		// Selects all on focus and hides the keyboard when focus leaves the password box.
		et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_password.selectAll();
				}
				else {
					/**
					 * This method is forced to hide soft input.
					 * 
					 * @param windowToken The token of the window that is making the request, as returned
					 *  by View.getWindowToken().
					 * @param flags Provides additional operating flags.
					 * @see The value of flags could be 0 or InputMethodManager.HIDE_IMPLICIT_ONLY.
					 */
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
				}
			}
		});
	
		// Mirrors the password box into pwd on each change, so getLoginInfo(-1) writes the typed
		// password back and does not lose it.
		et_password.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String p = et_password.getText().toString();
				if (p != null) {
					pwd = p;
				}
			}

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
		});

		initOptions();

	}

	/**
	 * After an exit request, releases the service binding and the receiver and sets both fields to
	 * null so onDestroy skips them. Otherwise it shows a pending error, clears a rejected
	 * password, and fills in the first saved account when no number is set.
	 */
	public void onResume() {
		super.onResume();
		if (UICore.getInstance().UIIsExitQq) {
			UICore.getInstance().UIIsExitQq = false;
			if (conn != null) {
				unbindService(conn);
				conn = null;
			}
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} else {

			if (this.getIntent().hasExtra("errorMsg")) {
				String errorMsg = this.getIntent().getStringExtra("errorMsg");
				if (errorMsg != null) {
					// Removing the old dialog first makes onCreateDialog build it again with the
					// current errorMsg, not reuse a cached one.
					this.removeDialog(DIALOG_ERROR_MSG);
					this.showDialog(DIALOG_ERROR_MSG);
				}
			}

			if (isErrPass) {
				pwd = "";
				EditText password = (EditText) findViewById(R.id.login_edit_pwd);
				if (password != null)
					password.setText("");// 清空密码输入框
				isErrPass = false;
			}

			if (uin.equals("") && uins != null && uins.size() > 0) {
				// 删除之后显示在第一个
				Log.v("dev", "onresume----uin");
				EditText id = (EditText) findViewById(R.id.login_edit_account);
				id.setText(uins.elementAt(0));
				id.selectAll();
			}
		}

	}

	/**
	 * exitQQ and onResume set receiver to null after unregistering it, so this check keeps it from
	 * being unregistered twice.
	 */
	public void onDestroy() {
		super.onDestroy();
		unbindQQService();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private ServiceConnection conn = null;

	/**
	 * Any exception from unbindService is swallowed, and conn is cleared either way.
	 */
	private void unbindQQService() {
		if (this.conn != null) {
			try {
				unbindService(conn);
			} catch (Exception e) {
			}
			conn = null;
		}
	}

	private void bindQQService() {
		if (conn == null) {
			conn = new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder service) {
					UICore.setService(((QQService.QQServiceBinder) service).getService());
				}

				public void onServiceDisconnected(ComponentName name) {

				}
			};

			// The binder hands the service to UICore.
			bindService(new Intent(this, QQService.class), conn, Context.BIND_AUTO_CREATE);

		}
	}

	/**
	 * Asks UICore for a fixed three slots of saved data, then keeps only the slots with a valid
	 * number, packed in slot order. Example: valid, invalid, valid slots give totalnum 2, with
	 * slots 0 and 2 stored at indexes 0 and 1. totalnum is counted first so that disUins and
	 * genders can be sized exactly.
	 */
	private void loadAllSavedUserInfo() {

		int num = 3;

		String[] ps = new String[num];
		long[] us = new long[num];
		int[] lss = new int[num];
		byte fs[] = new byte[num];
		byte[][] data = new byte[num][];
		short face[] = new short[num];

		UICore.core().getAllSavedUserInfo(us, ps, lss, fs, data, face);
		totalnum = num;

		for (int i = 0; i < num; i++) {

			if (!QQ.isValidQQNum(us[i])) {
				totalnum--;
			}
		}

		uins = new Vector<String>();
		disUins = new String[totalnum];
		pswds = new Vector<String>();
		userSetting = new Vector<Integer>();
		genders = new byte[totalnum];
		faceData = new Vector<BitmapDrawable>();

		int cnt = 0;
		for (int i = 0; i < num; i++) {
			if (QQ.isValidQQNum(us[i])) {
				uins.add(String.valueOf(us[i]));
				disUins[cnt] = new StringBuilder().append(us[i]).toString();
				pswds.add(ps[i]);
				userSetting.add(new Integer(lss[i]));
				genders[cnt] = fs[i];
				// Stored image bytes are decoded when present; otherwise a built-in head is
				// fetched by face[i] / 3 + 1 with integer division, so face 7 gives head 3.
				if (data[i] != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data[i], 0, data[i].length);
					faceData.add(new BitmapDrawable(bitmap));
				} else {
					BitmapDrawable sysFacedrawable = new BitmapDrawable(ResProvider.getHeadById(((face[i] / 3) + 1),
							true, us[i]));
					faceData.add(sysFacedrawable);
				}
				cnt++;
			}
		}
	}

	/**
	 * A saved index loads that account's number, password and option bits. Index -1 keeps uin and
	 * pwd, blanking pwd only after a rejected password, and uses flag 5. The bits map as 4 to save
	 * password, 2 to invisible, 8 to quite, 0x10 to vibrate, and a clear bit 1 to receive group
	 * messages. Example: flag 5 (4|1) checks only save password; flag 12 (8|4) checks save
	 * password, quite and receive group messages.
	 */
	private void getLoginInfo(int index) {
		int flag;
		if (index < 0) { 
			if (isErrPass) {// 登陆信息时候错误
				pwd = "";
				isErrPass = false;
			}
			flag = 5;
		} else {
			uin = uins.elementAt(index);
			pwd = pswds.elementAt(index);

			flag = userSetting.elementAt(index);
		}
		boolean[] option = { (flag & 4) != 0, (flag & 2) != 0, (flag & 8) != 0, (flag & 1) == 0, (flag & 0x10) != 0 };
		EditText password = (EditText) findViewById(R.id.login_edit_pwd);
		password.setText(pwd);
		((CheckBox) findViewById(R.id.login_cb_savepwd)).setChecked(option[0]);

		((CheckBox) findViewById(R.id.login_cb_visible)).setChecked(option[1]);
		((CheckBox) findViewById(R.id.login_cb_quite)).setChecked(option[2]);
		((CheckBox) findViewById(R.id.login_cb_receivegroupmsg)).setChecked(option[3]);
		((CheckBox) findViewById(R.id.login_cb_openvibra)).setChecked(option[4]);

		if (index != globalSelectAccountIndex) {
			setFaceImg(index);
		}

		globalSelectAccountIndex = index;
	}

	private void init() {
		this.loadAllSavedUserInfo();
		initUI2();
	}

	/**
	 * The background of faceImgView must be a LayerDrawable holding a layer with id
	 * user_face_drawable. The new face takes the bounds of layer 1, and -1 shows the h001
	 * drawable.
	 */
	private void setFaceImg(int index) {
		LayerDrawable layer = (LayerDrawable) faceImgView.getBackground();
		Drawable faceDrawable = null;
		if (index == -1) {
			faceDrawable = getResources().getDrawable(R.drawable.h001);
		} else {
			faceDrawable = faceData.elementAt(index);
		}
		faceDrawable.setBounds(layer.getDrawable(1).getBounds());
		layer.setDrawableByLayerId(R.id.user_face_drawable, faceDrawable);
		layer.invalidateSelf();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.login_menu_list, menu);

		return true;
	}

	/**
	 * The menu may open before the delayed preload has run, so it is forced here; uins is only
	 * built by it. Clear account is enabled only when the typed number is a saved one.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		this.preload();
		MenuItem item = menu.findItem(R.id.clear_account);
		if (item != null) {
			if (uins.indexOf(et_id.getText().toString()) == -1) {
				item.setEnabled(false);
			} else {
				item.setEnabled(true);
			}
		}
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		switch (menuItem.getItemId()) {
		case R.id.help:
			Intent helpIntent = new Intent(this, HelpActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.clear_account:

			SaveAccountDialog dialog = new SaveAccountDialog(LoginActivity.this, faceData, uins, 115, 0, 115, hLogin);
			dialog.show();
			int index = uins.indexOf(et_id.getText().toString());

			dialog.findViewById(uins.size() + index).performClick();

			break;
		case R.id.net_setting:
			startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
			break;
		case R.id.exit:
			exitQQ();
			break;
		}
		return true;
	}

	/**
	 * Finishes first, then shuts down UICore. It nulls conn and receiver after releasing them so
	 * onDestroy does not release them again.
	 */
	public void exitQQ() {
		finish();
		UICore.getInstance().close();
		UICore.getInstance().ExitQQ();
		if (conn != null) {
			unbindService(conn);
			conn = null;
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * The OK listener is attached after show(); only OK leads to exitQQ. The back key reaches here
	 * through onSysBackClick.
	 */
	public void performExitQQConfirm() {
		QqDialog exitDialog = new QqDialog(this, R.string.comfirm_exit_title, QqDialog.TYPE_ALERT, getText(
				R.string.confirm_exit).toString(), getString(R.string.button_ok), getString(R.string.button_back));
		exitDialog.show();
		exitDialog.setOkListener(new View.OnClickListener() {
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				exitQQ();
			}
		});
	}

	/**
	 * Login is refused with a tip if either field is empty. Otherwise the number, password and the
	 * five checkbox states go to LoginProcessActivity as extras. The checkboxes are looked up in
	 * loginContentView, so the states come from the current layout.
	 */
	public void onClick(View v) {
		UICore.hapticFeedback(v);
		if (v.getId() == R.id.login_btn_login) {

			EditText id = (EditText) findViewById(R.id.login_edit_account);
			uin = id.getText().toString();// 获取帐号

			EditText password = (EditText) findViewById(R.id.login_edit_pwd);
			pwd = password.getText().toString();// 获取密码

			if (uin.length() == 0 || pwd.length() == 0) {
				UICore.showTipsMSG("帐号或密码不能为空");
			} else {

				CheckBox savepwd = (CheckBox) loginContentView.findViewById(R.id.login_cb_savepwd);
				CheckBox invisible = (CheckBox) loginContentView.findViewById(R.id.login_cb_visible);
				CheckBox quite = (CheckBox) loginContentView.findViewById(R.id.login_cb_quite);
				CheckBox receivegroupmsg = (CheckBox) loginContentView.findViewById(R.id.login_cb_receivegroupmsg);
				CheckBox openvibra = (CheckBox) loginContentView.findViewById(R.id.login_cb_openvibra);

				Intent intent = new Intent(LoginActivity.this, LoginProcessActivity.class);

				intent.putExtra("uin", uin);
				intent.putExtra("pwd", pwd);
				intent.putExtra("savepwdIsChecked", savepwd.isChecked());
				intent.putExtra("invisibleIsChecked", invisible.isChecked());
				intent.putExtra("quiteIsChecked", quite.isChecked());
				intent.putExtra("receivegroupmsgIsChecked", receivegroupmsg.isChecked());
				intent.putExtra("openvibraIsChecked", openvibra.isChecked());
				intent.putExtra("invokeformLogin", true);

				startActivity(intent);
			}
		} else if (v.getId() == R.id.login_option) {
			openOptionsMenu();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SELECT_MORE_ACCOUNT:
			ImageButton imgBtn_more = (ImageButton) findViewById(R.id.ImageButton02);
			EditText edit_more = (EditText) findViewById(R.id.login_edit_account);
			// The account drop-down is placed under the arrow button and spans from the left edge
			// of the account box to the right edge of the button, in window coordinates less the
			// top of loginRoot. Example: box at x 20 and button at x 260 with width 40 give xpos
			// 16 and width 286.
			int[] pos_btn = new int[2];
			int[] pos_edit = new int[2];
			imgBtn_more.getLocationInWindow(pos_btn);
			edit_more.getLocationInWindow(pos_edit);

			int iBarH = findViewById(R.id.loginRoot).getTop();

			int xpos = pos_edit[0] - 4;
			int ypos = pos_btn[1] - iBarH + imgBtn_more.getHeight() - 2;

			int dialogWidth = pos_btn[0] + imgBtn_more.getWidth() - pos_edit[0] + 6;

			dialog = new SaveAccountDialog(LoginActivity.this, faceData, uins, xpos, ypos, dialogWidth, hLogin);

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Removing the drop-down on cancel makes the next show compute its position
					// again; onConfigurationChanged removes it for the same reason.
					removeDialog(DIALOG_SELECT_MORE_ACCOUNT);
				}
			});
			break;
		case DIALOG_YES_MESSAGE:
			dialog = new AlertDialog.Builder(LoginActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
					" ").setMessage(msg).setPositiveButton(R.string.button_ok, new OkClickListener()).create();

			break;
		case DIALOG_WAIT_PROGRESS:

			// Both the cancel button and cancelling the dialog (through this activity's onCancel)
			// stop the login in UICore.
			progressDialog.setCancelable(true);
			progressDialog.setMessage("正在登录，请稍候...");
			progressDialog.setButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					UICore.hapticFeedback(null);
					progressDialog.dismiss();
					UICore.core().stopLogin();
				}
			});
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(this);
			dialog = progressDialog;
			break;
		case DIALOG_ERROR_MSG:
			// The dialog is null when the extra is absent. The extra is removed so the next
			// onResume does not show the same error again.
			UICore.getInstance().close();
			String errorMsg = getIntent().getStringExtra("errorMsg");
			if (errorMsg != null) {
				dialog = new QqDialog(this, R.string.confirm_logout_title, QqDialog.TYPE_ALERT,
						errorMsg, getString(R.string.button_ok), null);
				dialog.setCancelable(false);
			}
			getIntent().removeExtra("errorMsg");
			break;

		}
		return dialog;
	}

	public void onCancel(DialogInterface dialog) {
		UICore.core().stopLogin();
	}

	/**
	 * Only gives haptic feedback; AlertDialog closes itself when its button is pressed.
	 */
	class OkClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			UICore.hapticFeedback(null);
		}
	}

	@Override
	protected boolean onSysBackClick() {
		performExitQQConfirm();
		return true;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		boolean isPassInput = false;
		preload();

		removeDialog(DIALOG_SELECT_MORE_ACCOUNT); // 设置按钮显示位置
		boolean savepwd = this.savepwd.isChecked();
		boolean invisible = this.invisible.isChecked();
		boolean quite = this.quite.isChecked();
		boolean receivegroupmsg = this.receivegroupmsg.isChecked();
		boolean openvibra = this.openvibra.isChecked();

		String uin = et_id.getText().toString();
		int cursor = -1;
		// Only the field that has input keeps its cursor position; cursor stays -1 when neither has
		// focus, so focus is left alone.
		if (this.et_id.isInputMethodTarget()) {
			cursor = this.et_id.getSelectionEnd();
		}
		else if (this.et_password.isInputMethodTarget()) {
			cursor = this.et_password.getSelectionEnd();
			isPassInput = true;
		}
		String pass = et_password.getText().toString();

		initUI();
		initUI2();
		// Order matters. Setting the number fires the new account TextWatcher, which can reset the
		// password box and checkboxes through getLoginInfo, so the password and checkbox states
		// are written after it.
		et_id.setText(uin.toCharArray(), 0, uin.length());
		et_password.setText(pass.toCharArray(), 0, pass.length());
		this.savepwd.setChecked(savepwd);
		this.invisible.setChecked(invisible);
		this.quite.setChecked(quite);
		this.receivegroupmsg.setChecked(receivegroupmsg);
		this.openvibra.setChecked(openvibra);
		if (cursor >= 0) {
			if (isPassInput) {
				this.et_password.requestFocus();
				this.et_password.setSelection(cursor);
			}
			else {
				this.et_id.requestFocus();
				this.et_id.setSelection(cursor);
			}
		}
	}

	/**
	 * Gets messages from SaveAccountDialog, which is handed this Handler.
	 */
	Handler hLogin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDef.LOGIN_DEL_ACCOUNT:

				// Deletes the account at one index in all four static vectors so they stay
				// aligned. It clears the fields if the deleted number was shown, then shows the
				// first remaining account.
				if (LoginActivity.uins.size() > 0) {
					int index = LoginActivity.uins.indexOf(msg.obj);
					LoginActivity.uins.removeElementAt(index);
					LoginActivity.faceData.removeElementAt(index);
					LoginActivity.pswds.removeElementAt(index);
					LoginActivity.userSetting.removeElementAt(index);
					totalnum--;

					EditText id = (EditText) findViewById(R.id.login_edit_account);
					String nowAcct = id.getText().toString();

					if (nowAcct.equals(msg.obj)) {
						id.setText("");
						((EditText) findViewById(R.id.login_edit_pwd)).setText("");
					}
					// 删除之后显示在第一个
					if (totalnum > 0) {
						String selectAccount = LoginActivity.uins.elementAt(0);
						if (selectAccount != null) {
							EditText edTextOfAccount = (EditText) LoginActivity.this
									.findViewById(R.id.login_edit_account);
							edTextOfAccount.setText(selectAccount);
							edTextOfAccount.requestFocus();
							edTextOfAccount.selectAll();
						}
					}

				}

				break;
			case MsgDef.LOGIN_SELECT_ACCOUNT:

				// Setting the text fires the account TextWatcher, which fills in the saved
				// password and options for the chosen number.
				String selectAccount = (String) msg.obj;
				if (selectAccount != null) {
					EditText edTextOfAccount = (EditText) LoginActivity.this.findViewById(R.id.login_edit_account);
					edTextOfAccount.setText(selectAccount);
					edTextOfAccount.requestFocus();
					edTextOfAccount.selectAll();
				}

				break;
			default:
				break;
			}
		}

	};

}
