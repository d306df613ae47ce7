/*
 * Subclass of RecordStoreException for a store that is not open; getName and other RecordStore
 * methods declare it.
 */
package com.tencent.util.mockrms;

public class RecordStoreNotOpenException extends RecordStoreException {

	private static final long serialVersionUID = 7100909576667439055L;
	public RecordStoreNotOpenException() {
		super();
	}

	public RecordStoreNotOpenException(String message) {
		super(message);
	}

}
