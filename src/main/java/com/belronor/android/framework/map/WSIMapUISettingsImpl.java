/*
 * Wraps a Google Maps UiSettings object. The constructor switches off rotation, tilt, the built-in
 * zoom buttons and the compass, and the remaining getters and setters pass straight through to the
 * wrapped object.
 */
package com.belronor.android.framework.map;

import com.google.android.gms.maps.UiSettings;

class WSIMapUISettingsImpl implements WSIMapUISettings {

    private UiSettings mGoogleMapUISettings;

    WSIMapUISettingsImpl(UiSettings googleMapUISettings) {
        mGoogleMapUISettings = googleMapUISettings;

        // No method of this class turns rotation or tilt back on, so once constructed the map
        // stays north-up and flat.
        mGoogleMapUISettings.setRotateGesturesEnabled(false);
        mGoogleMapUISettings.setTiltGesturesEnabled(false);

        //hiding default zoom in zoom out controls
        mGoogleMapUISettings.setZoomControlsEnabled(false);
        mGoogleMapUISettings.setCompassEnabled(false);
    }

    @Override
    public boolean isMyLocationButtonEnabled() {
        return mGoogleMapUISettings.isMyLocationButtonEnabled();
    }

    @Override
    public boolean isScrollGesturesEnabled() {
        return mGoogleMapUISettings.isScrollGesturesEnabled();
    }

    @Override
    public boolean isZoomGesturesEnabled() {
        return mGoogleMapUISettings.isZoomGesturesEnabled();
    }

    @Override
    public void setAllGesturesEnabled(boolean enabled) {
        mGoogleMapUISettings.setScrollGesturesEnabled(enabled);
        mGoogleMapUISettings.setZoomGesturesEnabled(enabled);
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enabled) {
        mGoogleMapUISettings.setMyLocationButtonEnabled(enabled);
    }

    @Override
    public void setScrollGesturesEnabled(boolean enabled) {
        mGoogleMapUISettings.setScrollGesturesEnabled(enabled);
    }

    @Override
    public void setZoomGesturesEnabled(boolean enabled) {
        mGoogleMapUISettings.setZoomGesturesEnabled(enabled);
    }

}
