/*
 * Declares the drawable, touchable form of a geo object on the map. An item links back to its
 * GeoObject and answers hit and region tests against a LatLngBounds and projection at a given
 * zoom. It also renders itself on a Canvas and offers a description for callouts. Type queries
 * with as* counterparts narrow it to marker, text, polygon, polyline, single point or hurricane
 * items.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

public interface GeoOverlayItem extends Parcelable {
	
	public GeoObject getGeoObject();
    
    public boolean isTouched(final LatLng mapPoint,
            		         final LatLngBounds viewRegion,
            		         final WSIMapProjection projection,
            		         final int zoomLevel,
            		         final Resources resources);
    
    public String getDescription(WSIMapSettingsManager controller, Context context);
    
    public boolean supportsCallout();
    
    public boolean isInRegion(final LatLngBounds viewRegion,
            		          final WSIMapProjection projection,
            		          final int zoomLevel,
            		          final Resources resources);
	
	 /**
	  * Takes the same arguments as GeoOverlayItemDrawer.draw without that method's leading item
	  * argument; isInRegion likewise mirrors GeoOverlayItemRegionMatcher.isInRegion.
	  */
	 public void draw(final int zoomLevel,
    		          final WSIMapProjection projection,
    		          final RenderOverlayTaskCallback callback,
    		          final Canvas canvas,
    		          final double progression, 
    		          final WSIMapSettingsManager controller,
    		          final Resources resources,
    		          final Bitmap helpfulBitmap);
    
	public boolean isSinglePointGeoOverlayItem();
    
	public boolean isPolylineGeoOverlayItem();
    
	public boolean isPolygonOverlayItem();
    
	public boolean isTextGeoOverlayItem();
    
	public boolean isMarkerGeoOverlayItem();
	
	public boolean isHurricaneOverlayItem();
    
	public MarkerGeoOverlayItem asMarkerGeoOverlayItem();
    
	public TextGeoOverlayItem asTextGeoOverlayItem();
    
	public PolygonGeoOverlayItem asPolygonOverlayItem();
    
	public PolylineGeoOverlayItem asPolylineGeoOverlayItem();
    
	public SinglePointGeoOverlayItem asSinglePointGeoOverlayItem();
	
	public HurricaneOverlayItem asHurricaneOverlayItem();

}
