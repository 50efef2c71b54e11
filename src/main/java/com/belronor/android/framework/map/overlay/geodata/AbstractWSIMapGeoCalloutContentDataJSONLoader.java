/*
 * Fetches callout content as text and passes it to a subclass parser. loadData asks the subclass
 * for a URL built from the settings and the overlay items, reads the resource as a UTF-8 string,
 * and returns whatever parseData makes of that string.
 */
package com.belronor.android.framework.map.overlay.geodata;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.ParseException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.ServerConnectivityUtils;

import java.util.List;

/**
 * JSON version for {@link AbstractWSIMapGeoCalloutContentDataXmlLoaderImpl}
 * @see AbstractWSIMapGeoCalloutContentDataXmlLoaderImpl
 */
abstract class AbstractWSIMapGeoCalloutContentDataJSONLoader
        implements WSIMapGeoCalloutContentDataLoader {

    /**
     * Holds the simple name of the runtime subclass, not of this abstract class.
     */
    protected final String mTag = this.getClass().getSimpleName();

    @Override
    public Object loadData(WSIMapSettingsManager settingsManager,
                           List<GeoOverlayItem> geoOverlayItemList) throws ParseException, ConnectionException {
        // The whole response is read into one string in memory before parseData sees any of it.
        final String data = ServerConnectivityUtils.loadResourceAsString(
                getUrl(settingsManager, geoOverlayItemList),
                "UTF-8");

        return parseData(data);
    }

    protected abstract String getUrl(WSIMapSettingsManager settingsManager, List<GeoOverlayItem> geoOverlayItemList);

    /**
     * Receives the complete response text and returns the object that loadData hands back to its
     * caller.
     */
    protected abstract Object parseData(String data) throws ParseException;
}
