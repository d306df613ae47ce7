/*
 * Runs one pass from the launcher activity to the login progress screen and calls save after each
 * step, so the files show every screen in order. Before each save, the test advances the main
 * looper's clock or polls, so that delayed starts and background replies happen first. The NATIVE
 * graphics mode makes Canvas draw real pixels, which Robolectric's default mode does not.
 */
package com.tencent.q5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.tencent.gqq2008.core.im.QQ;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test (surefire's default run leaves Start*.java out): launches the app as Android
 * would, from the manifest's launcher activity, against the stand-in servers AppTest starts, follows
 * the screens it opens and saves a PNG of each in target/screens. It supplies no licence, so the login
 * it tries stops at the licence check.
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	private final File dir = new File("target/screens");
	/**
	 * Counts saves for the file prefix: with %02d the first save is 01-splash.png and the fifth
	 * 05-login-process-dialog.png, so the names sort in order.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		dir.mkdirs();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		save(splash.getWindow().getDecorView(), "splash");
		// Moves the main looper's clock 2.5 s ahead, so the splash's delayed start of the login
		// screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		LoginActivity login = next(splash, LoginActivity.class);
		waitFor(() -> QQ.config.isGetConfigFinished());
		save(login.getWindow().getDecorView(), "login");
		((EditText) login.findViewById(R.id.login_edit_account)).setText(String.valueOf(ALICE));
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText("alice1");
		save(login.getWindow().getDecorView(), "login-typed");
		login.findViewById(R.id.login_btn_login).performClick();
		LoginProcessActivity process = next(login, LoginProcessActivity.class);
		save(process.getWindow().getDecorView(), "login-process");
		// Polls for up to 120 s of real time until the progress screen shows a dialog or starts
		// another screen. idle runs posted main-thread work, and the sleep gives background
		// threads time.
		long end = System.currentTimeMillis() + 120000;
		while (ShadowDialog.getLatestDialog() == null && shadowOf(process).peekNextStartedActivity() == null
				&& System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(50);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// After a timeout with no dialog, nothing more is saved.
		if (dialog != null)
			save(dialog.getWindow().getDecorView(), "login-process-dialog");
	}

	/** Draws the view into a bitmap the size it was laid out at (or the screen's) and saves it as PNG. */
	private void save(View v, String name) throws Exception {
		idle();
		// A width of 0 means the view was never laid out. It is then measured at most as wide as
		// the screen, with any height, and laid out at that size.
		if (v.getWidth() == 0) {
			int w = app.getResources().getDisplayMetrics().widthPixels;
			v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		}
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File(dir, String.format("%02d-%s.png", ++shot, name));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + f);
	}
}
