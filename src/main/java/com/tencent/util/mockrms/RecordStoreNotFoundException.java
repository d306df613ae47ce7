/*
 * Thrown by openRecordStore when the named table is missing and createIfNecessary is false.
 */
package com.tencent.util.mockrms;

public class RecordStoreNotFoundException extends RecordStoreException {

	private static final long serialVersionUID = 8641294647240769106L;
	public RecordStoreNotFoundException() {
		super();
	}

	public RecordStoreNotFoundException(String message) {
		super(message);
	}

}
