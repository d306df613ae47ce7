/*
 * Tests the splash screen, the login screen and the error paths that lead back to them by driving
 * real activities and reading the dialogs the app shows. dialog always returns the latest dialog
 * shown anywhere, so each test reads it right after the action that opens it. press and back run
 * the main looper after input, so posted work has finished before the next check. loginSaved logs
 * in with the password saved and then stops the core, so saved-account tests begin from a fresh
 * login screen with stored accounts. Where the core answers asynchronously, tests wait for a
 * started activity or a showing dialog before asserting.
 */
package com.tencent.q5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gqq2008.core.im.QQError;
import com.tencent.gqq2008.ui.util.Local;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start and login screens (jobs J1-J14) and the error paths they branch on. */
public class LoginScreensTest extends AppTest {
	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static void press(Dialog d, int id) {
		// idle runs the work the click posts, such as a dialog it opens or closes, before the test
		// reads the screen again.
		d.findViewById(id).performClick();
		idle();
	}

	private static void back(android.app.Activity a) {
		// Action 0 is KeyEvent.ACTION_DOWN; idle lets any dialog that BACK opens appear.
		a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The error dialog the login screen shows says why, as the core words it. */
	private static void assertError(int localText) {
		// startsWith lets the dialog add more text after the core's wording.
		assertTrue(text(dialog(), R.id.qq_dialog_msg_id).startsWith(Local.getText(localText)));
	}

	/** Logs in with the password saved, then stops the core: the account is on the saved list. */
	private void loginSaved(long uin, String pwd) throws Exception {
		// true asks pressLogin to tick the save-password box, so the account is stored on a
		// successful login.
		final LoginProcessActivity p = pressLogin(openLogin(), uin, pwd, true);
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		next(p, ContactListActivity.class);
		UICore.core().stop();
		// Waiting for the logout to end keeps the next login from overlapping the one being
		// stopped.
		waitFor(() -> !UICore.getInstance().isLogined); // the logout has ended
	}

	// J1 the splash copies the skin config and icons, stores the version, asks for a shortcut, then opens login
	@Test
	public void splashSetsUpFirstRunAndOpensLogin() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 2.5 s of fake time lets the splash's delayed steps run, including the start of the login
		// screen.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		File files = app.getFilesDir();
		for (String f : new String[] { "skinconfig.xml", "Green.png", "Black.png" })
			assertTrue(f, new File(files, f).length() > 0);
		assertEquals("Build0193", app.getSharedPreferences("QQ", 0).getString("qq_version", null));
		// The shortcut request is checked as an INSTALL_SHORTCUT broadcast, not as an activity
		// start.
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
		assertTrue(splash.isFinishing());
		next(splash, LoginActivity.class);
	}

	// J2 log in: the tips follow the core's steps, then the contact list
	@Test
	public void loginShowsStepsThenContactList() throws Exception {
		final LoginProcessActivity p = pressLogin(openLogin(), ALICE, "alice1", false);
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		String tip = ((TextView) p.findViewById(R.id.logining_tip_textview)).getText().toString();
		// The tip must be one of login_tips but not the first, showing the screen followed the
		// core past its first step.
		assertTrue(tip, Arrays.asList(app.getResources().getStringArray(R.array.login_tips)).indexOf(tip) > 0);
		next(p, ContactListActivity.class);
		assertEquals(10, server.status(ALICE));
	}

