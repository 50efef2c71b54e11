/*
 * The callback carries no argument, so a change to no home at all, after the home location is
 * deleted, arrives the same way as any other change.
 */
package com.belronor.android.framework.app.location;

/**
 * Told by LocationManager when the home location changes; the listener reads the new one from
 * LocationManager.getHomeLocation().
 */
public interface HomeLocationChangeListener {

    void onHomeLocationChanged();
}
