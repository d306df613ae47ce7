/*
 * The chat screen ties an input box, an emoticon picker and a message list to one session held by
 * the shared ChatHeader. onCreate finds the record named by the intent and opens it in the header,
 * which calls back showSession; that sets mRec, and refreshMsgs then rebuilds mItems from the
 * core's records and redraws. mHandler is bound to UICore on every resume and takes new-message,
 * emoticon and verify-code events. send() passes the text to the core, appends a local copy and
 * refreshes. Most methods read mRec, so they rely on showSession having run.
 */
package com.tencent.q5;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.gqq2008.core.im.CommonBuddyRecord;
import com.tencent.gqq2008.core.im.MsgRecord;
import com.tencent.gqq2008.core.im.QGroupInfoRecord;
import com.tencent.gqq2008.core.im.QQ;
import com.tencent.q5.data.ChatMsgListAdapter;
import com.tencent.q5.ui.ChatEditText;
import com.tencent.q5.ui.ChatHeader;
import com.tencent.q5.ui.EmoWindow;
import com.tencent.q5.ui.MessageItem;
import com.tencent.q5.ui.MessageItem.Type;
import com.tencent.q5.ui.MessageListView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

/**
 * The chat screen. The intent's "id" is the buddy's uin, or the group's code for type 5, and
 * "type" its record type. It shows the current session of UICore's ChatHeader: the buddy's
 * history or the group's messages, oldest first. A new message for that session is shown at once;
 * one for another session raises the unread count on its tab.
 */
