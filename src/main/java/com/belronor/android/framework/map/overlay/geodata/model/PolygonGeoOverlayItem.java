package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.geodata.PolygonOverlayStyle;

/**
 * Represents a single polygon {@link GeoOverlayItem} with a style.
 * 
 */
public interface PolygonGeoOverlayItem extends GeoOverlayItem {

	/**
	 * The style is taken from the given settings manager on each call rather than stored in the
	 * item.
	 */
	public PolygonOverlayStyle getStyle(final WSIMapSettingsManager mapSettingsManager);
}
