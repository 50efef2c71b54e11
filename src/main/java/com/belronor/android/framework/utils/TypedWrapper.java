package com.belronor.android.framework.utils;

/**
 * Mutable holder of one value, so that anonymous listeners (e.g. the SAX element listeners) can
 * share and replace the object being built.
 */
public class TypedWrapper<T> {

	/**
	 * The wrapped value; null until set.
	 */
	public T v;
}
