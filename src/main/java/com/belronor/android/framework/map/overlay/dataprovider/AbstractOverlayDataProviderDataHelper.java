/*
 * Shared helper logic tied to one provider alias. It reads this alias's entry from maps that hold
 * data for many providers, adds layer and geo-feature IDs to per-alias sets, turns polling info
 * into a period, and picks a geo-objects loader for a given geo data type. Every map lookup and
 * insert uses the alias given at construction, so one helper touches only its own provider's
 * entries.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.Polling;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class AbstractOverlayDataProviderDataHelper implements IOverlayDataProviderDataHelper {
	//======================================================================================================================
	// Fields declaration/implementation
	
	protected final OverlayDataProvider mProviderAlias;
	
	//======================================================================================================================
	// construction

	AbstractOverlayDataProviderDataHelper(final OverlayDataProvider providerAlias) {
		mProviderAlias = providerAlias;
	}
	
	//======================================================================================================================
	// Tile maps
	
	@Override
	public long getTileMapsPollingPeriod(Polling pollingInfo) {
		// Period rules: null polling info and an interval of -1 both give 0. Any other value, for
		// example 60000, is returned unchanged.
		if (pollingInfo != null) {
			final long interval = pollingInfo.getPollingIntervalInMilliseconds();
			// -1 means no polling interval is set
			if (interval != -1L) {
				return interval;
			}
		}
		return 0;
	}
	
	@Override
	public void putDataProviderLayerID(final Map<OverlayDataProvider, Set<String>> dataProviderLayers, final String layerID) {
		// Creates this alias's set on first use. Because it is a HashSet, adding the same layer ID
		// twice keeps one copy. The caller's map is changed in place.
		if(dataProviderLayers.get(mProviderAlias) == null) {
			dataProviderLayers.put(mProviderAlias, new HashSet<String>());	
		}	
		dataProviderLayers.get(mProviderAlias).add(layerID);
	}
	
	@Override
	public Map<String, List<ITileMap>> getPastTileMaps(final Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders) {
		// Reads the holder registered for this alias, so the map must contain one. If it does not,
		// get returns null and this call throws NullPointerException. The same precondition holds
		// for the other getters below.
		return overlayDataHolders.get(mProviderAlias).getPastTileMaps();
	}
	
	@Override
	public Map<String, List<ITileMap>> getModelRunTileMaps(final Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders) {
		return overlayDataHolders.get(mProviderAlias).getModelRunTileMaps();
	}
	
	//======================================================================================================================
	// Geo features
	
	@Override
	public Map<String, IGeoFeature> getGeoFeatures(final Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders) {
		return overlayDataHolders.get(mProviderAlias).getGeoFeature();
	}
	
	@Override
	public void putDataProviderGeoFeatureId(Map<OverlayDataProvider, Set<String>> dataProviderGeoFeatureIds, String geoFeatureId) {
		// Same lazy per-alias set as for layer IDs, so duplicate geo-feature IDs collapse to one
		// entry.
		if(dataProviderGeoFeatureIds.get(mProviderAlias) == null) {
			dataProviderGeoFeatureIds.put(mProviderAlias, new HashSet<String>());	
		}	
		dataProviderGeoFeatureIds.get(mProviderAlias).add(geoFeatureId);
	}

	@Override
	public GeoObjectsLoader getGeoObjectsLoader(String overlayIdentifier, String overlayCategoryIdentifier, String url, GeoDataType geoDataType, boolean isDeclutteringEnabled, GeoOverlayFilter filter) {
		// Each listed type gets its own loader. Only the STORM_CELL and EWSD_STORM_CELL loaders
		// receive the filter, and the COASTAL and WEATHER_ALERT loaders are built without the
		// declutter flag. A type not listed leaves this null, and null is returned. A null
		// geoDataType throws NullPointerException at the switch.
		AbstractTeSerraGeoObjectsLoader loader = null;
		
		switch(geoDataType) {
			case BUOY:
				loader = new TeSerraBuoyGeoObjectsLoader(overlayIdentifier, overlayCategoryIdentifier, url, geoDataType, isDeclutteringEnabled);
				break;
			case COASTAL:
				loader = new TeSerraCoastalObjectsLoader(overlayIdentifier, overlayCategoryIdentifier, url, geoDataType);
				break;
			case EARTHQUAKE:
				loader = new TeSerraEarthquakesLoader(overlayIdentifier, overlayCategoryIdentifier, url, geoDataType, isDeclutteringEnabled);
				break;
			case HURRICANE:
				loader = new TeSerraHurricanesLoader(overlayIdentifier, overlayCategoryIdentifier, url, geoDataType, isDeclutteringEnabled);
				break;
			case STORM_CELL:
				loader = new TeSerraStormCellsLoader(overlayIdentifier, overlayCategoryIdentifier, url, geoDataType, isDeclutteringEnabled, filter);
				break;
			case TIDE:
				loader = new TeSerraTidesLoader(overlayIdentifier, overlayCategoryIdentifier, url, geoDataType, isDeclutteringEnabled);
				break;
			case TRAFFIC_INCIDENT:
				loader = new TeSerraTrafficIncidentsLoader(overlayIdentifier, overlayCategoryIdentifier, url, geoDataType, isDeclutteringEnabled);
				break;
			case WEATHER_ALERT:
				loader = new TeSerraWatchWarningsLoader(overlayIdentifier, overlayCategoryIdentifier, url, geoDataType);
				break;
			case TROPICAL_MODEL_TRACK:
				loader = new TeSerraTropicalModelsLoader(overlayIdentifier, overlayCategoryIdentifier, url, geoDataType, isDeclutteringEnabled);
				break;
			case WEATHER_FRONT:
				loader = new TeSerraWeatherFrontsLoader(overlayIdentifier, overlayCategoryIdentifier, url, geoDataType, isDeclutteringEnabled);
				break;
			case LIGHTNING:
				loader = new TeSerraLightningGeoObjectsLoader(overlayIdentifier, overlayCategoryIdentifier, url, geoDataType, isDeclutteringEnabled);
				break;
			case EWSD_STORM_CELL:
				loader = new TeSerraEWSDStormCellLoader(overlayIdentifier, overlayCategoryIdentifier, url, geoDataType, isDeclutteringEnabled, filter);
				break;
		}
		
		return loader;
	}
}
