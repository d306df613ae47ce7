/*
 * Tests the protocol layer against a real loopback socket. It checks the layout of an outgoing
 * packet and that replies go to the listener of the matching request. Unmatched pushes go to the
 * push listener. It also checks reconnecting after a refused connect, separate sequence numbers,
 * reply parsing, the cipher, and splitting packets out of a stream buffer.
 */
package com.tencent.gqq2008.core.comm;

import static org.junit.Assert.*;

import com.tencent.gqq2008.core.comm.struct.CustomFaceItem;
import com.tencent.gqq2008.core.comm.struct.FingerEchoMsg;
import com.tencent.gqq2008.core.comm.struct.ImMsg;
import com.tencent.gqq2008.core.comm.struct.LoginEchoMsg;
import com.tencent.gqq2008.core.comm.struct.UpdateStatEchoMsg;
import com.tencent.gqq2008.core.comm.util.Cryptor;
import com.tencent.q5.util.TcpSocket;
import com.tencent.q5.util.Tools;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The protocol layer: CommEngine and its TcpSocket against a loopback server socket of the test. */
@RunWith(RobolectricTestRunner.class)
public class CommEngineTest {
	/**
	 * The session key: the engine encrypts requests with it, and packet() encrypts the server's
	 * replies with it.
	 */
	private static final byte[] KEY = "0123456789abcdef".getBytes();
	private static final long UIN = 100001;

	static class Listener implements ImListener, NetMonitor {
		/**
		 * A copy-on-write list, so the test thread can read what the engine's reading thread adds.
		 */
		final List<ImMsg> got = new CopyOnWriteArrayList<ImMsg>();
		public void handleIMMsg(ImMsg im) { got.add(im); }
		public void handleIMError(int code, String errMsg) {}
		public void handleRequestDiscard(short seq) {}
		public void notifyDataRecv() {}
	}

	/** A packet as the server sends it: header, body encrypted with the session key, ETX. */
	private static byte[] packet(int cmd, short seq, byte[] body) {
		// A null body is sent as an empty body, with no encryption.
		byte[] enc = body == null ? new byte[0] : new Cryptor().encrypt(body, KEY);
		ImMsg m = new ImMsg();
		// The length counts the 14 header bytes and the closing ETX; the first test reads the
		// command at 5, the sequence at 7, the uin at 9 and the body from 14.
		m.setHead((short) (enc.length + 15), ImMsgPkger.VERSION, (short) cmd, seq, UIN, (byte) 0);
		m.setBody(enc, enc.length);
		return m.encdToByte();
	}

