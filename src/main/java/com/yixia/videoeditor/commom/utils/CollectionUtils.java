/*
 * Null-safe collection checks that treat null as empty: isEmpty and isNotEmpty answer from that,
 * and size gives 0 for null.
 */
package com.yixia.videoeditor.commom.utils;

import java.util.Collection;

/**
 * Null-safe checks on collections.
 */
public class CollectionUtils {

	private CollectionUtils() {
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	/** The number of elements; a null collection has 0. */
	public static int size(Collection<?> collection) {
		return collection == null ? 0 : collection.size();
	}

}
