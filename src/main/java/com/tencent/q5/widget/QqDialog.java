/*
 * A custom dialog and its builder. Every constructor path ends in the (Context, View) one, which
 * inflates the frame layout, sizes the window and appends the given body to the bottom area. The
 * other constructors supply the body from a layout, as a text message with OK and Cancel buttons,
 * or with an input field whose keyboard opens on show and closes on dismiss. Button clicks dismiss
 * the dialog first, then call the listener set for that button. QqDialogBuilder assembles a title,
 * body and buttons into the frame and handles their clicks the same way.
 */
package com.tencent.q5.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.q5.LoginActivity;
import com.tencent.q5.R;
import com.tencent.q5.UICore;

public class QqDialog extends Dialog implements View.OnClickListener {

	/**
	 * Values for setType: the first three choose the title icon, and TYPE_WAITING hides it.
	 */
	public static final int TYPE_INFO = 0;
	public static final int TYPE_ERROR = 1;
	public static final int TYPE_ALERT = 2;
	public static final int TYPE_WAITING = 3;
	private ViewGroup dialogView = null;
	private Button okBtn;
	private Button cancelBtn;
	private View.OnClickListener cancelLsner;
	private View.OnClickListener okLsner;
	private Button backEquivalentBtn;
	/**
	 * -1 means there is no input field; the keyboard handling in show and dismiss runs only for
	 * other values.
	 */
	private int editTextID = -1;
	private InputMethodManager imm = null;
	private EditText et = null;
	/**
	 * Message 10 is posted from show, so focusing the field and asking for the keyboard happen in
	 * a later turn of the message loop, after super.show has returned.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// 输入框获得焦点，强制弹出软键盘
				EditText et = (EditText) findViewById(editTextID);
				et.requestFocus();
				imm.showSoftInput(et, 0);
				break;
			}
		}

	};

	public Button getCancelBtn() {
		return cancelBtn;
	}

	public Button getOkBtn() {
		return okBtn;
	}

	public QqDialog(Context mContext, int bodyResLayoutID, int etId) {
		this(mContext, bodyResLayoutID);
		editTextID = etId;
		// imm is assigned only here, so dismiss and the message-10 handler depend on this
		// constructor having been used whenever editTextID is not -1.
		if (etId != -1) {
			et = (EditText) findViewById(etId);
			imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
	}

	public QqDialog(Context mContext, View contentView) {

		super(mContext, R.style.MyDialogStyle);
		LayoutInflater inflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = (ViewGroup) inflate.inflate(R.layout.qq_dialog_frame, null);
		getWindow().setContentView(dialogView);
		findViewById(android.R.id.title).setVisibility(View.GONE);
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		// Screens narrower than DIALOG_WIDTH get the screen width less 32px, so 240 gives 208;
		// wider screens get exactly 300.
		if (width < DIALOG_WIDTH)
			width -= 32;
		else
			width = DIALOG_WIDTH;
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 内容视图由调用方创建好后传入
		ViewGroup bottom = (ViewGroup) dialogView
				.findViewById(R.id.qq_dialog_bottom_viewgroup);
		bottom.addView(contentView);
	}

	public QqDialog(Context mContext, int bodyResLayoutID) {
		this(mContext, LayoutInflater.from(mContext).inflate(bodyResLayoutID,
				null));
	}

	public void setBackEquivalentBtn(Button backEquivalentBtn) {
		this.backEquivalentBtn = backEquivalentBtn;
	}

	public QqDialog(Context mContext, int titleResID, int type,
			String contentString, String okLabel, String cancelLabel) {
		// The simple content layout supplies the message text view and both buttons; a null
		// cancelLabel hides Cancel.
		this(mContext, R.layout.qq_dialog_simple_content);

		TextView msg = (TextView) findViewById(R.id.qq_dialog_msg_id);
		msg.setText(contentString);
		okBtn = (Button) findViewById(R.id.qq_dialog_ok_btn_id);
		okBtn.setOnClickListener(this);
		okBtn.setText(okLabel);
		cancelBtn = (Button) findViewById(R.id.qq_dialog_cancel_btn_id);
		if (cancelLabel != null) {
			cancelBtn.setText(cancelLabel);
			cancelBtn.setOnClickListener(this);
		} else
			cancelBtn.setVisibility(View.GONE);
		// Dialog's int overload of setTitle loads the string and passes it to the overridden
		// setTitle, which writes it into the frame's own title view.
		setTitle(titleResID);
		setType(type);
	}

	@Override
	public void setTitle(CharSequence strTitle) {
		TextView title = (TextView) dialogView
				.findViewById(R.id.qq_dialog_frame_title);
		// Layouts without the frame title view leave the title unset rather than fail.
		if (title != null) {
			title.setText(strTitle);
		}
	}

	public void show() {
		// Any Throwable from showing is caught rather than propagated, and the app instead starts
		// LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes the activities stacked above
		// an existing instance of it.
		try{
			super.show();
			if (editTextID != -1) {
				mHandler.sendEmptyMessage(10);
			}
		}catch (Throwable e) {
			Intent i =new Intent(getContext(),LoginActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getContext().startActivity(i);
		}
	}

	@Override
	public void dismiss() {
		// The keyboard is hidden before dismissal, while the input field still has its window token.
		if (editTextID != -1) {
			EditText et = (EditText) findViewById(editTextID);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
		super.dismiss();
	}

	public void onClick(View v) {
		UICore.hapticFeedback(v);
		// Clicks from views other than these two buttons are ignored.
		if (v == okBtn) {
			dismiss();
			if (okLsner != null)
				okLsner.onClick(v);
		} else if (v == cancelBtn) {
			dismiss();
			if (cancelLsner != null)
				cancelLsner.onClick(v);
		}
	}

	public void setOkListener(View.OnClickListener ok) {
		okLsner = ok;
	}

	public void setCancelListener(View.OnClickListener cancel) {
		cancelLsner = cancel;
	}

	public void setType(int type) {
		ImageView img = (ImageView) findViewById(R.id.qq_dialog_frame_icon);
		if (img != null) {
			if (type == TYPE_INFO)
				img.setImageResource(R.drawable.qq_dialog_default_icon);
			else if (type == TYPE_ERROR)
				img.setImageResource(R.drawable.qq_dialog_err_icon);
			else if (type == TYPE_ALERT)
				img.setImageResource(R.drawable.qq_dialog_alert_icon);
			else if (type == TYPE_WAITING)
				img.setVisibility(View.GONE);
		}
	}

	public void clearInput() {
		if (et != null)
			et.setText("");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// When a designated button is set, Back becomes a click on it and so takes the same path
		// as tapping it; otherwise the default key handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && backEquivalentBtn != null) {
			backEquivalentBtn.performClick();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	public final static int DIALOG_WIDTH = 300;

	/**
	 * Gathers the title, body and button settings, and create() builds a QqDialog from the simple
	 * content1 layout and fills it in. The builder itself listens for clicks on the buttons it
	 * shows and dismisses the dialog it created last.
	 */
	public static class QqDialogBuilder implements View.OnClickListener {
		private Context mContext;
		private boolean hasIconTitle;
		private CharSequence strTitle;
		private int iconResID;
		private View titleView;
		private Button cancelBtn;
		private View.OnClickListener negativeLsner;
		private View.OnClickListener positiveLsner;
		private String positiveBtnLabel;
		private String negativeBtnLabel;
		private View bodyView;
		private Button okBtn;
		private QqDialog dialog;

