/*
 * Supplies the personal weather station overlay, which has point data but no tiles. Each load
 * creates one geo feature stamped with the current time as its version and stores it in the data
 * holder kept for this provider's alias. URL building and request-parameter gathering are handed
 * to the PWS server connector. Expiry checks are forwarded to the same holder in the shared map.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.ParseException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoFeatureInstancesProvider;
import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.geodata.model.PWSGeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.Constants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class PWSOverlayDataProviderImpl extends AbstractOverlayDataProvider {

    /**
     * Unparceling reads nothing from the parcel and returns the instance kept by
     * OverlayDataProvider.PWS.
     */
    public static final Parcelable.Creator<PWSOverlayDataProviderImpl> CREATOR =
            new Parcelable.Creator<PWSOverlayDataProviderImpl>() {

        @Override
        public PWSOverlayDataProviderImpl createFromParcel(Parcel in) {
            return (PWSOverlayDataProviderImpl) OverlayDataProvider.PWS.getOverlayDataProvider();
        }

        @Override
        public PWSOverlayDataProviderImpl[] newArray(int size) {
            return new PWSOverlayDataProviderImpl[size];
        }
    };

    /**
     * Fourteen-digit timestamp used as the feature version; a time of 14:30:05 ends the string in
     * 143005.
     */
    private static final DateFormat GEO_FEATURE_VERSION_FORMAT =
            new SimpleDateFormat("yyyyMMddHHmmss", Constants.SERVICE_LOCALE);

	PWSOverlayDataProviderImpl(OverlayDataProvider providerAlias) {
		super(providerAlias, new PWSDataHelperImpl(providerAlias));
	}

	/**
	 * This overlay has no tile layer, so it has no tile URL.
	 */
	@Override
	public String getTileRequestUrl(int x, int y, int z, ITileMap tileMap, WSIMapSettingsManager settingsManager) {
		return null;
	}

	@Override
	public String getGeoDataRequestUrl(IGeoFeature geoFeature, LatLngBounds visibleMapRegion, int mapViewWidthPixels,
			int mapViewHeightPixels, int zoomLevel, WSIMapSettingsManager settingsManager, Map<String,String> parameters) {
		// The geo data URL is built by the PWS connector, which also adds the previous station ids
		// stored by putGeoDataRequestParams.
		return OverlayDataProviderServerConnector.PWS.getInstance().getGeoDataRequestUrl(geoFeature, visibleMapRegion, mapViewWidthPixels,
				mapViewHeightPixels, zoomLevel, settingsManager, parameters);
	}

	@Override
	public boolean isGeoFeaturesDataExpired(Bundle params,
			Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders) {
		return overlayDataHolders.get(mProviderAlias).isGeoFeaturesDataExpired(params);
	}

	@Override
	public void loadGeoFeaturesData(Bundle params,
			Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders) throws ConnectionException,
			ParseException {

		// The list always holds exactly one feature, with id "PWS", and its version changes with
		// every load down to the second.
		List<IGeoFeature> geoFeatures = new ArrayList<IGeoFeature>();

		PWSGeoFeature geoFeature = (PWSGeoFeature)GeoFeatureInstancesProvider.getGeoFeature(mProviderAlias);
		geoFeature.setId("PWS");
		geoFeature.setVersion(GEO_FEATURE_VERSION_FORMAT.format(new Date()));

		geoFeatures.add(geoFeature);

		// The holder receives the helper given to the superclass together with the one-feature
		// list.
		overlayDataHolders.get(mProviderAlias).setGeoFeatures(mDataHelper, geoFeatures);

	}

	@Override
	public boolean isTilesDataExpired(Bundle params,
			Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders) {
		return overlayDataHolders.get(mProviderAlias).isTilesDataExpired(params);
	}

	/**
	 * Empty, since there are no tile maps to load.
	 */
	@Override
	public void loadTileMapsData(Bundle params,
			Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders) throws ConnectionException,
			ParseException {
	}

	@Override
	public void putGeoDataRequestParams(Map<String, String> params,
			GeoDataCollection geoDataCollection) {
		// Delegates so that the connector can record the ids of the current stations for the next
		// request URL.
		OverlayDataProviderServerConnector.PWS.getInstance().putGeoDataRequestParams(params, geoDataCollection);

	}

}
