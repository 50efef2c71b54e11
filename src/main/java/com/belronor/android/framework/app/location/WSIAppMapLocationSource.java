/*
 * Adapts LocationManager to the map's WSIMapLocationSource interface. Each map listener is wrapped
 * in a CurrentLocationChangeListener registered with the manager, and mListeners keeps that
 * pairing so removal can unregister the same wrapper. initiateWSIMapLocationUpdate hands the
 * current location to every wrapper directly, then asks the manager to check the phone's position.
 * The map is guarded by synchronizing on itself, while calls to the manager and to listeners are
 * made outside that lock.
 */
package com.belronor.android.framework.app.location;

import com.belronor.android.framework.map.overlay.location.model.OnWSIMapLocationChangedListener;
import com.belronor.android.framework.map.overlay.location.model.WSIMapLocation;
import com.belronor.android.framework.map.overlay.location.model.WSIMapLocationSource;

import java.util.HashMap;
import java.util.Map;

/**
 * The map's location source: the location the screens show, which the location manager keeps
 * (a stationary place or the phone's position). The map's listeners hear when it changes.
 */
public class WSIAppMapLocationSource implements WSIMapLocationSource {

    private final LocationManager mLocationManager;

    /**
     * The location manager's listener standing for each map listener.
     */
    private final Map<OnWSIMapLocationChangedListener, CurrentLocationChangeListener> mListeners =
            new HashMap<OnWSIMapLocationChangedListener, CurrentLocationChangeListener>();

    public WSIAppMapLocationSource(LocationManager locationManager) {
        mLocationManager = locationManager;
    }

    @Override
    public WSIMapLocation getCurrentWSIMapLocation() {
        return mLocationManager.getCurrentLocation();
    }

    /**
     * A known current location is handed to the listeners at once; the phone's position is asked
     * for when it is used and not fresh, and the listeners hear of it when it comes.
     */
    @Override
    public void initiateWSIMapLocationUpdate() {
        final Location current = mLocationManager.getCurrentLocation();
        // With no current location nothing is handed out, but the phone's position is still
        // checked below.
        if (current != null) {
            final CurrentLocationChangeListener[] listeners;
            synchronized (mListeners) {
                // Copied under the lock so the listeners are called outside it; a listener that
                // adds or removes listeners from its callback does not change the array being
                // walked.
                listeners = mListeners.values().toArray(new CurrentLocationChangeListener[mListeners.size()]);
            }
            for (CurrentLocationChangeListener listener : listeners) {
                listener.onCurrentLocationChanged(current);
            }
        }
        mLocationManager.checkUpdateMobileLocation(false);
    }

    @Override
    public void addOnWSIMapLocationChangedListener(final OnWSIMapLocationChangedListener listener) {
        final CurrentLocationChangeListener currentLocationListener;
        synchronized (mListeners) {
            // Adding the same map listener twice does nothing, so it keeps one wrapper and hears
            // each change once.
            if (mListeners.containsKey(listener)) {
                return;
            }
            currentLocationListener = new CurrentLocationChangeListener() {
                @Override
                public void onCurrentLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            mListeners.put(listener, currentLocationListener);
        }
        mLocationManager.registerCurrentLocationChangeListener(currentLocationListener);
    }

    @Override
    public void removeOnWSIMapLocationChangedListener(final OnWSIMapLocationChangedListener listener) {
        final CurrentLocationChangeListener currentLocationListener;
        synchronized (mListeners) {
            // Removing a listener that was never added gives null here and leaves the manager
            // untouched.
            currentLocationListener = mListeners.remove(listener);
        }
        if (currentLocationListener != null) {
            mLocationManager.unregisterCurrentLocationChangeListener(currentLocationListener);
        }
    }
}
