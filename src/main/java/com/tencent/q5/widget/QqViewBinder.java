/*
 * For SimpleAdapter, sets a CompoundButton's text when its value is a String and returns true; for
 * any other pairing it returns false so the adapter applies its default binding.
 */
package com.tencent.q5.widget;

import android.view.View;
import android.widget.SimpleAdapter;

public class QqViewBinder implements SimpleAdapter.ViewBinder {

    /**
     * 按钮需要对应text
     */
	public boolean setViewValue(View view, Object data, String textRepresentation) {
	    boolean rtn = false;
        if (view instanceof android.widget.CompoundButton && data instanceof String) {
            android.widget.CompoundButton cb = (android.widget.CompoundButton)view;
            cb.setText(textRepresentation);
            rtn = true;
        }
        return rtn;
    }

}
