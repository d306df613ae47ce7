/*
 * Renders MessageItem entries into msg_item rows, either for a live chat screen or for a history
 * view, as chosen in the constructor. setMsgs swaps the backing vector under mLock, and getCount
 * and bindView read it under the same lock. Each row is styled by message type, and in history
 * mode its background also depends on its place in a run of messages. Long-pressing a non-date row
 * records its position and opens a copy dialog. The dialog's OK button routes back to onClick,
 * which puts that message's emoticon-coded text on the clipboard.
 */
package com.tencent.q5.data;

import android.content.Context;
import android.graphics.Rect;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.q5.ChatWindowsActivity;
import com.tencent.q5.R;
import com.tencent.q5.UICore;
import com.tencent.q5.ui.EmoWindow;
import com.tencent.q5.ui.MessageItem;
import com.tencent.q5.ui.MessageItem.Position;
import com.tencent.q5.ui.MessageItem.Type;
import com.tencent.q5.widget.QqDialog;

import java.util.Vector;

public class ChatMsgListAdapter extends BaseAdapter implements OnClickListener{
	private Context mContext;
	private LayoutInflater mInflater;
	private boolean mIsChatHistory;

	/**
	 * Stays null until setMsgs is called; getCount reports 0 and getView returns null until then.
	 */
	private Vector<MessageItem> mMsgs = null;
	private final Object 			mLock = new Object();	

