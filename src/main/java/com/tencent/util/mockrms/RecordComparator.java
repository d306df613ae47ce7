/*
 * Orders two records by their bytes, returning PRECEDES, FOLLOWS or EQUIVALENT (-1, 1 or 0).
 */
package com.tencent.util.mockrms;

public interface RecordComparator {

    public static final int PRECEDES = -1;
    
    public static final int FOLLOWS = 1;
    
    public static final int EQUIVALENT = 0;
    
    public int compare(final byte[] rec1, final byte[] rec2);
    
}
