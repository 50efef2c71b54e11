/*
 * Public overlay view: a name plus an on switch that can be read and written.
 */
package com.belronor.android.framework.map;

/**
 * A geo overlay the map can show, as handed to the map's delegate.
 */
public interface WSIMapGeoOverlay {

    String getName();

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
