// A stand-in for the app's servers, for tests and local runs: the IM server (TCP, see ImSession) and
// the config server (HTTP, which also serves custom-face pictures and the skin list and takes login error
// reports). Not a real server.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.gqq2008.core.comm.util.Cryptor;
import com.tencent.gqq2008.core.comm.util.MD5;
import com.tencent.q5.util.Tools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;

/**
 * Starts both sides on loopback ports, holds the state read from the data file (stubs/accounts.txt) plus
 * what clients change, and can act for an account of its data. The client finds the config side through
 * the system property "q5.configUrl" (configUrl()) and the skin list through "q5.skinListUrl"
 * (skinListUrl()); the config reply names the IM side. Custom faces are fetched from port 80 of the
 * address the IM side gives (127.0.0.1), so they are served only when the HTTP side runs on port 80.
 */
public class StandInServer {
	/**
	 * Types of the 0x56 pushes: chat text, chat-group message, and notices from the other account as
	 * MsgController reads them (accepted your request, refused it, your add passed, asks to add you with
	 * the note as text, added you, any other notice).
	 */
	public static final int MSG_CHAT = 9, MSG_GROUP = 0x2B, NOTICE_ACCEPTED = 1, NOTICE_DENIED = 2,
			NOTICE_ADD_PASSED = 3, NOTICE_REQUEST = 7, NOTICE_ADDED_YOU = 8, NOTICE_OTHER = 0x0A;
	/** The 16-byte font trailer a client appends to chat text (CommEngine.sendClientMsg). */
	static final byte[] FONT = { 0, 0x20, 0, 0, 9, 0, 0, 0, 0, (byte) 0x86, 2, (byte) 0x8b, 0x5b, 0x53, 0x4f, 0x0d };

	final Map<Long, Account> accounts = new TreeMap<Long, Account>();
	final Map<Long, Group> groups = new TreeMap<Long, Group>();
	String[] provinces = new String[0];
	private final File dir;
	private ServerSocket im;
	private HttpServer http;
	private final List<ImSession> sessions = new ArrayList<ImSession>();
	private final List<String> errorReports = new ArrayList<String>();

	static class Account {
		final long uin;
		final Map<String, String> f;
		final TreeMap<Long, Integer> friends = new TreeMap<Long, Integer>();
		final TreeMap<Integer, String> categories = new TreeMap<Integer, String>();
		final TreeMap<Long, String> memos = new TreeMap<Long, String>();
		final Map<Long, Integer> masks = new HashMap<Long, Integer>();
		final Set<Long> askedBy = new HashSet<Long>();
		final List<Object[]> offline = new ArrayList<Object[]>();
		int status = 20;
		long sigSeq = 1;
		ImSession conn;

		Account(Map<String, String> f) {
			this.f = f;
			uin = Long.parseLong(f.get("uin"));
			for (String[] p : pairs(get("friends"))) friends.put(Long.parseLong(p[0]), Integer.parseInt(p[1]));
			for (String[] p : pairs(get("categories"))) categories.put(Integer.parseInt(p[0]), p[1]);
			for (String[] p : pairs(get("memos"))) memos.put(Long.parseLong(p[0]), p[1]);
		}

		String get(String k) {
			String v = f.get(k);
			return v == null ? "" : v;
		}

		int num(String k) {
			return get(k).isEmpty() ? 0 : Integer.parseInt(get(k));
		}
	}

	static class Group {
		final long uin, code, owner;
		final String name, memo;
		final List<Long> members = new ArrayList<Long>();
		long msgSeq;

		Group(Map<String, String> f) {
			uin = Long.parseLong(f.get("uin"));
			code = Long.parseLong(f.get("code"));
			owner = Long.parseLong(f.get("owner"));
			name = f.get("name");
			memo = f.containsKey("memo") ? f.get("memo") : "";
			for (String m : f.get("members").split(",")) members.add(Long.parseLong(m.trim()));
		}
	}

	static List<String[]> pairs(String s) {
		List<String[]> l = new ArrayList<String[]>();
		for (String p : s.split(",")) {
			int i = p.indexOf(':');
			if (i > 0) l.add(new String[] { p.substring(0, i).trim(), p.substring(i + 1).trim() });
		}
		return l;
	}

