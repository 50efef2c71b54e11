package com.belronor.android.framework.map.overlay.rasterlayer.model;

/**
 * An implementation of the instances pool delegate interface for the TeSerra 2.0 tile map objects pool.
 */
class TeSerra20TileMapInstancesPoolDelegateImpl extends AbstractTileMapInstancesPoolDelegate<TeSerra20TileMap> {

    /**
     * Name under which the TeSerra 2.0 pool is identified.
     */
    private static final String POOL_NAME = "TeSerra20TileMapInstancesPool";

    @Override
    public TeSerra20TileMap createInstance() {
        // Creates a fresh instance when the pool has none to reuse.
        return new TeSerra20TileMap();
    }

    @Override
    public String getInstancesPoolName() {
        return POOL_NAME;
    }
}
