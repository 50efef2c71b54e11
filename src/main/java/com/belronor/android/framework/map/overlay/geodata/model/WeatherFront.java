/*
 * Read-only view of a weather front: a polyline with a front type.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * A weather front's line, of a known type.
 */
public interface WeatherFront extends PolylineGeoObject {

	WeatherFrontType getType();

}
