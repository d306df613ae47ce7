/*
 * Checks the contact list screen after a real login through the screens: buddy tree grouping and
 * rows, presence, the recent and chat-group tabs, the unread button, options menu actions, the
 * navigation page with its web view, and the own-info title. Most tests log Alice in through
 * alice(). They then act on the server side, logging peers in, changing status, sending messages
 * or adding and answering friends, and use waitFor until the list shows the result. Rows are read
 * from the ExpandableListView after expanding and scrolling to them, so the assertions see the
 * views the adapter actually drew.
 */
package com.tencent.q5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.gqq2008.core.im.CommonBuddyRecord;
import com.tencent.gqq2008.ui.util.Local;
import com.tencent.gqq2008.ui.util.TreeNode;
import com.tencent.q5.ui.SystemMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StandInServer;

/** The main screen: buddy tree, tabs, unread button, menus, home page and browser (J15–J23). */
public class ContactListTest extends AppTest {
	/**
	 * More server accounts: Eve and Dave are Alice's friends in categories, Frank is in no list
	 * and writes or adds her, and Grace is a non-friend who comes online.
	 */
	static final long DAVE = 100004, EVE = 100005, FRANK = 100006, GRACE = 100007;

	/**
	 * Group titles in display order, taken from groupData.
	 */
	static List<String> groups(ContactListActivity l) {
		List<String> names = new ArrayList<String>();
		for (TreeNode n : l.groupData)
			names.add(n.text);
		return names;
	}

	/**
	 * Uins in list order, so the assertions check order as well as membership.
	 */
	static List<Long> uins(List<? extends CommonBuddyRecord> recs) {
		List<Long> u = new ArrayList<Long>();
		for (CommonBuddyRecord r : recs)
			u.add(r.getUin());
		return u;
	}

	/** The row of child c of group g, the group expanded and scrolled to. */
	static View row(ContactListActivity l, int g, int c) {
		ExpandableListView t = l.expandList;
		// A collapsed group has no flat positions for its children, so it is expanded first;
		// setSelection and idle lay the row out, and subtracting the first visible position turns
		// the flat index into a child index of the list view.
		t.expandGroup(g);
		int flat = t.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
		t.setSelection(flat);
		idle();
		return t.getChildAt(flat - t.getFirstVisiblePosition());
	}

	static void tap(ContactListActivity l, View row) {
		ExpandableListView t = l.expandList;
		int flat = t.getPositionForView(row);
		// performItemClick goes through the list's item listener as a real tap would.
		t.performItemClick(row, flat, t.getItemIdAtPosition(flat));
	}

	/** Picks the item from the options menu the screen shows now. */
	static void menu(ContactListActivity l, int id) {
		RoboMenu m = new RoboMenu(l);
		// A fresh menu is prepared each time, so it holds the items the screen offers in its
		// current state.
		l.onPrepareOptionsMenu(m);
		l.onOptionsItemSelected(m.findItem(id));
	}

	static int resId(ImageView v) {
		android.graphics.drawable.Drawable d = v.getDrawable();
		// 0 when no drawable is set or the BitmapDrawable has no bitmap; otherwise the resource id
		// Robolectric recorded when the drawable was made.
		return d == null || d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == null ? 0
				: shadowOf(d).getCreatedFromResId();
	}

	/** Alice's contact list, once her friends are listed with their names. */
	ContactListActivity alice() throws Exception {
		final ContactListActivity l = loginAs(ALICE, "alice1");
		// Category names, Bob's name and his signature come from the server after the list opens;
		// group 1, child 0 is Bob.
		waitFor(() -> groups(l).contains("同事") && "Bobby".equals(l.childData.get(1).get(0).getName())
				&& ((BuddyRecord) l.childData.get(1).get(0)).getSignature().length() > 0);
		return l;
	}

