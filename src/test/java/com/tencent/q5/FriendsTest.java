/*
 * Drives the friend and group screens against the shared test server, with each test logging in as
 * ALICE and then moving through the screens the way a user would. Activities that the app starts
 * are obtained through next. For screens that return a result, the result is fed back by hand with
 * receiveResult. Both sides of each action are checked: the client state through UICore.core(),
 * and the server state through server. The helpers at the end read the screen: find searches the
 * view tree breadth-first, shown joins every TextView text with a '|' after each, and row and rows
 * locate a named result in a Buddylist.
 */
package com.tencent.q5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gqq2008.core.im.QGroupInfoRecord;
import com.tencent.gqq2008.core.im.ReservedBuddyRecord;
import com.tencent.q5.ui.*;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FriendsTest extends AppTest {
	// J27 a friend's profile (contact manager) and the own one (settings), both from the server's 0x5A
	@Test
	public void profiles() throws Exception {
		ContactListActivity list = loginAs(ALICE, "alice1");
		// The friend list must be loaded before the contact manager is opened for BOB, because the
		// manager works from the client's buddy data.
		waitFor(() -> UICore.core().getFriendList().size() > 0);
		Activity mgr = open(ContactManagerActivity.class, BOB, 1);
		click(mgr, R.id.detailInfoItem);
		ShowUserInfo bob = next(mgr, ShowUserInfo.class);
		waitFor(() -> shown(bob).contains("bob@example.org"));
		// Each text in shown ends with '|', so "Bob|" matches only a field whose text ends in Bob.
		assertTrue(shown(bob).contains("Bob|"));
		// The own profile is reached through the options menu: system_opt leads to
		// SettingManagerActivity.
		list.onOptionsItemSelected(new RoboMenuItem(R.id.system_opt));
		SettingManagerActivity set = next(list, SettingManagerActivity.class);
		click(set, R.id.myDetailItem);
		ShowUserInfo me = next(set, ShowUserInfo.class);
		waitFor(() -> shown(me).contains("alice@example.org"));
	}

	// J36 add by number: added, needs verification (a note goes out), already a friend
	@Test
	public void addByNumber() throws Exception {
		ContactListActivity list = loginAs(ALICE, "alice1");
		waitFor(() -> UICore.core().getFriendList().size() > 0);
		list.onOptionsItemSelected(new RoboMenuItem(R.id.add_buddy));
		AddFriend add = next(list, AddFriend.class);
		// search returns the result list; in the pick dialog Button02 is the add button, and Frank
		// is added without a note.
		pick(search(add, R.id.addByID, R.id.input1, "100006", R.id.Button01), "Frank", R.id.Button02);
		waitFor(() -> "添加好友成功".equals(toast()));
		assertTrue(server.isFriend(ALICE, 100006));
		// Logging 100007 in on the server puts this add on the verification path: a
		// SendVerifyNoteActivity is started instead of a toast.
		server.login(100007, 10);
		Buddylist found = search(add, R.id.addByID, R.id.input1, "100007", R.id.Button01);
		pick(found, "Grace", R.id.Button02);
		// The note screen starts only after the server replies, so the test waits for a started
		// activity before taking it with next.
		waitFor(() -> shadowOf(found).peekNextStartedActivity() != null);
		SendVerifyNoteActivity note = next(found, SendVerifyNoteActivity.class);
		((EditText) note.findViewById(R.id.input)).setText("It's Alice");
		click(note, R.id.Button01);
		// The note reaches 100007 with the sender's number 100001 and the typed text.
		waitFor(() -> server.received(100007).contains("notice 7 100001 It's Alice"));
		pick(search(add, R.id.addByID, R.id.input1, "100002", R.id.Button01), "Bob", R.id.Button02);
		// Bob is already on the list, so the toast is already there when the dialog button
		// returns.
		assertEquals("对方已经是您的好友！", toast());
	}

	// J37 search by nickname and by conditions; a result opens the profile or is added
	@Test
	public void search() throws Exception {
		ContactListActivity list = loginAs(ALICE, "alice1");
		list.onOptionsItemSelected(new RoboMenuItem(R.id.add_buddy));
		AddFriend add = next(list, AddFriend.class);
		// The nickname panel has its own input (input2) and search button (Button02); in the pick
		// dialog Button01 opens the profile instead of adding.
		Buddylist byNick = search(add, R.id.addByNick, R.id.input2, "gra", R.id.Button02);
		pick(byNick, "Grace", R.id.Button01);
		ShowUserInfo grace = next(byNick, ShowUserInfo.class);
		waitFor(() -> shown(grace).contains("Grace|"));
		click(add, R.id.addByCondition);
		idle();
		// picks are row positions in each ConditionItemActivity list; the trailing comment names
		// the values they select.
		int[] fields = { R.id.condinput01, R.id.condinput02, R.id.condinput03 }, picks = { 3, 3, 1 }; // 四川, 30-40, 女
		for (int i = 0; i < 3; i++) {
			click(add, fields[i]);
			// The request intent is peeked before next consumes it, so the same intent can be
			// handed to receiveResult, which pairs the result with the original request.
			Intent asked = shadowOf(add).peekNextStartedActivityForResult().intent;
			ConditionItemActivity cond = next(add, ConditionItemActivity.class);
			ListView items = find(cond, ListView.class);
			items.performItemClick(items.getAdapter().getView(picks[i], null, items), picks[i], picks[i]);
			// Only the result code is returned; the data intent is null.
			shadowOf(add).receiveResult(asked, shadowOf(cond).getResultCode(), null);
		}
		assertEquals("四川", ((TextView) add.findViewById(R.id.condinput01)).getText());
		click(add, R.id.Button03);
		Buddylist byCond = next(add, Buddylist.class);
		pick(byCond, "Grace", R.id.Button02);
		waitFor(() -> shadowOf(byCond).peekNextStartedActivity() != null);
		// The note screen receives the found user's number as the long extra "uin".
		assertEquals(100007, next(byCond, SendVerifyNoteActivity.class).getIntent().getLongExtra("uin", 0));
		// Position 0 of the result list is not a result (row also starts at 1), so one match gives
		// a count of 2.
		assertEquals(1, rows(byCond).getAdapter().getCount() - 1);
	}

	// J38 answer an authorisation request: view the profile, accept and add right after login; deny; accept
	@Test
	public void answerRequest() throws Exception {
		ContactListActivity list = loginAs(ALICE, "alice1");
		// The server delivers a request from 100006 to Alice with the text "Frank here"; the 2 is
		// passed as it stands.
		server.answerFriend(100006, ALICE, 2, "Frank here");
		// request opens the newest message through the msg button and builds RequestAuthorition
		// from the intent that the list started.
		ActivityController<RequestAuthorition> c = request(list);
		assertTrue(shown(c.get()).contains("(100006)请求添加您为好友"));
		// Row 4 of the action list opens the requester's profile; row 2 accepts and adds, row 3
		// answers with a notice to the requester, and row 1 accepts.
		choose(c.get(), 4);
		// The request screen is paused while the profile is on top and resumed after BACK,
		// matching the lifecycle a real device would give.
		c.pause();
		ShowUserInfo frank = next(c.get(), ShowUserInfo.class);
		waitFor(() -> shown(frank).contains("Frank|"));
		back(frank);
		c.resume();
		choose(c.get(), 2);
		// Accepting finishes the request screen; the friendship must then exist on the client and
		// on the server in both directions.
		waitFor(() -> c.get().isFinishing());
		assertEquals("添加好友成功", toast());
		assertTrue(UICore.core().inBuddyList(100006) && server.isFriend(100006, ALICE) && server.isFriend(ALICE, 100006));
		waitFor(() -> UICore.core().firstUserHaveLastMsg() != null);
		// The notice has to be read and its started activity taken off the list, so that the next
		// request call opens the new request and not this notice.
		click(list, R.id.msgBtn); // reads the notice that the add brings
		shadowOf(list).getNextStartedActivity();
		server.login(100007, 10);
		server.answerFriend(100007, ALICE, 2, "");
		choose(request(list).get(), 3);
		// Choosing row 3 sends 100007 a "notice 2" from 100001 with empty text.
		waitFor(() -> server.received(100007).contains("notice 2 100001 "));
		server.answerFriend(100007, ALICE, 2, "");
		choose(request(list).get(), 1);
		waitFor(() -> server.isFriend(100007, ALICE));
	}

	// J39 the "friend added" page: start a chat, set a memo
	@Test
	public void friendAdded() throws Exception {
		ContactListActivity list = loginAs(ALICE, "alice1");
		// Adding on the server alone produces the notice that the msg button opens as RequestDone.
		server.addFriend(ALICE, 100006);
		waitFor(() -> UICore.core().firstUserHaveLastMsg() != null);
		click(list, R.id.msgBtn);
		RequestDone done = next(list, RequestDone.class);
		// With no nickname known, the name field shows the number followed by the number in
		// parentheses.
		assertEquals("100006(100006)", ((TextView) done.findViewById(R.id.name)).getText().toString());
		click(done, R.id.cmd2);
		Intent chat = shadowOf(done).getNextStartedActivity();
		// cmd2 opens the chat; the chat partner travels as the long extra "id".
		assertEquals(100006, chat.getLongExtra("id", 0));
		((EditText) done.findViewById(R.id.input)).setText("Franky");
		click(done, R.id.Button01);
		// Button01 saves the memo typed into input, and the server stores it for this pair of
		// users.
		waitFor(() -> "Franky".equals(server.memo(ALICE, 100006)));
	}

	// J40 chat group info and members
	@Test
	public void groupInfo() throws Exception {
		loginAs(ALICE, "alice1");
		waitFor(() -> group(200001) != null);
		// Groups open in the contact manager with type 5, where buddies use type 1.
		Activity mgr = open(ContactManagerActivity.class, 200001, 5);
		click(mgr, R.id.detailInfoItem);
		GroupInfo info = next(mgr, GroupInfo.class);
		waitFor(() -> shown(info).contains("Weekend Hikers|"));
		assertTrue(shown(info).contains("Saturday walks"));
		click(mgr, R.id.groupMemberItem);
		Buddylist members = next(mgr, Buddylist.class);
		// Members arrive asynchronously; row returns -1 until the name appears and never returns
		// 0.
		waitFor(() -> row(rows(members), "Carol") > 0);
		assertTrue(row(rows(members), "Bob") > 0 && row(rows(members), "Alice") > 0);
	}

	// J41 group messages, off at login by default: receive one group's (contact manager), all groups' (settings), block all (group menu)
	@Test
	public void groupMasks() throws Exception {
		ContactListActivity list = loginAs(ALICE, "alice1");
		waitFor(() -> group(200001) != null && group(200002) != null);
		// Group messages start off, so enabling group 200001 alone moves the masks from "0 0" to
		// "1 0".
		click(open(ContactManagerActivity.class, 200001, 5), R.id.groupEnableItem);
		waitFor(() -> masks().equals("1 0"));
		list.onOptionsItemSelected(new RoboMenuItem(R.id.system_opt));
		click(next(list, SettingManagerActivity.class), R.id.groupMsgItem);
		waitFor(() -> masks().equals("1 1"));
		// switch_recv_gmsg sets every group back to 0, including the one enabled separately.
		list.onOptionsItemSelected(new RoboMenuItem(R.id.switch_recv_gmsg));
		waitFor(() -> masks().equals("0 0"));
	}

	/** Alice's message masks of both groups as the server has them. */
	private String masks() {
		// Yields something like "1 0": the mask of 200001, then the mask of 200002.
		return server.mask(ALICE, 200001) + " " + server.mask(ALICE, 200002);
	}

	/**
	 * Returns the record only when its own code equals the requested code, and null otherwise, so
	 * waitFor keeps polling until the right group is loaded.
	 */
	private static QGroupInfoRecord group(long code) {
		QGroupInfoRecord g = UICore.core().getGroupRecord(code);
		return g != null && g.getGroupCode() == code ? g : null;
	}

	// add results: refused (failure), already a friend on the server only, own number; a number nobody has
	@Test
	public void addBranches() throws Exception {
		ContactListActivity list = loginAs(ALICE, "alice1");
		list.onOptionsItemSelected(new RoboMenuItem(R.id.add_buddy));
		AddFriend add = next(list, AddFriend.class);
		// 100008 refuses the add, which leads to the failure toast.
		pick(search(add, R.id.addByID, R.id.input1, "100008", R.id.Button01), "Henry", R.id.Button02);
		waitFor(() -> "添加好友失败".equals(toast()));
		// The friendship exists only on the server, so the client's "already a friend" answer
		// comes from the server reply rather than from the local list.
		server.addFriend(ALICE, 100006);
		pick(search(add, R.id.addByID, R.id.input1, "100006", R.id.Button01), "Frank", R.id.Button02);
		waitFor(() -> "对方已经是您的好友！".equals(toast()));
		pick(search(add, R.id.addByID, R.id.input1, "100001", R.id.Button01), "Alice", R.id.Button02);
		// Adding one's own number is answered at once with the text from Local.getText(10),
		// without waiting.
		assertEquals(com.tencent.gqq2008.ui.util.Local.getText(10), toast());
		search(add, R.id.addByID, R.id.input1, "123456", R.id.Button01);
		// A number nobody has gets no result row; advancing the main looper 61 s of fake time lets
		// delayed work run, and that work produces the toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// This toast is checked as plain text rather than through the app's layout.
		assertEquals("查找好友不存在", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Waits for a message before pressing msgBtn, because the button opens the newest one; the
	 * started intent is taken off the list and replayed into a new controller.
	 */
	private ActivityController<RequestAuthorition> request(ContactListActivity list) throws Exception {
		waitFor(() -> UICore.core().firstUserHaveLastMsg() != null);
		click(list, R.id.msgBtn);
		Intent i = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(RequestAuthorition.class, i).setup();
	}

	/** Taps row n of the request's action list. */
	private static void choose(RequestAuthorition a, int n) {
		ListView l = find(a, ListView.class);
		// The adapter's own view for row n is passed, so the list's item listener sees the same
		// row a tap would.
		l.performItemClick(l.getAdapter().getView(n, null, l), n, n);
	}

	/** Opens a panel of AddFriend, types the text and presses its search button. */
	private Buddylist search(AddFriend add, int panel, int input, String text, int button) {
		click(add, panel);
		// idle lets the panel switch finish before the input is looked up and filled.
		idle();
		((EditText) add.findViewById(input)).setText(text);
		click(add, button);
		return next(add, Buddylist.class);
	}

	/** Waits for the result row showing the name, taps it and presses the dialog's button. */
	private static void pick(Buddylist found, String name, int button) throws Exception {
		// Results arrive asynchronously, so the row is awaited; the button is then taken from
		// whichever dialog was shown last, because the tap opens one.
		ListView l = rows(found);
		waitFor(() -> row(l, name) > 0);
		int n = row(l, name);
		l.performItemClick(l.getAdapter().getView(n, null, l), n, n);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	/**
	 * Scans positions from 1, skipping position 0, and returns the first row whose name contains
	 * the text, or -1 if none does; getView with a null convertView builds a fresh view for every
	 * row.
	 */
	private static int row(ListView l, String name) {
		for (int n = 1; n < l.getAdapter().getCount(); n++) {
			View v = l.getAdapter().getView(n, null, l);
			if (((TextView) v.findViewById(R.id.buddylist_txt_name)).getText().toString().contains(name)) return n;
		}
		return -1;
	}

	/**
	 * The results are the first ListView found on the Buddylist screen.
	 */
	private static ListView rows(Buddylist found) {
		return find(found, ListView.class);
	}

	/** The text of the last toast the app showed (its own layout or a plain one). */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		View v = t == null ? null : t.getView();
		TextView m = v == null ? null : (TextView) v.findViewById(R.id.message);
		return m != null ? m.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	private static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The first view of the class on the screen. */
	@SuppressWarnings("unchecked")
	static <V extends View> V find(Activity a, Class<V> c) {
		java.util.ArrayDeque<View> q = new java.util.ArrayDeque<View>();
		q.add(a.getWindow().getDecorView());
		while (!q.isEmpty()) {
			View v = q.poll();
			if (c.isInstance(v)) return (V) v;
			if (v instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) q.add(((ViewGroup) v).getChildAt(i));
		}
		return null;
	}

	/** The screen as ContactListActivity.startContactMgr opens it. */
	private <T extends Activity> T open(Class<T> c, long uin, int type) {
		// Passes the same "uin" and "type" extras the contact list uses, so the screen starts as
		// it would from there.
		Intent i = new Intent(app, c).putExtra("uin", uin).putExtra("type", type);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The texts of all text views on the screen. */
	private static String shown(Activity a) {
		// Returns the texts in tree order, each followed by '|'; a screen with no TextView gives
		// "".
		StringBuilder sb = new StringBuilder();
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/**
	 * Depth-first and pre-order: a TextView's own text comes before the texts of any children it
	 * has.
	 */
	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
