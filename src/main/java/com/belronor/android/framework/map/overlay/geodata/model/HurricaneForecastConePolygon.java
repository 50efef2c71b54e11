/*
 * Forecast cone as a polygon geo object, with one int colour for its fill.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * The area a hurricane's centre is forecast to pass through, filled with its colour.
 */
public interface HurricaneForecastConePolygon extends PolygonGeoObject {

    int getColor();

}
