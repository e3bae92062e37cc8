/*
 * Map kept in access order that drops its least recently used entry once it holds more than 100.
 */
package com.dornenor.client.postbank.util.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRUCache的存储：容量满时先移除最久未使用的项
 */
public class LRUCacheImpl<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private static final int MAX_SIZE = 100;

	public LRUCacheImpl() {
		// The true flag orders entries by access, so a get moves an entry to the newest end.
		super(16, 0.75f, true);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > MAX_SIZE;
	}
}
