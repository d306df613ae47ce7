/*
 * Checked base exception for record store failures; the other store exceptions shown here extend
 * it.
 */
package com.tencent.util.mockrms;

public class RecordStoreException extends Exception {

	private static final long serialVersionUID = 8340020068114742823L;
	public RecordStoreException() {
		super();
	}

	public RecordStoreException(String message) {
		super(message);
	}

}
