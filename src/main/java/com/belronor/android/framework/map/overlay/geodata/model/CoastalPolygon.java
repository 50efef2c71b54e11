/*
 * A polygon geo object that also exposes a ugCode and a name.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

public interface CoastalPolygon extends PolygonGeoObject {

    String getUgCode();

    String getName();

}
