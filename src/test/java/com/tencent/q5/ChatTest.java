package com.tencent.q5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gqq2008.core.im.CommonBuddyRecord;
import com.tencent.q5.ui.EmoWindow;
import com.tencent.q5.ui.MessageItem;
import com.tencent.q5.ui.RequestAuthorition;
import com.tencent.q5.ui.SystemMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ChatTest extends AppTest {
	private ContactListActivity list;

	/** Logs Alice in with the login screen's options for vibration and group messages. */
	private ContactListActivity login(boolean vibrate, boolean groupMsgs) throws Exception {
		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.login_edit_account)).setText(String.valueOf(ALICE));
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText("alice1");
		((CheckBox) login.findViewById(R.id.login_cb_openvibra)).setChecked(vibrate);
		((CheckBox) login.findViewById(R.id.login_cb_receivegroupmsg)).setChecked(groupMsgs);
		click(login, R.id.login_btn_login);
		final LoginProcessActivity process = next(login, LoginProcessActivity.class);
		waitFor(() -> shadowOf(process).peekNextStartedActivity() != null);
		list = next(process, ContactListActivity.class);
		waitFor(() -> "Bobby".equals(buddy(BOB).getName()) && "Carol".equals(buddy(CAROL).getName())); // titles and tabs show names
		return list;
	}

	private static CommonBuddyRecord buddy(long uin) {
		return UICore.core().getBuddyRecordUseUin(uin);
	}

	private ChatWindowsActivity openChat(CommonBuddyRecord rec) {
		list.emitChatter(rec);
		return next(list, ChatWindowsActivity.class);
	}

	private static ListView rows(ChatWindowsActivity chat) {
		return (ListView) chat.findViewById(R.id.MessageList);
	}

	private static MessageItem last(ChatWindowsActivity chat) {
		return (MessageItem) rows(chat).getAdapter().getItem(rows(chat).getAdapter().getCount() - 1);
	}

	/** The last row as the list draws it. */
	private static View lastRow(ChatWindowsActivity chat) {
		ListView l = rows(chat);
		return l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
	}

	private static void send(ChatWindowsActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_text_editor)).setText(text);
		click(chat, R.id.chat_send_button);
	}

	private static String text(ViewGroup tabs, int i) {
		return ((TextView) tabs.getChildAt(i)).getText().toString();
	}

	private static boolean hasImage(CharSequence text) {
		return ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length > 0;
	}

	// J29 chat with a buddy: sent text reaches him, his reply shows at once with sound and vibration as set
	@Test
	public void chatWithBuddy() throws Exception {
		final List<DataSource> sounds = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			sounds.add(ds);
			return new ShadowMediaPlayer.MediaInfo();
		});
		server.login(BOB, 10);
		login(true, false);
		final ChatWindowsActivity chat = openChat(buddy(BOB));
		send(chat, "hello bob");
		waitFor(() -> server.received(BOB).contains("msg " + ALICE + " hello bob"));
		assertEquals("hello bob", last(chat).getShowMsg());
		server.sendMessage(BOB, ALICE, "hi alice");
		waitFor(() -> "hi alice".equals(last(chat).getShowMsg()));
		assertEquals(0, buddy(BOB).getUnreadMsgNum());
		assertEquals(1, sounds.size());
		assertNotNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
	}

	// J30 chat in a chat group: send and receive group messages
	@Test
	public void chatInGroup() throws Exception {
		server.login(BOB, 10);
		login(false, true);
		waitFor(() -> UICore.core().getGroupRecord(200001) != null);
		final ChatWindowsActivity chat = openChat(UICore.core().getGroupRecord(200001));
		send(chat, "walk on sunday?");
		waitFor(() -> server.received(BOB).contains("group 200001 " + ALICE + " walk on sunday?"));
		assertEquals("walk on sunday?", last(chat).getShowMsg());
		server.sendGroupMessage(BOB, 900001, "yes");
		waitFor(() -> "yes".equals(last(chat).getShowMsg()));
		assertEquals(buddy(BOB).getName(), last(chat).getTitle());
	}

	// J31 emoticons: one picked in EmoWindow shows as its image and goes out as the emoticon
	@Test
	public void pickEmoticon() throws Exception {
		server.login(BOB, 10);
		login(false, false);
		ChatWindowsActivity chat = openChat(buddy(BOB));
		click(chat, R.id.chat_emo_button);
		GridView grid = (GridView) chat.findViewById(R.id.emowindow_gv_emo);
		assertEquals(View.VISIBLE, grid.getVisibility());
		grid.performItemClick(null, 14, 14);
		idle();
		EditText input = (EditText) chat.findViewById(R.id.chat_text_editor);
		assertTrue(hasImage(input.getText()));
		click(chat, R.id.chat_send_button);
		waitFor(() -> server.received(BOB).contains("msg " + ALICE + " \u0014\u000e"));
		assertTrue(hasImage(((TextView) lastRow(chat).findViewById(R.id.chat_msg)).getText()));
	}

	// J32 several open chats: the header switches sessions, the menu closes the current one or all
	@Test
	public void severalSessions() throws Exception {
		server.login(BOB, 10);
		server.login(CAROL, 10);
		login(false, false);
		openChat(buddy(BOB)).finish();
		final ChatWindowsActivity chat = openChat(buddy(CAROL));
		final ViewGroup tabs = (ViewGroup) chat.findViewById(R.id.chat_gallery);
		assertEquals(2, tabs.getChildCount());
		// a message for the session not shown raises its count instead of showing
		server.sendMessage(BOB, ALICE, "ping");
		waitFor(() -> text(tabs, 0).equals(buddy(BOB).getName() + "(1)"));
		assertEquals(0, rows(chat).getAdapter().getCount());
		tabs.getChildAt(0).performClick();
		assertEquals("ping", last(chat).getShowMsg());
		assertEquals(buddy(BOB).getName(), text(tabs, 0));
		chat.onOptionsItemSelected(new RoboMenuItem(R.id.close_cur_session));
		assertEquals(1, tabs.getChildCount());
		assertEquals(buddy(CAROL).getName(), text(tabs, 0));
		chat.onOptionsItemSelected(new RoboMenuItem(R.id.close_all_session));
		idle();
		assertTrue(chat.isFinishing());
	}

	// J33 copy a message: long press, copy; an emoticon (J31) is written as its code
	@Test
	public void copyMessage() throws Exception {
		server.login(BOB, 10);
		login(false, false);
		final ChatWindowsActivity chat = openChat(buddy(BOB));
		server.sendMessage(BOB, ALICE, "see \u0014\u0001 you");
		waitFor(() -> rows(chat).getAdapter().getCount() == 1);
		lastRow(chat).findViewById(R.id.chat_msgitem).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.qq_dialog_ok_btn_id).performClick();
		assertEquals("see [f001] you", clipText());
	}

	// copying in the history screen works also before any chat screen has run in the process
	@Test
	public void copyInHistoryFirst() throws Exception {
		server.login(BOB, 10);
		login(false, false);
		server.sendMessage(BOB, ALICE, "old news");
		waitFor(() -> buddy(BOB).getUnreadMsgNum() == 1);
		ChatWindowsActivity.clipboardManager = null;
		Intent i = new Intent(app, ChatHistory.class).putExtra("uid", BOB).putExtra("type", 1);
		ChatHistory his = Robolectric.buildActivity(ChatHistory.class, i).setup().get();
		ListView l = (ListView) his.findViewById(R.id.HistoryMsgList);
		// row 0 is the day, then the message
		l.getAdapter().getView(1, null, l).findViewById(R.id.chat_msgitem).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.qq_dialog_ok_btn_id).performClick();
		assertEquals("old news", clipText());
	}

	private String clipText() {
		ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		return cb.getPrimaryClip().getItemAt(0).getText().toString();
	}

	// J34 a message in the background: notification, tapping it opens the chat
	@Test
	public void backgroundMessage() throws Exception {
		server.login(BOB, 10);
		login(false, false);
		list.onUserLeaveHint();
		server.sendMessage(BOB, ALICE, "are you there");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(R.drawable.icon_unread_msg) != null);
		Notification n = shadowOf(nm).getNotification(R.drawable.icon_unread_msg);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		ChatWindowsActivity chat = Robolectric.buildActivity(ChatWindowsActivity.class, tap).setup().get();
		assertEquals("are you there", last(chat).getShowMsg());
		assertNull(shadowOf(nm).getNotification(R.drawable.icon_unread_msg));
	}

	// J35 system messages: a server notice opens SystemMessage, a friend request RequestAuthorition
	@Test
	public void systemMessages() throws Exception {
		server.login(BOB, 10);
		server.login(CAROL, 10);
		login(false, false);
		server.deleteFriend(BOB, ALICE);
		waitFor(() -> UICore.core().get10000().getUnreadMsgNum() == 1);
		click(list, R.id.msgBtn);
		SystemMessage sys = next(list, SystemMessage.class);
		assertTrue(((TextView) sys.findViewById(R.id.srvmsg_txt)).getText().toString().contains("removed you"));
		server.answerFriend(CAROL, ALICE, 2, "let me in");
		waitFor(() -> UICore.core().get10000().getUnreadMsgNum() == 1);
		click(list, R.id.msgBtn);
		RequestAuthorition req = next(list, RequestAuthorition.class);
		assertEquals(CAROL, req.getIntent().getLongExtra("senderUin", 0));
	}

	// a notice in the background (no add-friend subtype) posts a notification that opens SystemMessage
	@Test
	public void serverNoticeInBackground() throws Exception {
		server.login(BOB, 10);
		login(false, false);
		list.onUserLeaveHint();
		server.deleteFriend(BOB, ALICE);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(R.drawable.icon_unread_system_msg) != null);
		Intent tap = shadowOf(shadowOf(nm).getNotification(R.drawable.icon_unread_system_msg).contentIntent).getSavedIntent();
		assertEquals(SystemMessage.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getStringExtra("sysMsg").contains("removed you"));
	}

	// msg2EmoCode writes for emoticon n the name of the picture toShownEmoMsg shows for it
	@Test
	public void emoticonCodesAgree() throws Exception {
		login(false, false);
		for (int n = 0; n < EmoWindow.EMO_COUNT; n++) {
			String body = "a" + EmoWindow.emoChars(n);
			ImageSpan[] spans = EmoWindow.toShownEmoMsg(body).getSpans(0, 3, ImageSpan.class);
			assertEquals(1, spans.length);
			assertSame(com.tencent.q5.ResProvider.getEmoDrawble(n), spans[0].getDrawable());
			assertEquals("a[" + app.getResources().getResourceEntryName(R.drawable.f000 + n) + "]",
					EmoWindow.msg2EmoCode(body));
		}
		String notEmo = "\u0014" + (char) EmoWindow.EMO_COUNT + "\u0014";
		assertEquals(notEmo, EmoWindow.msg2EmoCode(notEmo));
		assertEquals(0, EmoWindow.toShownEmoMsg(notEmo).getSpans(0, 3, ImageSpan.class).length);
	}
}
