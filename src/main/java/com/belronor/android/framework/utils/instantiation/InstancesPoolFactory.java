package com.belronor.android.framework.utils.instantiation;

/**
 * Static entry point for creating pools without exposing the implementation class.
 */
public class InstancesPoolFactory {

    private InstancesPoolFactory() {
        // prevents instantiation
    }

    /**
     * Creates new instance of {@link InstancesPool}.
     * 
     * @param initialInstancesNumber number of instances which should be created while creating pool instance;
     * @param poolDelegate delegate which creates & reclaims pooled instances;
     * @return instance of {@link InstancesPool}.
     */
    public static <T> InstancesPool<T> createInstancesPool(final int initialInstancesNumber,
            final InstancesPoolDelegate<T> poolDelegate) {
        return new InstancesPoolImpl<T>(initialInstancesNumber, poolDelegate);
    }
}