	@Test
	public void requestGoesOutEncryptedAndRepliesReachTheirListeners() throws Exception {
		// Port 0 picks a free port; a backlog of 1 is enough for the engine's one connection.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// Without the timeout a missing connect would hang the test instead of failing it.
		server.setSoTimeout(10000);
		Listener push = new Listener(), first = new Listener(), second = new Listener();
		// One object serves as both the push ImListener and the NetMonitor.
		CommEngine engine = new CommEngine(push, push);
		// Key and uin are set directly, with no login, before any request is built.
		engine.msgPkger.KEY_IM = KEY;
		engine.uin = UIN;
		engine.setImSocketURL("socket://127.0.0.1:" + server.getLocalPort());
		// Starting the timer makes the engine connect, which accept below waits for.
		engine.startRequestTimer();
		Socket s = server.accept();
		s.setSoTimeout(10000);
		try {
			// The test expects the value getSeq gives just before a send to be that request's
			// sequence number.
			short seq = engine.getSeq();
			engine.sendChangeStat((short) 40, first);
			short seq2 = engine.getSeq();
			engine.sendChangeStat((short) 10, second);
			DataInputStream in = new DataInputStream(s.getInputStream());
			long end = System.currentTimeMillis() + 10000;
			// The timer is driven by hand until bytes arrive, for at most 10 seconds.
			while (in.available() == 0 && System.currentTimeMillis() < end) {
				engine.onRequestTimer();
				Thread.sleep(50);
			}
			// STX and the 2-byte length come first, so the rest of the packet can then be read
			// exactly.
			byte[] pkt = new byte[3];
			in.readFully(pkt);
			int len = Tools.getShortData(pkt, 1);
			byte[] whole = new byte[len];
			System.arraycopy(pkt, 0, whole, 0, 3);
			in.readFully(whole, 3, len - 3);
			assertEquals(ImMsg.STX, whole[0]);
			assertEquals(ImMsg.ETX, whole[len - 1]);
			assertEquals(ImMsgPkger.CMD_CHG_STAT, Tools.getShortData(whole, 5));
			assertEquals(seq, Tools.getShortData(whole, 7));
			assertEquals(UIN, Tools.getLongData(whole, 9));
			// Only the first request's packet is read; its body decrypts to the status 40 as two
			// big-endian bytes.
			assertArrayEquals(new byte[] { 0, 40 }, new Cryptor().decrypt(whole, 14, len - 15, KEY));

			OutputStream out = s.getOutputStream();
			// Replies come out of order, and one reply has the right sequence but the wrong
			// command. Matching must use both fields, not just the sequence.
			out.write(packet(0x57, seq2, null)); // answers the second request
			out.write(packet(0x51, seq, null)); // the first one's seq but another command: no one's
			out.write(packet(0x57, seq, null));
			// Sequence 7 belongs to no request, so this reply goes to the push listener.
			out.write(packet(0x58, (short) 7, new byte[] { 0, 1, -122, -94, 0, 10 })); // 100002 online
			out.flush();
			end = System.currentTimeMillis() + 10000;
			// Waits for the last packet written; the earlier ones come before it on the same
			// stream.
			while (push.got.isEmpty() && System.currentTimeMillis() < end)
				Thread.sleep(50);
			// Exactly one reply, so the 0x51 packet with the same sequence was not given to the
			// first listener.
			assertEquals(1, first.got.size());
			assertEquals(seq, first.got.get(0).wSeq);
			assertEquals(ImMsgPkger.CMD_CHG_STAT, first.got.get(0).wCmd);
			assertEquals(1, second.got.size());
			assertEquals(seq2, second.got.get(0).wSeq);
			// The stray 0x51 packet was not the push listener's first message either.
			UpdateStatEchoMsg stat = (UpdateStatEchoMsg) push.got.get(0);
			assertEquals(100002, stat.dwUinBody);
			assertEquals(10, stat.wStatus);
		} finally {
			// Stops the engine before closing the sockets.
			engine.stopRequestTimer();
			s.close();
			server.close();
		}
	}

	// J9 a first connect that fails leaves the socket able to connect on the next try
	@Test
	public void connectsOnTheNextTryAfterAFailedFirstConnect() throws Exception {
		// Opening and closing a server leaves a port nobody listens on, so the first connect is
		// refused.
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = gone.getLocalPort();
		gone.close();
		Listener push = new Listener();
		CommEngine engine = new CommEngine(push, push);
		engine.setImSocketURL("socket://127.0.0.1:" + port);
		engine.startRequestTimer();
		// Reads the private imSocket and its readThread by reflection; renaming those fields
		// breaks this test.
		java.lang.reflect.Field f = CommEngine.class.getDeclaredField("imSocket");
		f.setAccessible(true);
		TcpSocket sock = (TcpSocket) f.get(engine);
		f = TcpSocket.class.getDeclaredField("readThread");
		f.setAccessible(true);
		((Thread) f.get(sock)).join(10000); // the read thread ends once its connect is refused
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(10000);
		try {
			// The same engine is pointed at a live port and started again; accept succeeding
			// within 10 seconds shows a new connect was made.
			engine.setImSocketURL("socket://127.0.0.1:" + server.getLocalPort());
			engine.startRequestTimer();
			server.accept().close();
		} finally {
			engine.stopRequestTimer();
			server.close();
		}
	}

	@Test
	public void simpleInfoRequestAndTheNextOneHaveTheirOwnSeq() {
		// No socket is set, so both requests only wait in requestQueue.
		CommEngine engine = new CommEngine(new Listener(), new Listener());
		engine.msgPkger.KEY_IM = KEY;
		engine.uin = UIN;
		engine.sendGetSimpleInfo((short) 0, new Listener());
		engine.sendChangeStat((short) 10, new Listener());
		assertEquals(2, engine.requestQueue.size());
		// Queue items are ImRequestItems; their seq fields must differ.
		assertNotEquals(((ImRequestItem) engine.requestQueue.get(0)).seq, ((ImRequestItem) engine.requestQueue.get(1)).seq);
	}

