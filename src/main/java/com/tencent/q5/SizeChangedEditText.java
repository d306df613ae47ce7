/*
 * An EditText that passes each size change to one listener, after its own handling has run, so the
 * listener sees the new size; with no listener set it acts as a plain EditText.
 */
package com.tencent.q5;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that tells its listener when its size changes.
 */
public class SizeChangedEditText extends EditText {

	public interface OnSizeChangeListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	private OnSizeChangeListener mListener;

	public SizeChangedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null)
			mListener.onSizeChanged(w, h, oldw, oldh);
	}
}
