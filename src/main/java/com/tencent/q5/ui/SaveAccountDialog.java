/*
 * Pops up a list of saved login accounts at a screen position the caller gives, each row showing
 * the account's face image, its number and a delete button. The outer dialog handles window
 * placement and cancels on a touch outside it. The inner SavedAccountView builds the rows and runs
 * the delete flow. Picking a row sends START_LOGIN_WITH_INDICATED_ACCOUNT with the account string
 * to the caller's handler. Deleting goes through a confirm dialog, an optional password dialog
 * and, on success, a DELETE_ACCOUNT message; rows are rebuilt from the shared account and image
 * vectors every time the dialog starts.
 */
package com.tencent.q5.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.q5.LoginActivity;
import com.tencent.q5.R;
import com.tencent.q5.UICore;
import com.tencent.q5.widget.MyCheckBox;
import com.tencent.q5.widget.QqDialog;
import com.tencent.q5.widget.QqToast;

import java.util.Vector;

public class SaveAccountDialog extends AlertDialog {	

	/**
	 * Message what-codes sent to callbackHandler, so the caller's handler can tell a login choice
	 * (13) from a deletion (14).
	 */
	private final static int START_LOGIN_WITH_INDICATED_ACCOUNT = 13;
	private final static int DELETE_ACCOUNT = 14;
	
	
	private Context mContext = null;
	/**
	 * Shared with the caller rather than copied: the inner view reads it on each rebuild, and
	 * faceBitmap must hold an image at every index where dataList has an account.
	 */
	private Vector<String> dataList = null;
	private String selectAccount ;
	private Handler callbackHandler = null;
	private SavedAccountView accountListView = null;
	private Vector<BitmapDrawable> faceBitmap = null;
	/**
	 *窗口左上XY坐标和宽 
	 */
	private int xPos;
	private int yPos;
	private int width;
	
	/**
	 * @param bitList
	 * 当前加载到内存的账号图像对应表
	 * @param datalist
	 * 存放当前有登录记录的所有账号
	 * @param xPos
	 * 窗口X坐标
	 * @param yPos
	 * 窗口Y坐标
	 * @param width
	 * 窗口宽度
	 * @param callbackHandler
	 * 阻塞式进行的消息回调函数
	 */
	public SaveAccountDialog(Context context,
							    Vector<BitmapDrawable> bitList,
							    Vector<String> datalist, 
							    int xPos,
							    int yPos,
							    int width,
							    Handler callbackHandler) {
		super(context);
		this.faceBitmap = bitList;
		this.dataList = datalist;
		mContext = context;	
		this.xPos = xPos;
		this.yPos = yPos;
		this.width = width;
		this.callbackHandler = callbackHandler;
	}
	
	//点击窗口外部时关闭对话框
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret=false;
		// Only the initial ACTION_DOWN is tested, so a drag that starts inside the window and
		// moves out does not cancel; returning true consumes the event.
		if(event.getAction() == MotionEvent.ACTION_DOWN &&
				isOutOfBounds(event)) {
			UICore.hapticFeedback(null);
			cancel();
			ret=true;
		}

