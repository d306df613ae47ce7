/*
 * Keeps configuration items in a record store and refreshes them from a config server. initConfig
 * reads each item's saved bytes by its key, and saveConfigItem writes them back. getConfig posts a
 * request built from the items, then waits for either a timer task or the HTTP callbacks (decode,
 * handleError) to end the wait through getConfigFinished. The timer and decode both lock on
 * locker, so a reply that arrives after the timer ended the wait is ignored. Static helpers build
 * WAP URLs that carry a session id or an encrypted short key.
 */
package com.tencent.gqq2008.core.config;

import com.tencent.gqq2008.core.comm.util.Cryptor;
import com.tencent.gqq2008.core.config.struct.BaseConf;
import com.tencent.gqq2008.core.config.struct.TextConf;
import com.tencent.gqq2008.core.im.QQ;
import com.tencent.q5.util.HttpMsg;
import com.tencent.q5.util.IProcessor;
import com.tencent.q5.util.Tools;
import com.tencent.util.mockrms.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.TimerTask;

public class ConfigManager implements IProcessor {
	private static final int MAX_WAIT_TIME = 30;
	// placeholder key
	public static final byte[] encryptKey = new byte[] { 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00 };

	private static final String CONFIG_URL = "http://conf.3g.qq.com/newConf/n";
	private static final byte CONDITION_ASK = 2;
	private static final byte CONDITION_FORCE = 0x01;
	/**
	 * The counter is shared by every caller of regRmsKey and only increases, so each call returns
	 * a new key, starting at 1.
	 */
	private static int rms_key_seed = 1;//mapping 默认从1开始

	public static final int regRmsKey() {
		return rms_key_seed++;
	}

	public UpdateStruct updateStruct = new UpdateStruct();

	public void initConfig() {
		// 加载每一个配置项
		for (int i = 0; i < Config.configItems.length; i++) {
			BaseConf item = Config.configItems[i];
			loadConfigItem(item);

			// An item that loaded no entries, or that reports itself out of date, is reset with
			// init rather than kept as read.
			if (item.getItemNum() <= 0 || item.isOutDate()) {
				item.init();
			}
		}
	}

