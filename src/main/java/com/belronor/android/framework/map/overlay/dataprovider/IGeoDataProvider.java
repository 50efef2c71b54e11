/*
 * Parcelable contract for providers of geo features. A provider checks expiry against the
 * per-provider data holders, writes request parameters into a Bundle, and loads features into its
 * holder. It also builds per-feature request URLs and extra request parameters, and exposes a data
 * helper that maps features to identifiers.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.ParseException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

import java.util.Map;

public interface IGeoDataProvider extends Parcelable {

    /**
     * The holders are keyed by provider alias. INRIXOverlayDataProvider, for example, reads only
     * its own entry and delegates the check to that holder.
     */
    boolean isGeoFeaturesDataExpired(final Bundle params, 
            final Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders);

    void loadGeoFeaturesData(final Bundle params, 
            final Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders)
                    throws ConnectionException, ParseException;

    void putGeoFeaturesRequestParams(final Bundle params, final WSIMapSettingsManager mapSettingsManager)
            throws XmlParseException, ConnectionException;

    IOverlayDataProviderDataHelper getDataHelper();

    /**
     * Builds the request for one feature in the visible map viewport. geoFeatureRequestParams is
     * the same kind of map that putGeoDataRequestParams fills from a GeoDataCollection.
     */
    String getGeoDataRequestUrl(
            final IGeoFeature geoFeature,
            final LatLngBounds visibleMapRegion,
            final int mapViewWidthPixels,
            final int mapViewHeightPixels,
            final int zoomLevel,
            final WSIMapSettingsManager mapSettingsManager,
            final Map<String, String> geoFeatureRequestParams);

    void putGeoDataRequestParams(
            final Map<String, String> geoFeatureRequestParams,
            final GeoDataCollection geoDataCollection);

}
