/*
 * Helpers for java.util.Vector: a move-to-front list with an optional size cap, linear search by
 * equals, and binary search with sorted insertion. The sorted helpers compare through the
 * elements' Comparable or through a ShownFormula and assume the vector is already ascending under
 * that same ordering. Binary search returns either the found index or -(insertion point + 1). The
 * append methods decode that value to insert new keys and skip duplicates.
 */
package com.tencent.gqq2008.core.im.util;

import java.util.Vector;

public class VectorUtil {

    /**
     * First In First Out
     * 
     * @param dest
     *            被操作的Vector
     * @param key
     *            需要插入到该Vector头部的对象
     * @param destMaxSize
     *            被操作的对象的最大尺寸 <=0表示不受尺寸限制
     * @return 成功添加返回true;
     */
    public static boolean fifo(Vector dest, Object key, int destMaxSize) {
        // Returns false when dest or key is null, or when the key is already first, leaving the
        // vector untouched.
        boolean changed = false;
        if (dest != null && key != null) {
            int index = ordinalSearch(dest, key);
            // Found later in the list: moved to the front. Not found: inserted at the front and
            // the last element dropped if over the cap. Example: [A,B,C], cap 3, key D gives
            // [D,A,B,C], then [D,A,B]; key C instead gives [C,A,B] with no trim.
            if (index != 0) {
                if (index > 0) {
                    dest.removeElementAt(index);
                }
                dest.insertElementAt(key, 0);
                if (destMaxSize > 0 && dest.size() > destMaxSize) {
                    dest.removeElementAt(dest.size() - 1);
                }
                changed = true;
            }
        }
        return changed;
    }

    /**
     * 顺序查找
     * 
     * @param dest
     *            顺序非从小到大的Vector
     * @param key
     *            需要查找的键值
     * @return >=0表示dest中找到该键值的位置索引,<0表示未找到,-1表示参数不合法
     */
    public static int ordinalSearch(Vector dest, Object key) {
        // Null arguments return -1, indistinguishable from not found.
        if (dest == null || key == null) {
            return -1;
        }
        for (int i = 0; i < dest.size(); i++) {
            // The key's equals decides matches, so null elements are tolerated; the first match
            // wins.
            if (key.equals(dest.elementAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 追加对象到一个有序的Vector中，该Vector从小到大排序
     * 
     * @param dest
     *            被操作的Vector
     * @param key
     *            需要插入到该Vector中的对象
     * @return 成功添加并且没有重复元素则返回true;
     */
    public static boolean appendSortedVector(Vector dest, Object key) {
        int foundIndex = binarySearch(dest, key);
        boolean added = false;
        // A negative result means absent, and -foundIndex - 1 recovers the slot: -3 inserts at
        // index 2. An equal element already present blocks insertion and returns false.
        if (foundIndex < 0) {
            int insertionPoint = -foundIndex - 1;
            dest.insertElementAt(key, insertionPoint);
            added = true;
        }
        return added;
    }

    /**
     * 追加对象到一个有序的Vector中，该Vector从小到大排序
     * 
     * @param dest
     *            被操作的Vector
     * @param key
     *            需要插入到该Vector中的对象
     * @param c
     *            key与vector元素进行比较的公式，用于实现按照某种逻辑进行的排序，如果为空则用实现自Comparable
     *            的key与vector中元素的compareTo(Object)进行排序比较
     * @return 成功添加并且没有重复元素则返回true;
     */
    public static boolean appendSortedVector(Vector dest, Object key,
            ShownFormula c) {
        int foundIndex = binarySearch(dest, key, c);
        boolean added = false;
        if (foundIndex < 0) {
            int insertionPoint = -foundIndex - 1;
            dest.insertElementAt(key, insertionPoint);
            added = true;
        }
        return added;
    }

    /**
     * 二分法查找
     * 
     * @param src
     *            实现自Comparable的key与vector中元素的compareTo(Object)进行排序比较
     * @param key
     *            需要查找的键值
     * @return >=0表示src中找到该键值的位置索引,<0表示未找到dest中将要插入该键值的位置索引
     */
    public static int binarySearch(Vector src, Object key) {
        // Every element must implement Comparable, or the cast throws. An empty vector skips the
        // loop and returns -1, meaning insert at 0.
        int low = 0;
        int high = src.size() - 1;

        while (low <= high) {
            // Example: [10,20,30] with key 25: mid 1 gives 20 < 25 so low becomes 2; mid 2 gives
            // 30 > 25 so high becomes 1; the result is -3.
            int mid = (low + high) >> 1;
            Object midVal = src.elementAt(mid);
            // compareTo runs on the element with the key as argument, so a negative result means
            // the element sorts before the key.
            int cmp = ((Comparable) midVal).compareTo(key);

            if (cmp < 0)
                low = mid + 1;
            else if (cmp > 0)
                high = mid - 1;
            else
                return mid;
        }
        // The result is at least 1 below zero even when low is 0, so it never collides with found
        // index 0.
        return -(low + 1);
    }

    /**
     * 二分法查找
     * 
     * @param src
     *            被查找的数组
     * @param key
     *            需要查找的键值
     * @param c
     *            key与data元素进行比较的公式，用于实现按照某种逻辑进行的比较，如果为空则用实现自Comparable的key
     *            与data中元素的compareTo(Object)进行比较
     * @return >=0表示src中找到该键值的位置索引,<0表示未找到dest中将要插入该键值的位置索引
     */
    public static int binarySearch(Vector src, Object key, ShownFormula c) {
        // A null comparator falls back to the elements' own compareTo.
        if (c == null) {
            return binarySearch(src, key);
        }
        int low = 0;
        int high = src.size() - 1;

        while (low <= high) {
            int mid = (low + high) >> 1;
            Object midVal = src.elementAt(mid);
            // The element comes first and the key second, matching the sign convention of the
            // Comparable version.
            int cmp = c.compare(midVal, key);

            if (cmp < 0)
                low = mid + 1;
            else if (cmp > 0)
                high = mid - 1;
            else
                return mid;
        }
        return -(low + 1);
    }
}
