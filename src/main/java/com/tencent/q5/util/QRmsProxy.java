/*
 * Keeps one RecordStore open in a static field that every method shares under the class lock.
 * Loading and saving call init first, so they work after closeDB. Any failure is swallowed: a
 * failed load leaves the object unchanged, and a failed save writes nothing.
 */
package com.tencent.q5.util;

import com.tencent.util.mockrms.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Keeps the application-wide settings (GlobalData) in record 1 of the store "qq_rms_global".
 * init opens the store, closeDB closes it; loading or saving reopens it when needed.
 */
public class QRmsProxy {
	private static final String GLOBAL_STORE = "qq_rms_global";
	/**
	 * Null until init succeeds and again after closeDB.
	 */
	private static RecordStore rs = null;

	public static synchronized void init() {
		if (rs == null) {
			try {
				// If opening fails, rs stays null and the next load or save tries again through
				// init.
				rs = RecordStore.openRecordStore(GLOBAL_STORE, true);
			} catch (Exception e) {
			}
		}
	}

	public static synchronized void closeDB() {
		if (rs != null) {
			rs.closeRecordStore();
			rs = null;
		}
	}

	/**
	 * Leaves the object as it is when nothing has been saved yet or the record cannot be read.
	 */
	public static synchronized void loadGlobal(Rmsable global) {
		init();
		try {
			// An empty store means nothing was saved yet, so the object keeps its values.
			if (rs.getNumRecords() > 0) {
				byte[] data = rs.getRecord(1);
				global.setData(new DataInputStream(new ByteArrayInputStream(data)));
			}
		} catch (Exception e) {
		}
	}

	public static synchronized void saveGlobal(Rmsable global) {
		init();
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole object is written to memory before the store is touched.
			global.getData(new DataOutputStream(baos));
			byte[] data = baos.toByteArray();
			// The first save adds the record, and later saves overwrite record 1.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
		}
	}
}