	public StandInServer(File data) throws IOException {
		dir = data.getAbsoluteFile().getParentFile();
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			int sp = line.indexOf(' ');
			Map<String, String> f = new HashMap<String, String>();
			for (String p : line.substring(sp + 1).split("\\|")) {
				int e = p.indexOf('=');
				f.put(p.substring(0, e).trim(), p.substring(e + 1).trim());
			}
			String kind = line.substring(0, sp);
			if (kind.equals("account")) {
				Account a = new Account(f);
				accounts.put(a.uin, a);
			} else if (kind.equals("group")) {
				Group g = new Group(f);
				groups.put(g.uin, g);
			} else if (kind.equals("provinces")) {
				provinces = f.get("names").split(",");
			}
		}
	}

	/** Both sides on free loopback ports, with the data of stubs/accounts.txt. */
	public static StandInServer start() throws IOException {
		return new StandInServer(new File("stubs/accounts.txt")).start(0, 0);
	}

	/** Both sides on the given loopback ports (0: a free one). */
	public StandInServer start(int imPort, int httpPort) throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		im = new ServerSocket(imPort, 50, lo);
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		http.createContext("/", this::http);
		http.start();
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = im.accept();
					ImSession c = new ImSession(this, s);
					synchronized (this) {
						sessions.add(c);
					}
					Thread r = new Thread(c, "stand-in IM " + s.getPort());
					r.setDaemon(true);
					r.start();
				}
			} catch (IOException e) {
				// stopped
			}
		}, "stand-in IM accept");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public int imPort() {
		return im.getLocalPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	/** The address of the config side, for the system property "q5.configUrl". */
	public String configUrl() {
		return "http://127.0.0.1:" + httpPort() + "/newConf/n";
	}

	/** The skin list (stubs/skinconfig.xml), for the system property "q5.skinListUrl". */
	public String skinListUrl() {
		return "http://127.0.0.1:" + httpPort() + "/skinconfig.xml";
	}

	public synchronized void stop() {
		try {
			im.close();
		} catch (IOException e) {
		}
		http.stop(0);
		for (ImSession s : new ArrayList<ImSession>(sessions)) s.close();
	}

	/** Runs the stand-in alone. Arguments (all optional): IM port, HTTP port, data file. */
	public static void main(String[] args) throws IOException {
		int imPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		File data = new File(args.length > 2 ? args[2] : "stubs/accounts.txt");
		StandInServer s = new StandInServer(data).start(imPort, httpPort);
		System.out.println("IM server: socket://127.0.0.1:" + s.imPort());
		System.out.println("config server (q5.configUrl): " + s.configUrl());
		System.out.println("skin list (q5.skinListUrl): " + s.skinListUrl());
	}

	// ---------------- acting for an account of the data ----------------

	/**
	 * Logs the account in (status 10 online, 30 away, 40 invisible) without a client; see received(). A
	 * client logged in as that account is forced offline (0x66), as by a second login.
	 */
	public synchronized void login(long uin, int status) {
		Account a = accounts.get(uin);
		ImSession s = new ImSession(this, null);
		s.uin = uin;
		s.acc = a;
		logon(s, a, status);
		flush(a);
	}

	public synchronized void logout(long uin) {
		Account a = accounts.get(uin);
		if (a.conn == null) return;
		// the socket stays open: closing it at once could reset the connection before the client reads 0x66
		a.conn.push(0x66, new byte[0], "forced offline");
		online(a, null, 20);
	}

	/** Asks the account's client, while online, for the code of its data (0x77 with the picture). */
	public synchronized void askCode(long uin) {
		Account a = accounts.get(uin);
		a.conn.askCode(a);
	}

	public synchronized void changeStatus(long uin, int status) {
		Account a = accounts.get(uin);
		online(a, a.conn, status);
	}

	/** Sends the text as a client does: UTF-16 with the font trailer. */
	public synchronized void sendMessage(long from, long to, String text) {
		message(accounts.get(from), to, new W().raw(Tools.Unicode2Byte(text)).raw(FONT).toByteArray());
	}

	/** Sends the text as a client does: the 10-byte prefix, UTF-16 and the font trailer. */
	public synchronized void sendGroupMessage(long from, long groupUin, String text) {
		byte[] m = new W().w(1).b(0).b(0).w(0).d(0).raw(Tools.Unicode2Byte(text)).raw(FONT).toByteArray();
		groupMessage(accounts.get(from), groups.get(groupUin), m);
	}

	/** As the add request 0x5C: 0 added, 1 needs verification, 2 already a friend, 3 refuses everyone. */
	public synchronized int addFriend(long from, long to) {
		return addFriend(accounts.get(from), to);
	}

	/** As 0x5D: code 2 asks to be added (with the note), 0 accepts, 1 denies the one who asked. */
	public synchronized void answerFriend(long from, long to, int code, String reason) {
		answerFriend(accounts.get(from), to, code, reason);
	}

	public synchronized void deleteFriend(long from, long to) {
		deleteFriend(accounts.get(from), to);
	}

	/** What reached an account logged in by login(): "msg FROM TEXT", "group CODE FROM TEXT", "notice TYPE FROM TEXT", "stat UIN STATUS". */
	public synchronized List<String> received(long uin) {
		ImSession s = accounts.get(uin).conn;
		return s == null ? new ArrayList<String>() : new ArrayList<String>(s.inbox);
	}

	/** The status others see (20 when offline or invisible). */
	public synchronized int status(long uin) {
		return seen(accounts.get(uin));
	}

	public synchronized boolean isFriend(long owner, long friend) {
		return accounts.get(owner).friends.containsKey(friend);
	}

	/** A field of the account as it is now, e.g. "signature". */
	public synchronized String field(long uin, String key) {
		return accounts.get(uin).get(key);
	}

	/** The mask the account set for the group (0x70: 0 closed, 1 open), null when none. */
	public synchronized Integer mask(long uin, long groupCode) {
		return accounts.get(uin).masks.get(groupCode);
	}

	public synchronized String memo(long owner, long friend) {
		return accounts.get(owner).memos.get(friend);
	}

	/** The bodies of the login error reports posted to the HTTP side, oldest first. */
	public synchronized List<String> errorReports() {
		return new ArrayList<String>(errorReports);
	}

	// ---------------- state changes shared by the IM side and the calls above ----------------

	int seen(Account a) {
		return a.conn == null || a.status == 40 ? 20 : a.status;
	}

	/** Sets session and status; friends who list the account hear of a change they can see (0x58). */
	void online(Account a, ImSession s, int status) {
		int before = seen(a);
		a.conn = s;
		a.status = status;
		if (seen(a) == before) return;
		byte[] body = new W().d(a.uin).w(seen(a)).toByteArray();
		for (Account w : accounts.values())
			if (w.friends.containsKey(a.uin)) deliver(w, 0x58, body, "stat " + a.uin + " " + seen(a), false);
	}

	void logon(ImSession s, Account a, int status) {
		ImSession old = a.conn;
		if (old != null && old != s) {
			old.push(0x66, new byte[0], "forced offline"); // not closed: see logout
		}
		online(a, s, status == 0 ? 10 : status);
	}

	void flush(Account a) {
		for (Object[] m : a.offline) a.conn.push((Integer) m[0], (byte[]) m[1], (String) m[2]);
		a.offline.clear();
	}

	synchronized void gone(ImSession s) {
		sessions.remove(s);
		if (s.acc != null && s.acc.conn == s) online(s.acc, null, 20);
	}

	/** Pushes to the account when online; otherwise keeps it for its next login when asked to. */
	void deliver(Account to, int cmd, byte[] body, String desc, boolean keep) {
		if (to.conn != null) to.conn.push(cmd, body, desc);
		else if (keep) to.offline.add(new Object[] { cmd, body, desc });
	}

	static byte[] serverMsg(int type, long from, byte[] text) {
		return new W().w(type).d(System.currentTimeMillis() / 1000).d(from).w(text.length).raw(text).toByteArray();
	}

	void notice(Account to, int type, long from, String text) {
		deliver(to, 0x56, serverMsg(type, from, Tools.Unicode2Byte(text)), "notice " + type + " " + from + " " + text, true);
	}

	/** Passes the text on as the sender wrote it (font trailer included). */
	void message(Account from, long to, byte[] text) {
		Account t = accounts.get(to);
		if (t != null)
			deliver(t, 0x56, serverMsg(MSG_CHAT, from.uin, text), "msg " + from.uin + " " + plain(text, 0), true);
	}

	/**
	 * Fans the message (10-byte prefix, text, font trailer) out to the other members as 0x2B, except to
	 * those whose mask (0x70, by group code) is 0, closed.
	 */
	boolean groupMessage(Account from, Group g, byte[] m) {
		if (g == null || !g.members.contains(from.uin)) return false;
		byte[] body = serverMsg(MSG_GROUP, from.uin, new W().d(g.code).b(0).d(from.uin).d(++g.msgSeq)
				.d(System.currentTimeMillis() / 1000).d(0).w(m.length).raw(m).toByteArray());
		for (long u : g.members) {
			Account t = accounts.get(u);
			Integer mask = t.masks.get(g.code);
			if (u != from.uin && (mask == null || mask != 0))
				deliver(t, 0x56, body, "group " + g.code + " " + from.uin + " " + plain(m, 10), true);
		}
		return true;
	}

	/** The text from offset on without the font trailer, for received(). */
	static String plain(byte[] m, int offset) {
		int end = m.length >= offset + 16 && m[m.length - 16] == 0 && m[m.length - 15] == 0x20 ? m.length - 16 : m.length;
		return Tools.byte2Unicode(java.util.Arrays.copyOfRange(m, offset, end));
	}

	int addFriend(Account a, long to) {
		Account t = accounts.get(to);
		if (t == null) return -1;
		if (a.friends.containsKey(to)) return 2;
		int auth = t.num("auth");
		if (auth == 0) {
			a.friends.put(to, 0);
			notice(t, NOTICE_ADDED_YOU, a.uin, "");
			notice(a, NOTICE_ADD_PASSED, to, "");
		}
		return auth == 0 ? 0 : auth == 1 ? 1 : 3;
	}

	void answerFriend(Account a, long to, int code, String reason) {
		Account t = accounts.get(to);
		if (t == null) return;
		if (reason == null) reason = "";
		if (code == 2) {
			t.askedBy.add(a.uin);
			notice(t, NOTICE_REQUEST, a.uin, reason);
		} else if (a.askedBy.remove(to)) {
			if (code == 0) t.friends.put(a.uin, 0);
			notice(t, code == 0 ? NOTICE_ACCEPTED : NOTICE_DENIED, a.uin, reason);
		}
	}

	void deleteFriend(Account a, long to) {
		Account t = accounts.get(to);
		if (a.friends.remove(to) != null && t != null) notice(t, NOTICE_OTHER, a.uin, a.get("nick") + " removed you from the friend list");
	}

	/** Changes whenever the account's friends or chat groups change, so a cached list is fetched again. */
	long listTime(Account a) {
		StringBuilder sb = new StringBuilder(a.friends.toString());
		for (Group g : groups.values())
			if (g.members.contains(a.uin)) sb.append(g.uin);
		return crc(sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	static long crc(byte[] b) {
		CRC32 c = new CRC32();
		c.update(b);
		return c.getValue();
	}

	// ---------------- pictures ----------------

	/** A picture of the given colour with the text drawn on it (PNG). */
	static byte[] picture(int w, int h, int rgb, String text) {
		try {
			BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = im.createGraphics();
			g.setColor(new Color(rgb));
			g.fillRect(0, 0, w, h);
			try {
				g.setColor(Color.BLACK);
				if (text != null) g.drawString(text, 4, h - 5);
			} catch (RuntimeException | Error e) {
				// no fonts on this machine: the picture stays plain
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(im, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] customFace(Account a) {
		return picture(40, 40, Integer.parseInt(a.get("cface"), 16), null);
	}

	/** The sign the custom-face reply gives the asking account, checked by GetFile. */
	static byte[] faceSign(long selfUin) {
		return MD5.toMD5Byte("face:" + selfUin);
	}

	// ---------------- HTTP side ----------------

	private void http(HttpExchange x) throws IOException {
		byte[] q;
		try (InputStream in = x.getRequestBody()) {
			q = in.readAllBytes();
		}
		String path = x.getRequestURI().getPath();
		byte[] r;
		synchronized (this) {
			if (path.startsWith("/newConf")) r = config(q);
			else if (path.equals("/GetFile")) r = getFile(new String(q, StandardCharsets.UTF_8));
			else if (path.equals("/skinconfig.xml") && new File(dir, "skinconfig.xml").isFile())
				r = skinList();
			else if (path.equals("/login_error.jsp")) {
				errorReports.add(new String(q, StandardCharsets.UTF_8));
				r = new byte[0];
			}
			else r = null;
		}
		x.sendResponseHeaders(r == null ? 404 : 200, r == null ? -1 : r.length);
		if (r != null) x.getResponseBody().write(r);
		x.close();
	}

	/**
	 * The config reply as ConfigParser reads it: STX, version 0x0300, cmd, time, code 0, the items the
	 * request asks for whose seq differs from ours (the IM server list, WCID 7; the URL list, WCID 9, with
	 * only its type 30, the address getUrl(29) gives for login error reports, on this HTTP side), each
	 * encrypted with the key derived from the uin and licence bytes of the request, ETX.
	 */
	byte[] config(byte[] q) {
		R r = new R(q);
		r.p = 5;
		long uin = r.d();
		String lc = new String(q, 9, 16, StandardCharsets.ISO_8859_1).replace("\0", ""); // zero-padded
		r.p = 26;
		int n = r.w();
		byte[] key = MD5.toMD5(uin + lc + "E1D84CC825147ECD").substring(0, 16).getBytes(StandardCharsets.ISO_8859_1);
		long now = System.currentTimeMillis() / 1000;
		W items = new W();
		int count = 0;
		for (int i = 0; i < n; i++) {
			int wcid = r.w();
			long seq = r.d();
			byte[] item = null;
			if (wcid == 7 && seq != imPort() && count == 0) { // the IM and relay lists share WCID 7
				byte[] ip = "127.0.0.1".getBytes(StandardCharsets.UTF_8);
				item = new W().d(imPort()).d(now - 60).d(now + 365L * 86400).b(1)
						.d(0).b(1).b(1).w(ip.length).raw(ip).d(imPort()).toByteArray();
			} else if (wcid == 9 && seq != httpPort()) { // entry: time, shown, type, 1 pair of title and url
				byte[] url = ("http://127.0.0.1:" + httpPort() + "/login_error.jsp").getBytes(StandardCharsets.UTF_8);
				item = new W().d(httpPort()).d(now - 60).d(now + 365L * 86400).b(1)
						.d(0).b(1).b(30).b(1).w(0).w(url.length).raw(url).toByteArray();
			}
			if (item != null) {
				byte[] enc = new Cryptor().encrypt(item, key);
				items.w(wcid).w(enc.length).raw(enc);
				count++;
			}
		}
		return new W().b(2).w(0x0300).w(1).d(now).b(0).w(count).raw(items.toByteArray()).b(3).toByteArray();
	}

	/** stubs/skinconfig.xml, its download paths (url="/...") made addresses on this HTTP side. */
	byte[] skinList() throws IOException {
		String xml = new String(Files.readAllBytes(new File(dir, "skinconfig.xml").toPath()), StandardCharsets.UTF_8);
		return xml.replace("url=\"/", "url=\"http://127.0.0.1:" + httpPort() + "/").getBytes(StandardCharsets.UTF_8);
	}

	/** A custom face for a valid sign, else a 4-byte error code. */
	byte[] getFile(String form) {
		Map<String, String> f = new HashMap<String, String>();
		for (String p : form.split("&")) {
			int e = p.indexOf('=');
			if (e > 0) f.put(p.substring(0, e), p.substring(e + 1));
		}
		try {
			Account a = accounts.get(Long.parseLong(f.get("DSTUIN")));
			if (a != null && !a.get("cface").isEmpty()
					&& Tools.toHexStr(faceSign(Long.parseLong(f.get("SRCUIN")))).equals(f.get("SIGNSTRING")))
				return customFace(a);
		} catch (RuntimeException e) {
			// a malformed form is refused below
		}
		return new byte[] { 0, 0, 0, 1 };
	}

	// ---------------- byte helpers ----------------

	/** Builds a big-endian body; s() writes a 2-byte length and UTF-16BE text. */
	static class W extends ByteArrayOutputStream {
		W b(int v) {
			write(v);
			return this;
		}

		W w(int v) {
			write(v >> 8);
			write(v);
			return this;
		}

		W d(long v) {
			return w((int) (v >> 16)).w((int) v);
		}

		W raw(byte[] x) {
			write(x, 0, x.length);
			return this;
		}

		W s(String v) {
			byte[] x = Tools.Unicode2Byte(v);
			return w(x.length).raw(x);
		}
	}

	/** Reads a big-endian body from position p. */
	static class R {
		final byte[] b;
		int p;

		R(byte[] b) {
			this.b = b;
		}

		int b() {
			return b[p++];
		}

		int w() {
			p += 2;
			return Tools.getShortData(b, p - 2);
		}

		long d() {
			p += 4;
			return Tools.getLongData(b, p - 4);
		}

		byte[] bytes(int n) {
			p += n;
			return java.util.Arrays.copyOfRange(b, p - n, p);
		}

		String s() {
			return Tools.byte2Unicode(bytes(w()));
		}
	}
}
