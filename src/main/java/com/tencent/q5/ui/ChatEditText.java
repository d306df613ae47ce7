package com.tencent.q5.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tencent.q5.UICore;

public class ChatEditText extends EditText {
	private String mTag = "Zhao Lan ChatEditText";
	private ChatEditTextObserver mObserver;
	
	private boolean mIsLongClicked = false;

	public interface ChatEditTextObserver {

		public boolean onBackKeyInEmotionMode();
		
		/**When InputMethod status is changed, App should know.*/
		public void onInputMethodOpen(boolean open);
	}
	
	/**
	 * Start without focus. onTouchEvent requests it on first touch.
	 */
	public ChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearFocus();
	}
	
	public void setLongClicked(boolean aIsLongClicked){
		this.mIsLongClicked = aIsLongClicked;
	}
	
	/**
	 * Must be set before any key, touch or editor action, since those call the observer without a
	 * null check.
	 */
	public void setObserver(ChatEditTextObserver aObserver){
		this.mObserver = aObserver;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return super.onCreateInputConnection(outAttrs);
	}
	
	/**
	 * Private IME commands are never handled.
	 */
	@Override
	public boolean onPrivateIMECommand(String action, Bundle data) {
		return false;
	}
	
	/**
	 * This method is called when input method's action key(enter) is pressed.
	 */
	@Override
	public void onEditorAction(int actionCode) {
		// super is not called, so no other action gets default handling.
		if (actionCode == EditorInfo.IME_ACTION_DONE) {
			//When enter key is pressed, hide input method.
			InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
				mObserver.onInputMethodOpen(false);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		switch(keyCode){
		case KeyEvent.KEYCODE_DPAD_CENTER:{// track ball click
				mObserver.onInputMethodOpen(true);
			}
			break;
		case KeyEvent.KEYCODE_ENTER:{
				if ((event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) != 0) {
					mObserver.onInputMethodOpen(false);//hide soft keyboard
				}
			}
			break;
		case KeyEvent.KEYCODE_BACK:{
				// hide soft keyboard;
				mObserver.onInputMethodOpen(false);
			}
			break;
		}
		// Keys are always passed on after the observer is told.
		return super.onKeyUp(keyCode, event);

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		int action = event.getAction();
		boolean rc = true;
		// Focus first, so the touch lands on this field.
		requestFocus();
		try{
			// Exceptions from the base handler are dropped and rc stays true.
			rc = super.onTouchEvent(event);
		}catch(Exception e){
		}
		// Release after a long click leaves the keyboard closed. The flag is reset on every
		// release, so it covers one gesture only.
		if(MotionEvent.ACTION_UP == action){
			UICore.hapticFeedback(null);
			if(rc){
				if(mIsLongClicked == false)
					mObserver.onInputMethodOpen(true);//open the soft keyboard.
			}
			mIsLongClicked = false;
		}
		return rc;
	}
}
