// Part of the local replacement server: geo features (GML) of the TeSerra layers. Interim form;
// the geo features work replaces this file.
package com.belronor.stubs.server;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class GeoFeatures {

	private static final List<String> LAYER_IDS = Collections.unmodifiableList(Arrays.asList("weather_alerts",
			"storm_cells", "lightning", "hurricanes", "buoys", "tides", "coastal_warnings"));

	public static List<String> layerIds() {
		return LAYER_IDS;
	}

	/** The GML of a layer's features in the area, or null for an unknown layer. */
	public String gml(String layerId, double left, double bottom, double right, double top, int zoom, long nowMillis) {
		if (!LAYER_IDS.contains(layerId)) {
			return null;
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<gml:FeatureCollection xmlns:gml=\"http://www.opengis.net/gml\"/>\n";
	}
}
