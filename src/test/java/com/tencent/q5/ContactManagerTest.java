/*
 * Drives the contact-manager screens with Robolectric against the test's `server`, always logged
 * in as ALICE. alice() logs in and waits until the list has its categories and Bob's name, so
 * tests can index rows by group and child at once. manage() then opens a ContactManagerActivity
 * for one row. Actions raise dialogs that ok() confirms, and results are checked in three places:
 * the list's childData, the server's state, and what ChatHistory shows, read by shown() and
 * page(). receive() pushes messages from the server and blocks until the core has stored exactly
 * that many.
 */
package com.tencent.q5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tencent.q5.ui.MessageItem;
import com.tencent.q5.widget.MyCheckBox;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Managing one contact: memo name, delete, space page, chat history (J24–J26, J28) and history paging. */
public class ContactManagerTest extends AppTest {
	/**
	 * Uins used by the deletion test; the list puts Dave at group 3, child 0 and Eve at group 1,
	 * child 1.
	 */
	static final long DAVE = 100004, EVE = 100005;

	ContactListActivity alice() throws Exception {
		final ContactListActivity l = loginAs(ALICE, "alice1");
		// Both conditions are needed because later steps index rows by position: the category
		// named "同事" and Bob's display name at group 1, child 0.
		waitFor(() -> ContactListTest.groups(l).contains("同事") && "Bobby".equals(l.childData.get(1).get(0).getName()));
		return l;
	}

	/** Selects child c of group g (unless it still is) and presses its context button: the manager it opens. */
	ContactManagerActivity manage(ContactListActivity l, int g, int c) {
		View row = ContactListTest.row(l, g, c);
		// Taps only when the row is not already the selected one, so calling manage() again on the
		// same row leaves the selection as it is.
		if (l.selectTag != row.getTag())
			ContactListTest.tap(l, row);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // the list re-focuses it
		row.findViewById(R.id.contextbtn).performClick();
		return next(l, ContactManagerActivity.class);
	}

	static void ok() {
		// Confirms whatever dialog was shown last, so a caller must have just raised the
		// confirmation dialog; otherwise it clicks an older one or fails on a null dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.qq_dialog_ok_btn_id).performClick();
	}

