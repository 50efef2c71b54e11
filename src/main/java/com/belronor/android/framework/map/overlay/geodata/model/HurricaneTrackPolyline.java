package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Interface to be implemented by all geo objects that represents hurricane track polyline.
 * <p/>
 * Use {@link #getOverlayItem()} to get overlay item.
 * <p/>
 */
public interface HurricaneTrackPolyline extends PolylineGeoObject {

}
