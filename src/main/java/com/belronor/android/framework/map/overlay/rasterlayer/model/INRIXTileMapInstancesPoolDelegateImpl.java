package com.belronor.android.framework.map.overlay.rasterlayer.model;

/**
 * An implementation of the instances pool delegate interface for the INRIX tile map objects pool.
 */
class INRIXTileMapInstancesPoolDelegateImpl extends AbstractTileMapInstancesPoolDelegate<INRIXTileMap> {

    /**
     * Name under which the pool for INRIX tile maps is identified.
     */
    private static final String POOL_NAME = "INRIXTileMapInstancesPool";

    @Override
    public INRIXTileMap createInstance() {
        // Called by the pool when it needs a new instance rather than a reused one.
        return new INRIXTileMap();
    }

    @Override
    public String getInstancesPoolName() {
        return POOL_NAME;
    }
}
