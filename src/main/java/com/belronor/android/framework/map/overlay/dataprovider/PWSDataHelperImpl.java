/*
 * Data helper for the PWS provider, which supplies geo features only. Tile map and layer
 * identifier lookups return null, the layer-mapping feature id is the constant "PWS", per-feature
 * ids come from PWSGeoFeature, and a loader is built only for the PWS data type.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.geodata.model.PWSGeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;

import java.util.Map;

class PWSDataHelperImpl extends AbstractOverlayDataProviderDataHelper {

	static final String GEO_FEATURE_ID = "PWS";
	
	PWSDataHelperImpl(OverlayDataProvider providerAlias) {
		super(providerAlias);
	}

	@Override
	public String getTileMapIdentifier(ITileMap tileMap) {
		return null;
	}

	@Override
	public String getPastLayerIdentifier(
			Map<String, String> clientToDataProviderLayersMapping) {
		return null;
	}

	@Override
	public String getFutureLayerIdentifier(
			Map<String, String> clientToDataProviderLayersMapping) {
		return null;
	}

	@Override
	public String getGeoFeatureId(Map<String, String> clientDataProviderLayersMapping) {
		return GEO_FEATURE_ID;
	}

	@Override
	public String getGeoFeatureId(IGeoFeature geoFeature) {
		// Any feature that is not a PWSGeoFeature, including null, yields no id.
		return (geoFeature instanceof PWSGeoFeature) ? ((PWSGeoFeature)geoFeature).getId() : null;
	}

	@Override
	public GeoObjectsLoader getGeoObjectsLoader(
			String geoOverlayIdentifier, String geoOverlayCategoryIdentifier,
			String geoOverlayUrl, GeoDataType geoDataType,
			boolean isGeoOverlayDoubleTapZoomEnabled, GeoOverlayFilter overlayFilter) {
		// Other data types get no loader from this helper, so callers receive null.
		return GeoDataType.PWS == geoDataType ? new PWSLoaderImpl(geoOverlayIdentifier,
				geoOverlayCategoryIdentifier,
				geoOverlayUrl,
				geoDataType,
				isGeoOverlayDoubleTapZoomEnabled) : null;
	}

}
