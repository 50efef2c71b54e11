/*
 * Hook that a data type supplies for its callouts; whatever Object it returns reaches the content
 * view provider as additionalObject.
 */
package com.belronor.android.framework.map.overlay.geodata;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.ParseException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

import java.util.List;

/**
 * Loads, off the UI thread, the extra data a geo callout shows for the touched overlay items; the
 * result is handed unchanged to the callout's {@link WSIMapGeoCalloutContentViewProvider}.
 */
public interface WSIMapGeoCalloutContentDataLoader {

    /**
     * Because it runs off the UI thread, it may do blocking work. Failures are reported by
     * throwing ParseException or ConnectionException, not through the return value.
     */
    Object loadData(WSIMapSettingsManager settingsManager, List<GeoOverlayItem> geoOverlayItemList)
            throws ParseException, ConnectionException;

}
