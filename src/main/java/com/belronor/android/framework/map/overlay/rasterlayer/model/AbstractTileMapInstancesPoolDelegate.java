package com.belronor.android.framework.map.overlay.rasterlayer.model;

import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;

/**
 * An abstract class that contains the implementation of the common aspects of all tile map instances pool delegates.
 */
abstract class AbstractTileMapInstancesPoolDelegate<T extends AbstractTileMap> implements
        InstancesPoolDelegate<T> {

    @Override
    public void restoreInstanceInitialState(T instance) {
        // Called by the pool when an instance is returned, so each subclass must reset all of its
        // own fields in restoreInitialState.
        instance.restoreInitialState();
    }
}
