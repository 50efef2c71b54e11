package com.belronor.android.framework.utils.instantiation;

/**
 * Creates and resets the instances of an {@link InstancesPool}.
 */
public interface InstancesPoolDelegate<T> {

	/**
	 * A new instance in its initial state.
	 */
	T createInstance();

	/**
	 * Puts an instance given back to the pool into its initial state again.
	 */
	void restoreInstanceInitialState(T instance);

	/**
	 * Name of the pool, used as its log tag.
	 */
	String getInstancesPoolName();
}