		return ret;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountListView = new SavedAccountView(mContext);
        getWindow().setContentView(accountListView);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // The window gets the given width and its content's height, placed at (xPos, yPos);
        // LEFT|TOP gravity makes those values offsets from the top-left corner rather than from
        // the center.
        WindowManager.LayoutParams winLayout = new WindowManager.LayoutParams(this.width,
        																		  ViewGroup.LayoutParams.WRAP_CONTENT, this.xPos, this.yPos,
        				WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.OPAQUE);
        winLayout.gravity = Gravity.LEFT | Gravity.TOP;
        getWindow().setAttributes(winLayout);
        getWindow().setBackgroundDrawableResource(R.drawable.more_account_dialog_bg);     
        this.setCanceledOnTouchOutside(true);
	}
	@Override	
	protected void onStart() {		
		super.onStart();
		// Clearing first is needed because onStart runs on every show; without it the rows would
		// be appended again, and the rebuild picks up any accounts removed from the shared vector
		// since the last show.
		accountListView.removeAllViews();
		accountListView.buildContent();
		
	}
	
	//触摸点是否落在窗口区域之外
	private boolean isOutOfBounds(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// Event coordinates are relative to the window, so any negative value or one past the
		// decor view's size lies outside; e.g. y = -10, or x = width + 1, counts as outside.
		final View decorView = getWindow().getDecorView();
		decorView.invalidate();
		return (x < 0) || (y < 0)
				|| (x > decorView.getWidth())
				|| (y > decorView.getHeight());
	}
	
	/**
	 * Handles the buttons of its follow-up dialogs in onClick, and shows the wrong-password dialog
	 * through handleMessage on myHandler.
	 */
	private class SavedAccountView extends LinearLayout 
				implements android.view.View.OnClickListener,
						  Handler.Callback{
		
		private Context mContext = null;
		/**
		 * Taken from the outer fields when this view is constructed in onCreate, so both vectors
		 * must be set before the dialog is first shown.
		 */
		private Vector<String> accounts = dataList;
		private Vector<BitmapDrawable> faceImgs = faceBitmap;
		/**
		 * Index into accounts of the row whose delete button was pressed; onClick, doDelSuccess
		 * and removeItem all read it, so it must not change between the delete click and the
		 * removal.
		 */
		private int selectedInd = -1;
		private Handler myHandler = null;
		private int level = 0;
		private final static int ITEM_LARGER_HEIGHT = 64;
		private final static int ITEM_NORMAL_HEIGHT = 44;
		private final static float MAX_LEVEL = 10000;
		private QqDialog delComfirmDialog = null,
						pwdInputDialog = null,
						pwdVerifyingDialog = null,
						pwdVerifyErrDialog = null;
		
		public SavedAccountView(Context context) {
			super(context);
			myHandler = new Handler(this);
			mContext = context;
			this.setOrientation(LinearLayout.VERTICAL);			
			this.setFocusable(true);
		}
		
		private void buildContent() {
			
			// Children are added as item, divider, item, divider, with no divider after the last
			// item, so item i sits at child index 2i; the delete flow depends on that layout.
			for(int i = 0; i < accounts.size(); i++) {

				LinearLayout itemView = new LinearLayout(mContext);
				ViewGroup.LayoutParams layoutPara = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
															  ITEM_NORMAL_HEIGHT);
				itemView.setLayoutParams(layoutPara);
				
				itemView.setGravity(Gravity.CENTER_VERTICAL);
				itemView.setFocusable(true);
				
				itemView.setBackgroundResource(R.drawable.more_account_select_bg);
	
				// IDs fall into three separate ranges for n accounts: row i gets i, its delete
				// button n + i and its text 2n + i. With n = 3 that gives rows 0–2, buttons 3–5
				// and texts 6–8, so findViewById on a row finds only its own text.
				itemView.setId(i);	
				final String acc = accounts.elementAt(i);
				itemView.setOnClickListener(new View.OnClickListener() {					
					public void onClick(View v) {
						UICore.hapticFeedback(v);
						dismiss();
						Message msg = Message.obtain(callbackHandler, START_LOGIN_WITH_INDICATED_ACCOUNT);
						msg.obj = acc;
						// dispatchMessage runs the caller's handler at once on this thread instead
						// of queuing the message; the dialog is dismissed first so it is already
						// gone when the caller reacts.
						callbackHandler.dispatchMessage(msg);
					}
				});
				
				
				//文本与文本回调事件捆绑
				final int textID = accounts.size() * 2 +  i;
				
				// Gaining focus grows the row to 64 px with 18 sp text, and losing focus restores
				// 44 px and 16 sp; requestLayout on the parent makes the new height take effect.
				itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {					
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus) {
							final TextView itemText = (TextView)v.findViewById(textID);
							itemText.setTextSize(18);
							ViewGroup.LayoutParams vlp = v.getLayoutParams();
							vlp.height = ITEM_LARGER_HEIGHT;
							SavedAccountView.this.requestLayout();
							
						} else {
							final TextView itemText = (TextView)v.findViewById(textID);
							itemText.setTextSize(16);
							ViewGroup.LayoutParams vlp = v.getLayoutParams();
							vlp.height = ITEM_NORMAL_HEIGHT;
							SavedAccountView.this.requestLayout();
						}
					}
				});
				
				itemView.setOnTouchListener(new View.OnTouchListener() {					
					public boolean onTouch(View v, MotionEvent event) {
						// Any event other than ACTION_DOWN, once the row is no longer pressed,
						// shrinks the row; ACTION_DOWN or a still-pressed row enlarges it.
						// Returning false leaves the event to the row's own handling, so the click
						// listener still fires.
						if(event.getAction() != MotionEvent.ACTION_DOWN && !v.isPressed()) {
							final TextView itemText = (TextView)v.findViewById(textID);
							itemText.setTextSize(16);
							ViewGroup.LayoutParams vlp = v.getLayoutParams();
							vlp.height = ITEM_NORMAL_HEIGHT;
							SavedAccountView.this.requestLayout();
						} else {
							UICore.hapticFeedback(v);
							final TextView itemText = (TextView)v.findViewById(textID);
							itemText.setTextSize(18);
							ViewGroup.LayoutParams vlp = v.getLayoutParams();
							vlp.height = ITEM_LARGER_HEIGHT;
							SavedAccountView.this.requestLayout();
						}
						
						return false;
					}
				});
				
				
				ImageView imgView = new ImageView(mContext);
				imgView.setPadding(5, 5, 5, 5);
				// Requires faceImgs to have an entry at i; Vector.elementAt throws
				// ArrayIndexOutOfBoundsException when the image vector is shorter than accounts.
				imgView.setImageBitmap(faceImgs.elementAt(i).getBitmap());
				
				
				TextView textView = new TextView(mContext);
				textView.setText(accounts.elementAt(i) + "");	
				textView.setTextColor(Color.BLACK);
				textView.setId(textID);
				textView.setTextSize(16);
				//添加删除按钮
				final ImageButton imgBtnDel = new ImageButton(mContext);
				imgBtnDel.setId(accounts.size() + i);
				final TypedValue outValue = new TypedValue();
				// The close button's background comes from a theme attribute, resolved to a
				// resource id when the row is built.
				mContext.getTheme().resolveAttribute(R.attr.qq_close_bg, outValue, true);
				imgBtnDel.setBackgroundResource(outValue.resourceId);
				imgBtnDel.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						UICore.hapticFeedback(v);
						View item = (View)imgBtnDel.getParent();
						ViewGroup itemParent = (ViewGroup)item.getParent();
						// Dividing the child position by 2 recovers the account index because
						// items sit at even indices; e.g. the third row is child 4, giving
						// selectedInd 2.
						selectedInd = itemParent.indexOfChild(item) / 2;
						
						delComfirmDialog = new QqDialog(mContext, R.layout.del_confirm_view);
						delComfirmDialog.setType(QqDialog.TYPE_ALERT);
						delComfirmDialog.setTitle(R.string.del_account_tip);
						TextView toDelUin = (TextView)delComfirmDialog.findViewById(R.id.del_confirm_view_uin);
						toDelUin.setText(accounts.elementAt(selectedInd));						
						delComfirmDialog.show();
						// This list dialog closes once the confirm dialog is up; the confirm and
						// quit buttons are then routed to SavedAccountView.onClick.
						dismiss();
						Button clearBtn = (Button)delComfirmDialog.findViewById(R.id.clear_account_confirm_btn);
						Button quitBtn = (Button)delComfirmDialog.findViewById(R.id.clear_account_quit_btn);
						clearBtn.setOnClickListener(SavedAccountView.this);
						quitBtn.setOnClickListener(SavedAccountView.this);
					}
				});
				
				
				itemView.addView(imgView);
				
				LinearLayout.LayoutParams layPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
																				  LinearLayout.LayoutParams.WRAP_CONTENT,
																				  1.0f);
				itemView.addView(textView, layPara);
				itemView.addView(imgBtnDel);
				// Moving right focuses this row's delete button; from the button, up and down
				// target the ids i - 1 and i + 1, and left returns to the row.
				itemView.setNextFocusRightId(accounts.size() + i);
				
				imgBtnDel.setNextFocusDownId(i + 1);
				imgBtnDel.setNextFocusUpId(i - 1);
				imgBtnDel.setNextFocusLeftId(i);
				
				addView(itemView);
				// 加入1个图片分割
				if(i < accounts.size() - 1) {
					ImageView divider = new ImageView(mContext);
					divider.setBackgroundResource(R.drawable.divider);					
					addView(divider, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}
		}
		
		public void onClick(View v) {
			UICore.hapticFeedback(v);
			switch(v.getId()) {
				case R.id.clear_account_confirm_btn:
					final MyCheckBox alsoDelCheckBox = (MyCheckBox)delComfirmDialog.findViewById(R.id.clear_account_andrecord_chbox);
					final boolean isAlsoDelRecord = alsoDelCheckBox.isChecked();
					// When checked, a password is required to also clear the records; when
					// unchecked, the login info is cleared at once without one.
					if(isAlsoDelRecord) {				
						//输入密码校验，如果成功则进行所有记录删除，否则进行提示出错
						pwdInputDialog = 
							new QqDialog(mContext, R.layout.del_confirm_input_password_view, R.id.del_input_pwd_ed_id);
						pwdInputDialog.setTitle(R.string.del_account_require_pwd);
						TextView acct = (TextView)pwdInputDialog.findViewById(R.id.del_acct_require_input_accttext);
						acct.setText(accounts.elementAt(selectedInd));
						pwdInputDialog.show();
						
						Button ok = (Button)pwdInputDialog.findViewById(R.id.del_confirm_input_pwd_ok_btn);
						ok.setOnClickListener(this);
					} else {
						//如果不删除记录，那么就直接删除掉该账号
						long toDelUin = Long.parseLong(accounts.elementAt(selectedInd));
						boolean success = UICore.core().clearLoginInfoByUin(toDelUin, false, null);
						if(success)
							doDelSuccess();
							
					}
					// The confirm dialog closes in both branches, leaving the password dialog,
					// when there is one, as the only dialog open.
					delComfirmDialog.dismiss();
					break;
				case R.id.del_confirm_input_pwd_ok_btn:
					//输入密码进行验证，成功则进行删除，否则弹出失败对话框
					String toDelUinPwd = ((EditText)pwdInputDialog.findViewById(R.id.del_input_pwd_ed_id)).getText().toString();
					// An empty password does nothing, so the password dialog stays open for
					// another try.
					if(toDelUinPwd != null && toDelUinPwd.length() > 0) {
						pwdInputDialog.dismiss();
						long toDelUin = Long.parseLong(accounts.elementAt(selectedInd));
						boolean success = UICore.core().clearLoginInfoByUin(toDelUin, true, toDelUinPwd);
						if(success) {
							doDelSuccess();
						} else {
							Message msg = Message.obtain(myHandler, 1);
							// The error dialog is posted through myHandler 100 ms later rather
							// than shown here, after the password dialog has been dismissed.
							myHandler.sendMessageDelayed(msg, 100);
						}
					}
					break;
				case R.id.clear_account_quit_btn:
					delComfirmDialog.dismiss();
					break;
			}
		}
		
		private void doDelSuccess() {
			QqToast.makeSuccessText(mContext, R.string.hasDelAcc, 2000).show();
			//移除登录记录
			Message msg = Message.obtain(callbackHandler, DELETE_ACCOUNT);
			// The account string goes into the message before its row is removed; the callback
			// then runs synchronously after the view has changed.
			msg.obj = accounts.elementAt(selectedInd);
			this.removeItem();
			callbackHandler.dispatchMessage(msg);
		}
		
		private void removeItem() {
			//移除账号项及其前面的分隔符
			removeViewAt(selectedInd * 2);
			if(selectedInd > 0)
				removeViewAt(selectedInd * 2 - 1);
			
		}

	
		public boolean handleMessage(Message msg) {
			boolean ret = false;
			switch(msg.what) {
			case 1:
				//显示重新输入密码
				pwdVerifyErrDialog = new QqDialog(mContext,
										R.string.psw_err,
										QqDialog.TYPE_ERROR,
										getResources().getString(R.string.del_account_pwd_reinput_title),
										getResources().getString(R.string.ok),
										getResources().getString(R.string.cancel)
										);
				
				// The shared LoginActivity flag is set before the error dialog is shown.
				LoginActivity.isErrPass = true;
				pwdVerifyErrDialog.show();
				
				// OK clears the password field and shows the same password dialog again, so the
				// retry applies to the same selectedInd.
				pwdVerifyErrDialog.setOkListener(new OnClickListener() {					
					public void onClick(View v) {
						UICore.hapticFeedback(v);
						EditText pwdInputEd = (EditText)pwdInputDialog.findViewById(R.id.del_input_pwd_ed_id);
						pwdInputEd.setText("");
						pwdInputDialog.show();
					}
				});
				
				ret = true;
				break;
			}
			return ret;
		}
	}
}
