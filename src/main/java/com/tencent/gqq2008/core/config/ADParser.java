/*
 * Each line of the text is handled on its own, so one text can carry several actions; they run in
 * order, each through Config.ui.
 */
package com.tencent.gqq2008.core.config;

/**
 * Carries out an action from the servers (a login's activation text, a config entry's action)
 * through the UI. An action is a line of fields split by '|':
 *   SMS|number|text   sends text to number by SMS
 *   WAP|1|url         opens url in the app's browser (2: in the system's)
 *   HTTP|url          requests url
 * Other lines, such as the text shown to the user, are passed over.
 */
public class ADParser {

	public static void parseSingleAD(String ad) {
		// Without a UI nothing can be shown or sent, so the whole text is dropped.
		if (ad == null || Config.ui == null) {
			return;
		}
		String[] lines = ad.split("\n");
		for (int i = 0; i < lines.length; i++) {
			// The limit of 3 keeps any '|' that appears inside an SMS text or a WAP address; an
			// HTTP line with a second '|' splits into three fields and is passed over.
			String[] f = lines[i].trim().split("\\|", 3);
			if (f.length == 3 && f[0].equals("SMS")) {
				Config.ui.respSMS(f[1], f[2]);
			} else if (f.length == 3 && f[0].equals("WAP")) {
				// Any second field other than "2" opens in the app's browser; for example,
				// "WAP|2|u" calls respWAP("u", BROWSER_OUTWARD, false).
				int type = f[1].equals("2") ? UIInterface4ADConfig.BROWSER_OUTWARD
						: UIInterface4ADConfig.BROWSER_NEST;
				Config.ui.respWAP(f[2], type, false);
			} else if (f.length == 2 && f[0].equals("HTTP")) {
				Config.ui.respHTTP(f[1]);
			}
		}
	}
}
