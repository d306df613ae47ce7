/*
 * Describes one request for HttpCommunicator. The processor, method and properties are
 * package-visible so the communicator reads them directly; the rest goes through the accessors.
 */
package com.tencent.q5.util;

import java.util.Hashtable;

/**
 * One HTTP request for the HttpCommunicator: the address, the body, the request properties and
 * the processor that gets the reply.
 */
public class HttpMsg {
	private String url;
	private byte[] data;
	IProcessor processor;
	String requestMethod;
	/**
	 * Sent by the communicator as request headers, one per key.
	 */
	Hashtable properties = new Hashtable();
	/**
	 * Never read by the communicator; it only travels with the message, so a processor can tell
	 * its requests apart.
	 */
	private Object userInfo;

	/**
	 * isPost sends data as a POST body; otherwise the address is fetched with GET.
	 */
	public HttpMsg(String url, byte[] data, IProcessor processor, boolean isPost) {
		this.url = url;
		this.data = data;
		this.processor = processor;
		this.requestMethod = isPost ? "POST" : "GET";
	}

	public String getUrl() {
		return url;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * The body is only sent when the method is exactly "POST".
	 */
	public void setRequestMethod(String method) {
		requestMethod = method;
	}

	public void setRequestProperty(String key, String value) {
		properties.put(key, value);
	}

	public void setUserInfo(Object userInfo) {
		this.userInfo = userInfo;
	}

	public Object getUserInfo() {
		return userInfo;
	}
}
