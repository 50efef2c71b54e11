/*
 * Pool delegate for WSIMapTileImage: creates empty images and clears returned ones through
 * restoreInitialState, which also drops their pool reference.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;

class WSIMapTileImageInstancesPoolDelegate implements InstancesPoolDelegate<WSIMapTileImage> {

    private static final String POOL_NAME = "WSIMapTileImageInstancesPool";

    @Override
    public WSIMapTileImage createInstance() {

        return new WSIMapTileImage();
    }

    @Override
    public void restoreInstanceInitialState(WSIMapTileImage tileImageDescriptor) {

        tileImageDescriptor.restoreInitialState();
    }

    @Override
    public String getInstancesPoolName() {

        return POOL_NAME;
    }

}
