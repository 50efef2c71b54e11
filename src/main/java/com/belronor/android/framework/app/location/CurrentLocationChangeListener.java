package com.belronor.android.framework.app.location;

/**
 * Told by LocationManager when the location the screens show changes.
 */
public interface CurrentLocationChangeListener {

    /**
     * @param location the new current location; null while the mobile location is selected and
     *            not yet known
     */
    void onCurrentLocationChanged(Location location);
}
