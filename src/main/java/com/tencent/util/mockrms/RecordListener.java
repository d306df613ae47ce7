/*
 * Each call gets both the store and the record id, so one listener can serve several stores.
 */
package com.tencent.util.mockrms;

/**
 * Told by a RecordStore, after the write, of each record added, changed or deleted.
 */
public interface RecordListener {

    public void recordAdded(RecordStore recordStore, int recordId);

    public void recordChanged(RecordStore recordStore, int recordId);

    public void recordDeleted(RecordStore recordStore, int recordId);
}
