/*
 * External ordering for VectorUtil searches; compare's sign orders arguments.
 */
package com.tencent.gqq2008.core.im.util;

public interface ShownFormula {
    public static final int BEFORE = -1;

    public static final int AFTER = 1;

    public int compare(Object k1, Object k2);
}
