/*
 * Checks what the core keeps between instances: saved accounts, client settings, history, and the
 * IM server list from the config download. Tests log in through the screens or loginAs, log out
 * with logout(), and read state back through the same core or a new QQ. saved() fills the shared
 * arrays from getAllSavedUserInfo, and tests then read the password and settings from slot 0.
 */
package com.tencent.q5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.gqq2008.core.comm.CommEngine;
import com.tencent.gqq2008.core.config.Config;
import com.tencent.gqq2008.core.im.BuddyRecord;
import com.tencent.gqq2008.core.im.DefaultShowFormula;
import com.tencent.gqq2008.core.im.ExternalShowFormula;
import com.tencent.gqq2008.core.im.QQ;
import com.tencent.gqq2008.core.im.util.ShownFormula;
import com.tencent.gqq2008.core.im.util.VectorUtil;
import com.tencent.util.mockrms.RecordListener;
import com.tencent.util.mockrms.RecordStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** The core's saved accounts, settings and history (UserData, GlobalData) and its config download. */
public class CoreStoreTest extends AppTest {
	/**
	 * Filled by saved(); its result checks only slot 0, and the tests read pwds[0] and settings[0]
	 * from the same call.
	 */
	private final long[] uins = new long[3];
	private final String[] pwds = new String[3];
	private final int[] settings = new int[3];

	private boolean saved(QQ core, long uin) {
		return core.getAllSavedUserInfo(uins, pwds, settings, new byte[3], new byte[3][], new short[3])
				&& uins[0] == uin;
	}

	/** Menu logout as ContactListActivity does it: the core stops, and has saved when it is logged off. */
	private void logout() throws Exception {
		UICore.core().stop();
		// Saving happens while the core logs off, so the test waits for that state before reading
		// the store.
		waitFor(() -> !UICore.core().isLoginFinished());
	}

	// J3/J6/J44 an account saved with its password, its options and the client settings outlive the core
	@Test
	public void accountAndSettingsReadBackByNewCore() throws Exception {
		final LoginProcessActivity process = pressLogin(openLogin(), ALICE, "alice1", true);
		waitFor(() -> shadowOf(process).peekNextStartedActivity() != null);
		QQ core = UICore.core();
		core.setSelfQuietHint(true);
		core.setClientSettings(QQ.CLIENT_SETTING_SOUND, QQ.SETTING_VALUE_CLOSE);
		Vector<String> texts = new Vector<String>();
		texts.add("on my way");
		core.setPreText(QQ.CLIENT_TEXT_SETTING_SHOTCUT_REPLY, texts);
		logout();
		// Exiting after the logout means the new QQ below can only get the account from the store,
		// not from a running core.
		UICore.getInstance().ExitQQ();

		QQ fresh = new QQ(QQ.lc, false);
		assertTrue(saved(fresh, ALICE));
		assertEquals("alice1", pwds[0]);
		// The quiet hint survives as a bit in the saved settings.
		assertTrue((settings[0] & QQ.LOGIN_STATUS_QUIET) != 0);
		assertEquals(QQ.SETTING_VALUE_CLOSE, fresh.getClientSettings(QQ.CLIENT_SETTING_SOUND));
		assertEquals(texts, fresh.getPreText(QQ.CLIENT_TEXT_SETTING_SHOTCUT_REPLY));
	}

	// J5 deleting an account with its records needs its password and takes its history along
	@Test
	public void deleteWithRecordsNeedsPasswordAndRemovesHistory() throws Exception {
		loginAs(ALICE, "alice1");
		server.sendMessage(BOB, ALICE, "see you");
		waitFor(() -> UICore.core().getBuddyRecordUseUin(BOB).getHistoryMsg().size() == 1);
		logout();
		QQ core = UICore.core();
		// A wrong password refuses the deletion, and the account stays saved.
		assertFalse(core.clearLoginInfoByUin(ALICE, true, "wrong"));
		assertTrue(saved(core, ALICE));
		assertTrue(core.clearLoginInfoByUin(ALICE, true, "alice1"));
		assertFalse(saved(core, ALICE));

		loginAs(ALICE, "alice1");
		// Logging in again shows that Bob's message went with the account's records.
		assertEquals(0, UICore.core().getBuddyRecordUseUin(BOB).getHistoryMsg().size());
	}

	// J3 the record store tells its listeners of a write; one may remove itself when told
	@Test
	public void recordListenerRemovesItselfWhenTold() throws Exception {
		openLogin();
		RecordStore rs = RecordStore.openRecordStore("listened", true);
		final List<Integer> added = new ArrayList<Integer>();
		rs.addRecordListener(new RecordListener() {
			public void recordAdded(RecordStore s, int id) {
				added.add(id);
				// The listener removes itself during its own callback, so the second write is not
				// reported and the list holds only the first id.
				s.removeRecordListener(this);
			}
			public void recordChanged(RecordStore s, int id) {}
			public void recordDeleted(RecordStore s, int id) {}
		});
		int first = rs.addRecord(new byte[] { 1 }, 0, 1);
		rs.addRecord(new byte[] { 2 }, 0, 1);
		assertEquals(java.util.Arrays.asList(first), added);
		rs.closeRecordStore();
	}

	@Test
	public void showFormulasOrderByStatusThenUin() {
		for (ShownFormula f : new ShownFormula[] { new DefaultShowFormula(), new ExternalShowFormula() }) {
			Vector<BuddyRecord> view = new Vector<BuddyRecord>();
			// Pairs of uin and status, added unsorted through appendSortedVector.
			long[][] buddies = { { 100005, 20 }, { 100004, 10 }, { 100003, 30 }, { 100002, 10 }, { 100006, 40 } };
			for (long[] b : buddies)
				assertTrue(VectorUtil.appendSortedVector(view, new BuddyRecord(b[0], (short) b[1], (short) 0), f));
			// Status 10 comes first with its two uins in order (100002, then 100004), followed by
			// status 30, status 40, and status 20 last. binarySearch must find each element at its
			// index.
			long[] order = { 100002, 100004, 100003, 100006, 100005 };
			for (int i = 0; i < order.length; i++) {
				assertEquals(order[i], view.get(i).getUin());
				assertEquals(i, VectorUtil.binarySearch(view, view.get(i), f));
			}
		}
	}

	// J48 config download: the IM server list of the config reply is stored, and login connects to it
	@Test
	public void configServerListStoredAndUsed() throws Exception {
		LoginActivity login = openLogin();
		// The address the test server listens on, which the config reply must have supplied.
		String standIn = "socket://127.0.0.1:" + server.imPort();
		assertEquals(1, Config.imServerConfig.getItemNum()); // no 203.0.113.x default left to dial
		assertEquals(standIn, Config.imServerConfig.getText(0));
		final LoginProcessActivity process = pressLogin(login, ALICE, "alice1", false);
		waitFor(() -> shadowOf(process).peekNextStartedActivity() != null);
		// Login dialed the stored address.
		assertEquals(standIn, CommEngine.imURL);
		// Reinitialising from the built-in list and then the store still leaves the downloaded
		// address first, so the stored list takes precedence.
		Config.imServerConfig.init(); // the built-in list, then what the store holds
		Config.manager.initConfig();
		assertEquals(standIn, Config.imServerConfig.getText(0));
	}
}
