package com.tencent.util.mockrms;

/**
 * What RecordStore.enumerateRecords returns; this store does not enumerate (it returns null).
 */
public interface RecordEnumeration {
}
