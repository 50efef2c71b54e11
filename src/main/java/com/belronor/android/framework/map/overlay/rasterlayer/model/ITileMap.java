package com.belronor.android.framework.map.overlay.rasterlayer.model;

import android.os.Parcelable;

/**
 * An interface that defines an API that all tile maps classes should adhere to.
 */
public interface ITileMap extends Parcelable {

    String getVersion();
    long getVersionAsLong();
    long getTileTime();
    String getImageFormat();
    int getMaxZoom();
    int getMinZoom();

    void setVersion(String version);
    void setImageFormat(String imageFormat);
    void setMaxZoom(int maxZoom);
    void setMinZoom(int minZoom);

    /**
     * Indicates that the tile map instance implementing this method is not used anymore.
     * Returns the tile map instance to the pool of instances.
     * Any subsequent call to this method or any get method to return the instance to the pool and will
     * cause undefined behavior.
     */
    void release();
}