	// an empty search result, a login redirect, the custom faces of two users
	@Test
	public void repliesAreReadFromTheirBody() {
		ImMsgPkger p = new ImMsgPkger();
		p.KEY_IM = KEY;
		byte[] none = packet(0x5B, (short) 1, null);
		// A 0x5B reply with an empty body gives a FingerEchoMsg with no uins.
		assertEquals(0, ((FingerEchoMsg) p.analyzePkg(none, p.decryptBody(none))).dwUinBody.length);

		byte[] redirect = packet(0x50, (short) 2, new byte[] { 10, 0, 0, 1, 0x1F, 0x40 });
		// Byte 13 is the one-byte header field that packet() set to 0. It is changed after
		// packing, so the body stays as encrypted.
		redirect[13] = 2;
		LoginEchoMsg login = (LoginEchoMsg) p.analyzePkg(redirect, p.decryptBody(redirect));
		assertEquals(0x0A000001L, login.dwServerIP);
		assertEquals("8000", Tools.short2Port(login.wServerPort));

		// The decrypted body of the 0x82 reply; the asserts below give what analyzePkg reads from
		// it.
		byte[] faces = { 0, 6, 1, 0, 0, 0, 0, 0, 2,
				0, 1, -122, -94, 0, 0, 0, 1, 0, 1, 0, 2, 'a', 'a', 0, 0, 0, 0, 0,
				0, 1, -122, -93, 0, 0, 0, 1, 0, 1, 2, 2, 'b', 'b', 0, 0, 0, 0, 3,
				0, 0, 127, 0, 0, 1, 127, 0, 0, 1, 0, 0, 0, 0 };
		byte[] reply = packet(0x82, (short) 3, faces);
		CustomFaceItem item = (CustomFaceItem) p.analyzePkg(reply, p.decryptBody(reply));
		assertArrayEquals(new long[] { 100002, 100003 }, item.dwUinBodyArr);
		assertArrayEquals(new String[] { "aa", "bb" }, item.cstrHashArr);
		assertArrayEquals(new byte[] { 0, 2 }, item.cImageType);
		assertArrayEquals(new byte[] { 0, 3 }, item.cFileType);
	}

	@Test
	public void cryptorAndPacketSplitting() {
		// Cryptor: the exact plaintext back with the right key, null with another
		Cryptor c = new Cryptor();
		// The platform charset turns the non-ASCII chars into several bytes each.
		byte[] plain = "hello, 你好".getBytes();
		byte[] enc = c.encrypt(plain, KEY);
		assertTrue(enc.length > plain.length);
		assertArrayEquals(plain, c.decrypt(enc, KEY));
		assertNull(c.decrypt(enc, "fedcba9876543210".getBytes()));

		CommEngine engine = new CommEngine(new Listener(), new Listener());
		engine.msgPkger.KEY_IM = KEY;
		// Two real packets from the packer, so their lengths are their own header values.
		byte[] a = engine.msgPkger.makeChngStatPkg(UIN, (short) 1, (short) 10);
		byte[] b = engine.msgPkger.makeHelloPkg(UIN, (short) 2);
		Buffer buf = new Buffer(32);
		// two packets in one read
		byte[] both = new byte[a.length + b.length];
		System.arraycopy(a, 0, both, 0, a.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		buf.append(both, both.length);
		// Both packets are split out of one buffer whole and in order.
		byte[][] packs = engine.readImPacksFromBuffer(buf);
		assertEquals(2, packs.length);
		assertArrayEquals(a, packs[0]);
		assertArrayEquals(b, packs[1]);
		// one packet over two reads
		buf.append(a, 20);
		assertNull(engine.readImPacksFromBuffer(buf));
		byte[] rest = new byte[a.length - 20];
		System.arraycopy(a, 20, rest, 0, rest.length);
		buf.append(rest, rest.length);
		packs = engine.readImPacksFromBuffer(buf);
		assertEquals(1, packs.length);
		assertArrayEquals(a, packs[0]);
		// A complete packet taken out leaves the buffer empty.
		assertEquals(0, buf.getValidDataSize());
	}
}
