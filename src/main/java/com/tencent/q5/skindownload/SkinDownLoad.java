/*
 * Starts loading the skin list: one lazily made instance wraps each request in a DownloadProcessor
 * that gets the handler, the flag and the app's files directory. The processor runs on the
 * caller's thread for the local file, or on a new thread for the network. A helper also reads the
 * default display's metrics.
 */
package com.tencent.q5.skindownload;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Gets the list of skins: from files/skinconfig.xml, or from the address in the Java system
 * property "q5.skinListUrl" and then cached in that file. The list goes to
 * ThemeSettingActivity.mySkinlistItems before the handler gets message 2; 3 means the list could not
 * be had, 5 that it could not be read.
 */
public class SkinDownLoad {
	/**
	 * Made by the first getInstance call and kept for the life of the process.
	 */
	private static SkinDownLoad ins;

	private SkinDownLoad() {
	}

	/**
	 * The context is not used; this only makes sure the single instance exists.
	 */
	public static void initialize(Context context) {
		getInstance();
	}

	public static SkinDownLoad getInstance() {
		if (ins == null)
			ins = new SkinDownLoad();
		return ins;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * The file is read at once, the net is asked on a thread of its own; the handler may be null.
	 */
	public void getSkin(boolean fromLocal, Handler handler, Context context) {
		// The files directory is where skinconfig.xml is read and cached.
		DownloadProcessor processor = new DownloadProcessor(fromLocal, handler, context.getFilesDir());
		if (fromLocal)
			processor.run();
		else
			new Thread(processor).start();
	}
}
