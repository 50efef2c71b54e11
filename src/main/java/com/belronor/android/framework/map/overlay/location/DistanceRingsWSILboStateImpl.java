/*
 * Draws two black distance rings around a position, plus a text label on each ring when zoomed in.
 * Ring sizes are fixed counts of the chosen distance unit, converted to meters. addToMap works out
 * both radii, then draws the circles, then the labels, which use those radii as offsets. The four
 * map objects are kept so that z-index and visibility changes reach each of them and removeFromMap
 * can take them off.
 */
package com.belronor.android.framework.map.overlay.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.measurementunits.DistanceUnit;
import com.belronor.android.framework.utils.UnitsConvertor;

class DistanceRingsWSILboStateImpl extends AbstractWSILboState {
	
	private static final int CIRCLE_COLOR = Color.BLACK;
	private static final float CIRCLE_STROKE_WIDTH = 3F;

	/**
	 * Counts of the current distance unit, not meters; 20 miles and 20 nautical miles give
	 * different meter radii.
	 */
	private static final int WSI_LOCATION_BASED_OVERLAY_SMALL_RING_RADIUS = 20;
	private static final int WSI_LOCATION_BASED_OVERLAY_LARGE_RING_RADIUS = 50;
	 
	/**
	 * Labels are added only when the camera zoom is strictly above this level; at zoom 7 or below,
	 * only the circles are drawn.
	 */
	private static final int LOCATION_BASED_OVERLAY_RINGS_LABEL_VISIBILITY_ZOOM_LEVEL = 7;
	private static final int RING_LABEL_TEXT_WIDTH = 100;
	private static final int RING_LABEL_TEXT_HEIGHT = 40;
	private static final int RING_LABEL_TEXT_SIZE = 26;
	
	/**
	 * Label numbers must match the ring radii above, since they are written out separately.
	 */
	private static final String SMALLER_RING_LABEL_TEXT_NUMBER = "20";
	private static final String LARGE_RING_LABEL_TEXT_NUMBER = "50";
	
	private GroundOverlay mLabelSmallOverlay = null;
	private GroundOverlay mLabelLargeOverlay = null;
	
	private int mSmallCircleRadius;
	private int mLargeCircleRadius;	
	
	private Circle mSmallMapCircle = null;
	private Circle mLargeMapCircle = null; 
    /**
     * Static, so every instance shares one paint; the label builder changes its colour on each
     * draw.
     */
    private static Paint sRingLabelsPaint = new Paint();
    
	static {
		sRingLabelsPaint.setStyle(Paint.Style.FILL);
		sRingLabelsPaint.setAntiAlias(true);
		sRingLabelsPaint.setStrokeWidth(3f);
		sRingLabelsPaint.setTextSize(RING_LABEL_TEXT_SIZE);
	}

	@Override
	public void addToMap(Context context, DistanceUnit distanceUnit, GoogleMap map,
			LatLng position, WSIMapSettingsManager settingsManager,
			float lboZIndex, boolean lboVisibility) {
		super.addToMap(context, distanceUnit, map, position, settingsManager, lboZIndex, lboVisibility);
		// The int cast drops any fractional meters from the converted radius.
		mSmallCircleRadius = (int) getRadiusMetersForCurrentDistanceUnits(distanceUnit, WSI_LOCATION_BASED_OVERLAY_SMALL_RING_RADIUS);
		mLargeCircleRadius = (int) getRadiusMetersForCurrentDistanceUnits(distanceUnit, WSI_LOCATION_BASED_OVERLAY_LARGE_RING_RADIUS);
		// Circles go first, and the radii must be set before labels, which are offset by them.
		addCircles(map, position, lboZIndex, lboVisibility);
		addCirclesLabels(context, map, position, settingsManager, lboZIndex, lboVisibility);		
	}
	
	/**
	 * Each field is nulled after removal, so a second call or a call before addToMap does nothing.
	 */
	@Override
	public void removeFromMap() {
		super.removeFromMap();
		if (mSmallMapCircle != null) {
			mSmallMapCircle.remove();
			mSmallMapCircle = null;
		}
		if (mLargeMapCircle != null) {
			mLargeMapCircle.remove();
			mLargeMapCircle = null;
		}
		if (mLabelSmallOverlay != null) {
			mLabelSmallOverlay.remove();
			mLabelSmallOverlay = null;
		}
		if (mLabelLargeOverlay != null) {
			mLabelLargeOverlay.remove();
			mLabelLargeOverlay = null;
		}
	}

