// A stand-in for the app's servers: one client connection to the IM stand-in of StandInServer, or an
// account the stand-in logs in itself (no socket; what reaches it is kept in inbox). Not a real server.
package stubs;

import com.tencent.gqq2008.core.comm.util.Cryptor;
import com.tencent.gqq2008.core.comm.util.MD5;
import com.tencent.q5.util.Tools;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubs.StandInServer.Account;
import stubs.StandInServer.Group;
import stubs.StandInServer.R;
import stubs.StandInServer.W;

/**
 * Speaks the client's framing (STX, length, version, command, seq, uin, reply code, body, ETX; bodies
 * encrypted with the connection's key except GET_KEY's) and answers each command from the state.
 */
class ImSession implements Runnable {
	private static final SecureRandom random = new SecureRandom();
	/** Age ranges of the search by condition: <16, 16-22, 22-30, 30-40, >40. */
	private static final int[] AGES = { 0, 16, 23, 31, 41, 1000 };
	private final StandInServer srv;
	private final Socket s;
	private final OutputStream out;
	final List<String> inbox = new ArrayList<String>();
	byte[] key;
	long uin;
	Account acc;
	private short pushSeq = 1;
	private boolean asked, verified;
	private int loginSeq, loginStatus;

	ImSession(StandInServer srv, Socket s) {
		this.srv = srv;
		this.s = s;
		OutputStream o = null;
		try {
			if (s != null) o = s.getOutputStream();
		} catch (IOException e) {
			// the reader below ends the session
		}
		out = o;
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				byte[] p = new byte[3];
				in.readFully(p);
				int len = Tools.getShortData(p, 1) & 0xffff;
				if (len < 15) break;
				p = Arrays.copyOf(p, len);
				in.readFully(p, 3, len - 3);
				int cmd = Tools.getShortData(p, 5);
				byte[] body = len == 15 ? new byte[0]
						: cmd == 0x49 ? Arrays.copyOfRange(p, 14, len - 1) : new Cryptor().decrypt(p, 14, len - 15, key);
				if (body == null) continue;
				synchronized (srv) {
					try {
						handle(cmd, Tools.getShortData(p, 7), Tools.getLongData(p, 9), body);
					} catch (RuntimeException e) {
						// a request the stand-in cannot read gets no answer
					}
				}
			}
		} catch (IOException e) {
			// the client went away
		}
		close();
		srv.gone(this);
	}

	void send(int cmd, int seq, int code, byte[] body) {
		if (s == null) return;
		if (body.length > 0 && cmd != 0x49) body = new Cryptor().encrypt(body, key);
		byte[] p = new byte[body.length + 15];
		p[0] = 2;
		Tools.Word2Byte(p, 1, (short) p.length);
		Tools.Word2Byte(p, 3, (short) 0x0605);
		Tools.Word2Byte(p, 5, (short) cmd);
		Tools.Word2Byte(p, 7, (short) seq);
		Tools.DWord2Byte(p, 9, uin);
		p[13] = (byte) code;
		System.arraycopy(body, 0, p, 14, body.length);
		p[p.length - 1] = 3;
		try {
			out.write(p);
			out.flush();
		} catch (IOException e) {
			close();
		}
	}

	private void reply(int cmd, int seq, W body) {
		send(cmd, seq, 0, body.toByteArray());
	}

	private void error(int cmd, int seq, String text) {
		send(cmd, seq, 1, Tools.Unicode2Byte(text));
	}

	void push(int cmd, byte[] body, String desc) {
		if (s == null) inbox.add(desc);
		else send(cmd, pushSeq++, 0, body);
	}

	void close() {
		try {
			if (s != null) s.close();
		} catch (IOException e) {
		}
	}

	private void handle(int cmd, int seq, long reqUin, byte[] body) {
		R r = new R(body);
		W o = new W();
		Account a = acc;
		if (cmd == 0x49) {
			// GET_KEY carries the licence (16 bytes) and the device id; a fresh key for each connection
			if (body.length < 16) {
				send(cmd, seq, 10, new byte[0]);
				return;
			}
			uin = reqUin;
			key = new byte[16];
			random.nextBytes(key);
			send(cmd, seq, 0, key);
			return;
		}
		if (cmd == 0x50) {
			login(seq, reqUin, body);
			return;
		}
		if (cmd == 0x77) {
			verify(seq, r);
			return;
		}
		if (a == null || a.conn != this) return; // not logged in on this connection
		switch (cmd) {
		case 0x51: // LOGOUT
			reply(cmd, seq, o);
			srv.online(a, null, 20);
			break;
		case 0x52: // HELLO
			reply(cmd, seq, o);
			break;
		case 0x54:
			list(seq, r.d(), a);
			break;
		case 0x71:
			r.b();
			queryStat(seq, r.d(), a);
			break;
		case 0x57:
			reply(cmd, seq, o);
			srv.online(a, this, r.w());
			break;
		case 0x6C:
			categories(seq, r.b(), a);
			break;
		case 0x5A:
			info(seq, r.w(), r.d());
			break;
		case 0x69:
			simpleInfo(seq, r.w(), a);
			break;
		case 0x6A:
			signatures(seq, r, a);
			break;
		case 0x6B:
			memos(seq, r, a);
			break;
		case 0x72:
			flags(seq, r, a);
			break;
		case 0x83: { // MQQ levels
			r.b();
			int n = r.w();
			o.b(1).w(n);
			for (int i = 0; i < n; i++) {
				long u = r.d();
				Account t = srv.accounts.get(u);
				o.b(1).b(t == null ? 1 : 0).d(u).d(t == null ? 0 : t.num("mqq"));
			}
			reply(cmd, seq, o);
			break;
		}
		case 0x84: { // who is on a mobile client now
			r.b();
			r.d();
			int n = r.w();
			o.b(1).d(300).b(0).d(a.uin).w(n);
			for (int i = 0; i < n; i++) {
				long u = r.d();
				Account t = srv.accounts.get(u);
				o.d(u).b(t != null && srv.seen(t) != 20 ? 1 : 0);
			}
			reply(cmd, seq, o);
			break;
		}
		case 0x5B: { // search by age range, gender and province index
			int age = r.w(), gender = r.w(), prov = r.w();
			for (Account t : srv.accounts.values())
				if (t != a && matches(t, age, gender, prov))
					o.d(t.uin).w(t.num("face")).w(t.num("age")).w(t.num("gender")).s(t.get("nick")).s(t.get("province"));
			reply(cmd, seq, o);
			break;
		}
		case 0x78: { // search by nickname, 10 a page
			r.b();
			r.d();
			String nick = r.s().toLowerCase();
			r.s();
			long page = r.d();
			List<Account> hits = new ArrayList<Account>();
			for (Account t : srv.accounts.values())
				if (t != a && t.get("nick").toLowerCase().contains(nick)) hits.add(t);
			List<Account> shown = hits.subList((int) Math.min(hits.size(), page * 10), (int) Math.min(hits.size(), page * 10 + 10));
			o.w(shown.size());
			for (Account t : shown) o.d(t.uin).s(t.get("nick")).s(t.get("province")).w(t.num("face"));
			reply(cmd, seq, o);
			break;
		}
		case 0x6F: { // on a mobile client now (as 0x84) and not friends yet; 0 means any, else gender+1, age range+1, province+2
			int num = r.b(), gender = r.b() - 1, age = r.b() - 1, prov = r.b() - 2;
			List<Account> hits = new ArrayList<Account>();
			for (Account t : srv.accounts.values())
				if (t != a && srv.seen(t) != 20 && !a.friends.containsKey(t.uin) && hits.size() < num && matches(t, age, gender, prov)) hits.add(t);
			o.w(hits.size());
			for (Account t : hits)
				o.d(t.uin).b(t.num("gender")).b(t.num("age")).w(t.num("face")).s(t.get("nick"))
						.b(Arrays.asList(srv.provinces).indexOf(t.get("province")) + 2);
			reply(cmd, seq, o);
			break;
		}
		case 0x5C: { // add: 0 added, 1 needs verification, 2 already a friend, 3 refuses everyone
			long t = r.d();
			int code = srv.addFriend(a, t);
			if (code < 0) error(cmd, seq, "No such user");
			else reply(cmd, seq, o.d(t).w(code));
			break;
		}
		case 0x5D: { // 2 asks with a note, 0 accepts, 1 denies
			long t = r.d();
			int code = r.w();
			srv.answerFriend(a, t, code, code > 0 ? r.s() : "");
			reply(cmd, seq, o);
			break;
		}
		case 0x5E:
			srv.deleteFriend(a, r.d());
			reply(cmd, seq, o);
			break;
		case 0x55: {
			long to = r.d();
			byte[] text = r.bytes(r.w());
			reply(cmd, seq, o);
			srv.message(a, to, text);
			break;
		}
		case 0x6D:
			group(seq, r, a);
			break;
		case 0x70: // group masks: n, {option, group code}
			for (int n = r.w(); n > 0; n--) {
				int option = r.b();
				a.masks.put(r.d(), option);
			}
			reply(cmd, seq, o);
			break;
		case 0x63:
			sms(seq, r);
			break;
		case 0x79: // mail: sub-command, number of unread mails
			reply(cmd, seq, o.b(r.b()).d(a.num("mail")));
			break;
		case 0x82:
			customFaces(seq, r, a);
			break;
		default:
			break;
		}
	}

	private void login(int seq, long reqUin, byte[] body) {
		Account a = srv.accounts.get(reqUin);
		if (a == null || !Arrays.equals(Arrays.copyOfRange(body, 24, 40), MD5.toMD5Byte(a.get("password")))) {
			error(0x50, seq, "Wrong number or password");
			return;
		}
		uin = reqUin;
		loginSeq = seq;
		loginStatus = Tools.getShortData(body, 6);
		if (!a.get("verify").isEmpty() && !verified) {
			askCode(a);
			return;
		}
		loggedIn(a);
	}

	private void loggedIn(Account a) {
		acc = a;
		srv.logon(this, a, loginStatus);
		byte[] sig = new byte[36]; // 32-byte signature and 4-byte short key
		random.nextBytes(sig);
		reply(0x50, loginSeq, new W().d(0x7F000001L).w(s.getPort()).d(srv.listTime(a)).w(60).w(5).raw(sig));
		srv.flush(a);
	}

	/** Pushes the picture of the account's code (0x77 sub 1), at login or while online. */
	void askCode(Account a) {
		byte[] pic = StandInServer.picture(60, 20, 0xffffff, a.get("verify"));
		push(0x77, new W().b(1).s("Enter the code shown in the picture").w(pic.length).raw(pic).toByteArray(), "verify");
		asked = true;
	}

	/** 0x77 sub 2: the code typed for the picture pushed at login or while online. */
	private void verify(int seq, R r) {
		Account a = srv.accounts.get(uin);
		if (r.b() != 2 || !asked) return;
		if (r.s().equalsIgnoreCase(a.get("verify"))) {
			reply(0x77, seq, new W().b(2).b(0));
			verified = true;
			asked = false;
			if (acc == null) loggedIn(a);
		} else {
			byte[] pic = StandInServer.picture(60, 20, 0xffffff, a.get("verify"));
			reply(0x77, seq, new W().b(2).b(1).w(pic.length).raw(pic));
		}
	}

	/** Friends (type 1, category << 2) and chat groups (type 4) by uin, 30 a page. */
	private void list(int seq, long start, Account a) {
		TreeMap<Long, Integer> all = new TreeMap<Long, Integer>();
		for (Map.Entry<Long, Integer> f : a.friends.entrySet()) all.put(f.getKey(), 0x100 | f.getValue() << 2);
		for (Group g : srv.groups.values())
			if (g.members.contains(a.uin)) all.put(g.uin, 0x400);
		List<Long> page = new ArrayList<Long>(all.tailMap(start, false).keySet());
		long next = page.size() > 30 ? page.get(29) : 0;
		W o = new W().b(0).d(srv.listTime(a)).d(next);
		for (long u : page.subList(0, Math.min(30, page.size()))) o.d(u).b(all.get(u) >> 8).b(all.get(u) & 0xff);
		reply(0x54, seq, o);
	}

	/** The states of the friends after the given uin, 30 a page (at least one entry: the account itself). */
	private void queryStat(int seq, long begin, Account a) {
		List<Long> page = new ArrayList<Long>(a.friends.tailMap(begin, false).keySet());
		boolean more = page.size() > 30;
		page = new ArrayList<Long>(page.subList(0, Math.min(30, page.size())));
		if (page.isEmpty()) page.add(a.uin);
		W o = new W().b(more ? 0 : 1).w(page.size());
		for (long u : page) {
			Account f = srv.accounts.get(u);
			int st = f == null ? 20 : srv.seen(f);
			o.d(u).b(1).d(st == 20 ? 0 : 0x7F000001L).w(0).w(st).w(st == 20 ? 0 : 8).raw(new byte[16])
					.d(f == null ? 0 : f.num("level")).w(0).b(0);
		}
		reply(0x71, seq, o);
	}

	/** Friend category names: sub 0x1F as {no, seq, name}, sub 1 as {no, 32-byte name}. */
	private void categories(int seq, int sub, Account a) {
		if (sub != 1 && sub != 0x1F) return;
		W o = new W().b(sub).b(0).d(0);
		if (sub == 0x1F) o.w(0);
		for (Map.Entry<Integer, String> c : a.categories.entrySet()) {
			o.b(c.getKey());
			if (sub == 0x1F) o.b(0).s(c.getValue());
			else o.raw(Arrays.copyOf(Tools.Unicode2Byte(c.getValue()), 32));
		}
		reply(0x6C, seq, o);
	}

	private void info(int seq, int level, long u) {
		Account t = srv.accounts.get(u);
		if (t == null || level < 1 || level > 3) {
			error(0x5A, seq, "No such user");
			return;
		}
		W o = new W().w(level).d(u);
		if (level == 1) o.s(t.get("nick"));
		else if (level == 2)
			o.w(t.num("face")).w(t.num("age")).w(t.num("gender")).s(t.get("nick")).s(t.get("province"));
		else {
			for (String k : "nick country province postcode address phone".split(" ")) o.s(t.get(k));
			o.w(t.num("age")).w(t.num("gender"));
			for (String k : "realname email pageprovider pagerealstn pagestation pageno pagetype occupation homepage allow micqno".split(" "))
				o.s(t.get(k));
			o.w(t.num("face"));
			for (String k : "gsmno security personal city secretemail idcard".split(" ")) o.s(t.get(k));
			o.b(t.num("mobiletype")).b(t.num("mobilevisible")).b(t.num("commuvisible")).s(t.get("college"));
			o.b(t.num("constellation")).b(t.num("shengxiao")).b(t.num("blood"));
		}
		reply(0x5A, seq, o);
	}

	/** Nick, face, age, gender and level of the friends from a position, 10 a page (next -1 at the end). */
	private void simpleInfo(int seq, int pos, Account a) {
		List<Long> f = new ArrayList<Long>(a.friends.keySet());
		int end = Math.min(f.size(), pos + 10);
		W o = new W().w(end < f.size() ? end : -1).w(Math.max(0, end - pos));
		for (int i = pos; i < end; i++) {
			Account t = srv.accounts.get(f.get(i));
			byte[] nick = Tools.Unicode2Byte(t.get("nick"));
			o.d(t.uin).d(t.num("level")).w(t.num("face")).b(t.num("age")).b(t.num("gender")).b(nick.length).raw(nick);
		}
		reply(0x69, seq, o);
	}

	/** Sub 3 gets the signatures of the uins asked for; sub 1 sets the own one (result 1: over 100 chars, kept as it was). */
	private void signatures(int seq, R r, Account a) {
		int sub = r.b();
		if (sub == 1) {
			r.b();
			String sig = r.s();
			if (sig.length() <= 100) {
				a.f.put("signature", sig);
				a.sigSeq++;
			}
			reply(0x6A, seq, new W().b(1).b(sig.length() <= 100 ? 0 : 1));
		} else if (sub == 3) {
			W o = new W().b(3).b(0).d(0);
			for (int n = r.w(); n > 0; n--) {
				Account t = srv.accounts.get(r.d());
				r.d();
				if (t != null && !t.get("signature").isEmpty()) o.d(t.uin).d(t.sigSeq).s(t.get("signature"));
			}
			reply(0x6A, seq, o);
		}
	}

	/** Memo names: sub 0 a page of 10 (cEnd 1 on the last), sub 3 one uin's, sub 1 sets them. */
	private void memos(int seq, R r, Account a) {
		int sub = r.b();
		W o = new W().b(sub);
		if (sub == 1) {
			if (r.b() == 1) a.memos.clear();
			while (r.p + 7 <= r.b.length) {
				long u = r.d();
				r.b();
				String name = r.s();
				for (int i = 0; i < 5 && r.p + 2 <= r.b.length; i++) r.s();
				if (name.isEmpty()) a.memos.remove(u);
				else a.memos.put(u, name);
			}
			o.b(0);
		} else if (sub == 3) {
			long u = r.d();
			if (a.memos.containsKey(u)) memo(o, u, a.memos.get(u));
		} else if (sub == 0) {
			int from = r.b() * 10;
			List<Long> keys = new ArrayList<Long>(a.memos.keySet());
			o.b(from + 10 >= keys.size() ? 1 : 0);
			for (int i = from; i < Math.min(keys.size(), from + 10); i++) memo(o, keys.get(i), a.memos.get(keys.get(i)));
		} else return;
		reply(0x6B, seq, o);
	}

	private void memo(W o, long u, String name) {
		Account t = srv.accounts.get(u);
		o.d(u).b(t == null ? 0 : t.num("gender")).s(name);
		for (int i = 0; i < 6; i++) o.w(0);
	}

	/** Extended flags (16 a uin; index 12: has a custom face): sub 1 friends from a position, sub 2 one uin. */
	private void flags(int seq, R r, Account a) {
		int sub = r.b();
		W o = new W().b(sub);
		if (sub == 2) {
			long u = r.d();
			o.d(u).raw(flagsOf(u));
		} else if (sub == 1) {
			int pos = r.w();
			List<Long> f = new ArrayList<Long>(a.friends.keySet());
			int end = Math.min(f.size(), pos + 20);
			o.w(end < f.size() ? end : -1).b(16);
			for (int i = pos; i < end; i++) o.d(f.get(i)).raw(flagsOf(f.get(i)));
		} else return;
		reply(0x72, seq, o);
	}

	private byte[] flagsOf(long u) {
		byte[] f = new byte[16];
		Account t = srv.accounts.get(u);
		if (t != null && !t.get("cface").isEmpty()) f[12] = 1;
		return f;
	}

	/** Conditions as indexes (negative: any); gender 0 male, 1 female. */
	private boolean matches(Account t, int age, int gender, int prov) {
		int y = t.num("age");
		return (age < 0 || age + 1 < AGES.length && y >= AGES[age] && y < AGES[age + 1])
				&& (gender < 0 || t.num("gender") == gender)
				&& (prov < 0 || prov < srv.provinces.length && srv.provinces[prov].equals(t.get("province")));
	}

	/** Chat groups: 4 info with members, 11 online members, 12 member details, 26 sends to the others. */
	private void group(int seq, R r, Account a) {
		int sub = r.b();
		Group g = r.p + 4 <= r.b.length ? srv.groups.get(r.d()) : null;
		W o = new W().b(sub).b(0);
		if (g == null && sub != 13) {
			o = new W().b(sub).b(1).raw(Tools.Unicode2Byte("No such group"));
		} else if (sub == 4) {
			o.d(g.uin).d(g.code).b(1).d(g.owner).b(0).d(0).d(1).s(g.name).w(0).s(g.memo).s("");
			for (long m : g.members) o.d(m).b(m == g.owner ? 1 : 0);
		} else if (sub == 11) {
			o.d(g.uin).b(60);
			for (long m : g.members)
				if (srv.seen(srv.accounts.get(m)) != 20) o.d(m);
		} else if (sub == 12) {
			o.d(g.uin);
			while (r.p + 4 <= r.b.length) {
				Account t = srv.accounts.get(r.d());
				if (t != null) o.d(t.uin).w(t.num("face")).b(t.num("age")).b(t.num("gender")).s(t.get("nick")).d(0);
			}
		} else if (sub == 26) {
			if (!srv.groupMessage(a, g, r.bytes(r.w()))) o = new W().b(sub).b(1).raw(Tools.Unicode2Byte("Not a member"));
		}
		reply(0x6D, seq, o);
	}

	/** SMS: echoes the text and answers every number and uin it names. */
	private void sms(int seq, R r) {
		r.p = 8 + 26 + 3 + 4 + 1;
		int gsm = r.b();
		W nos = new W();
		for (int i = 0; i < gsm; i++) {
			nos.raw(r.bytes(40)).b(0).b(0);
			r.b();
		}
		int uins = r.b();
		W us = new W();
		for (int i = 0; i < uins; i++) {
			long u = r.d();
			Account t = srv.accounts.get(u);
			us.d(u).b(t == null ? 1 : 0).b(t != null && srv.seen(t) != 20 ? 1 : 0);
		}
		r.b();
		String text = r.s();
		reply(0x63, seq, new W().b(0).d(100).b(0).s(text).b(gsm).raw(nos.toByteArray()).b(uins).raw(us.toByteArray()));
	}

	/** Where the custom faces of the uins asked for are: this stand-in's HTTP side (GetFile), with a sign for it. */
	private void customFaces(int seq, R r, Account a) {
		r.w();
		r.b();
		r.d();
		int n = r.b();
		W users = new W();
		int count = 0;
		for (int i = 0; i < n; i++) {
			r.b();
			Account t = srv.accounts.get(r.d());
			r.b();
			if (t == null || t.get("cface").isEmpty()) continue;
			byte[] pic = StandInServer.customFace(t);
			byte[] hash = Long.toHexString(StandInServer.crc(pic)).getBytes(StandardCharsets.UTF_8);
			users.d(t.uin).d(StandInServer.crc(pic)).w(1).b(0).b(hash.length).raw(hash).d(0).b(0);
			count++;
		}
		byte[] sign = StandInServer.faceSign(a.uin);
		reply(0x82, seq, new W().w(6).b(1).d(0).b(0).b(count).raw(users.toByteArray()).w(sign.length).raw(sign)
				.d(0x0100007FL).d(0x0100007FL).d(0));
	}
}
