package com.oppo.cobox.utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * FIFO Map
 *
 * @param <K> 哈希键值
 * @param <V> 存储对象值
 */
public class FIFOMap<K, V> {

    private int mMaxSize;
    private ArrayList<K> mOrderRecord = null;
    private HashMap<K, V> mDataSet = null;

    private OnDropElementListener mOnDropElementListener = null;

    public FIFOMap(int maxSize) {
        mMaxSize = maxSize;

        mDataSet = new HashMap<K, V>(maxSize);
        mOrderRecord = new ArrayList<K>(maxSize);
    }

    /**
     * Null keys and values are ignored. When full, the oldest key is evicted before inserting.
     * Re-adding an existing key moves it to the newest position, and a replaced value is passed to
     * the drop listener.
     */
    public synchronized void add(K key, V value) {
        if (key == null || value == null) {
            return;
        }

        K dropKey = null;
        if (mDataSet.containsKey(key)) {
            mOrderRecord.remove(key);
        } else if (mOrderRecord.size() >= mMaxSize) {
            dropKey = mOrderRecord.remove(0);
        }
        V v = null;

        if (dropKey != null) {
            v = mDataSet.remove(dropKey);
        }

        mOrderRecord.add(key);
        V old = mDataSet.put(key, value);
        if (old != null && old != value) {
            v = old;
        }

        // The listener is called after the map has been updated, while the lock is still held.
        if (v != null && getOnDropElementListener() != null) {
            getOnDropElementListener().onDropElement(v);
        }
    }

    public synchronized void clear() {
        mOrderRecord.clear();
        mDataSet.clear();
    }

    /**
     * Removes the oldest entry without calling the drop listener.
     */
    public synchronized V remove() {
        if (!mOrderRecord.isEmpty()) {
            K key = mOrderRecord.remove(0);
            return mDataSet.remove(key);
        }
        return null;
    }

    public synchronized V get(K key) {
        return mDataSet.get(key);
    }

    public OnDropElementListener getOnDropElementListener() {
        return mOnDropElementListener;
    }

    /**
     * Not synchronized, so a change may not be seen by another thread's add right away.
     */
    public void setOnDropElementListener(OnDropElementListener onDropElementListener) {
        mOnDropElementListener = onDropElementListener;
    }

    public synchronized int size() {
        return mOrderRecord.size();
    }

    public static interface OnDropElementListener {
        
        /**
         * 元素被丢弃后触发
         *
         * @param element 被丢弃的数据
         */
        void onDropElement(Object element);
    }
}