	/** The messages shown on the history's current page, top to bottom. */
	static List<String> shown(ChatHistory h) {
		ListAdapter a = ((android.widget.ListView) h.findViewById(R.id.HistoryMsgList)).getAdapter();
		List<String> m = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			MessageItem it = (MessageItem) a.getItem(i);
			// Date separator items and items with empty text are skipped, so tests compare message
			// bodies only.
			if (it.getType() != MessageItem.Type.His_Date && it.getShowMsg().length() > 0)
				m.add(it.getShowMsg());
		}
		return m;
	}

	static String page(ChatHistory h) {
		return ((TextView) h.findViewById(R.id.chat_his_page)).getText().toString();
	}

	void receive(long from, int n) throws Exception {
		// Counting from the current size lets calls for the same uin add up. For example, 15
		// messages and then 16 more are each awaited separately, and the wait needs the size to
		// grow by exactly n.
		final int before = UICore.core().getBuddyRecordUseUin(from).getHistoryMsg().size();
		for (int i = 0; i < n; i++)
			server.sendMessage(from, ALICE, "m" + i);
		waitFor(() -> UICore.core().getBuddyRecordUseUin(from).getHistoryMsg().size() == before + n);
	}

	ChatHistory history(long uin) {
		// Starts ChatHistory directly with a uid and a type extra, instead of going through the
		// contact manager.
		Intent i = new Intent(app, ChatHistory.class).putExtra("uid", uin).putExtra("type", 1);
		return Robolectric.buildActivity(ChatHistory.class, i).setup().get();
	}

	// J24 memo name: sent to the server (0x6B) and shown in the list
	@Test
	public void memoName() throws Exception {
		final ContactListActivity l = alice();
		ContactManagerActivity m = manage(l, 1, 0);
		click(m, R.id.changeAlterNameItem);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.change_altername_edittext)).setText("Bob B");
		d.findViewById(R.id.change_altername_ok_btn).performClick();
		// The manager's label changes as soon as the dialog closes, but the server and the list
		// update asynchronously, so those two checks poll.
		assertEquals("Bob B", ((TextView) m.findViewById(R.id.alterName)).getText().toString());
		waitFor(() -> "Bob B".equals(server.memo(ALICE, BOB)));
		waitFor(() -> "Bob B".equals(((TextView) ContactListTest.row(l, 1, 0).findViewById(R.id.name)).getText().toString()));
	}

	// J25 delete a contact, one to the blacklist, then delete it from the blacklist
	@Test
	public void deleteContacts() throws Exception {
		final ContactListActivity l = alice();
		click(manage(l, 3, 0), R.id.deleteItem); // Dave
		ok();
		// Dave is the only member of group 3, so the group must end empty and the server must no
		// longer list the friendship.
		waitFor(() -> !server.isFriend(ALICE, DAVE) && l.childData.get(3).isEmpty());

		click(manage(l, 1, 1), R.id.deleteItem); // Eve, to the blacklist
		((MyCheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.toblacklist)).setChecked(true);
		ok();
		// The blacklist is the last group, so its index is taken from groupData's size after the
		// deletion.
		final int black = l.groupData.size() - 1;
		waitFor(() -> l.childData.get(black).size() == 1);
		assertEquals(EVE, l.childData.get(black).get(0).getUin());
		// Eve has left group 1, which keeps only Bob.
		assertEquals(1, l.childData.get(1).size());

		ContactManagerActivity m = manage(l, black, 0);
		// A manager opened from a blacklist row carries type 4. Deleting from there needs no ok():
		// the manager is finishing as soon as the item is clicked.
		assertEquals(4, m.getIntent().getIntExtra("type", 0));
		click(m, R.id.deleteItem);
		assertTrue(m.isFinishing());
		waitFor(() -> l.childData.get(black).isEmpty());
	}

	// J26 space page: the contact list's browser opens the space URL with the session
	@Test
	public void spacePage() throws Exception {
		ContactListActivity l = alice();
		ContactManagerActivity m = manage(l, 1, 0);
		click(m, R.id.viewQzoneItem);
		// The manager does not load the page itself; it starts ContactListActivity, and the test
		// checks that intent.
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(ContactListActivity.class.getName(), i.getComponent().getClassName());
		l.onNewIntent(i); // singleTop: the running list gets it
		String url = shadowOf((android.webkit.WebView) l.findViewById(R.id.webview)).getLastLoadedUrl();
		// The URL must name Bob's uin as the page owner and carry one of two session parameters.
		assertTrue(url, url.startsWith("http://z.qq.com/blog.jsp?B_UID=100002"));
		assertTrue(url, url.contains("sid=") || url.contains("g_key="));
		// The list's ViewFlipper must also have switched to the web view child.
		assertEquals(ContactListActivity.CHILD_WEBVIEW,
				((android.widget.ViewFlipper) l.findViewById(R.id.body)).getDisplayedChild());
	}

	// J28 chat history: view, export to a file, delete one contact's, delete all through the menu
	@Test
	public void chatHistory() throws Exception {
		ContactListActivity l = alice();
		// Bob gets three messages and Carol one, so deleting Bob's history still leaves Carol's
		// for the delete-all step.
		receive(BOB, 3);
		receive(CAROL, 1);
		ContactManagerActivity m = manage(l, 1, 0);
		click(m, R.id.viewChatHistoryItem);
		ChatHistory h = next(m, ChatHistory.class);
		assertEquals(java.util.Arrays.asList("m0", "m1", "m2"), shown(h));

		// The export file is named by Bob's uin. Deleting it first keeps a stale file from passing
		// the test.
		File f = new File("/sdcard/QQ/100002.txt");
		f.delete();
		click(h, R.id.chat_export_button);
		ok();
		String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		f.delete();
		// The export writes the sender's name, a CRLF, and then the message.
		assertTrue(text, text.contains("Bobby:\r\nm0") && text.contains("m2"));

		click(h, R.id.del_history_button);
		ok();
		assertTrue(h.isFinishing());
		// Deleting one contact's history finishes ChatHistory and empties Bob's stored history.
		// With nothing left, the reopened manager disables its history item.
		assertEquals(0, UICore.core().getBuddyRecordUseUin(BOB).getHistoryMsg().size());
		m = manage(l, 1, 0);
		assertFalse(m.findViewById(R.id.viewChatHistoryItem).isEnabled());

		// The list's menu clears every contact's history, which is shown here by Carol's.
		ContactListTest.menu(l, R.id.del_allHistory);
		ok();
		assertEquals(0, UICore.core().getBuddyRecordUseUin(CAROL).getHistoryMsg().size());
	}

	// history paging: 15 records make one full page, 16 two, none one empty page
	@Test
	public void historyPaging() throws Exception {
		alice();
		ChatHistory h = history(CAROL);
		// An empty history still shows a single page, 1/1, with no messages.
		assertEquals("1/1", page(h));
		assertTrue(shown(h).isEmpty());
		File f = new File("/sdcard/QQ/100003.txt");
		f.delete();
		click(h, R.id.chat_export_button);
		ok();
		// Exporting an empty history writes only a CRLF.
		assertEquals("\r\n", new String(Files.readAllBytes(f.toPath())));
		assertTrue(f.delete());
		receive(BOB, 15);
		h = history(BOB);
		assertEquals("1/1", page(h));
		// Fifteen records fill exactly one page.
		assertEquals(15, shown(h).size());
		assertTrue(shown(h).contains("m0"));
		receive(CAROL, 16);
		h = history(CAROL);
		// Sixteen records make two pages, and the history opens on the last one. That page holds
		// only the 16th record, m15, and prev shows the first 15 starting with m0.
		assertEquals("2/2", page(h));
		assertEquals(java.util.Arrays.asList("m15"), shown(h));
		click(h, R.id.chat_his_prev);
		assertEquals("1/2", page(h));
		assertEquals(15, shown(h).size());
		assertEquals("m0", shown(h).get(0));
		click(h, R.id.chat_his_next);
		assertEquals(java.util.Arrays.asList("m15"), shown(h));
	}
}
