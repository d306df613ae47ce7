/*
 * Defines the callbacks HttpCommunicator makes for each message, all on a worker thread. A reply's
 * status comes first, then either decode or handleError.
 */
package com.tencent.q5.util;

/**
 * Receives the outcome of an HttpMsg on an HttpCommunicator worker thread.
 */
public interface IProcessor {
	/**
	 * Called with the HTTP status code before the body is read; false drops the reply.
	 */
	boolean statusChanged(HttpMsg msg, int status);

	/**
	 * errMsg is "HTTP " and the status, or the text of the IOException.
	 */
	void handleError(HttpMsg msg, String errMsg);

	/**
	 * Only called for status 200, with the whole body.
	 */
	void decode(HttpMsg msg, byte[] content);
}
