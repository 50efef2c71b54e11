/*
 * Builds the station data request URL for the personal weather station overlay and carries the ids
 * of stations already shown from one request to the next. putGeoDataRequestParams writes a
 * comma-separated id list from the current collection into a shared parameter map.
 * getGeoDataRequestUrl later reads that list back under the same key and sends it as the station
 * parameter, along with the visible bounds, view size and fixed query settings. The tile and geo
 * feature methods return null or do nothing.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObject;
import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.overlaydataprovider.WSIMapOverlayDataProviderSettings;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.StringsHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;

class PWSServerConnectorImpl implements IOverlayDataProviderServerConnector {
	
	private static final String TAG = PWSServerConnectorImpl.class.getSimpleName();
	/**
	 * Key under which the previous station ids pass between the two methods below; both must use
	 * this same key.
	 */
	private static final String PREV_STATIONS_PARAM_KEY = TAG + "_prev_stations";
	
	//request parameters
	private static final String URL_PARAM_MAX_LAT = "maxlat";
	private static final String URL_PARAM_MIN_LAT = "minlat";
	private static final String URL_PARAM_MAX_LON = "maxlon";
	private static final String URL_PARAM_MIN_LON = "minlon";
	private static final String URL_PARAM_TYPE = "type"; 
	private static final String URL_PARAM_ICON_SIZE = "iconsize";
	private static final String URL_PARAM_FORMAT = "format";
	private static final String URL_PARAM_WIDTH = "width";
	private static final String URL_PARAM_HEIGHT = "height";
	private static final String URL_PARAM_MAX_AGE = "maxage";
	private static final String URL_PARAM_RAND = "rand";
	private static final String URL_PARAM_MAX_STATIONS = "maxstations";
	private static final String URL_PARAM_STATION = "station";
	
	/**
	 * Fixed query values: station types ICAO, BUOY and PWS, JSON output, and the max age and max
	 * station count, all sent as text.
	 */
	private static final String DEFAULT_TYPE_PRAM_VALUE = "ICAO,BUOY,PWS";
	private static final String DEFAULT_FORMAT_PARAM_VALUE = "json";
	private static final String DEFAULT_MAX_AGE_VALUE = "10800";
	private static final String DEFAULT_MAX_STATIONS_VALUE = "200";
	
	PWSServerConnectorImpl() {
	}

	@Override
	public void putTileMapsRequestParams(Bundle params,
			WSIMapSettingsManager settingsManager) {
	}

	@Override
	public String getTileMapsRequestUrl(Bundle params,
			OverlayDataProviderDataHolder overlayDataHolder)
			throws ConnectionException {
		return null;
	}

	@Override
	public String getTileRequestUrl(int x, int y, int z, ITileMap tileMap, WSIMapSettingsManager settingsManager) {
		return null;
	}

	@Override
	public void putGeoFeaturesRequestParams(Bundle params,
			WSIMapSettingsManager settingsManager) {
	}

	@Override
	public String getGeoFeaturesRequestUrl(Bundle params,
			OverlayDataProviderDataHolder overlayDataHolder)
			throws ConnectionException {
		return null;
	}

	@Override
	public String getGeoDataRequestUrl(IGeoFeature geoFeature, LatLngBounds visibleMapRegion,
			int mapViewWidthPixels, int mapViewHeightPixels, int zoomLevel, WSIMapSettingsManager settingsManager, Map<String, String> parameters) {
		
		// The base URL comes from the overlay provider settings, and each parameter is appended to
		// it in the order below.
		StringBuilder urlBuilder = new StringBuilder(settingsManager.getSettings(WSIMapOverlayDataProviderSettings.class).getPWSStationDataUrl());
		
		// The northeast corner gives the maximum latitude and longitude, and the southwest corner
		// the minimum.
		StringsHelper.appendURLParameter(urlBuilder, URL_PARAM_MAX_LAT,
				String.valueOf(visibleMapRegion.northeast.latitude));
		StringsHelper.appendURLParameter(urlBuilder, URL_PARAM_MIN_LAT,
				String.valueOf(visibleMapRegion.southwest.latitude));
		StringsHelper.appendURLParameter(urlBuilder, URL_PARAM_MAX_LON,
				String.valueOf(visibleMapRegion.northeast.longitude));
		StringsHelper.appendURLParameter(urlBuilder, URL_PARAM_MIN_LON,
				String.valueOf(visibleMapRegion.southwest.longitude));
		StringsHelper.appendURLParameter(urlBuilder, URL_PARAM_TYPE,
				DEFAULT_TYPE_PRAM_VALUE);
		StringsHelper.appendURLParameter(urlBuilder, URL_PARAM_ICON_SIZE,
				String.valueOf(Constants.PWS_OVERLAY_ITEM_ICON_SIZE_PIXELS));
		StringsHelper.appendURLParameter(urlBuilder, URL_PARAM_FORMAT,
				DEFAULT_FORMAT_PARAM_VALUE);
		StringsHelper.appendURLParameter(urlBuilder, URL_PARAM_WIDTH,
				String.valueOf(mapViewWidthPixels));
		StringsHelper.appendURLParameter(urlBuilder, URL_PARAM_HEIGHT,
				String.valueOf(mapViewHeightPixels));
		StringsHelper.appendURLParameter(urlBuilder, URL_PARAM_MAX_AGE,
				DEFAULT_MAX_AGE_VALUE);
		// A new random long on each call, so two requests for the same region and size still have
		// different URLs.
		StringsHelper.appendURLParameter(urlBuilder, URL_PARAM_RAND,
				String.valueOf((new Random()).nextLong()));
		StringsHelper.appendURLParameter(urlBuilder, URL_PARAM_MAX_STATIONS,
				DEFAULT_MAX_STATIONS_VALUE);
		
		// Reads what putGeoDataRequestParams stored; if the previous collection was empty or null,
		// the value is an empty string.
		StringsHelper.appendURLParameter(urlBuilder, URL_PARAM_STATION,
				parameters.get(PREV_STATIONS_PARAM_KEY));
		
		return urlBuilder.toString();
	}

	@Override
	public void putGeoDataRequestParams(Map<String, String> params,
			GeoDataCollection geoDataCollection) {
		
		StringBuilder prevStationsStrBuilder = new StringBuilder();
		// A null collection still writes an empty string, so the key is always present after this
		// call.
		if (null != geoDataCollection) {		
			
			Iterator<GeoObject> it = geoDataCollection.getData().iterator();
			while (it.hasNext()) {
				// Every object is read as a personal weather station. Ids are joined with commas
				// and no trailing comma, so stations A, B and C give "A,B,C".
				prevStationsStrBuilder.append(it.next().asPersonalWeatherStation().getId());
				if (it.hasNext()) {
					prevStationsStrBuilder.append(",");
				}
			}
		}
	
		params.put(PREV_STATIONS_PARAM_KEY, prevStationsStrBuilder.toString());
	}

}
