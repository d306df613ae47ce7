/*
 * Runs a pool of daemon worker threads that take HttpMsgs from one shared queue in FIFO order.
 * Each worker makes a blocking HttpURLConnection request and reports through the message's
 * processor. sendMsg may be called before start; messages then wait in the queue.
 */
package com.tencent.q5.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Sends HttpMsgs on its own worker threads, in the order they were queued. The reply's bytes go
 * to the message's IProcessor.decode, a failure to handleError.
 */
public class HttpCommunicator implements Runnable {
	/**
	 * Shared by all workers and guarded by its own monitor, which is also what waiting workers
	 * sleep on.
	 */
	private final Vector queue = new Vector();
	private final int workerNum;
	private final int timeout;

	/**
	 * @param workerNum number of worker threads
	 * @param timeoutSec connect and read timeout in seconds
	 */
	public HttpCommunicator(int workerNum, int timeoutSec) {
		this.workerNum = workerNum;
		// Seconds to milliseconds: 30 gives 30000 for both the connect and the read timeout.
		this.timeout = timeoutSec * 1000;
	}

	public void start() {
		for (int i = 0; i < workerNum; i++) {
			Thread t = new Thread(this, "HttpCommunicator-" + i);
			// Daemon threads do not keep the process alive when only they remain.
			t.setDaemon(true);
			t.start();
		}
	}

	public void sendMsg(HttpMsg msg) {
		synchronized (queue) {
			queue.addElement(msg);
			// One notify per message wakes at most one waiting worker.
			queue.notify();
		}
	}

	public void run() {
		while (true) {
			HttpMsg msg;
			synchronized (queue) {
				// A loop rather than an if, since another worker may have taken the message before
				// this one woke.
				while (queue.isEmpty()) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
						// An interrupt ends this worker for good.
						return;
					}
				}
				// Taken from the front, so messages start in queue order; with several workers
				// their replies can still finish in any order.
				msg = (HttpMsg) queue.remove(0);
			}
			try {
				// Sent outside the lock, so other workers can take messages meanwhile.
				send(msg);
			} catch (RuntimeException e) {
				// a processor's fault must not stop the worker
			}
		}
	}

	private void send(HttpMsg msg) {
		IProcessor p = msg.processor;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(msg.getUrl()).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(msg.requestMethod);
			for (Enumeration e = msg.properties.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				conn.setRequestProperty(key, (String) msg.properties.get(key));
			}
			byte[] body = msg.getData();
			// The body is written only for POST; data on a GET or another method is not sent.
			if (body != null && "POST".equals(msg.requestMethod)) {
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int status = conn.getResponseCode();
			// The status is passed on before it is checked, so a processor that returns false gets
			// neither handleError nor decode.
			if (p != null && !p.statusChanged(msg, status)) {
				return;
			}
			// Any status but 200, including other 2xx codes, is reported as an error.
			if (status != HttpURLConnection.HTTP_OK) {
				if (p != null) {
					p.handleError(msg, "HTTP " + status);
				}
				return;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end; the whole body is gathered in memory before decode.
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			is.close();
			if (p != null) {
				p.decode(msg, bos.toByteArray());
			}
		} catch (IOException e) {
			if (p != null) {
				p.handleError(msg, e.toString());
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
