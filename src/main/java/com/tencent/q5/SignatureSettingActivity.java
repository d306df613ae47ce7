/*
 * Lets the user edit the personal signature in a text box with a live character count. The count
 * updates after every edit, and both counters are hidden when the box is too short to hold them.
 * The soft keyboard is shown shortly after the screen starts. OK sends the text with
 * changeSelfOffInfo, stores it locally with setSelfOffInfoLocal and closes the screen; cancel
 * closes without saving.
 */
package com.tencent.q5;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SignatureSettingActivity extends QqActivity implements View.OnClickListener{
	private SizeChangedEditText editText;
	private Button okBtn;
	private Button cancelBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View body = getLayoutInflater().inflate(R.layout.qq_edit_sign, null);
		View view = generateQqAppContent(-1,generateQqView_Title("个性签名"),-1, body,	R.layout.qq_ok_cancel_pane, null);
		
		editText = (SizeChangedEditText) body.findViewById(R.id.EditText01);
		editText.setText(UICore.core().getSelfOffInfo());
		
		final TextView curNum = (TextView) body.findViewById(R.id.TextView01);
		final TextView totalNum = (TextView) body.findViewById(R.id.TextView02);
		// The count is in Java chars of the text, so a five-letter signature shows 5.
		curNum.setText(editText.getText().toString().length() +"");
		
		editText.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable s) {
				curNum.setText(editText.getText().toString().length() +"");
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		});
		
		// 输入框过矮时隐藏字数统计
		editText.setOnSizeChangeListener(new SizeChangedEditText.OnSizeChangeListener(){
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				// Hides the counters when fewer than two lines fit above a 25-pixel bottom strip.
				// For example, height 80, top padding 10 and line height 20 give 80 - 25 - 10 =
				// 45, which is not below 40, so the counters stay. When they are hidden, the
				// bottom padding shrinks to 3 so text can use the strip; when shown, it goes back
				// to 25.
				if(editText.getHeight() - 25 - editText.getPaddingTop() < editText.getLineHeight() * 2){
					editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), editText.getPaddingRight(), 3);
					curNum.setVisibility(View.INVISIBLE);
					totalNum.setVisibility(View.INVISIBLE);
				}else{
					editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), editText.getPaddingRight(), 25);
					curNum.setVisibility(View.VISIBLE);
					totalNum.setVisibility(View.VISIBLE);
				}
			}
		});
		
		setContentView(view);
		
		final EditText edit = (EditText) body.findViewById(R.id.EditText01);
		
		// 延迟显示软键盘
		new Handler().postDelayed(new Runnable(){
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edit, 0);
			}
		}, 200);		
		
		okBtn = (Button) findViewById(R.id.Button01);
		cancelBtn = (Button) findViewById(R.id.Button02);

		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

	}
	
	public void onClick(View v){
		UICore.hapticFeedback(v);
		// Compares references with the two pane buttons, so clicks from any other view do nothing.
		if(v == okBtn){
			String newSign = editText.getText().toString();
			UICore.core().changeSelfOffInfo(newSign);
			UICore.core().setSelfOffInfoLocal(editText.getText().toString());
			finish();
		}else if(v == cancelBtn){
			finish();
		}
	}

	
}
