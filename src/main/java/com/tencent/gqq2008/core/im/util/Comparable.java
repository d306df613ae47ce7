/*
 * Ordering contract that VectorUtil.binarySearch casts vector elements to.
 */
package com.tencent.gqq2008.core.im.util;

public interface Comparable {
    public int compareTo(Object o);
}