	// J15 buddy tree: categories named by the server, online group, strangers, blacklist; rows; select, then chat
	@Test
	public void buddyTree() throws Exception {
		server.login(BOB, 10);
		// Carol's status 30 shows as status_away on her row below; Bob's and Grace's status 10
		// counts as online.
		server.login(CAROL, 30);
		server.login(GRACE, 10);
		final ContactListActivity l = alice();
		// Size 2 means only Bob and Carol are in the online group; Grace is online too but is not
		// a friend.
		waitFor(() -> l.childData.get(0).size() == 2);
		// The online group comes first, then the Local text 152 group, the server's two
		// categories, and then the Local texts 175 and 176.
		assertEquals(java.util.Arrays.asList("在线好友", Local.getText(152), "家人", "同事", Local.getText(175),
				Local.getText(176)), groups(l));
		assertEquals(java.util.Arrays.asList(BOB, EVE), uins(l.childData.get(1)));
		assertEquals("Eve", l.childData.get(1).get(1).getName());
		assertEquals(java.util.Arrays.asList(CAROL), uins(l.childData.get(2)));
		assertEquals(java.util.Arrays.asList(DAVE), uins(l.childData.get(3)));
		assertTrue(uins(l.childData.get(0)).containsAll(java.util.Arrays.asList(BOB, CAROL)));

		View bob = row(l, 1, 0);
		assertEquals("Out hiking", ((TextView) bob.findViewById(R.id.info)).getText().toString());
		// The expected head index is the face number divided by 3 plus one in integer arithmetic,
		// 4 / 3 + 1 = 2, with the true flag for an online friend; assertSame requires the very
		// cached bitmap.
		assertSame(ResProvider.getHeadById(4 / 3 + 1, true, BOB),
				((BitmapDrawable) ((ImageView) bob.findViewById(R.id.headIcon)).getDrawable()).getBitmap());
		View carol = row(l, 2, 0);
		assertEquals(R.drawable.status_away, resId((ImageView) carol.findViewById(R.id.buddyStatue)));
		View dave = row(l, 3, 0);
		// Dave is offline, so the head is the false-flag one for 10 / 3 + 1 = 4.
		assertSame(ResProvider.getHeadById(10 / 3 + 1, false, DAVE),
				((BitmapDrawable) ((ImageView) dave.findViewById(R.id.headIcon)).getDrawable()).getBitmap());

		// a non-friend online is a mobile user; one offline who writes, in no list, is filed under strangers
		waitFor(() -> uins(UICore.core().getMobileStrangerList()).equals(java.util.Arrays.asList(GRACE)));
		// Frank is in no list, so his message files him under group 4.
		server.sendMessage(FRANK, ALICE, "hello");
		waitFor(() -> l.childData.get(4).size() == 1);
		assertEquals(FRANK, l.childData.get(4).get(0).getUin());

		// Bob's row is fetched again, since the list has scrolled to other groups since.
		bob = row(l, 1, 0);
		tap(l, bob);
		assertEquals(BOB, l.selectTag.getUin());
		assertEquals(View.VISIBLE, bob.findViewById(R.id.contextbtn).getVisibility());
		assertNull(shadowOf(l).peekNextStartedActivity());
		// The first tap only selected the row and started nothing; a second tap on the selected
		// row opens the chat, with id Bob and type 1.
		tap(l, row(l, 1, 0));
		Intent chat = shadowOf(l).getNextStartedActivity();
		assertEquals(ChatWindowsActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(BOB, chat.getLongExtra("id", 0));
		assertEquals(1, chat.getIntExtra("type", 0));
	}

	// J15 as Bob: a VIP friend's name is golden while online; her custom face, fetched when the chat opens, shows
	@Test
	public void vipColourAndCustomFace() throws Exception {
		// The server is replaced because custom faces are fetched on port 80; the new server reads
		// stubs/accounts.txt, and its config URL has to be set again.
		server.stop(); // custom faces come from port 80
		server = new StandInServer(new File("stubs/accounts.txt")).start(0, 80);
		System.setProperty("q5.configUrl", server.configUrl());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Deleted first so that face.exists() below proves a fresh fetch, and again in finally so
		// later tests do not find it.
		final File face = new File(ResProvider.customFaceDir + ALICE + ".png");
		face.delete();
		final ContactListActivity l = loginAs(BOB, "bob2");
		waitFor(() -> groups(l).contains("同学") && ((BuddyRecord) l.childData.get(1).get(0)).isVip());
		// While Alice is offline her VIP name stays 0xffffffff; it turns golden only after she
		// logs in.
		assertEquals(0xffffffff, ((TextView) row(l, 1, 0).findViewById(R.id.name)).getCurrentTextColor());
		server.login(ALICE, 10);
		final int golden = app.getResources().getColor(R.color.qq_golden);
		waitFor(() -> ((TextView) row(l, 1, 0).findViewById(R.id.name)).getCurrentTextColor() == golden);
		// The first tap selects the row and the second opens the chat, which starts the face
		// fetch.
		tap(l, row(l, 1, 0));
		tap(l, row(l, 1, 0));
		next(l, ChatWindowsActivity.class);
		try {
			waitFor(() -> face.exists());
			android.graphics.Bitmap shown = ((BitmapDrawable) ((ImageView) row(l, 1, 0).findViewById(R.id.headIcon)).getDrawable()).getBitmap();
			assertSame(ResProvider.getHeadById(0, true, ALICE), shown); // the fetched picture
			assertNotSame(ResProvider.getHeadById(1, true, 0), shown); // not the built-in head
		} finally {
			face.delete();
		}
	}

	// the online group: friends not offline (away too; invisible shows offline); it opens alone; headers count online/all
	@Test
	public void onlineGroupRules() throws Exception {
		server.login(BOB, 30);
		server.login(CAROL, 40);
		final ContactListActivity l = alice();
		// Bob at status 30 is in the online group; Carol at 40 is not.
		assertEquals(java.util.Arrays.asList(BOB), uins(l.childData.get(0)));
		ExpandableListView t = l.expandList;
		t.expandGroup(2);
		t.expandGroup(3);
		t.expandGroup(0);
		// Expanding the online group collapsed groups 2 and 3, and expanding group 1 then
		// collapses group 0.
		assertFalse(t.isGroupExpanded(2) || t.isGroupExpanded(3));
		t.expandGroup(1);
		assertFalse(t.isGroupExpanded(0));
		idle();
		// The header shows online/all: of group 1's two friends, Bob and Eve, only Bob is online.
		View header = t.getChildAt(t.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)) - t.getFirstVisiblePosition());
		assertEquals("[1/2]", ((TextView) header.findViewById(R.id.count)).getText().toString());
	}

	// J16 presence: a friend logging in and out moves in and out of the online group
	@Test
	public void presence() throws Exception {
		final ContactListActivity l = alice();
		assertFalse(uins(l.childData.get(0)).contains(BOB));
		server.login(BOB, 10);
		waitFor(() -> uins(l.childData.get(0)).contains(BOB));
		// Status 30 changes only the icon; Bob stays in the online group.
		server.changeStatus(BOB, 30);
		waitFor(() -> resId((ImageView) row(l, 1, 0).findViewById(R.id.buddyStatue)) == R.drawable.status_away);
		server.logout(BOB);
		waitFor(() -> !uins(l.childData.get(0)).contains(BOB));
	}

	// J17 recent contacts tab; menu remove_rec clears it
	@Test
	public void recentContacts() throws Exception {
		final ContactListActivity l = alice();
		server.sendMessage(BOB, ALICE, "hi");
		waitFor(() -> UICore.core().getRecentList().size() == 1);
		// Tab 0 is recent contacts and tab 2, below, is chat groups.
		l.titleTab.getChildAt(0).performClick();
		idle();
		l.titleTab.requestLayout(); // a later layout keeps the chosen tab marked
		idle();
		assertTrue(l.titleTab.getChildAt(0).isSelected());
		ListView list = l.listView;
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bobby", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.unreadcnt).getVisibility());
		final float[] x = { -1 };
		// The overridden canvas records only where the count "1" is drawn; on a 30×30 bitmap the
		// centre is at x = 15.
		list.getChildAt(0).findViewById(R.id.unreadcnt).draw(new Canvas(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)) {
			public void drawText(String text, float tx, float ty, Paint paint) {
				if ("1".equals(text))
					x[0] = tx;
			}
		});
		assertEquals(15f, x[0], 0.5f); // the count centred on its 30px bubble
		// remove_rec empties the recent list, so the adapter count drops to 0.
		menu(l, R.id.remove_rec);
		idle();
		assertEquals(0, list.getAdapter().getCount());
	}

	// J18 chat groups tab, each group's icon by its mask; the menu switches all masks
	@Test
	public void chatGroups() throws Exception {
		final ContactListActivity l = alice();
		waitFor(() -> UICore.core().getQGroupList().size() == 2);
		l.titleTab.getChildAt(2).performClick();
		idle();
		ListView list = l.listView;
		assertEquals(2, list.getAdapter().getCount());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 2; i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
		assertTrue(names.containsAll(java.util.Arrays.asList("Weekend Hikers", "Book Club")));
		// The loop runs twice, so both mask states are checked whatever the account starts with;
		// the tab is clicked again so the icons are redrawn.
		for (int k = 0; k < 2; k++) {
			int icon = UICore.core().isBlockGroupMsg() ? R.drawable.group_maskmsg_big : R.drawable.group_head;
			for (int i = 0; i < 2; i++)
				assertEquals(icon, resId((ImageView) list.getChildAt(i).findViewById(R.id.headIcon)));
			boolean before = UICore.core().isBlockGroupMsg();
			menu(l, R.id.switch_recv_gmsg);
			assertEquals(!before, UICore.core().isBlockGroupMsg());
			l.titleTab.getChildAt(2).performClick();
			idle();
		}
	}

	// J19 unread button opens the first unread: a system message, a request, then a chat
	@Test
	public void unreadButton() throws Exception {
		final ContactListActivity l = alice();
		// Frank's add request gives a system notice naming 100006, Bob's answer gives a request,
		// and his message gives a BuddyRecord; each press of the button opens the first unread
		// item.
		server.addFriend(FRANK, ALICE);
		waitFor(() -> UICore.core().firstUserHaveLastMsg() != null);
		click(l, R.id.msgBtn);
		assertTrue(next(l, SystemMessage.class).getIntent().getStringExtra("sysMsg").contains("100006"));
		server.answerFriend(BOB, ALICE, 2, "let me in");
		waitFor(() -> UICore.core().firstUserHaveLastMsg() != null);
		click(l, R.id.msgBtn);
		Intent ask = shadowOf(l).getNextStartedActivity();
		assertEquals(com.tencent.q5.ui.RequestAuthorition.class.getName(), ask.getComponent().getClassName());
		assertEquals(BOB, ask.getLongExtra("senderUin", 0));
		server.sendMessage(BOB, ALICE, "hi");
		waitFor(() -> UICore.core().firstUserHaveLastMsg() instanceof BuddyRecord);
		click(l, R.id.msgBtn);
		Intent chat = shadowOf(l).getNextStartedActivity();
		assertEquals(ChatWindowsActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(BOB, chat.getLongExtra("id", 0));
	}

	// J20 menu refresh_list: login runs again and leads to the list
	@Test
	public void refreshList() throws Exception {
		ContactListActivity l = alice();
		// refresh_list finishes this screen and starts the login process again; 20 is the status
		// logout leaves, so any other value means Alice stayed logged in.
		menu(l, R.id.refresh_list);
		assertTrue(l.isFinishing());
		final LoginProcessActivity p = next(l, LoginProcessActivity.class);
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		final ContactListActivity again = next(p, ContactListActivity.class);
		waitFor(() -> groups(again).contains("同事"));
		assertTrue(server.status(ALICE) != 20);
	}

	// J21 menu logout, confirmed: the core stops and the app closes
	@Test
	public void logout() throws Exception {
		ContactListActivity l = alice();
		menu(l, R.id.logout);
		// Logout goes ahead only after the dialog's OK.
		ShadowDialog.getLatestDialog().findViewById(R.id.qq_dialog_ok_btn_id).performClick();
		assertTrue(l.isFinishing());
		assertTrue(UICore.getInstance().UIIsExitQq);
		waitFor(() -> server.status(ALICE) == 20);
	}

	// J22 home page from res/raw/navigation and the in-app browser: back, forward, refresh, home
	@Test
	public void homePageAndBrowser() throws Exception {
		ContactListActivity l = alice();
		click(l, R.id.signBtn);
		ViewFlipper body = (ViewFlipper) l.findViewById(R.id.body);
		assertEquals(ContactListActivity.CHILD_NAVIGATION, body.getDisplayedChild());
		ExpandableListView nav = l.navigationList;
		assertEquals(2, nav.getExpandableListAdapter().getGroupCount());
		nav.expandGroup(0);
		idle();
		int flat = nav.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		View item = nav.getChildAt(flat - nav.getFirstVisiblePosition());
		assertEquals("新闻", ((TextView) item.findViewById(R.id.name)).getText().toString());
		android.webkit.WebView web = (android.webkit.WebView) l.findViewById(R.id.webview);
		// Makes the shadow web view report successful loads to its client for the loads that
		// follow.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		nav.performItemClick(item, flat, 0);
		idle();
		assertEquals(ContactListActivity.CHILD_WEBVIEW, body.getDisplayedChild());
		assertEquals("about:blank#news", shadowOf(web).getLastLoadedUrl());
		assertFalse(l.findViewById(R.id.back).isEnabled());
		for (String u : new String[] { "about:blank#page2", "about:blank#page3" }) { // links followed in the page
			// pushEntryToHistory builds the back and forward history that loadUrl alone does not,
			// so back becomes enabled and forward stays disabled on the last page.
			shadowOf(web).pushEntryToHistory(u);
			web.loadUrl(u);
		}
		idle();
		assertTrue(l.findViewById(R.id.back).isEnabled());
		assertFalse(l.findViewById(R.id.forward).isEnabled());
		click(l, R.id.back);
		assertEquals("about:blank#page2", web.getUrl());
		click(l, R.id.forward);
		assertEquals("about:blank#page3", web.getUrl());
		click(l, R.id.refresh);
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// home switches the flipper back to the navigation child.
		click(l, R.id.home);
		assertEquals(ContactListActivity.CHILD_NAVIGATION, body.getDisplayedChild());
	}

	// J23 own name, face and status icons; the option areas open the settings
	@Test
	public void ownInfoAndOptionAreas() throws Exception {
		final ContactListActivity l = alice();
		waitFor(() -> "Alice".equals(((TextView) l.findViewById(R.id.title)).getText().toString()));
		// The face view keeps its picture in a field named head, which is read by reflection.
		Object face = org.robolectric.util.ReflectionHelpers.getField(l.findViewById(R.id.title_face), "head");
		// Alice's face 1 gives head index 1 / 3 + 1 = 1.
		assertSame(ResProvider.getHeadById(1 / 3 + 1, true, ALICE), ((BitmapDrawable) face).getBitmap());
		assertEquals(R.drawable.status_online, resId((ImageView) l.findViewById(R.id.statuicons1)));
		// The second status icon only needs to hold some resource.
		assertTrue(resId((ImageView) l.findViewById(R.id.statuicons2)) != 0);
		click(l, R.id.to_option_area);
		Intent opt = shadowOf(l).getNextStartedActivity();
		assertEquals(SettingManagerActivity.class.getName(), opt.getComponent().getClassName());
		// to_option_area passes IS_SYS false and to_sys_option_area passes it true.
		assertFalse(opt.getBooleanExtra(SettingManagerActivity.IS_SYS, false));
		click(l, R.id.to_sys_option_area);
		assertTrue(next(l, SettingManagerActivity.class).getIntent().getBooleanExtra(SettingManagerActivity.IS_SYS, false));
	}
}
