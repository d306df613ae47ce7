/*
 * Keeps the open chat sessions and draws them as tabs on whichever chat window is attached. The
 * list and the current session outlive the window, so sessions opened with no window attached are
 * kept. Every refresh rebuilds the tab row from the list in order, so a tab's child index always
 * equals its session's index. attach must run before refresh, because refresh uses the views and
 * the Rect that attach sets up.
 */
package com.tencent.q5.ui;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gqq2008.core.im.CommonBuddyRecord;
import com.tencent.q5.ChatWindowsActivity;
import com.tencent.q5.R;

import java.util.Vector;

/**
 * The open chat sessions, kept in UICore while the chat screen comes and goes. The attached chat
 * screen shows them as tabs (name and unread count) with ChatTalkSelect under the current one; a
 * tap on a tab switches to it. Closing the last session closes the chat screen.
 */
public class ChatHeader implements View.OnClickListener {
	/**
	 * Sessions in tab order; find compares by uin, so one uin is never listed twice.
	 */
	private final Vector<CommonBuddyRecord> mSessions = new Vector<CommonBuddyRecord>();
	private CommonBuddyRecord mCur;
	/**
	 * Null while no window is attached; open and close then only change the list.
	 */
	private ChatWindowsActivity mWin;
	private LinearLayout mTabs;
	private ChatTalkSelect mSelect;

	public void attach(ChatWindowsActivity win) {
		mWin = win;
		mTabs = (LinearLayout) win.findViewById(R.id.chat_gallery);
		mSelect = (ChatTalkSelect) win.findViewById(R.id.chat_talkselect);
		// refresh resizes this first Rect to the current tab's width, so it has to exist before
		// any refresh.
		mSelect.add(new Rect());
	}

	public void detach(ChatWindowsActivity win) {
		// Only the window that is attached can detach itself, so a late detach from an older
		// window leaves a newer one in place.
		if (mWin == win)
			mWin = null;
	}

	private CommonBuddyRecord find(long uin) {
		for (CommonBuddyRecord rec : mSessions)
			if (rec.getUin() == uin)
				return rec;
		return null;
	}

	/** Adds the session unless it is open, and makes it the current one. */
	public void open(CommonBuddyRecord rec) {
		// When the uin is already open, the record already in the list stays and the new one is
		// dropped.
		CommonBuddyRecord open = find(rec.getUin());
		if (open == null)
			mSessions.add(open = rec);
		mCur = open;
		if (mWin != null)
			mWin.showSession(open);
	}

	public void closeCurrent() {
		if (mCur != null)
			onCloseSessionByUin(mCur.getUin());
	}

	public void onCloseSessionByUin(long uin) {
		CommonBuddyRecord rec = find(uin);
		if (rec == null)
			return;
		// The index is taken before removal, so the neighbour can be chosen. With A, B and C open
		// and B current at 1, closing B leaves A and C, and min(1, 1) = 1 opens C. Closing the
		// current C at index 2 leaves two sessions, and min(2, 1) = 1 opens B.
		int i = mSessions.indexOf(rec);
		mSessions.remove(i);
		if (mWin == null)
			return;
		if (mSessions.isEmpty())
			mWin.finish();
		else if (rec == mCur)
			open(mSessions.get(Math.min(i, mSessions.size() - 1)));
		else
			refresh();
	}

	/** Also called on the core's thread when the connection is lost. */
	public void closeAll() {
		mSessions.clear();
		mCur = null;
		// Copied so the posted task still finishes this window even if detach clears mWin before
		// the task runs.
		final ChatWindowsActivity win = mWin;
		if (win != null)
			win.runOnUiThread(new Runnable() {
				public void run() {
					win.finish();
				}
			});
	}

	/** Redraws the tabs and moves the mark to the current one. */
	public void refresh() {
		mTabs.removeAllViews();
		for (CommonBuddyRecord rec : mSessions) {
			TextView tab = new TextView(mWin);
			// The current session's tab never shows a count.
			int unread = rec == mCur ? 0 : rec.getUnreadMsgNum();
			tab.setText(rec.getName() + (unread > 0 ? "(" + unread + ")" : ""));
			tab.setSingleLine();
			tab.setEllipsize(TextUtils.TruncateAt.END);
			tab.setPadding(6, 6, 6, 6);
			tab.setOnClickListener(this);
			// A width of 0 with weight 1 gives every tab an equal share of the row.
			mTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// Posted so it runs after the new tabs are laid out; before layout, their width and left
		// are 0.
		mTabs.post(new Runnable() {
			public void run() {
				// With no current session indexOf gives -1, getChildAt returns null, and the mark
				// is not moved.
				View tab = mTabs.getChildAt(mSessions.indexOf(mCur));
				if (tab != null) {
					mSelect.get(0).set(0, 0, tab.getWidth(), mSelect.getHeight());
					mSelect.adjustPos(tab.getLeft() - 3);
				}
			}
		});
	}

	public void onClick(View v) {
		// The tapped tab's child index is its session's index, because refresh adds the tabs in
		// list order.
		open(mSessions.get(mTabs.indexOfChild(v)));
	}
}
