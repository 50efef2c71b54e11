package com.belronor.android.framework.map.overlay.rasterlayer.model;

/**
 * An implementation of the instances pool delegate interface for the TeSerra 3.0 tile map objects pool.
 */
class TeSerra30TileMapInstancesPoolDelegateImpl extends AbstractTileMapInstancesPoolDelegate<TeSerra30TileMap> {

    /**
     * Name under which the TeSerra 3.0 pool is identified.
     */
    private static final String POOL_NAME = "TeSerra30TileMapInstancesPool";

    @Override
    public TeSerra30TileMap createInstance() {
        // Creates a fresh instance when the pool has none to reuse.
        return new TeSerra30TileMap();
    }

    @Override
    public String getInstancesPoolName() {
        return POOL_NAME;
    }
}
