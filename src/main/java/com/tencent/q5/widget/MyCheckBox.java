/*
 * A CheckBox with only the layout constructor, so layouts can name it. It adds nothing to
 * CheckBox.
 */
package com.tencent.q5.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The check box of the option and dialog layouts. As a CheckBox it changes its state before the
 * click listener runs, so the listener reads the new state.
 */
public class MyCheckBox extends CheckBox {

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
