/*
 * Pool delegate that makes blank descriptors with the package-private constructor and resets
 * returned ones with restoreInitialState, so a reused descriptor starts with zero coordinates and
 * no URL map.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;

class WSIMapTileImageDescriptorInstancesPoolDelegate
                                    implements InstancesPoolDelegate<WSIMapTileImageDescriptorImpl> {

    private static final String POOL_NAME = "WSIMapTileImageDescriptorInstancesPool";

    @Override
    public WSIMapTileImageDescriptorImpl createInstance() {

        return new WSIMapTileImageDescriptorImpl();
    }

    @Override
    public void restoreInstanceInitialState(WSIMapTileImageDescriptorImpl wsiMapTileDescriptor) {

        wsiMapTileDescriptor.restoreInitialState();
    }

    @Override
    public String getInstancesPoolName() {

        return POOL_NAME;
    }

}