	@Override
	public void onLboZIndexChanged(float newZIndex) {
		super.onLboZIndexChanged(newZIndex);
		if (mSmallMapCircle != null) {
			mSmallMapCircle.setZIndex(newZIndex);
		}
		if (mLargeMapCircle != null) {
			mLargeMapCircle.setZIndex(newZIndex);		
		}
		if (mLabelSmallOverlay != null) {
			mLabelSmallOverlay.setZIndex(newZIndex);
		}
		if (mLabelLargeOverlay != null) {
			mLabelLargeOverlay.setZIndex(newZIndex);
		}
	}

	@Override
	public void onLboVisibilityChanged(boolean lboVisibility) {
		super.onLboVisibilityChanged(lboVisibility);
		if (mSmallMapCircle != null) {
			mSmallMapCircle.setVisible(lboVisibility);
		}
		if (mLargeMapCircle != null) {
			mLargeMapCircle.setVisible(lboVisibility);		
		}
		if (mLabelSmallOverlay != null) {
			mLabelSmallOverlay.setVisible(lboVisibility);
		}
		if (mLabelLargeOverlay != null) {
			mLabelLargeOverlay.setVisible(lboVisibility);
		}
	}

	/**
	 * Removes circles from an earlier addToMap so calling it again does not leave duplicates on
	 * the map.
	 */
	private void addCircles(GoogleMap map, LatLng position, float lboZIndex, boolean lboVisibility) {
		if (mSmallMapCircle != null) {
			mSmallMapCircle.remove();
		}
		if (mLargeMapCircle != null) {
			mLargeMapCircle.remove();
		}
		mSmallMapCircle = map.addCircle(createCircleOptions(
				position, mSmallCircleRadius, lboZIndex, lboVisibility));
		mLargeMapCircle = map.addCircle(createCircleOptions(
				position, mLargeCircleRadius, lboZIndex, lboVisibility));
	}
	
	private CircleOptions createCircleOptions(LatLng position, int radius, float lboZIndex,
			boolean lboVisibility) {
	   return new CircleOptions()
	      .center(position)
		  .radius(radius)
		  .strokeColor(CIRCLE_COLOR)
		  .strokeWidth(CIRCLE_STROKE_WIDTH)
		  .zIndex(lboZIndex)
		  .visible(lboVisibility);
	}
	
    private void addCirclesLabels(Context context, GoogleMap map, LatLng position,
    	WSIMapSettingsManager settingsManager, float lboZIndex, boolean lboVisibility) {
 	   // Both labels are assigned together below, so a non-null small label is taken to mean the
 	   // large one is set too.
 	   if (mLabelSmallOverlay != null) {
 		   mLabelSmallOverlay.remove();
 		   mLabelLargeOverlay.remove();
 	   }
 	   if (map.getCameraPosition().zoom > LOCATION_BASED_OVERLAY_RINGS_LABEL_VISIBILITY_ZOOM_LEVEL) {
 		   // One bitmap serves both labels; each builder erases and redraws it before its own
 		   // overlay is made.
 		   final Bitmap labelBitmap = Bitmap.createBitmap(RING_LABEL_TEXT_WIDTH,
        	  RING_LABEL_TEXT_HEIGHT, Bitmap.Config.ARGB_8888);
 		   mLabelSmallOverlay = new DistanceRingsOverlayLabelsBuilder()
		       .drawingTool(labelBitmap, SMALLER_RING_LABEL_TEXT_NUMBER)
		       .map(map)
		       .offset(0, -mSmallCircleRadius)
		       .position(position)
		       .paint(context, sRingLabelsPaint)
		       .addRingToTheMap(settingsManager, lboZIndex, lboVisibility);
 		   mLabelLargeOverlay = new DistanceRingsOverlayLabelsBuilder()
		       .drawingTool(labelBitmap, LARGE_RING_LABEL_TEXT_NUMBER)
        	   .map(map)
        	   .offset(0, -mLargeCircleRadius)
        	   .position(position)
        	   .paint(context, sRingLabelsPaint)
		       .addRingToTheMap(settingsManager, lboZIndex, lboVisibility);
 	   }
    }
    
    /**
     * Despite the parameter name, the value is in the given unit: 20 with MILES is converted to
     * kilometers and then to meters. Any other unit is treated as kilometers, and a null unit
     * makes the switch throw.
     */
    private float getRadiusMetersForCurrentDistanceUnits(DistanceUnit distanceUnit, float radiusKM) {
		 switch (distanceUnit) {
			case KM:
				return UnitsConvertor.convertKMToMeters(radiusKM);
			case MILES:
				return UnitsConvertor.convertKMToMeters(UnitsConvertor.convertMilesToKM(radiusKM));
			case NMI:
				return	UnitsConvertor.convertKMToMeters(UnitsConvertor.convertNMIToKM(radiusKM));
			default:
				return UnitsConvertor.convertKMToMeters(radiusKM);
			}
	}

}
