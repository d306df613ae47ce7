/*
 * Exception for a record ID with no row; getRecord throws it when its query on _id finds nothing.
 */
package com.tencent.util.mockrms;

public class InvalidRecordIDException extends RecordStoreException {

	private static final long serialVersionUID = -2450575469155599032L;
	public InvalidRecordIDException() {
		super();
	}

	public InvalidRecordIDException(String message) {
		super(message);
	}

}
