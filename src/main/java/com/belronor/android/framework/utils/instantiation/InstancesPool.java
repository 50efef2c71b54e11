/*
 * Contract for recycling objects: callers take an instance, use it and hand it back for reuse.
 * Once the pool is released, both calls throw IllegalStateException, and isReleased lets a caller
 * check for that first.
 */
package com.belronor.android.framework.utils.instantiation;

/**
 * Pool of reusable instances, so that often needed short-lived objects (points, matrices, tasks)
 * are not created again and again. Create one with {@link InstancesPoolFactory}.
 */
public interface InstancesPool<T> {

	/**
	 * Takes a free instance, creating a new one when none is free.
	 * 
	 * @throws IllegalStateException when the pool was released
	 */
	T takeInstance() throws IllegalStateException;

	/**
	 * Gives back an instance taken from this pool; it is restored to its initial state and may be
	 * handed out again.
	 * 
	 * @throws IllegalStateException when the pool was released
	 */
	void notifyInstanceNotInUse(T instance) throws IllegalStateException;

	boolean isReleased();

	/**
	 * Forgets all instances; the pool cannot be used any more.
	 */
	void release();
}
