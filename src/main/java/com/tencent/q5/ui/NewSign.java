/*
 * Bottom-anchored dialog that edits the user's signature and reports it to the handler passed in.
 * Call setSign before the dialog is first shown, because onCreate copies signature into the text
 * field only once. Pressing Button01 sends a NEW_SIGNATURE message with the text under "sign" and
 * then dismisses. A touch outside cancels the dialog without sending.
 */
package com.tencent.q5.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.q5.MsgDef;
import com.tencent.q5.R;
import com.tencent.q5.UICore;

public class NewSign extends AlertDialog
{

	private String signature;
	private Handler handler;

	public NewSign(Context context,Handler h)
	{
		super(context, R.style.CustomedMenu);
		this.handler = h;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsign);
		// Full width and content height, placed at the bottom-left by the gravity set next.
		WindowManager.LayoutParams customedLayout = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, 0, -1,
				WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.OPAQUE);
		customedLayout.gravity = Gravity.BOTTOM | Gravity.LEFT;
		getWindow().setAttributes(customedLayout);

		setCanceledOnTouchOutside(true);

		final EditText edit = (EditText) this.findViewById(R.id.signature);
		edit.setText(signature);
		

		this.findViewById(R.id.Button01).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						UICore.hapticFeedback(v);
						Message msg = Message.obtain();
						Bundle data = new Bundle();
						data.putString("sign", edit.getText().toString());
						msg.what = MsgDef.NEW_SIGNATURE;
						msg.setData(data);
						handler.sendMessage(msg);
						dismiss();
					}
				});
		
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, 
		                                  KeyEvent event) {
		        // Returning false leaves the editor action to the default handling.
		        return false;
		    }
		});
		
	      // Runs 200 ms later on the current thread: it selects the whole existing signature so
	      // typing replaces it, then asks for the soft keyboard.
	      new Handler().postDelayed(new Runnable(){
	             public void run() {
	            	 edit.selectAll();
	                  //显示软键盘
	                  InputMethodManager imm =(InputMethodManager)NewSign.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                  imm.showSoftInput(edit, 0);
	             }
	        }, 200);

	}

	public void setSign(String selfOffInfo)
	{
		signature = selfOffInfo;

	}


}
