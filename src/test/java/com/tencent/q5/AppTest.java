/*
 * Sets up and tears down each Robolectric app test and gives helpers that drive the screens as a
 * user would. Before each test it starts a StandInServer, passes the server's config and skin-list
 * URLs through system properties, and registers QQService's binder so LoginActivity's bind
 * succeeds. After each test it stops the core and waits for its socket read thread, stops the
 * server, and uses reflection to reset the static core, record store and buddy state. The helpers
 * build on each other: openLogin waits for the config, pressLogin fills the form and takes the
 * started screen, and loginAs waits for the contact list.
 */
package com.tencent.q5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tencent.gqq2008.core.comm.CommEngine;
import com.tencent.gqq2008.core.im.QQ;
import com.tencent.gqq2008.core.im.ReservedBuddyRecord;
import com.tencent.q5.util.TcpSocket;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StandInServer;

/**
 * Base of the tests that run the app under Robolectric against the stand-in servers: starts them,
 * points the app's settings at them, and drives the screens as a user would. Each test class runs in
 * a JVM of its own (the app keeps its core in statics).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** A licence for tests only: the program supplies none. */
	protected static final String TEST_LICENCE = "test-licence-016";
	/**
	 * Accounts known to the server; tests use them both as the app's login and as peers the server
	 * logs in or sends from.
	 */
	protected static final long ALICE = 100001, BOB = 100002, CAROL = 100003;
	protected StandInServer server;
	protected Application app;

	@Before
	public void startServers() throws Exception {
		// The server starts first because the property values below come from it.
		server = StandInServer.start();
		// Set before any activity is built in the test, so the URLs are in place when the login
		// screen starts.
		System.setProperty("q5.configUrl", server.configUrl());
		System.setProperty("q5.skinListUrl", server.skinListUrl());
		app = RuntimeEnvironment.getApplication();
		// the system binds QQService for LoginActivity; Robolectric needs its binder handed in
		QQService service = Robolectric.setupService(QQService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QQService.class),
				service.onBind(new Intent()));
	}

	@After
	public void stopServers() throws Exception {
		// A core exists only if the test built one; without it, only the server and the statics
		// are reset.
		if (UICore.getCore() != null) {
			UICore.getCore().stop();
			UICore.getInstance().ExitQQ();
			// the core's socket thread goes on reading after ExitQQ: end it, or a late message makes
			// UICore.core() build a core for the next test, with this test's config server gone
			CommEngine engine = (CommEngine) getStatic(QQ.class, "commEngine");
			// The socket is read before abortImSocket so that its read thread can still be joined
			// afterwards.
			TcpSocket socket = (TcpSocket) field(CommEngine.class, "imSocket").get(engine);
			engine.abortImSocket();
			// With no socket there is no thread to join; the join is capped at 10000 ms so the
			// teardown cannot wait forever.
			if (socket != null)
				((Thread) field(TcpSocket.class, "readThread").get(socket)).join(10000);
		}
		server.stop();
		// the app keeps its core and database in statics: give the next test of this JVM fresh ones
		setStatic(UICore.class, "ins", new UICore());
		// The record store is reset by nulling its database and clearing the opened-record list in
		// place.
		setStatic(com.tencent.util.mockrms.RecordStore.class, "database", null);
		((java.util.List<?>) getStatic(com.tencent.util.mockrms.RecordStore.class, "openedRecord")).clear();
		setStatic(com.tencent.q5.util.QRmsProxy.class, "rs", null);
		((java.util.List<?>) getStatic(ReservedBuddyRecord.class, "unsavedServerMsg")).clear();
		// server10000 is rebuilt through the private (long, String) constructor with uin 10000 and
		// NAME_10000, so system-message state from this test does not carry over.
		java.lang.reflect.Constructor<ReservedBuddyRecord> system = ReservedBuddyRecord.class
				.getDeclaredConstructor(long.class, String.class);
		system.setAccessible(true);
		Class<?> buddies = Class.forName("com.tencent.gqq2008.core.im.BuddyController");
		setStatic(buddies, "server10000", system.newInstance(10000L, getStatic(buddies, "NAME_10000")));
	}

	/**
	 * Returns the field made accessible, private or static alike; it searches only fields declared
	 * on c itself, not inherited ones, and throws NoSuchFieldException for an unknown name.
	 */
	protected static java.lang.reflect.Field field(Class<?> c, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Static fields take a null receiver.
	 */
	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		field(c, name).set(null, value);
	}

	private static Object getStatic(Class<?> c, String name) throws Exception {
		return field(c, name).get(null);
	}

	/** Runs the main looper until the condition holds, as the app's threads post to it. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 40 s, idling the main looper each round so the callbacks the
		// app's threads posted can run; the final idle drains whatever the last round queued.
		long end = System.currentTimeMillis() + 40000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity the app started last, created and resumed. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so each started screen can be taken only
		// once; a missing intent or one for another class fails the test.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
		// setup() creates, starts and resumes the activity with the started intent, so its extras
		// reach the new screen.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The login screen with its deferred set-up done; the core exists then, so the test licence is set. */
	protected LoginActivity openLogin() throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		// Waiting for the config fetch also means the server has answered before the test types
		// anything.
		waitFor(() -> QQ.config.isGetConfigFinished());
		QQ.lc = TEST_LICENCE;
		return c.get();
	}

	/** Types account and password and presses login: the login process screen that it opens. */
	protected LoginProcessActivity pressLogin(LoginActivity login, long uin, String pwd, boolean savePwd) {
		((EditText) login.findViewById(R.id.login_edit_account)).setText(uin == 0 ? "" : String.valueOf(uin));
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText(pwd);
		((CheckBox) login.findViewById(R.id.login_cb_savepwd)).setChecked(savePwd);
		// performClick runs the login handler at once, so the started intent is already there for
		// next.
		login.findViewById(R.id.login_btn_login).performClick();
		return next(login, LoginProcessActivity.class);
	}

	/** Logs in through the screens and returns the contact list it opens. */
	protected ContactListActivity loginAs(long uin, String pwd) throws Exception {
		final LoginProcessActivity process = pressLogin(openLogin(), uin, pwd, false);
		// peek leaves the intent in place, so next can still take it after the wait.
		waitFor(() -> shadowOf(process).peekNextStartedActivity() != null);
		return next(process, ContactListActivity.class);
	}

	/**
	 * An id missing from the layout gives a null view and a NullPointerException here.
	 */
	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}
}
