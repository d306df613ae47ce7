/*
 * Base activity shared by the app's screens: it hides the title bar, tracks going to and returning
 * from the background through UICore, builds a three-part page frame, routes the Back key, shows a
 * styled toast and runs the verification-code dialogs. The verification flow is a state machine
 * held in the static verifyState and globalMsg, shared by every instance. HandleVerfydialog must
 * store the message before showVerifyDialog reads its picture data.
 */
package com.tencent.q5;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.q5.widget.QqDialog;

public class QqActivity extends SkinActivity {
	/**
	 * Copy of the last verification message; showVerifyDialog fails on a null reference if this
	 * was never set.
	 */
	static Message globalMsg;

	static Dialog activedDlg;
	/**
	 * Kept so that a new input dialog can close the one already showing.
	 */
	static QqDialog frontVerifyDialog;

	public static boolean isTestVersion = false;
	/**
	 * Verification step. 2 is set once a code is sent, so the next message is read as its result.
	 * 3 is set while the error dialog shows, so messages are ignored. In 0 or 1 a message opens
	 * the input dialog.
	 */
	public static byte verifyState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before a subclass sets its content, since window features cannot be requested
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setOrientation();
		// Undoes goToBackground from onUserLeaveHint whenever any screen comes back.
		UICore.getInstance().cancelInBackground();
	}

	@Override
	public void onUserLeaveHint() {
		// Not called for launches flagged in startActivity, so moving between the app's own
		// screens does not count as leaving.
		UICore.getInstance().goToBackground(QqActivity.this);
	}

	@Override
	public void startActivity(Intent intent) {
		ComponentName cn = intent.getComponent();// 调用Intent.getComponent方法
		// Implicit intents have no component and keep their flags, so opening another app still
		// reaches onUserLeaveHint.
		if (cn != null && cn.getPackageName().startsWith("com.tencent.q5")) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		}
		// 调用Activity的startActivity方法，进入标准startActivity处理流程
		super.startActivity(intent);
	}

	protected void setOrientation() {
		// Rotation is free only if UICore allows it and the subclass has not set
		// isIgnoreOrientation; otherwise the screen stays portrait.
		if (UICore.getInstance().isOrientation && !isIgnoreOrientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	protected boolean isIgnoreOrientation = false;

	/**
	 * For each part, a resource ID other than -1 is inflated and replaces the passed View, while
	 * -1 keeps the passed View. For example, (-1, titleView, R.layout.x, null, -1, null) gives the
	 * title on top, the inflated body and no bottom bar. A null top hides its frame, and the body
	 * must end up non-null.
	 */
	public View generateQqAppContent(int topResID, View top, int bodyResID,
			View body, int bottomResID, View bottom) {

		// Only a ListView passed in gets the skin selector; a body inflated from bodyResID does
		// not.
		if (body instanceof ListView)
			((ListView) body).setSelector(getSkinResource().getDrawable(
					R.drawable.selectitem));
		LayoutInflater inflater = LayoutInflater.from(this);
		if (topResID != -1) {
			top = inflater.inflate(topResID, null);
		}
		if (bodyResID != -1) {
			body = inflater.inflate(bodyResID, null);
		}
		if (bottomResID != -1) {
			bottom = inflater.inflate(bottomResID, null);
		}
		View qqLayout = inflater.inflate(R.layout.qq_app_frame_layout, null);
		ViewGroup frameTop = (ViewGroup) qqLayout.findViewById(R.id.qq_top);
		ViewGroup frameBody = (ViewGroup) qqLayout.findViewById(R.id.qq_body);
		ViewGroup frameBottom = (ViewGroup) qqLayout
				.findViewById(R.id.qq_bottoom);
		ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup.LayoutParams paraBody = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		if (top == null) {
			frameTop.setVisibility(View.GONE);
		} else
			frameTop.addView(top, para);
		if (bottom != null) {
			frameBottom.addView(bottom, para);
			frameBottom.setVisibility(View.VISIBLE);
		}
		frameBody.addView(body, paraBody);

		return qqLayout;
	}

	public View generateQqView_Title(String title) {
		TextView top = (TextView) LayoutInflater.from(this).inflate(
				R.layout.simeple_top_texttitle, null);
		top.setText(title);
		return top;
	}

	public View generateQqView_BackBar() {
		View.OnClickListener backListener = new View.OnClickListener() {

			public void onClick(View v) {
				UICore.hapticFeedback(v);
				finish();
			}

		};
		return generateQqView_BackBar(backListener);
	}

	public View generateQqView_BackBar(View.OnClickListener backListener) {
		View bottom = LayoutInflater.from(this).inflate(
				R.layout.qq_bottom_back, null);
		View back = bottom.findViewById(R.id.back_btn_id);
		back.setOnClickListener(backListener);
		return bottom;
	}

	public View generateQqView_CancelBar(View.OnClickListener cancelListener) {
		View bottom = LayoutInflater.from(this).inflate(
				R.layout.qq_bottom_cancel, null);
		View cancel = bottom.findViewById(R.id.cancel_btn_id);
		cancel.setOnClickListener(cancelListener);
		return bottom;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hasConsumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Repeats of a held Back key are swallowed so only the first press reaches
			// onSysBackClick; if that returns false, default handling finishes the activity.
			if (event.getRepeatCount() == 0) {
				hasConsumed = onSysBackClick();
			} else
				hasConsumed = true;
		}
		return !hasConsumed ? super.onKeyDown(keyCode, event) : true;
	}

	/**
	 * for sub class to override the sys onBack event
	 */
	protected boolean onSysBackClick() {

		return false;
	}

	public int getCurQQTheme() {
		SharedPreferences preference = getSharedPreferences("QQSharePrefs",
				MODE_PRIVATE);
		return preference.getInt("themeIndex", 0);
	}
	
	private static Toast toast;

	// type 0 = info, 1 = error
	public static void showToast(Activity cont, int type, String tip) {
		// One Toast is shared by all activities and created with the first caller; each call gives
		// it a freshly inflated view.
		if(toast == null)
			toast = new Toast(cont); 
		View view = cont.getLayoutInflater().inflate(R.layout.richtoast,  null); 
		TextView tv = (TextView) view.findViewById(R.id.message); 
		tv.setText(tip);
		ImageView img = (ImageView) view.findViewById(R.id.icon); 
		// Any type other than 1 keeps the icon the layout defines.
		if(type == 1)
			img.setImageResource(R.drawable.qq_dialog_err_icon);
		
		toast.setView(view); 
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Retry reopens the input dialog from globalMsg; quit, or Back, resets the state to 0 and ends
	 * verifying.
	 */
	public void showVerifyErrDialog() {
		final QqDialog verifyErrDialog = new QqDialog(QqActivity.this,
				R.layout.login_verify_code_err_view);
		activedDlg = verifyErrDialog;
		verifyErrDialog.setType(QqDialog.TYPE_ERROR);

		verifyErrDialog.setTitle(R.string.input_err_tip_title);

		verifyErrDialog.show();
		UICore.core().setVerifyingCode(true);
		View retryBtn = verifyErrDialog
				.findViewById(R.id.login_verify_err_retrybtn);
		Button quitBtn = (Button) verifyErrDialog
				.findViewById(R.id.login_verify_err_quitbtn);

		retryBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				UICore.hapticFeedback(v);
				verifyErrDialog.dismiss();
				showVerifyDialog();
				// Set after showVerifyDialog, which may reset the state to 0, so retry leaves
				// state 1.
				verifyState = 1;
			}

		});
		quitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				verifyErrDialog.dismiss();
				verifyState = 0;
				UICore.core().setVerifyingCode(false);
			}
		});
		verifyErrDialog.setBackEquivalentBtn(quitBtn);
	}

	public void HandleVerfydialog(android.os.Message msg) {
		// Copied because the caller's message can be recycled once handled, while a later retry
		// still reads it.
		globalMsg = Message.obtain(msg);
		// State 0 opens the dialog and leaves 1. In state 1 a message reopens it, and picData
		// drops the state to 0. In state 2 only cResult 1 opens the error dialog and sets 3.
		if (verifyState == 0) {
			showVerifyDialog();
			verifyState = 1;
		} else if (verifyState == 1) {
			showVerifyDialog();

		} else if (verifyState == 2) {
			byte result = msg.getData().getByte("cResult");
			if (result == 1) {
				showVerifyErrDialog();
				verifyState = 3;
			}
		}
	}

	public void showVerifyDialog() {

		final InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(
				16) };
		// Prevents a second input dialog from stacking on top when a new picture arrives.
		if (frontVerifyDialog != null && frontVerifyDialog.isShowing()) {
			frontVerifyDialog.dismiss();
		}
		final QqDialog toVerifyDialog = new QqDialog(QqActivity.this,
				R.layout.login_verify_code_view,
				R.id.login_verify_edittext);
		activedDlg = toVerifyDialog;
		EditText et = (EditText) toVerifyDialog
				.findViewById(R.id.login_verify_edittext);
		et.setFilters(filters);
		toVerifyDialog.setTitle(R.string.sVerifyTitle);
		frontVerifyDialog = toVerifyDialog;

		toVerifyDialog.findViewById(R.id.login_verify_ok_btn)
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						UICore.hapticFeedback(v);
						EditText et = (EditText) toVerifyDialog
								.findViewById(R.id.login_verify_edittext);
						// Sent as typed, even when empty; state 2 makes the next message count as
						// this code's result.
						UICore.core().sendValidateCode((byte) 2,
								et.getText().toString());
						toVerifyDialog.dismiss();

						verifyState = 2;
						UICore.core().setVerifyingCode(false);
					}

				});
		Button cancelBtn = (Button) toVerifyDialog
				.findViewById(R.id.login_verify_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				toVerifyDialog.dismiss();
				verifyState = 0;
				UICore.core().setVerifyingCode(false);
			}
		});
		// Back acts like Cancel.
		toVerifyDialog.setBackEquivalentBtn(cancelBtn);

		ImageView iv = (ImageView) toVerifyDialog
				.findViewById(R.id.login_verify_img);
		byte[] bmpdata = globalMsg.getData().getByteArray("picData");

		Bitmap verifyImg;
		// Without picData the image keeps its layout content and the state is left unchanged.
		if (bmpdata != null) {
			verifyImg = BitmapFactory.decodeByteArray(bmpdata, 0,
					bmpdata.length);
			iv.setImageBitmap(verifyImg);

			verifyState = 0;
		}
		toVerifyDialog.show();
		UICore.core().setVerifyingCode(true);
	}
}
