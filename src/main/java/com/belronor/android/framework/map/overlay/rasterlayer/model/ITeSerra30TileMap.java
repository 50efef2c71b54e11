package com.belronor.android.framework.map.overlay.rasterlayer.model;

/**
 * An interface that defines an API that all TeSerra 3.0 tile maps classes should adhere to.
 */
public interface ITeSerra30TileMap extends ITeSerraTileMap {

    int[] getIterations();
    String getCipher();
    String getLayerId();
    String getModelRun();

    /**
     * Setting cache modifiers also sets the server quantity to the array length in the
     * implementation.
     */
    void setCacheModifiers(int[] cacheModifiers);
    void setIterations(int[] iterations);
    void setCipher(String cipher);
    void setLayerId(String layerId);
    void setModelRun(String modelRun);
}
