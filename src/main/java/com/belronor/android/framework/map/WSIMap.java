/*
 * Declares the map contract the framework codes against. Its first group mirrors the Google Maps
 * GoogleMap surface: listeners, shape and overlay factories, camera moves, my-location and
 * projection. Its second group adds operations for geo overlays, a chosen raster layer with
 * transparency, data and time display modes and tile frames, and the measurement unit system. Any
 * implementation must supply every method listed here.
 */
package com.belronor.android.framework.map;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.belronor.android.framework.settings.MeasurementUnitsSystem;

import java.util.List;

/**
 * Describes map implementation
 */
public interface WSIMap {

	//============================================================
	//Common APIs
	//============================================================
	public float getMinZoomLevel ();
	
	public float getMaxZoomLevel ();
	
	public boolean setIndoorEnabled (boolean enable);
	
	public boolean isIndoorEnabled ();
	
	/**
	 * Listener and adapter setters take the GoogleMap nested callback types directly, so callers
	 * register the same callbacks they would hand to GoogleMap.
	 */
	public void setInfoWindowAdapter (GoogleMap.InfoWindowAdapter adapter);
	
	public void setLocationSource(LocationSource arg0);
	
	public void setOnCameraChangeListener (GoogleMap.OnCameraChangeListener listener);
	
	public void setOnInfoWindowClickListener (GoogleMap.OnInfoWindowClickListener listener);
	
	public void setOnMapClickListener (GoogleMap.OnMapClickListener listener);
	
	public void setOnMapLongClickListener (GoogleMap.OnMapLongClickListener listener);
	
	public void setOnMarkerClickListener (GoogleMap.OnMarkerClickListener listener);
	
	public void setOnMarkerDragListener (GoogleMap.OnMarkerDragListener listener);
	
	public void setOnMyLocationChangeListener (GoogleMap.OnMyLocationChangeListener listener);
	
	public Circle addCircle (CircleOptions circleOptions);
	
	public GroundOverlay addGroundOverlay (GroundOverlayOptions groundOverlayOptions);
	
	public Marker addMarker (MarkerOptions markerOptions);
	
	public Polygon addPolygon (PolygonOptions polygonOptions);
	
	public Polyline addPolyline (PolylineOptions polylineOptions);
	
	public void clear ();
	
	public Projection getProjection ();
	
	public Location getMyLocation ();
	
	public boolean isMyLocationEnabled ();
	
	public void setMyLocationEnabled (boolean enabled);
	
	/**
	 * IllegalArgumentException is part of the declared contract, so callers must be ready for an
	 * implementation to reject the given options.
	 */
	public TileOverlay addTileOverlay (TileOverlayOptions tileOverlayOptions) throws IllegalArgumentException;
	
	public void moveCamera (CameraUpdate update);
	
	public void animateCamera (CameraUpdate update);
	
	public void animateCamera (CameraUpdate update, GoogleMap.CancelableCallback callback);
	
	/**
	 * The three animateCamera overloads add, in turn, a completion callback and then an explicit
	 * duration in milliseconds.
	 */
	public void animateCamera (CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback);
	
	public CameraPosition getCameraPosition ();
	
	public void stopAnimation();
	
	/**
	 * Map type is expressed with WSIMapType instead of the integer constants GoogleMap itself
	 * uses.
	 */
	public WSIMapType getMapType ();

    public void setMapType(WSIMapType mapType);
	
	public WSIMapUISettings getUiSettings ();
	
	//============================================================
	//WSI APIs
	//============================================================
	
	public void invalidateGeoOverlays();
	
	/**
	 * Available overlays and layers come back as lists, and one raster layer is marked active
	 * through the getter and setter pair below.
	 */
	public List<WSIMapGeoOverlay> getAvailableGeoOverlays();
	
	public List<WSIMapRasterLayer> getAvailableRasterLayers();
	
	public WSIMapRasterLayer getActiveRasterLayer();
	
	public void setActiveRasterLayer(WSIMapRasterLayer activeLayer);
	
	/**
	 * Transparency is a plain int and the setter declares IllegalArgumentException, so an
	 * implementation may refuse values; the accepted range is not fixed by this interface.
	 */
	public void setActiveRasterLayerTransparency(int transparencyValue) throws IllegalArgumentException;
	
	public int getActiveRasterLayerTransparency();
	
	public void setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode dataDisplayMode);
	
	public WSIMapRasterLayerDataDisplayMode getActiveRasterLayerDataDisplayMode();
	
	public void setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode timeDisplayMode);

	/**
	 * Selects a tile frame of the active raster layer by int index.
	 */
	public void setActiveRasterLayerTilesFrame(int tilesFrameIndex);
	public WSIMapRasterLayerTimeDisplayMode getActiveRasterLayerTimeDisplayMode();
	
	/**
	 * Units are set and read as a MeasurementUnitsSystem from the framework settings package.
	 */
	public void setMeasurementUnitsSystem(MeasurementUnitsSystem measurementUnitsSystem);
	
	public MeasurementUnitsSystem getMeasurementUnitsSystem();

	public void invalidateRasterLayer();

}
