/*
 * Reuses objects made by a delegate: free ones wait in a FIFO queue and handed-out ones sit in a
 * list. takeInstance takes the oldest free object or asks the delegate for a new one, and
 * notifyInstanceNotInUse moves a returned object back after the delegate resets it. All public
 * methods are synchronized on the pool. After release, taking or returning throws
 * IllegalStateException.
 */
package com.belronor.android.framework.utils.instantiation;

import android.util.Log;

import com.belronor.android.framework.map.settings.MapConfigInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Simple pool implementation.
 */
class InstancesPoolImpl<T> implements InstancesPool<T> {
    
    /**
     * poll returns null when this is empty, and takeInstance treats that as the signal to create a
     * new instance.
     */
    private final Queue<T> mInstancesNotInUse = new LinkedList<T>();
    /**
     * Returned objects are checked against this list, so only objects that were handed out come
     * back.
     */
    private final List<T> mInstancesInUse = new ArrayList<T>();
    private InstancesPoolDelegate<T> mPoolDelegate;

    private boolean mReleased;
    
	private final String mTag;

    

    public InstancesPoolImpl(final int initialInstancesNumber,
            final InstancesPoolDelegate<T> poolDelegate) {
        super();
        
        mPoolDelegate = poolDelegate;
		// The delegate is used here at once, so a null delegate fails during construction.
		mTag = mPoolDelegate.getInstancesPoolName();

        // Zero or a negative count creates nothing; the pool then grows on demand. A count of 3
        // calls createInstance three times.
        if (initialInstancesNumber > 0) {
            for (int i = 0; i < initialInstancesNumber; i++) {
                mInstancesNotInUse.add(mPoolDelegate.createInstance());
            }
        }
        
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "InstancesPool :: created instances pool; size = " + mInstancesNotInUse.size());
        }
    }

    /** {@inheritDoc} */
    @Override
    public final synchronized T takeInstance() throws IllegalStateException {
        if (mReleased) {
            throw new IllegalStateException("Cannot request instances from released pool");
        }
        
        T instance = mInstancesNotInUse.poll();
        // The pool has no upper size limit. With 2 objects in use, the log reports a size of 3.
        if (instance == null) {
            if (MapConfigInfo.DEBUG) {
                Log.d(mTag, "getInstance :: no free instances avialble, increasing pool size to " +
                        (mInstancesInUse.size() + 1));
            }
            instance = mPoolDelegate.createInstance();
        }
        
        mInstancesInUse.add(instance);
        
        return instance;
    }

    /** {@inheritDoc} */
    @Override
    public final synchronized void notifyInstanceNotInUse(final T instance)
            throws IllegalStateException {
        if (mReleased) {
            throw new IllegalStateException("Cannot notify released pool");
        }
        
        // A null argument changes nothing and is only logged.
        if (instance != null) {
            boolean removed = false;
            for (final Iterator<T> iterator = mInstancesInUse.iterator(); iterator.hasNext();) {
                // Compares by identity, so an equal but distinct object is not accepted. Returning
                // the same object twice finds it only the first time, so the free queue never
                // holds it twice.
                if (iterator.next() == instance) {
                    iterator.remove();
                    removed = true;
                    break;
                }
            }
            
            if (removed) {
                // Reset happens before the object is queued, so the next taker gets it in its
                // initial state.
                mPoolDelegate.restoreInstanceInitialState(instance);
                mInstancesNotInUse.add(instance);
            } else if (MapConfigInfo.DEBUG) {
                Log.e(mTag, "freeInstance :: cannot free istance; instance = " +
                        instance + " is not in use at the moment");
            }
        } else if (MapConfigInfo.DEBUG) {
            Log.e(mTag, "freeInstance :: cannot free instance; instance = " + instance);
        }
        
    }
    
    /** {@inheritDoc} */
    @Override
    public final synchronized boolean isReleased() {
        return mReleased;
    }

    /** {@inheritDoc} */
    @Override
    public final synchronized void release() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "release :: releasing instances pool; instances not in use count ["
                    + mInstancesNotInUse.size() + "], instances in use count ["
                    + mInstancesInUse.size() + "]");
        }
        
        // Nothing resets this flag. A second release only logs sizes of zero, and objects still
        // held by callers are not passed back to the delegate.
        mReleased = true;
        mInstancesInUse.clear();
        mInstancesNotInUse.clear();
        mPoolDelegate = null;
    }
}
