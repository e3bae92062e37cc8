/*
 * Wraps each value in a SoftReference before storing it in LRUCacheImpl, so the garbage collector
 * may reclaim values; every method synchronizes on this instance.
 */
package com.dornenor.client.postbank.util.cache;

import java.lang.ref.SoftReference;

public class LRUCache<K, V> {
    private LRUCacheImpl<K, SoftReference<V>> holder = new LRUCacheImpl<K, SoftReference<V>>();

    public synchronized void put(K key, V value) {
        holder.put(key, new SoftReference<V>(value));
    }

    public synchronized V get(K key) {
        SoftReference<V> reference = holder.get(key);
        // Null both when the key is absent and when its value was already reclaimed.
        return (reference == null ? null : reference.get());
    }

    public synchronized void remove(K key) {
        holder.remove(key);
    }
}
