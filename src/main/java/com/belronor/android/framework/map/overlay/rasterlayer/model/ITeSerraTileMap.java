package com.belronor.android.framework.map.overlay.rasterlayer.model;

/**
 * An interface that defines an API that all TeSerra tile maps classes should adhere to.
 */
public interface ITeSerraTileMap extends ITileMap {

    /**
     * Server index rotates from 0 up to quantity minus 1; getNextServerIndex advances and wraps
     * it.
     */
    int getServerIndex();
    int getServerQuantity();
    int getNextServerIndex();
    String getHref();

    void setServerIndex(int serverIndex);
    void setServerQuantity(int serverQuantity);
    void setHref(String href);
}
