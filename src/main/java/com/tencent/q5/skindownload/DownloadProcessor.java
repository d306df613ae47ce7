/*
 * Runs off the UI thread to load the skin list, from the cached skinconfig.xml or from the address
 * in the system property q5.skinListUrl. The bytes are read whole, then parsed into SkinlistItem
 * objects, one per skin tag. Only after a net list parses without error is it cached to the file
 * and needupdateTimeStamp set. The items are then published to ThemeSettingActivity and the
 * handler is told with 2, or with 3 or 5 when reading or parsing fails.
 */
package com.tencent.q5.skindownload;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Xml;

import com.tencent.q5.ThemeSettingActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the skin list, from the cached file or from the net, into
 * ThemeSettingActivity.mySkinlistItems. The list is
 * &lt;skinlist&gt;&lt;skin package="" alias="" file="" size="" url="" icon=""/&gt;...&lt;/skinlist&gt;;
 * icon names a picture in the files directory.
 */
public class DownloadProcessor implements Runnable {
	/** True when the last list came from the net, so its time is to be stored. */
	public static boolean needupdateTimeStamp = false;

	private final boolean fromLocal;
	private final Handler handler;
	private final File dir;

	public DownloadProcessor(boolean fromLocal, Handler handler, File dir) {
		this.fromLocal = fromLocal;
		this.handler = handler;
		this.dir = dir;
	}

	public void run() {
		File config = new File(dir, "skinconfig.xml");
		byte[] data;
		try {
			InputStream in = fromLocal ? new FileInputStream(config)
					: new URL(System.getProperty("q5.skinListUrl")).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[2048];
			// Copies in 2048-byte chunks until read returns zero or less, so the whole list is in
			// memory before parsing starts.
			for (int read; (read = in.read(buff)) > 0;)
				out.write(buff, 0, read);
			in.close();
			data = out.toByteArray();
		} catch (Exception e) {
			// Any read failure, a missing cache file or an absent property included, reports 3 and
			// leaves the earlier list in place.
			send(3);
			return;
		}
		ArrayList<SkinlistItem> items = new ArrayList<SkinlistItem>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(data), "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "skin".equals(parser.getName())) {
					items.add(new SkinlistItem(parser.getAttributeValue(null, "file"),
							parser.getAttributeValue(null, "size"), parser.getAttributeValue(null, "package"),
							parser.getAttributeValue(null, "alias"), parser.getAttributeValue(null, "url"),
							BitmapFactory.decodeFile(new File(dir, parser.getAttributeValue(null, "icon")).getPath())));
				}
			}
			// Stored only after the whole list parsed, so a list that fails to parse never
			// replaces the cached copy.
			if (!fromLocal) {
				FileOutputStream out = new FileOutputStream(config);
				out.write(data);
				out.close();
			}
		} catch (Exception e) {
			send(5);
			return;
		}
		needupdateTimeStamp = !fromLocal;
		ThemeSettingActivity.mySkinlistItems = items;
		send(2);
	}

	private void send(int what) {
		// With a null handler the list is still loaded and published, but nobody is told.
		if (handler != null)
			handler.sendEmptyMessage(what);
	}
}
