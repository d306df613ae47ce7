/*
 * Decides whether a record's bytes should be selected; true keeps the record.
 */
package com.tencent.util.mockrms;

public interface RecordFilter {

    public boolean matches(final byte[] candidate);
}
