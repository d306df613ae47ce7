/*
 * Makes a ListView report the full height of all its rows. The page that holds it then does the
 * scrolling.
 */
package com.tencent.q5.widget;

import android.content.Context;
import android.widget.ListView;

/**
 * A list shown inside a scrolling page: it is as tall as all its rows, so it never scrolls itself.
 */
public class QqListView extends ListView {

	public QqListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets the list measure every row. The shift keeps the size
		// within the bits a MeasureSpec has for it, since the top two hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
