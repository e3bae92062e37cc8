/*
 * Generic helpers: typed factories for an empty ArrayList and TreeMap, and an emptiness check that
 * treats null as empty.
 */
package com.dornenor.client.postbank.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

public class CollectionUtil {

	public static <E> ArrayList<E> newArrayList() {
		return new ArrayList<E>();
	}

	public static <K, V> TreeMap<K, V> newTreeMap() {
		return new TreeMap<K, V>();
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
