/*
 * Lets an instance pool reset any geo feature it takes back by calling the feature's
 * restoreInitialState, which clears its href and version.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;

abstract class AbstractGeoFeatureInstancesPoolDelegate<T extends AbstractGeoFeature>
implements InstancesPoolDelegate<T> {

    @Override
    public void restoreInstanceInitialState(T instance) {
        instance.restoreInitialState();
    }
}