public class ChatWindowsActivity extends QqActivity implements ChatEditText.ChatEditTextObserver,
		View.OnClickListener {
	/** Set by every chat screen; ChatMsgListAdapter copies messages with it. */
	public static ClipboardManager clipboardManager;

	/**
	 * Given to the adapter once in onCreate and refilled in place by refreshMsgs, so the adapter
	 * keeps seeing the same Vector; assigning a new one would leave it on the old list.
	 */
	private final Vector<MessageItem> mItems = new Vector<MessageItem>();
	private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
	private CommonBuddyRecord mRec;
	private ChatHeader mHeader;
	private MessageListView mList;
	private ChatMsgListAdapter mAdapter;
	private ChatEditText mInput;
	private EmoWindow mEmo;

	public static boolean isBuddy(int type) {
		// Any type that is not a group is cast to BuddyRecord by refreshMsgs and send, whether or
		// not this returns true.
		return type == 1 || type == 2 || type == 4;
	}

	public static boolean isGroup(int type) {
		return type == 5;
	}

	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDef.NEW_MESSAGE_RECEIVED:
				// The screen redraws only when both the kind and the id match the open session: a
				// buddy message from uin 1234 while group 1234 is open only refreshes the header's
				// tabs.
				Bundle data = msg.getData();
				// The bundle's type is a message type: 2 for a group, whose senderid is its code.
				if ((data.getInt("type") == MsgRecord.MSG_TYPE_QGROUP_MSG) == isGroup(mRec.getRecordType()) && data.getLong("senderid") == chatId())
					refreshMsgs();
				else
					mHeader.refresh();
				break;
			case MsgDef.EMO_ID:
				// getSelectionStart is -1 when the box has no cursor, so Math.max puts the
				// emoticon at the start instead.
				mInput.getText().insert(Math.max(0, mInput.getSelectionStart()),
						EmoWindow.toShownEmoMsg(EmoWindow.emoChars(msg.arg1)));
				break;
			case MsgDef.NEED_VALID_CODE:
				UICore.getInstance().HandleVerfydialog(msg);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatwindows);
		clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		mList = (MessageListView) findViewById(R.id.MessageList);
		mAdapter = new ChatMsgListAdapter(this, false);
		mAdapter.setMsgs(mItems);
		mList.setAdapter(mAdapter);
		mInput = (ChatEditText) findViewById(R.id.chat_text_editor);
		mInput.setObserver(this);
		// The picker posts EMO_ID to mHandler with the picked emoticon's index in arg1.
		mEmo = new EmoWindow((GridView) findViewById(R.id.emowindow_gv_emo), mHandler);
		findViewById(R.id.chat_send_button).setOnClickListener(this);
		findViewById(R.id.chat_emo_button).setOnClickListener(this);
		findViewById(R.id.chat_history_button).setOnClickListener(this);

		long id = getIntent().getLongExtra("id", 0);
		// An unknown or missing id gives a null record, and the screen closes before the header is
		// touched.
		CommonBuddyRecord rec = isGroup(getIntent().getIntExtra("type", 0)) ? UICore.core().getGroupRecord(id)
				: UICore.core().getBuddyRecordUseUin(id);
		if (rec == null) {
			finish();
			return;
		}
		UICore ui = UICore.getInstance();
		// One header is kept on UICore, so the open sessions outlive this screen; attach then open
		// makes it call back showSession.
		if (ui.mChatHeaderHandle == null)
			ui.mChatHeaderHandle = new ChatHeader();
		mHeader = ui.mChatHeaderHandle;
		mHeader.attach(this);
		mHeader.open(rec);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UICore.mCurActivity = UICore.ChatWindow_Activity;
		UICore.getInstance().setCurContext(this);
		// Rebound on each resume so that core events reach this screen again after another screen
		// has taken them.
		UICore.bindHandler(mHandler);
		// mRec stays null until the header has called showSession; otherwise this picks up
		// messages that came while paused.
		if (mRec != null)
			refreshMsgs();
	}

	@Override
	protected void onDestroy() {
		// mHeader is still null when onCreate closed the screen early.
		if (mHeader != null)
			mHeader.detach(this);
		super.onDestroy();
	}

	/** Called by ChatHeader when rec becomes the current session. */
	public void showSession(CommonBuddyRecord rec) {
		mRec = rec;
		UICore.getInstance().curChatBuddy = rec;
		UICore.core().sendCheckAndGetFriendCustomFace(rec); // the lists show it once fetched
		refreshMsgs();
	}

	private long chatId() {
		// Must give the same id the core puts in a new message's senderid, or the handler's match
		// in handleMessage fails.
		return isGroup(mRec.getRecordType()) ? ((QGroupInfoRecord) mRec).getGroupCode() : mRec.getUin();
	}

	/** Shows the session's messages; reading them clears its unread state. */
	private void refreshMsgs() {
		boolean group = isGroup(mRec.getRecordType());
		Vector msgs;
		// Only a buddy record has its unread flag cleared here; the unread list is then pushed to
		// UICore in both cases.
		if (group) {
			msgs = ((QGroupInfoRecord) mRec).getMsgToShow();
		} else {
			mRec.clearHasUnReadedMsg();
			msgs = ((BuddyRecord) mRec).getHistoryMsg();
		}
		UICore.getInstance().setUnreadMsgBuddy(UICore.core().getUnreadedList());
		mItems.clear();
		// The core's vectors hold the newest message first, so walking from the end lists the
		// oldest first and setSelection scrolls to the newest.
		for (int i = msgs.size() - 1; i >= 0; i--) {
			MsgRecord m = (MsgRecord) msgs.get(i);
			boolean self = m.getSenderUin() == QQ.getSelfUin();
			// Own messages show the own name; in a group each sender's name, in a buddy chat the
			// buddy's name.
			String name = self ? UICore.core().getSelfName() : group ? m.getSenderName() : mRec.getName();
			mItems.add(new MessageItem(self ? Type.Self : Type.Buddy, name, m.getMsgBody(),
					mTimeFormat.format(m.getTimeflag())));
		}
		mAdapter.notifyDataSetChanged();
		mList.setSelection(mItems.size() - 1);
		mHeader.refresh();
	}

	private void send() {
		String text = mInput.getText().toString();
		// Empty input sends nothing and keeps the picker and keyboard as they are.
		if (text.length() == 0)
			return;
		QQ core = UICore.core();
		boolean group = isGroup(mRec.getRecordType());
		if (group)
			core.sendQGroupMessage((QGroupInfoRecord) mRec, text);
		else
			core.sendMessage((BuddyRecord) mRec, text);
		// The sent text is stored locally as from self, under mRec.getUin(), so refreshMsgs shows
		// it without waiting for the server.
		core.appendMsgRecord(mRec.getUin(), core.getMsgRecord(group ? MsgRecord.MSG_TYPE_QGROUP_MSG
				: MsgRecord.MSG_TYPE_PLAIN_MSG, QQ.getSelfUin(), mRec.getUin(), MsgRecord.BODY_TYPE_PLAIN_TEXT, text));
		core.addRecentBuddy(mRec);
		mInput.setText("");
		refreshMsgs();
	}

	public void onClick(View v) {
		UICore.hapticFeedback(v);
		switch (v.getId()) {
		case R.id.chat_send_button:
			send();
			break;
		case R.id.chat_emo_button:
			// Opening the keyboard also hides the picker; showing the picker first hides the
			// keyboard so only one covers the list.
			if (mEmo.isShowing()) {
				onInputMethodOpen(true);
			} else {
				onInputMethodOpen(false);
				mEmo.show(true);
			}
			break;
		case R.id.chat_history_button:
			Intent i = new Intent(this, ChatHistory.class);
			// ChatHistory gets the same id as the new-message match: the group code or the buddy's
			// uin.
			i.putExtra("uid", chatId());
			i.putExtra("type", (int) mRec.getRecordType());
			startActivity(i);
			break;
		}
	}

	public void onInputMethodOpen(boolean open) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (open) {
			mEmo.show(false);
			imm.showSoftInput(mInput, 0);
		} else {
			imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
		}
	}

	/** Closes the emoticon picker; true when it was open. */
	public boolean onBackKeyInEmotionMode() {
		boolean shown = mEmo.isShowing();
		mEmo.show(false);
		return shown;
	}

	@Override
	protected boolean onSysBackClick() {
		return onBackKeyInEmotionMode();
	}

	public void closeSoftInputAndEmoWindow() {
		onInputMethodOpen(false);
		mEmo.show(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chatwindow, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.close_cur_session)
			mHeader.closeCurrent();
		else if (item.getItemId() == R.id.close_all_session)
			mHeader.closeAll();
		return true;
	}
}
