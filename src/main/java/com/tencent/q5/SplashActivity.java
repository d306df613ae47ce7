/*
 * Shows a full-screen splash layout, using a separate layout when isHdpiScreen says so, and after
 * 2.5 seconds runs one-time setup, starts LoginActivity and finishes. The setup runs when the
 * stored version string differs from the current one: it copies the skin config and two cached
 * images from assets into the files directory and requests a skin. On the very first launch it
 * also asks the home screen to add a shortcut.
 */
package com.tencent.q5;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.q5.skindownload.SkinDownLoad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashActivity extends QqActivity {
	String FIRST_RUN_TAG = "qq_launched";
	String QQ_VERSION = "qq_version";
	String PREFS_NAME = "QQ";
	/**
	 * Delivers the delayed message 2 that ends the splash.
	 */
	Handler splashHandler;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int splashLayout = R.layout.splash_layout;
		if (isHdpiScreen()) {
			splashLayout = R.layout.splash_layout_hdpi;
		}
		this.isIgnoreOrientation = true;
		setContentView(splashLayout);

		SkinDownLoad.initialize(this);
		splashHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 2:
						doAtFirstRun();
						Intent i = new Intent(SplashActivity.this, LoginActivity.class);
						SplashActivity.this.startActivity(i);
						finish();
						break;
				}
			}
		};
		splashHandler.sendEmptyMessageDelayed(2, 2500);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending message so leaving the splash early does not still open the login
		// screen.
		splashHandler.removeMessages(2);
		super.onDestroy();
	}

	private void doAtFirstRun() {
		// Restore preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// A fresh install has no stored version, so its "" default never matches and setup runs.
		if (!"Build0193".equals(settings.getString(QQ_VERSION, ""))) {
			this.initSkinXML();
			editor.putString(QQ_VERSION, "Build0193");
			// Kept apart from the version check so the shortcut is created once, not again after
			// each version change.
			if (!settings.getBoolean(FIRST_RUN_TAG, false)) {
				editor.putBoolean(FIRST_RUN_TAG, true);
				createShortcut();
			}
			// Preferences are written only when the version changed.
			editor.commit();
		}
	}

	/**
	 * Copies an asset into the app's files directory in 2 KB chunks; any exception is swallowed.
	 */
	private void transferFile(String src, String des) {
		try {
			InputStream initStream = getAssets().open(src);
			File file = new File(getFilesDir(), des);
			OutputStream out = new FileOutputStream(file);
			byte buff[] = new byte[2048];
			int read = 0;
			while (true) {
				read = initStream.read(buff);
				if (read < 0) {
					break;
				}
				out.write(buff, 0, read);
			}
			initStream.close();
			out.close();
		} catch (Exception e) {
		}
	}

	private void initSkinXML() {
		DisplayMetrics dm = SkinDownLoad.getDisplayMetrics(this);
		getFilesDir().mkdirs();
		String test="";
		if(isTestVersion){
			test="_test";
		}
		// A screen 480 pixels high gets "skinconfig_mdpi.xml" ("skinconfig_mdpi_test.xml" when
		// isTestVersion); any other height gets the hdpi file.
		String initXml = "skinconfig_" + ((dm.heightPixels == 480) ? "mdpi" : "hdpi") + test+".xml";
		
		transferFile(initXml, "skinconfig.xml");
		transferFile("cache_green.png", "Green.png");
		transferFile("cache_black.png", "Black.png");
		SkinDownLoad.getInstance().getSkin(false, null, this);
	}

	private void createShortcut() {
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		// The shortcut relaunches this splash activity as a launcher entry.
		shortcutIntent.setClassName(this, this.getClass().getName());
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Intent shortcutInstallIntent = new Intent();
		shortcutInstallIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		shortcutInstallIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
		shortcutInstallIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
		// Broadcast action a launcher listens for to install the shortcut.
		shortcutInstallIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		this.sendBroadcast(shortcutInstallIntent);
	}
}
