/*
 * Line styling that a polyline overlay item supplies to its drawer: color and width resolved
 * through Resources, plus a path effect.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.PathEffect;

public interface PolylineGeoOverlayItem extends GeoOverlayItem {
	
	int getLineColor(Resources resources);
	
	float getLineWidth(Resources resources);
	
	PathEffect getLineEffect();

}
