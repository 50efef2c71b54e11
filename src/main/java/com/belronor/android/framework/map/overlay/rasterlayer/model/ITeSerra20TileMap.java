package com.belronor.android.framework.map.overlay.rasterlayer.model;

/**
 * An interface that defines an API that all TeSerra 2.0 tile maps classes should adhere to.
 */
public interface ITeSerra20TileMap extends ITeSerraTileMap {

    /**
     * Title of a TeSerra 2.0 tile map, written to and read from the parcel.
     */
    String getTitle();

    void setTitle(String title);
}
