/*
 * Subclass of RecordStoreException for a full store; the shown code only names it in a throws
 * clause.
 */
package com.tencent.util.mockrms;

public class RecordStoreFullException extends RecordStoreException {

	private static final long serialVersionUID = -4700874432588510352L;
	public RecordStoreFullException() {
		super();
	}

	public RecordStoreFullException(String message) {
		super(message);
	}

}