	// J2 an empty account or password gives the toast and starts nothing
	@Test
	public void emptyFieldGivesToast() throws Exception {
		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.login_edit_account)).setText("100001");
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText("");
		click(login, R.id.login_btn_login);
		assertEquals("帐号或密码不能为空", ShadowToast.getTextOfLatestToast());
		// An empty field stops the login before anything is started.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	// J2 an account typed longer than ten digits is cut to ten; one past the largest number gets the format dialog
	@Test
	public void longAccountIsCutAndGetsFormatDialog() throws Exception {
		LoginActivity login = openLogin();
		EditText account = (EditText) login.findViewById(R.id.login_edit_account);
		account.setText("99999999999999999999");
		// The account field keeps at most ten characters of what is typed.
		assertEquals("9999999999", account.getText().toString());
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText("alice1");
		click(login, R.id.login_btn_login);
		// The login screen still opens LoginProcessActivity, and that screen shows the alert with
		// the format message.
		next(login, LoginProcessActivity.class);
		assertEquals(Local.getText(173), shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	// J2 a wrong password gives the error dialog with the server's text; OK ends the login
	@Test
	public void wrongPasswordGivesErrorDialog() throws Exception {
		LoginActivity login = openLogin();
		final LoginProcessActivity p = pressLogin(login, ALICE, "nope", false);
		waitFor(() -> dialog() != null && dialog().isShowing());
		// The actual dialog text is passed as the failure message, so a mismatch shows what the
		// server said.
		assertTrue(text(dialog(), R.id.qq_dialog_msg_id), text(dialog(), R.id.qq_dialog_msg_id).contains("Wrong number or password"));
		press(dialog(), R.id.qq_dialog_ok_btn_id);
		// OK on the error finishes the process screen, and the server still has Alice at status
		// 20.
		assertTrue(p.isFinishing());
		assertEquals(20, server.status(ALICE));
	}

	// J3 a saved password comes back on the next login screen with its account and options
	@Test
	public void savedPasswordIsShownNextTime() throws Exception {
		loginSaved(ALICE, "alice1");
		LoginActivity login = openLogin();
		// The account, the password and the checked save box all come back from storage, not from
		// the previous screen.
		assertEquals("100001", ((EditText) login.findViewById(R.id.login_edit_account)).getText().toString());
		assertEquals("alice1", ((EditText) login.findViewById(R.id.login_edit_pwd)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.login_cb_savepwd)).isChecked());
	}

	/** The account list of the drop-down, opened as the user does. */
	private static Dialog accountList(LoginActivity login) {
		// ImageButton02 opens the drop-down; idle lets its dialog appear before it is read.
		click(login, R.id.ImageButton02);
		idle();
		return dialog();
	}

	private static String field(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// J4 picking a saved account from the drop-down fills its number and password
	@Test
	public void pickSavedAccount() throws Exception {
		loginSaved(ALICE, "alice1");
		loginSaved(CAROL, "carol3");
		LoginActivity login = openLogin();
		Dialog list = accountList(login);
		// Whichever account already fills the field, the test picks the other one, so the change
		// is visible.
		String other = field(login, R.id.login_edit_account).equals("100001") ? "100003" : "100001";
		// The order of saved accounts is not fixed, so the row is chosen from the text the first
		// row shows.
		int row = text(list, 4).equals(other) ? 0 : 1; // 2 rows: texts have ids 4 and 5
		press(list, row);
		assertEquals(other, field(login, R.id.login_edit_account));
		assertEquals(other.equals("100001") ? "alice1" : "carol3", field(login, R.id.login_edit_pwd));
	}

	private static boolean saved(long uin) {
		long[] us = new long[3];
		// Room is made for three saved accounts; unused slots stay 0, and no real account has that
		// number.
		UICore.core().getAllSavedUserInfo(us, new String[3], new int[3], new byte[3], new byte[3][], new short[3]);
		return java.util.stream.LongStream.of(us).anyMatch(u -> u == uin);
	}

	// J5 deleting a saved account: without records at once; with records only after the right password
	@Test
	public void deleteSavedAccounts() throws Exception {
		loginSaved(ALICE, "alice1");
		loginSaved(CAROL, "carol3");
		LoginActivity login = openLogin();
		Dialog list = accountList(login);
		int carol = text(list, 4).equals("100003") ? 0 : 1;
		// Rows 0 and 1 pick an account; 2 plus the row index presses that account's delete button.
		press(list, 2 + carol); // its delete button
		press(dialog(), R.id.clear_account_confirm_btn);
		assertFalse(saved(CAROL));
		// With Carol gone, the field shows the remaining saved account, Alice.
		assertEquals("100001", field(login, R.id.login_edit_account));

		// The menu's clear_account acts on the account typed in the field, which is Alice here.
		login.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.clear_account)); // the typed one
		idle();
		Dialog confirm = dialog();
		((CheckBox) confirm.findViewById(R.id.clear_account_andrecord_chbox)).setChecked(true);
		press(confirm, R.id.clear_account_confirm_btn);
		Dialog pwd = dialog();
		((EditText) pwd.findViewById(R.id.del_input_pwd_ed_id)).setText("wrong");
		press(pwd, R.id.del_confirm_input_pwd_ok_btn);
		// 200 ms of fake time lets the wrong-password check finish and its error dialog appear.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(saved(ALICE));
		press(dialog(), R.id.qq_dialog_ok_btn_id); // wrong password: asked again
		// OK on the error returns to the same password dialog, so a second try needs no reopening.
		assertTrue(pwd.isShowing());
		((EditText) pwd.findViewById(R.id.del_input_pwd_ed_id)).setText("alice1");
		press(pwd, R.id.del_confirm_input_pwd_ok_btn);
		assertFalse(saved(ALICE));
		// With no saved account left, the account field is emptied.
		assertEquals("", field(login, R.id.login_edit_account));
	}

	// J6 login options: invisible status reaches the server, quiet and vibrate are set, all are kept
	@Test
	public void loginOptionsAreSentAndKept() throws Exception {
		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.login_edit_account)).setText("100001");
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText("alice1");
		// The boxes and the values in set are paired by index.
		int[] boxes = { R.id.login_cb_visible, R.id.login_cb_quite, R.id.login_cb_receivegroupmsg, R.id.login_cb_openvibra };
		boolean[] set = { true, true, false, true };
		for (int i = 0; i < 4; i++)
			((CheckBox) login.findViewById(boxes[i])).setChecked(set[i]);
		click(login, R.id.login_btn_login);
		final LoginProcessActivity p = next(login, LoginProcessActivity.class);
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		// The client keeps its own state as 40 while the server reports 20 for Alice.
		assertEquals(40, UICore.core().getSelfOnlineState());
		assertEquals(20, server.status(ALICE)); // others see invisible as offline
		assertEquals(1, UICore.core().getClientSettings(0));
		assertEquals(0, UICore.core().getClientSettings(1));
		// A fresh login screen must show the same four boxes, proving the options were stored, not
		// just sent.
		login = openLogin();
		for (int i = 0; i < 4; i++)
			assertEquals(set[i], ((CheckBox) login.findViewById(boxes[i])).isChecked());
	}

	// J7 the cancel bar stops a login in progress
	@Test
	public void cancelStopsLogin() throws Exception {
		LoginProcessActivity p = pressLogin(openLogin(), ALICE, "alice1", false);
		// Cancel finishes the screen at once, before the core could answer.
		click(p, R.id.cancel_btn_id);
		assertTrue(p.isFinishing());
		// A real sleep rather than idleFor gives time to work that runs outside the main looper;
		// idle then runs anything that work posted.
		Thread.sleep(3000); // a login takes about 2 s
		idle();
		// No contact list is started and the server never sees Alice online, so the cancel stopped
		// the whole login.
		assertNull(shadowOf(p).getNextStartedActivity());
		assertEquals(20, server.status(ALICE));
	}

	/**
	 * EVE is an account that the server makes enter a verification code.
	 */
	private static final long EVE = 100005;

	private static void typeCode(String code) {
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.login_verify_edittext)).setText(code);
		// Types into the code field of the latest dialog and confirms it.
		press(d, R.id.login_verify_ok_btn);
	}

	// J8 the verification code: a wrong one gives the retry dialog, the right one logs in
	@Test
	public void verificationCode() throws Exception {
		final LoginProcessActivity p = pressLogin(openLogin(), EVE, "eve5", false);
		waitFor(() -> dialog() != null && dialog().findViewById(R.id.login_verify_img) != null);
		// A wrong code leads to a dialog with a retry button; retry brings the code dialog back.
		typeCode("1234");
		waitFor(() -> dialog().findViewById(R.id.login_verify_err_retrybtn) != null);
		press(dialog(), R.id.login_verify_err_retrybtn);
		typeCode("4711");
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		next(p, ContactListActivity.class);
		assertEquals(10, server.status(EVE));
		// The server can also ask for a code while the client is already online, which opens the
		// same dialog.
		server.askCode(EVE); // while online
		waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.login_verify_img) != null);
		typeCode("1");
		waitFor(() -> dialog().findViewById(R.id.login_verify_err_retrybtn) != null);
		press(dialog(), R.id.login_verify_err_retrybtn);
		final Dialog again = dialog();
		typeCode("4711");
		Thread.sleep(1000);
		idle();
		// If the code had been rejected, a new retry dialog would be the latest one; the same
		// closed dialog means it was accepted.
		assertSame(again, dialog()); // accepted: no retry dialog
		assertFalse(again.isShowing());
	}

	// J9 a login timeout offers retry; the retry logs in
	@Test
	public void timeoutRetryLogsIn() throws Exception {
		final LoginProcessActivity p = pressLogin(openLogin(), ALICE, "alice1", false);
		// what the core's login timer does when LOGIN goes unanswered 40 ticks and no other server is left
		UICore.core().stopLogin();
		QQError.onNetError(QQError.LOGIN_OUTTIME_ERROR);
		idle();
		assertEquals(app.getString(R.string.log_outtime), text(dialog(), R.id.qq_dialog_frame_title));
		// OK on the timeout dialog starts a new login, which reaches the contact list.
		press(dialog(), R.id.qq_dialog_ok_btn_id);
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		next(p, ContactListActivity.class);
	}

	// J9, J10 a network error offers the network settings
	@Test
	public void networkErrorOffersSettings() throws Exception {
		LoginActivity login = openLogin();
		// Stopping the server before login makes the connection fail with the read/write network
		// error.
		server.stop();
		final LoginProcessActivity p = pressLogin(login, ALICE, "alice1", false);
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertEquals(app.getString(R.string.log_net_err), text(dialog(), R.id.qq_dialog_frame_title));
		assertError(Local.QTJ_QQ_ERROR_NETERR_READ_WRITE);
		press(dialog(), R.id.qq_dialog_ok_btn_id);
		assertTrue(p.isFinishing());
		// OK finishes the process screen and opens the system's wireless settings.
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(p).getNextStartedActivity().getAction());
	}

	// J10 menu net_setting opens the system wireless settings
	@Test
	public void menuNetSetting() throws Exception {
		LoginActivity login = openLogin();
		login.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.net_setting));
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(login).getNextStartedActivity().getAction());
	}

	// J11 help: the about page; a web help item opens the in-app browser, logged in or not
	@Test
	public void helpAboutAndWebHelp() throws Exception {
		LoginActivity login = openLogin();
		login.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.help));
		HelpActivity help = next(login, HelpActivity.class);
		android.widget.ListView items = (android.widget.ListView) ((android.view.ViewGroup) help.findViewById(R.id.qq_body)).getChildAt(0);
		// Items are clicked by position with a null view: 2 is the about page and 0 is a web help
		// item.
		items.performItemClick(null, 2, 2);
		QqViewActivity about = next(help, QqViewActivity.class);
		assertTrue(field(about, R.id.contentText).contains("Build0193"));
		items.performItemClick(null, 0, 0);
		// Web help opens in ContactListActivity, whose WebView loads the help page.
		ContactListActivity browser = next(help, ContactListActivity.class);
		assertFalse(browser.isFinishing());
		assertTrue(shadowOf((android.webkit.WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl().contains("bid=172"));
		// At most four BACK presses are tried; the loop stops as soon as the browser finishes.
		for (int i = 0; i < 4 && !browser.isFinishing(); i++)
			back(browser); // the browser's pages, its home, then back to help
		assertTrue(browser.isFinishing());
	}

	// J11 a screen with no bottom bar builds its content with the bottom frame left hidden
	@Test
	public void contentWithoutBottomBar() throws Exception {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// A view is passed for the body while the bottom arguments are -1 or null, so the bottom
		// frame has nothing to show.
		android.view.View content = help.generateQqAppContent(-1, null, -1, new android.view.View(help), -1, null);
		assertEquals(android.view.View.GONE, content.findViewById(R.id.qq_bottoom).getVisibility());
	}

	// J12 BACK on login asks, OK exits; menu exit exits at once
	@Test
	public void backOnLoginConfirmsExit() throws Exception {
		LoginActivity login = openLogin();
		back(login);
		assertEquals(app.getString(R.string.confirm_exit), text(dialog(), R.id.qq_dialog_msg_id));
		press(dialog(), R.id.qq_dialog_ok_btn_id);
		assertTrue(login.isFinishing());
		// Exiting with OK unregisters the NetworkInfoReceiver, so none is left registered.
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver instanceof com.tencent.gqq2008.core.im.NetworkInfoReceiver));
		login = openLogin();
		// The exit menu item finishes the screen without a dialog.
		login.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.exit)); // no question asked
		assertTrue(login.isFinishing());
		// J21 a logout sets the exit flag: resuming lets go of the service and receiver, then BACK and OK exit
		org.robolectric.android.controller.ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		// A new login screen registers the receiver again; it must be there before the exit flag
		// can release it.
		waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver instanceof com.tencent.gqq2008.core.im.NetworkInfoReceiver));
		// The flag is set directly, as a logout would set it, and the pause and resume then make
		// the screen react to it.
		UICore.getInstance().UIIsExitQq = true;
		c.pause().resume();
		back(c.get());
		press(dialog(), R.id.qq_dialog_ok_btn_id);
		assertTrue(c.get().isFinishing());
	}

	// J13 leaving the app posts the running notification; coming back cancels it
	@Test
	public void backgroundNotification() throws Exception {
		final LoginProcessActivity p = pressLogin(openLogin(), ALICE, "alice1", false);
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		org.robolectric.android.controller.ActivityController<ContactListActivity> list =
				Robolectric.buildActivity(ContactListActivity.class, shadowOf(p).getNextStartedActivity()).setup();
		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// The notification appears only after the user leaves and the screen stops.
		list.userLeaving().pause().stop();
		assertEquals("手机QQ正在运行", shadowOf(nm).getNotification(R.drawable.icon).tickerText);
		// Returning to the screen cancels the notification, so none is left for the icon.
		list.restart().resume();
		assertNull(shadowOf(nm).getNotification(R.drawable.icon));

		// J14 forced offline while away: the notification tells so, coming back opens login with the error
		list.userLeaving().pause().stop();
		server.logout(ALICE);
		// OffLineExitQq turns true once the client has handled the server's logout.
		waitFor(() -> UICore.getInstance().OffLineExitQq);
		assertEquals("手机QQ已断开连接", shadowOf(nm).getNotification(R.drawable.icon).tickerText);
		list.restart().resume();
		// Resuming after the forced logout opens the login screen, which shows the error dialog.
		next(list.get(), LoginActivity.class);
		assertError(Local.QTJ_QQ_ERROR_LOGIN_OTHER_PLACE);
	}

	// J14 the server forces the client offline: back to login with the error; logging in again works
	@Test
	public void forcedOfflineReturnsToLogin() throws Exception {
		final ContactListActivity list = loginAs(ALICE, "alice1");
		server.logout(ALICE);
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		LoginActivity login = next(list, LoginActivity.class);
		assertTrue(dialog().isShowing());
		assertError(Local.QTJ_QQ_ERROR_LOGIN_OTHER_PLACE);
		// the session has ended for the service too (it is told after the login screen opens)
		waitFor(() -> !IQQService.Stub.asInterface(UICore.service().onBind(new Intent("android.qq.service"))).isLoginQQ());
		assertFalse(UICore.getInstance().isLogined); // e.g. web help now opens the browser alone
		// After OK, the same login screen can log in again without being rebuilt.
		press(dialog(), R.id.qq_dialog_ok_btn_id);
		final LoginProcessActivity p = pressLogin(login, ALICE, "alice1", false);
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		next(p, ContactListActivity.class);
		assertEquals(10, server.status(ALICE));
	}

	// J14 a second error reaching the open login screen shows its own message, and only once
	@Test
	public void secondErrorShowsItsMessage() throws Exception {
		org.robolectric.android.controller.ActivityController<LoginActivity> c = Robolectric.buildActivity(
				LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("errorMsg", "first")).setup();
		assertEquals("first", text(dialog(), R.id.qq_dialog_msg_id));
		press(dialog(), R.id.qq_dialog_ok_btn_id);
		// A new intent delivered to the screen while it is open must show its own text, not the
		// first one.
		c.pause().newIntent(new Intent(app, LoginActivity.class).putExtra("errorMsg", "second")).resume();
		assertTrue(dialog().isShowing());
		assertEquals("second", text(dialog(), R.id.qq_dialog_msg_id));
		press(dialog(), R.id.qq_dialog_ok_btn_id);
		// Pausing and resuming again shows nothing, so an error is shown only for the intent that
		// brought it.
		c.pause().resume();
		assertFalse(dialog().isShowing());
	}

	// J14 the network is lost for 20 s: back to login with the error
	@Test
	public void lostConnectionReturnsToLogin() throws Exception {
		final ContactListActivity list = loginAs(ALICE, "alice1");
		// The connectivity broadcast makes the app schedule an alarm for the lost connection.
		app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
		// The alarm's PendingIntent is fired directly instead of waiting the 20 s, and this sends
		// the client back to the login screen.
		shadowOf(am).peekNextScheduledAlarm().operation.send();
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		next(list, LoginActivity.class);
		assertError(Local.QTJ_QQ_ERROR_NETERR_READ_WRITE);
	}
}