	private void loadConfigItem(BaseConf item) {
		RecordStore rs = null;
		byte[] data = null;
		try {
			// Every failure is swallowed, so data stays null and the item is left to the default
			// handling in initConfig.
			rs = RecordStore.openRecordStore("qq_rms_config", true);
			data = rs.getRecord(item.getKey());
		} catch (Throwable e) {
		} finally {
			if (rs != null) {
				rs.closeRecordStore();
			}
		}

		// A zero-length record is treated as nothing saved, because saveConfigItem fills a fresh
		// store with empty records.
		if (data != null && data.length > 0) {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					data));
			try {
				item.setData(dis);
			} catch (IOException e) {
			} finally {
				if (dis != null) {
					try {
						dis.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	public void saveAllConfigItem() {
		for (int i = 0; i < Config.configItems.length; i++) {
			saveConfigItem(Config.configItems[i]);
		}
	}

	public void saveConfigItem(BaseConf item) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] data = null;
		try {
			item.getData(new DataOutputStream(baos));
			baos.flush();
			data = baos.toByteArray();
		} catch (IOException e) {
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
		}

		if (data != null) {
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore("qq_rms_config", true);

				// 第一次需要放配置项
				int num = rs.getNumRecords();
				// An empty store gets one empty record per config item, so that setRecord can
				// address an item's key as an existing record id.
				if (num == 0) {
					for (int i = 0; i < Config.configItems.length; i++) {
						rs.addRecord(new byte[0], 0, 0);
					}
				}

				rs.setRecord(item.getKey(), data, 0, data.length);
			} catch (Throwable e) {
			} finally {
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
		}
	}

	// fields
	private boolean isGetConfigFinished = false;
	/**
	 * This zero-length array is used only as a monitor, shared by the timer task and decode.
	 */
	private int[] locker = new int[0];

	public void getConfig(BaseConf items[]) {
		// The flag is reset before sending, so a reply to this request is not dropped by an
		// earlier finish.
		isGetConfigFinished = false;

		byte[] data = ConfigParser.makePackage(items);
		// The system property "q5.configUrl" points the request at another config server.
		HttpMsg msg = new HttpMsg(System.getProperty("q5.configUrl", CONFIG_URL), data, this, true);
		Config.httpComm.sendMsg(msg);

		Config.ui.schedule(new TimerTask() {
			int counter = 0;

			// Counter
			public void run() {
				// Each run counts one tick. After MAX_WAIT_TIME ticks the wait ends as though a
				// reply had come; a reply or an error that ended it first just stops the task.
				synchronized (locker) {
					counter++;
					// A reply or an error that already finished the wait ends the task without a
					// second call to getConfigFinished. Because counter must exceed 30, the
					// timeout fires on the 31st run.
					if (isGetConfigFinished) {
						this.cancel();
					} else if (counter > MAX_WAIT_TIME) {
						getConfigFinished();
						this.cancel();
					}
				}
			}
		}, 1000, false);
	}

	public boolean isGetConfigFinished() {
		return isGetConfigFinished;
	}

	public void getConfigFinished() {
		isGetConfigFinished = true;
		// callback
		Config.qq.notifyGetConfigFinished();
	}

	public boolean checkUpdate() {
		return false;
	}

	public String randomServer(TextConf item, String lastUrl) {
		if (item == null) {
			return null;
		}
		// 删除上次的
		if (lastUrl != null && lastUrl.length() > 0) {
			item.removeText(lastUrl);
		}

		// 还有再随机出一个
		if (item.getItemNum() > 0) {
			// nextInt() % n can be negative, and abs maps it into 0..n-1. For example, with 3
			// servers, -7 % 3 = -1, which gives index 1.
			int index = Math.abs((new Random()).nextInt() % item.getItemNum());
			return item.getText(index);
		}

		// 没有配置项,或者已经遍历到最后一个,重新初始化
		item.init();
		return "";
	}

	static String generateWapUrlSid(String urlOriginal, String postFix)
	{
		final StringBuffer urlModified = new StringBuffer()
				.append(urlOriginal.trim());
		final String SID = Config.qq.get3gSidUIN()[1];

		String UA = System.getProperty("microedition.platform");
		String IME = System.getProperty("com.nokia.mid.imei");

		// Given "a/b", the result is "a/b?3g_sid=SID&s_ua=UA". If the URL already has a query
		// ending in "3g_sid=", only the id is appended.
		if (urlOriginal.indexOf('?') > 0) { // there is params
			if (urlOriginal.endsWith("3g_sid=")) {
				urlModified.append(SID);
			} else {
				urlModified.append('&').append("3g_sid=").append(SID);
			}
		} else {
			urlModified.append('?').append("3g_sid=").append(SID);
		}

		urlModified.append("&s_ua=").append(UA);
		if (IME != null) {
			urlModified.append("&s_ime=").append(IME);
		}

		// The postfix is trimmed and joined with '&' if it lacks one, so "x=1" and "&x=1" give the
		// same result.
		if (postFix != null) {
			String s = postFix.trim();
			if (s.length() > 0) {
				if (s.charAt(0) != '&') {
					urlModified.append('&');
				}
				urlModified.append(s);
			}
		}

		return urlModified.toString();
	}

	static String generateWapUrlShortKey(String urlOriginal, String postFix) {
		final StringBuffer urlModified = new StringBuffer()
				.append(urlOriginal.trim());
		final String g_key = generateWapShortKey();
		final String SID = Config.qq.get3gSidUIN()[1];

		String UA = System.getProperty("microedition.platform");
		String IME = System.getProperty("com.nokia.mid.imei");

		if (urlOriginal.indexOf('?') > 0) { // there is params
			if (urlOriginal.endsWith("g_key=")) {
				urlModified.append(g_key);
			} else {
				urlModified.append('&').append("g_key=").append(g_key);
			}
		} else {
			urlModified.append('?').append("g_key=").append(g_key);
		}

		urlModified.append("&s_ua=").append(UA);
		if (IME != null) {
			urlModified.append("&s_ime=").append(IME);
		}

		if (postFix != null) {
			String s = postFix.trim();
			if (s.length() > 0) {
				if (s.charAt(0) != '&') {
					urlModified.append('&');
				}
				urlModified.append(s);
			}
		}

		// The session id is added only when it is real and when the URL stays within 255
		// characters. For example, a 240-character URL plus 8 characters of "&3g_sid=" plus an
		// 8-character id comes to 256, so the id is skipped.
		if (SID.length() != 0 && !SID.equals("00")
				&& urlModified.length() + SID.length() + ("&3g_sid=").length() <= 255) {
			urlModified.append("&3g_sid=").append(SID);
		}
		return urlModified.toString();
	}

	static String appendSceneUrl(String url, int scene) {
		// A URL that already carries g_q= is returned unchanged, and a non-positive scene adds
		// nothing.
		if (scene > 0 && url.indexOf("g_q=") == -1) {
			if (url.indexOf('?') > 0) {
				if (url.endsWith("g_q=")) {
					url += scene;
				} else {
					url += "&g_q=" + scene;
				}
			} else {
				url += "?g_q=" + scene;
			}
		}
		return url;
	}

	private static String generateWapShortKey() {
		// The layout is 4 bytes of the uin, 4 bytes of the signature (zeros when none is
		// available) and 16 bytes from the lc string, for 24 bytes in all before encryption.
		byte[] g_key = new byte[24];
		int offset = 0;
		long uin = QQ.getSelfUin();

		byte[] sig;
		if (Config.qq == null
				|| Config.qq.getShortKey().length == 0) {
			sig = new byte[4];
		} else {
			sig = Config.qq.getShortKey();
		}

		byte[] lc;
		try {
			lc = QQ.lc.getBytes("ISO8859_1");
		} catch (UnsupportedEncodingException e) {
			lc = QQ.lc.getBytes();
		}

		Tools.DWord2Byte(g_key, offset, uin);
		offset += 4;

		Tools.copyData(g_key, offset, sig, sig.length);
		offset += 4;
		Tools.copyData(g_key, offset, lc, lc.length);
		offset += 16;

		// The encrypted bytes are returned as a hex string so they can sit in a URL query.
		g_key = new Cryptor().encrypt(g_key, encryptKey);
		return Tools.toHexStr(g_key);
	}

	public void decode(HttpMsg msg, byte[] buf) {
		synchronized (locker) {
			try {
				// Once the wait is finished, whether by timeout, error or an earlier reply, later
				// replies are skipped.
				if (msg != null && msg.getData() != null && buf != null
						&& !isGetConfigFinished) {
					ConfigRespStruct pkg = new ConfigRespStruct();
					// If parsing throws a RuntimeException, it is caught below without finishing,
					// which leaves the timer to end the wait.
					ConfigParser.parseConfig(buf, pkg);

					// 需不需要更新
					checkUpdate();

					getConfigFinished();
				}
			} catch (RuntimeException e) {
			}
		}
	}

	/**
	 * An error ends the wait at once, without taking locker or checking whether the wait is
	 * already finished.
	 */
	public void handleError(HttpMsg msg, String errMsg) {
		getConfigFinished();
	}

	public boolean statusChanged(HttpMsg msg, int resultCode) {
		return true;
	}

	class UpdateStruct {
		public String updateDescription = "";
		public byte respCondition = 0;
		public byte respType = 0;
		public String updateDest = "";
	}
}