		public QqDialogBuilder(Context mContext) {
			this.mContext = mContext;
		}

		public QqDialogBuilder setTitle(int strID, int iconID) {
			hasIconTitle = true;
			this.strTitle = mContext.getResources().getString(strID);
			this.iconResID = iconID;
			return this;
		}

		public QqDialogBuilder setTitle(View v) {
			this.titleView = v;
			return this;

		}

		public QqDialogBuilder setBody(int layoutID) {
			this.bodyView = LayoutInflater.from(mContext)
					.inflate(layoutID, null);
			return this;
		}

		public QqDialogBuilder setBody(View v) {
			this.bodyView = v;
			return this;

		}

		public QqDialogBuilder setPositiveButton(int strID,
				View.OnClickListener l) {
			positiveBtnLabel = mContext.getResources().getString(strID);
			this.positiveLsner = l;
			return this;
		}

		public QqDialogBuilder setNegativeButton(int strID,
				View.OnClickListener l) {
			negativeBtnLabel = mContext.getResources().getString(strID);
			this.negativeLsner = l;
			return this;
		}

		public QqDialog create() {
			QqDialog qdialog = new QqDialog(mContext,
					R.layout.qq_dialog_simple_content1);
			// An icon title takes precedence: a custom title view is used only when setTitle(int,
			// int) was never called.
			if (hasIconTitle) {
				TextView title = (TextView) qdialog
						.findViewById(R.id.qq_dialog_frame_title);
				if (title != null) {
					title.setText(strTitle);
				}

				ImageView img = (ImageView) qdialog
						.findViewById(R.id.qq_dialog_frame_icon);
				if (img != null) {
					img.setImageResource(iconResID);
				}
			} else if (titleView != null) {
				ViewGroup parent = (ViewGroup) qdialog
						.findViewById(R.id.qqdialog_top_pane);
				// The custom title view replaces everything in the top pane.
				parent.removeAllViews();
				parent.addView(titleView);
			}
			
			if(bodyView != null ){
				ViewGroup contentParent = (ViewGroup) qdialog
						.findViewById(R.id.content);
				ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				contentParent.addView(bodyView,param);
			}
			
			Button btn=(Button) qdialog.findViewById(R.id.qq_dialog_ok_btn_id);
			// A button without a label is hidden, and when neither button has one, the whole
			// button pane is hidden too.
			if(positiveBtnLabel != null ){
				this.okBtn = btn;
				okBtn.setOnClickListener(this);
				okBtn.setText(positiveBtnLabel);
			}
			else{
				btn.setVisibility(View.GONE);
			}
			
			btn=(Button) qdialog.findViewById(R.id.qq_dialog_cancel_btn_id);
			if(negativeBtnLabel != null ){
				this.cancelBtn = btn;
				cancelBtn.setText(negativeBtnLabel);
				cancelBtn.setOnClickListener(this);
			}
			else{
				btn.setVisibility(View.GONE);
			}
			
			if(okBtn == null && cancelBtn ==null){
				qdialog.findViewById(R.id.btn_pane).setVisibility(View.GONE);
			}
			dialog = qdialog;
			return qdialog;
		}

		@Override
		public void onClick(View v) {
			UICore.hapticFeedback(v);
			if (v == okBtn) {
				dialog.dismiss();
				if (positiveLsner!= null)
					positiveLsner.onClick(v);
			} else if (v == cancelBtn) {
				dialog.dismiss();
				if (negativeLsner != null)
					negativeLsner.onClick(v);
			}
		}

	}

}
