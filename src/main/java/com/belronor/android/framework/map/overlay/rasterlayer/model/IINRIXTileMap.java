package com.belronor.android.framework.map.overlay.rasterlayer.model;

/**
 * An interface that defines an API that all INRIX tile maps classes should adhere to.
 */
public interface IINRIXTileMap extends ITileMap {

    /**
     * Returns the INRIX identifier of this tile map.
     * @return An identifier of the tile map.
     */
    String getInrixId();

    /**
     * Sets an INRIX identifier to this tile map.
     * @param inrixId An INRIX identifier to be set to this tile map.
     */
    void setInrixId(String inrixId);
}
