/*
 * A ListView with only the layout constructor, so it can be named in XML. It adds nothing to
 * ListView.
 */
package com.tencent.q5.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The message list of the chat and chat history screens.
 */
public class MessageListView extends ListView {

	public MessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
