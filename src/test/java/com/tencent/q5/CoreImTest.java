/*
 * Tests the core class QQ directly against the test's `server`. login() logs in through the
 * screens and then puts dynamic proxies in front of UICore's three event handlers. Each proxy
 * forwards a call to the real handler and then appends [method name, args...] to the shared events
 * list. await() polls that list for a notification by name, optionally matched on its first
 * argument. Tests drive the server (logging accounts in and out, sending messages) and combine
 * await() with the core's getters and the server's records of status, received lines and masks.
 */
package com.tencent.q5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gqq2008.core.im.BasicEventHandler;
import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.gqq2008.core.im.GroupEventHandler;
import com.tencent.gqq2008.core.im.MsgRecord;
import com.tencent.gqq2008.core.im.QGroupInfoRecord;
import com.tencent.gqq2008.core.im.QQ;
import com.tencent.gqq2008.core.im.QQError;
import com.tencent.gqq2008.core.im.SmsValidateCodeEventHandler;
import com.tencent.gqq2008.ui.util.Local;
import com.tencent.q5.util.QRmsProxy;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The core (QQ) against the stand-in IM server: login, presence, messages, chat groups, SMS, mail. */
public class CoreImTest extends AppTest {
	/**
	 * Synchronized because the proxies add entries from the core's threads while the test thread
	 * reads; iterating still needs the explicit lock taken in await().
	 */
	private final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());

	/** Logs in through the screens, then records what the core tells the UI once the app has handled it. */
	private QQ login() throws Exception {
		loginAs(ALICE, "alice1");
		UICore ui = UICore.getInstance();
		// The handlers are swapped only after the login, so notifications the core sent during the
		// login itself are not recorded.
		QQ.setBasicEventHandler(spy(BasicEventHandler.class, ui.basicHandler));
		QQ.setGroupEventHandler(spy(GroupEventHandler.class, ui.groupHandler));
		QQ.setSmsValidateEventHandler(spy(SmsValidateCodeEventHandler.class, ui.smsHandler));
		return UICore.core();
	}

	@SuppressWarnings("unchecked")
	private <T> T spy(Class<T> type, T real) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			// The real handler runs before the event is recorded, so a test that sees an event can
			// rely on the app having handled it. If the handler throws, nothing is recorded.
			Object result = m.invoke(real, a);
			List<Object> e = new ArrayList<Object>(Collections.singletonList(m.getName()));
			// Methods without arguments get a null array, so their entry holds only the name.
			if (a != null) e.addAll(Arrays.asList(a));
			events.add(e.toArray());
			return result;
		});
	}

	/** The arguments of the first call of the named notification whose first argument is arg0 (any when null). */
	private Object[] await(String name, Object arg0) throws Exception {
		// A one-element array lets the polling lambda hand its match back out.
		Object[][] hit = new Object[1][];
		waitFor(() -> {
			synchronized (events) {
				for (Object[] e : events)
					if (e[0].equals(name) && (arg0 == null || e.length > 1 && arg0.equals(e[1]))) hit[0] = Arrays.copyOfRange(e, 1, e.length);
			}
			return hit[0] != null;
		});
		return hit[0];
	}

	private static String body(Object msg) {
		return ((MsgRecord) msg).getMsgBody();
	}

	/** The texts of the dialog shown last. */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// With no dialog yet this returns "", so contains() checks simply keep failing until one
		// appears.
		return d == null ? "" : texts(d.getWindow().getDecorView());
	}

	private static String texts(View v) {
		// Walks the view tree depth first, parent before children, with each TextView's text
		// followed by a newline.
		String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	private static List<Long> uins(List<?> buddies) {
		List<Long> uins = new ArrayList<Long>();
		for (Object b : buddies) uins.add(((BuddyRecord) b).getUin());
		return uins;
	}

	private static BuddyRecord buddy(long uin) {
		return UICore.core().getBuddyRecordUseUin(uin);
	}

	// J2 a login fills the buddy list, categories, signatures and online states from the server's data, and
	// the mobile users online who are not friends yet
	@Test
	public void loginFillsTheLists() throws Exception {
		server.login(BOB, 10);
		server.login(100007, 10);
		QQ core = login();
		// The wait needs both the four friends and Carol's signature before the rest is asserted.
		waitFor(() -> core.getFriendList().size() == 4 && "Reading".equals(buddy(CAROL).getSignature()));
		assertEquals(Arrays.asList(BOB, CAROL, 100004L, 100005L), uins(core.getFriendList()));
		waitFor(() -> "同事".equals(core.getGroupName(2)));
		assertEquals("家人", core.getGroupName(1));
		assertEquals(1, buddy(CAROL).getGroup());
		assertEquals("Out hiking", buddy(BOB).getSignature());
		// Bob was logged in at 10 before ALICE, so he shows 10. Carol never logged in and shows
		// 20, the same value the server keeps for ALICE when she is not logged in.
		assertEquals(10, buddy(BOB).getOnlineStatus());
		assertEquals(20, buddy(CAROL).getOnlineStatus());
		assertEquals(10, server.status(ALICE));
		// ALICE's login left one mobile user online who is not a friend, 100007.
		waitFor(() -> core.getMobileStrangerList().size() == 1); // asked by the core after the list
		assertEquals(Arrays.asList(100007L), uins(core.getMobileStrangerList()));
	}

	// J2 a wrong password ends in the server's error, shown on the login screen
	@Test
	public void wrongPasswordEndsInTheError() throws Exception {
		pressLogin(openLogin(), ALICE, "wrong", false);
		waitFor(() -> dialogText().contains("Wrong number or password"));
		// The failed login leaves the core not finished and the server still showing ALICE at 20.
		assertFalse(UICore.core().isLoginFinished());
		assertEquals(20, server.status(ALICE));
	}

	// J2 without a licence the core sends nothing and the login times out: the check holds; the error report
	// goes to the address the config gave
	@Test
	public void loginWithoutLicenceTimesOut() throws Exception {
		// The screen is built directly, and the test waits for the config download before pressing
		// login.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> QQ.config.isGetConfigFinished());
		pressLogin(login, ALICE, "alice1", false);
		// Polls in real time for up to 40 s, idling between sleeps so the dialog can appear once
		// the core's timeout fires.
		long end = System.currentTimeMillis() + 40000;
		while (!dialogText().contains(Local.getText(216)) && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(50);
		}
		// The expected text joins local texts 216 and 214 with the timeout error code.
		assertTrue(dialogText(), dialogText().contains(Local.getText(216) + Local.getText(214) + QQError.GETKEY_OUTTIME_ERROR));
		assertEquals(20, server.status(ALICE));
		// An error report must also have reached the server, starting with "ERR_REPORT=".
		waitFor(() -> server.errorReports().size() > 0 && server.errorReports().get(0).startsWith("ERR_REPORT="));
	}

	// J14 a second login of the same account forces the first offline, back to the login screen with the error
	@Test
	public void secondLoginForcesFirstOffline() throws Exception {
		login();
		server.login(ALICE, 10);
		Object[] error = await("notifyErrorMsg", null);
		// The second login of ALICE makes the core report an error whose third argument is 2.
		assertEquals(2, error[2]);
		Intent back = null;
		// Drains every started activity and keeps the last one aimed at LoginActivity.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			if (i.getComponent().getClassName().equals(LoginActivity.class.getName())) back = i;
		assertNotNull(back);
		// Building the login screen from that intent makes it show the error it carries, which
		// includes local text 215.
		Robolectric.buildActivity(LoginActivity.class, back).setup();
		assertTrue(dialogText(), dialogText().contains(Local.getText(215)));
	}

	// J14 a connection lost after login that no server takes back ends in the error, back at the login screen
	@Test
	public void lostConnectionEndsInTheError() throws Exception {
		QQ core = login();
		server.stop();
		long end = System.currentTimeMillis() + 60000;
		// After the server stops, the core only learns of it when it writes. A message is sent
		// every 500 ms, for up to 60 s, until an error notification is recorded.
		while (!events.stream().anyMatch(e -> e[0].equals("notifyErrorMsg")) && System.currentTimeMillis() < end) {
			core.sendMessage(buddy(BOB), "anyone?"); // written to the dropped connection
			idle();
			Thread.sleep(500);
		}
		Object[] error = await("notifyErrorMsg", null);
		// The reported code must count as a network error, and the core must be logged off.
		assertTrue(UICore.core().isNetError((Integer) error[2]));
		assertFalse(UICore.core().isLoginFinished());
	}

	// J16 a buddy coming online and going offline (0x58) updates its state and refreshes the list
	@Test
	public void presenceRefreshesTheList() throws Exception {
		QQ core = login();
		waitFor(() -> core.getFriendList().size() == 4);
		// Clearing the events first means the refresh awaited next comes from Bob's presence
		// change, not from the login.
		events.clear();
		server.login(BOB, 10);
		waitFor(() -> buddy(BOB).getOnlineStatus() == 10);
		await("notifyBuddyViewRefreshed", null);
		assertTrue(core.getOnlineBuddyList().contains(buddy(BOB)));
		assertEquals(0, core.getBuddyView().indexOf(buddy(BOB))); // the list shows online buddies first
		assertEquals(4, core.getBuddyView().size());
		server.logout(BOB);
		waitFor(() -> buddy(BOB).getOnlineStatus() == 20);
		assertFalse(core.getOnlineBuddyList().contains(buddy(BOB)));
		// Once Bob is offline, the view returns to plain uin order.
		assertEquals(Arrays.asList(BOB, CAROL, 100004L, 100005L), uins(core.getBuddyView()));
	}

	// J29 core: a message kept while offline comes with the login; one sent reaches the other account; one
	// from it arrives whole (spaces kept, no font trailer) and is counted unread
	@Test
	public void messagesBothWays() throws Exception {
		// A message sent before ALICE logs in is held and delivered with her login, counted as one
		// unread.
		server.sendMessage(BOB, ALICE, "sent  while away");
		QQ core = login();
		waitFor(() -> core.getTotalUnreadMsgNum() == 1);
		assertEquals("sent  while away", body(buddy(BOB).getHistoryMsg().firstElement()));
		server.login(BOB, 10);
		core.sendMessage(buddy(BOB), "hi  Bob ");
		// The server records the line as "msg", the sender's uin and the text, so the spaces must
		// arrive intact.
		waitFor(() -> server.received(BOB).contains("msg 100001 hi  Bob "));
		server.sendMessage(BOB, ALICE, " two  spaces ");
		// Matched on Bob's record as the first argument; got[1] is the MsgRecord.
		Object[] got = await("notifyMsgReceived", buddy(BOB));
		assertEquals(" two  spaces ", body(got[1]));
		assertEquals(1, core.getUnreadBuddyNumber());
		// Two messages from one buddy give one unread buddy and two unread messages.
		assertEquals(2, core.getTotalUnreadMsgNum());
		assertSame(buddy(BOB), core.firstUserHaveLastMsg());
	}

	// J30/J35/J41 core: group info and members arrive; a group message goes out; the login's closed mask
	// (group messages off by default) holds a member's message back until an opened mask reaches the server
	@Test
	public void chatGroups() throws Exception {
		server.login(BOB, 10);
		QQ core = login();
		// The group record is looked up by 200001, while the info and member requests take 900001;
		// the server records lines and masks under 200001.
		waitFor(() -> core.getGroupRecord(200001) != null);
		QGroupInfoRecord group = core.getGroupRecord(200001);
		core.getQGroupInfo(900001);
		await("notifyGetInfoReceived", group); // the group's, not the buddy info of the same name
		assertEquals("Weekend Hikers", group.getName());
		assertEquals("Saturday walks", group.getGroupMemo());
		core.showQGroupMemberInfo(900001);
		Object[] members = await("notifyGetMemberInfoSeccess", null);
		// The first argument is the success code, and the second is the Vector of members.
		assertEquals(GroupEventHandler.QGROUP_GET_MEMBER_INFO_SECCESS, members[0]);
		List<String> nicks = new ArrayList<String>();
		for (Object b : (Vector<?>) members[1]) nicks.add(((BuddyRecord) b).getName());
		assertEquals(Arrays.asList("Alice", "Bob", "Carol"), nicks);

		core.sendQGroupMessage(group, "hello  all");
		waitFor(() -> server.received(BOB).contains("group 200001 100001 hello  all"));
		// After login the server holds mask 0 for ALICE in this group, so Carol's next message is
		// held back.
		waitFor(() -> Integer.valueOf(0).equals(server.mask(ALICE, 200001)));
		server.sendGroupMessage(CAROL, 900001, "held back");
		// The events are cleared after the held message, so a receive notification seen later
		// belongs to the second message. An unread count of 1 shows that the held message did not
		// arrive.
		events.clear();
		core.setGroupMask(group, QGroupInfoRecord.OPEN_GROUP_MSG);
		waitFor(() -> Integer.valueOf(1).equals(server.mask(ALICE, 200001)));
		await("notifySetMaskSeccess", null);
		server.sendGroupMessage(CAROL, 900001, " hi  there ");
		assertEquals(" hi  there ", body(await("notifyQGroupMsgReceived", group)[1]));
		assertEquals(1, group.getUnreadMsgNum());
	}

	// J49 an SMS through the server gets its echo
	@Test
	public void smsGetsItsEcho() throws Exception {
		QQ core = login();
		core.sendSmsMessage("13800138000", buddy(CAROL), "see you at 8", 0);
		Object[] echo = await("notifySmsSendEcho", null);
		// Argument 0 must be byte 0, argument 3 the text and argument 7 the recipient's uin.
		assertEquals((byte) 0, echo[0]);
		assertEquals("see you at 8", echo[3]);
		assertEquals(CAROL, echo[7]);
	}

	// J49 offline auto-reply, quick-reply texts and the mail count
	@Test
	public void autoReplyPreTextsAndMail() throws Exception {
		server.login(BOB, 10);
		QQ core = login();
		// Switches to state 30 and sets the offline auto-reply. Bob's message then makes the core
		// answer with that text, which the server records as sent to Bob.
		core.changeUserState((short) 30);
		core.setCurrentOfflineAutoReply("Out for lunch");
		server.sendMessage(BOB, ALICE, "are you there?");
		waitFor(() -> server.received(BOB).contains("msg 100001 Out for lunch"));

		Vector<String> texts = new Vector<String>(Arrays.asList("On my way", "Call you later"));
		core.setPreText(QQ.CLIENT_TEXT_SETTING_SHOTCUT_REPLY, texts);
		// Reloads the global settings from the store, so getPreText returns the saved texts rather
		// than the ones held in memory.
		QRmsProxy.loadGlobal(QQ.globalSettings); // read back from the store
		assertEquals(texts, core.getPreText(QQ.CLIENT_TEXT_SETTING_SHOTCUT_REPLY));

		waitFor(() -> QQ.unReadMailNum == 2); // asked once by the core after login
		// Resetting the count to 0 and asking again proves that a fresh reply sets it.
		QQ.unReadMailNum = 0;
		core.sendGetQMail(QQ.SUB_CMD_MAIL_NUM);
		waitFor(() -> QQ.unReadMailNum == 2);
	}
}