	public ChatMsgListAdapter(Context context, boolean _isChatHistory){
		mContext = context;
		mIsChatHistory = _isChatHistory;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setMsgs(Vector<MessageItem> aMsgs)
	{
		synchronized(mLock) {
			mMsgs = aMsgs;
		}
	}

	@Override
	public int getCount() {
		synchronized (mLock) {
			return (mMsgs == null ? 0 : mMsgs.size());
		}
	}	

	@Override
	public Object getItem(int position) {
		return (mMsgs == null ? null : mMsgs.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (mMsgs == null) return null;
		// convertView is never reused and each row is inflated fresh, so the background and
		// visibility changes made for date rows never carry over to another position.
		View v = newChildView(parent);
		bindView(v, position);
		return v;
	}

	private View newChildView(ViewGroup parent) {
		return mInflater.inflate(R.layout.msg_item, parent, false);
	}

	private void bindView(View view, final int position) {
		TextView vMsgBody = (TextView) view.findViewById(R.id.chat_msg);
		TextView vTimestamp = (TextView) view.findViewById(R.id.chat_timestamp);
		View vLine = view.findViewById(R.id.chat_divder);
		View parent = view.findViewById(R.id.chat_msgitem);
		// Web URLs and email addresses in the shown text become tappable links.
		vMsgBody.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES );
		SpannableString ssMsg = null;
		synchronized (mLock) {
			Type msgType = mMsgs.get(position).getType();
			Position msgPos = mMsgs.get(position).getPosition();
			String sTitle = mMsgs.get(position).getTitle();
			String sMsg ="";
			// The ": " separator is added only for a non-empty message. For example, title "Alice"
			// and message "hi" give "Alice: hi", so the title span covers 0..5 and the body span
			// runs from 5 to the end.
			if(mMsgs.get(position).getShowMsg().length()!=0)
			{
				sMsg = ": " + mMsgs.get(position).getShowMsg();
			}
			ssMsg = EmoWindow.toShownEmoMsg(sTitle+sMsg);
			switch (msgType) {
			case Self:
				// Self and Buddy rows differ only in the title style; the body style and the
				// timestamp are the same for both.
				ssMsg.setSpan(new TextAppearanceSpan(mContext, R.style.ChatSelfPreference), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssMsg.setSpan(new TextAppearanceSpan(mContext, R.style.ChatMSGPreference), sTitle.length(), ssMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				vTimestamp.setText(mMsgs.get(position).getTimestamp());
				vMsgBody.setText(ssMsg);
				break;
			case Buddy:
				ssMsg.setSpan(new TextAppearanceSpan(mContext, R.style.ChatBuddyPreference), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssMsg.setSpan(new TextAppearanceSpan(mContext, R.style.ChatMSGPreference), sTitle.length(), ssMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				vTimestamp.setText(mMsgs.get(position).getTimestamp());
				vMsgBody.setText(ssMsg);
				break;
			// Date rows use the title alone with no emoticon conversion. They hide the timestamp
			// and drop both backgrounds, and the row can't be clicked or focused. They also skip
			// the listener setup below.
			case His_Date:
				SpannableString sdMsg = new SpannableString(sTitle);
				view.setBackgroundDrawable(null);
				sdMsg.setSpan(new TextAppearanceSpan(mContext, R.style.ChatDatePreference), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				vMsgBody.setText(sdMsg);
				vTimestamp.setVisibility(View.GONE);
				parent.setBackgroundDrawable(null);
				parent.setClickable(false);
				parent.setFocusable(false);
				break;
			}
			
			if (msgType != Type.His_Date) {
				// Position backgrounds apply only in history mode. The divider is made visible for
				// First and Common, while Last and Single keep the layout's default divider
				// visibility.
				if(mIsChatHistory){
					switch(msgPos){
					case First:
						view.setBackgroundResource(R.drawable.chat_msg_item_top);
						vLine.setVisibility(View.VISIBLE);
						break;
					case Common:
						view.setBackgroundResource(R.drawable.chat_msg_item_mid);
						vLine.setVisibility(View.VISIBLE);
						break;
					case Last:
						view.setBackgroundResource(R.drawable.chat_msg_item_bottom);
						break;
					case Single:
						view.setBackgroundResource(R.drawable.chat_list_bg);
						break;
					}
				}
				// The copy listener is attached only when there is text to copy.
				if(ssMsg != null && ssMsg.length() > 0) {
				    OnLongClickListener longClick = new OnLongClickListener() {
						// pos captures this row's position so that each row's listener copies its
						// own message.
						int pos;
						{ pos = position; }
							
							@Override
							public boolean onLongClick(View v) {
								// Stores the pressed row's visible screen rectangle and its
								// position in shared fields, then opens the dialog that acts on
								// currentPosition.
								v.getGlobalVisibleRect(rcContext);
								currentPosition = pos;
								createCopyDialog();
								// Returning true consumes the long press, so the row's click
								// handler does not also fire.
								return true;
							}
						};
						parent.setLongClickable(true);
						parent.setOnLongClickListener(longClick);
						// The same adapter handles row clicks and the dialog's OK button, telling
						// them apart by view id in onClick.
						parent.setOnClickListener(this);
				}
			}
		}
	}
	
	/**
	 * Holds the row waiting to be copied. -1 means none; a long press sets it and a completed copy
	 * resets it.
	 */
	private int currentPosition = -1;
	private Rect rcContext = new Rect();
	private void createCopyDialog()
	{
		QqDialog copyDialog = new QqDialog(mContext, R.string.manipulation, QqDialog.TYPE_INFO, 
				mContext.getString(R.string.copy_description),mContext.getString(R.string.copy), mContext.getString(R.string.button_cancel));
		copyDialog.setOkListener(this);
		copyDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Every click handled here, row or dialog button, gives haptic feedback first.
		UICore.hapticFeedback(v);
		int id = v.getId();

		switch (id) {
		case R.id.chat_msgitem:
			// Only in chat mode, where mContext must be a ChatWindowsActivity for this cast to
			// hold.
			if (!mIsChatHistory) ((ChatWindowsActivity)mContext).closeSoftInputAndEmoWindow();
			break;
		case R.id.qq_dialog_ok_btn_id:
			if(currentPosition >= 0){
				// Only the message body is copied, without the sender title, converted back to
				// emoticon codes.
				String text = EmoWindow.msg2EmoCode(mMsgs.get(currentPosition).getShowMsg());
				// Set by the chat screen; the history screen may open before any chat screen.
				if (ChatWindowsActivity.clipboardManager == null)
					ChatWindowsActivity.clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				ChatWindowsActivity.clipboardManager.setText(text);
				// Reset so that a later OK press does nothing until another long press picks a
				// row.
				currentPosition= -1;
			}
			break;
		}
	}

}
