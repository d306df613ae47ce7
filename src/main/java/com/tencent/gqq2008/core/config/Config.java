/*
 * The constructor stores the HTTP channel, the UI and the core in static fields and calls
 * QQ.setConfig, so static helpers such as generateWapUrl work only after one Config has been
 * built. start then layers three sources into the same static items: the built-in values, the
 * stored records, and finally the server's reply, which arrives later and is tracked by
 * isGetConfigFinished. Server choice, URLs and QQ-space entries are read straight from these
 * items, and type 7 selects the space entries in the index-based getters.
 */
package com.tencent.gqq2008.core.config;

import com.tencent.gqq2008.core.config.struct.BaseConf;
import com.tencent.gqq2008.core.config.struct.PicAndAdConf;
import com.tencent.gqq2008.core.config.struct.SMSConf;
import com.tencent.gqq2008.core.config.struct.SpaceConf;
import com.tencent.gqq2008.core.config.struct.TextConf;
import com.tencent.gqq2008.core.config.struct.URLConf;
import com.tencent.gqq2008.core.im.QQ;
import com.tencent.q5.util.HttpCommunicator;

/**
 * The client's config: the items kept in "qq_rms_config" and refreshed from the config server
 * at start, and what the core reads from them (IM servers, URLs, QQ-space entries).
 */
public class Config {
	/** Sent in the config request; 0 = the default screen. */
	public static byte SCREEN_SIZE_TYPE = 0;
	/** Index of the QQ-space entries in getNums, getImgDesc and doAdAction. */
	private static final int SPACE_CONFIG = 7;

	/**
	 * Set by the constructor; generateWapUrl reads it to choose how the session is added.
	 */
	public static QQ qq;
	public static UIInterface4ADConfig ui;
	public static HttpCommunicator httpComm;
	/**
	 * Made anew by each constructor; start and the server getters go through it.
	 */
	public static ConfigManager manager;

	// Each item takes its record id from ConfigManager.regRmsKey when made, so the items are
	// made once per process, always in this order.
	public static TextConf imServerConfig = new TextConf(ConfigParser.WCID_SERVER_LIST, (byte) 0);
	public static TextConf relayServerConfig = new TextConf(ConfigParser.WCID_SERVER_LIST, (byte) 1);
	public static TextConf operateInfoConfig = new TextConf(ConfigParser.WCID_INFO_TEXT, (byte) 3);
	public static TextConf vipConfig = new TextConf(ConfigParser.WCID_VIP_TEXT, (byte) 4);
	public static URLConf urlConfig = new URLConf(ConfigParser.WCID_URL, (byte) 0);
	public static SpaceConf spaceConfig = new SpaceConf(ConfigParser.WCID_QQ_SPACE, (byte) 0);
	public static SMSConf smsConfig = new SMSConf(ConfigParser.WCID_SMS_CONFIG, (byte) 0);
	public static PicAndAdConf otherListPicConfig = new PicAndAdConf(ConfigParser.WCID_AD_PIC_NEW, (byte) 0);
	public static PicAndAdConf flashLogoConfig = new PicAndAdConf(ConfigParser.WCID_AD_PIC, (byte) 0);
	/**
	 * This is the order in which start initialises the items and hands them to getConfig.
	 */
	public static BaseConf[] configItems = { imServerConfig, relayServerConfig, operateInfoConfig,
			vipConfig, urlConfig, spaceConfig, smsConfig, otherListPicConfig, flashLogoConfig };

	public Config(HttpCommunicator comm, UIInterface4ADConfig uiInterface, QQ core) {
		// Building a second Config replaces all four static fields, so the static helpers see the
		// Config built last.
		httpComm = comm;
		ui = uiInterface;
		qq = core;
		manager = new ConfigManager();
		QQ.setConfig(this);
	}

	/**
	 * Starts from the built-in items, takes the stored ones over them and asks the config server
	 * for newer ones; login waits for its answer (isGetConfigFinished).
	 */
	public void start() {
		for (int i = 0; i < configItems.length; i++) {
			// The order matters: init resets every item first, and only then may initConfig and
			// getConfig replace what init left.
			configItems[i].init();
		}
		manager.initConfig();
		manager.getConfig(configItems);
	}

	public boolean isGetConfigFinished() {
		return manager.isGetConfigFinished();
	}

	public String firstIMServer() {
		// No current server is passed, as this is the first pick and none is to be excluded.
		return manager.randomServer(imServerConfig, null);
	}

	/**
	 * Drops current and picks another server; "" when none is left. The list then comes back as
	 * stored, not as built in, so the next round tries the configured servers again.
	 */
	public String nextIMServer(String current) {
		String url = manager.randomServer(imServerConfig, current);
		// Both null and empty count as exhausted; the list is reloaded, but the empty result is
		// still returned, so the caller sees that the round has ended.
		if (url == null || url.length() == 0) {
			initIMServer();
		}
		return url;
	}

	/** The IM server list as stored (the built-in one when nothing is stored). */
	public void initIMServer() {
		manager.initConfig();
	}

	public String firstRelayServer() {
		return manager.randomServer(relayServerConfig, null);
	}

	/** The address of URL type id + 1 (URLConf keeps type t at index t - 1). */
	public String getUrl(byte id) {
		return urlConfig.getUrl(id);
	}

	public int getNums(int type) {
		// Only type 7 has entries; any other type reports 0, for example getNums(3) is 0.
		return type == SPACE_CONFIG ? spaceConfig.getItemNum() : 0;
	}

	public long getUin4Space(int index) {
		return spaceConfig.getUin(index);
	}

	public String getImgDesc(int type, int index) {
		// Other types have no titles and give "".
		return type == SPACE_CONFIG ? spaceConfig.getTitle(index) : "";
	}

	public short getFaceID4Space(int index) {
		return spaceConfig.getFaceID(index);
	}

	/** Runs the action of entry index of the given config (ADParser's form). */
	public void doAdAction(int type, int index) {
		// Other types run nothing. An index out of range gives "" from getAction, which
		// parseSingleAD reads as one empty line and so runs no action.
		if (type == SPACE_CONFIG) {
			ADParser.parseSingleAD(spaceConfig.getAction(index));
		}
	}

	/**
	 * Adds the session to a WAP address: the 3g sid while the login's short key is missing, the
	 * g_key made from it otherwise; then the scene (g_q).
	 */
	public static String generateWapUrl(String url, int scene, String postfix) {
		// Needs qq, so a Config must be constructed first. The choice is made on every call, so a
		// URL built before the short key is there carries the sid.
		String result = qq.needUrlBySid() ? ConfigManager.generateWapUrlSid(url, postfix)
				: ConfigManager.generateWapUrlShortKey(url, postfix);
		// The scene is appended after the session part, whichever session part was chosen.
		return ConfigManager.appendSceneUrl(result, scene);
	}
}
