/*
 * Declares the map settings for location based overlays. The compass and the rings overlay each
 * have an enabled flag that can be read and set, plus a separate read-only feature flag. Callers
 * can also get the current location based overlay feature and register or remove listeners for its
 * changes.
 */
package com.belronor.android.framework.map.settings.location;

import com.belronor.android.framework.map.overlay.location.WSILocationBasedOverlayFeature;
import com.belronor.android.framework.map.settings.WSIMapSettings;

public interface WSIMapLocationBasedOverlaySettings extends WSIMapSettings
{
    public boolean isCompassEnabled();

    public void setCompassEnabled( boolean enabled );

    public boolean isCompassFeatureEnabled();

    public boolean isRingsOverlayEnabled();

    public void setRingsOverlayEnabled( boolean enabled );

    public boolean isRingsFeatureEnabled();

    public WSILocationBasedOverlayFeature getCurrentLocationBasedOverlayFeature();

    public void addOnWSIMapLocationBasedOverlayFeatureChangedListener( OnWSIMapLocationBasedOverlayFeatureChangedListener listener );

    public void removeOnWSIMapLocationBasedOverlayFeatureChangedListener( OnWSIMapLocationBasedOverlayFeatureChangedListener listener );
}
