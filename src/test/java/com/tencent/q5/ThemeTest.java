/*
 * Opens the skin list through splash, login and settings, then takes one skin from listed to
 * downloaded, installed and applied. It also checks that the bundled list survives a failed
 * refresh. rows and names read the list's rows as text, while tap and confirmDownload return the
 * activity that a row tap or a dialog OK starts. The @Before step clears the statics the skin
 * screen keeps, so each test starts as at the screen's first opening.
 */
package com.tencent.q5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.q5.skindownload.SkinlistItem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

public class ThemeTest extends AppTest {
	private SettingManagerActivity settings;

	@Before
	public void freshSkinList() throws Exception { // the screen keeps the list and its first start in statics
		// Static state outlives a test in the same run, so without this reset the second test
		// would open with the first one's list.
		ThemeSettingActivity.mySkinlistItems = null;
		// isFirstStart is private, so it is set through reflection.
		java.lang.reflect.Field first = ThemeSettingActivity.class.getDeclaredField("isFirstStart");
		first.setAccessible(true);
		first.set(null, true);
	}

	/** Starts the app at its splash screen, which copies the bundled skin list, then opens the skin list. */
	private ThemeSettingActivity openThemes() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		ContactListActivity list = loginAs(ALICE, "alice1");
		click(list, R.id.to_sys_option_area);
		// Kept in a field because themes() resumes this screen at the end to see it restart.
		settings = next(list, SettingManagerActivity.class);
		click(settings, R.id.themeSettingItem);
		return next(settings, ThemeSettingActivity.class);
	}

	private static ListView rows(ThemeSettingActivity themes) {
		return (ListView) ((ViewGroup) themes.findViewById(R.id.qq_body)).getChildAt(0);
	}

	/**
	 * Joins the row texts with ";" after idle lays the rows out; two rows give "深海之城;海洋蓝;".
	 */
	private static String names(ListView rows) {
		idle();
		String s = "";
		for (int i = 0; i < rows.getChildCount(); i++)
			s += ((TextView) rows.getChildAt(i).findViewById(R.id.TextView01)).getText() + ";";
		return s;
	}

	/** Presses OK in the download dialog: the activity that the download starts once a mirror answers. */
	private Intent confirmDownload(ThemeSettingActivity themes) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.qq_dialog_ok_btn_id).performClick();
		// peek waits without taking the intent; get then takes it, so a later check sees only
		// intents started afterwards.
		waitFor(() -> shadowOf(themes).peekNextStartedActivity() != null);
		return shadowOf(themes).getNextStartedActivity();
	}

	private static Intent tap(ThemeSettingActivity themes, int row) {
		ListView rows = rows(themes);
		idle();
		// Clicks at position row with id 0; the result is null when the tap starts no activity,
		// for example when it first opens a dialog.
		rows.performItemClick(rows.getChildAt(row), row, 0);
		return shadowOf(themes).getNextStartedActivity();
	}

	// J45 themes: default + the list refreshed from the net, download (browser), install (installer), apply
	@Test
	public void themes() throws Exception {
		ThemeSettingActivity themes = openThemes();
		waitFor(() -> names(rows(themes)).equals("深海之城;海洋蓝;"));
		assertNull(tap(themes, 1)); // asks first
		Intent browser = confirmDownload(themes);
		assertEquals("com.android.browser", browser.getComponent().getPackageName());
		assertEquals("http://127.0.0.1:" + server.httpPort() + "/skin/Skin_Blue_mdpi.apk", browser.getDataString());
		// With checks on, Robolectric throws when nothing resolves a started activity. The test
		// therefore registers another browser for ACTION_VIEW on the same link and expects an
		// intent with no component.
		shadowOf(app).checkActivities(true); // a device without the stock browser: another browser gets the link
		ResolveInfo other = new ResolveInfo();
		other.activityInfo = new ActivityInfo();
		other.activityInfo.packageName = "org.example.browser";
		other.activityInfo.name = "org.example.browser.Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, browser.getData()), other);
		assertNull(tap(themes, 1));
		Intent link = confirmDownload(themes);
		assertNull(link.getComponent());
		assertEquals(browser.getData(), link.getData());
		shadowOf(app).checkActivities(false);

		File apk = new File(Environment.getExternalStorageDirectory(), "download/Skin_Blue_mdpi.apk");
		apk.getParentFile().mkdirs();
		// 4096 zero bytes at the path the skin screen checks; after onResume, the next tap offers
		// to install the file instead of downloading it.
		Files.write(apk.toPath(), new byte[4096]); // what the browser downloads
		themes.onResume();
		Intent installer = tap(themes, 1);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("file://" + apk, installer.getDataString());
		assertEquals("application/vnd.android.package-archive", installer.getType());

		PackageInfo skin = new PackageInfo(); // what the installer installs
		skin.packageName = "com.tencent.q5.skin.blue";
		skin.versionCode = 2;
		// A package installed under the skin's name makes the row an installed skin, so the next
		// tap applies it.
		shadowOf(app.getPackageManager()).installPackage(skin);
		themes.onResume();
		Intent restart = tap(themes, 1); // not built: Robolectric gives another package no resources of its own
		assertEquals(ThemeSettingActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(themes.isFinishing());
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(themes);
		assertFalse(themes.loop.hasMessages(0)); // the closed screen refreshes no more
		// The applied skin is stored by package name under "skin" in QQSharePrefs.
		assertEquals(skin.packageName, app.getSharedPreferences("QQSharePrefs", 0).getString("skin", null));
		settings.onResume(); // the screen below restarts in the new skin, with its extras
		assertTrue(shadowOf(settings).getNextStartedActivity().getBooleanExtra(SettingManagerActivity.IS_SYS, false));
	}

	// the skin list when the refresh fails: the bundled list stays, and the retry dialog fetches it again
	@Test
	public void refreshFails() throws Exception {
		// The skin list is fetched from the address in this property; pointing it elsewhere makes
		// the refresh fail and brings up the error dialog.
		System.setProperty("q5.skinListUrl", server.skinListUrl() + ".gone");
		ThemeSettingActivity themes = openThemes();
		String error = app.getString(R.string.confirm_skindownloaderror_text);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && error.equals(((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.qq_dialog_msg_id)).getText().toString()));
		assertEquals("深海之城;清新绿;酷黑;", names(rows(themes)));
		// the net's list may be in before the rows are refilled from it: the rows shown still draw
		ThemeSettingActivity.mySkinlistItems = new ArrayList<SkinlistItem>(ThemeSettingActivity.mySkinlistItems.subList(0, 1));
		themes.onResume();
		assertEquals("深海之城;清新绿;酷黑;", names(rows(themes)));
		// Restores the working address before the dialog's OK retries the fetch.
		System.setProperty("q5.skinListUrl", server.skinListUrl());
		ShadowDialog.getLatestDialog().findViewById(R.id.qq_dialog_ok_btn_id).performClick();
		waitFor(() -> names(rows(themes)).equals("深海之城;海洋蓝;"));
	}
}
