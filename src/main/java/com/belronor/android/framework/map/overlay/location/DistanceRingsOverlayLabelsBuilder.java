/*
 * Builds one distance-ring label and adds it to a map as a ground overlay. Callers chain the
 * setters in any order and then call addRingToTheMap, which fails unless map, bitmap, position,
 * context and paint were all supplied. The label's geographic position is the base position moved
 * by a meter offset. The bitmap's pixel size is turned into meters at that point, and the bitmap
 * is repainted with a dark rounded box holding white text, the number followed by the current
 * distance unit.
 */
package com.belronor.android.framework.map.overlay.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.WSIMapMercatorProjectionUtils;

class DistanceRingsOverlayLabelsBuilder {
    /**
     * Pixels reserved beneath the text inside the box; it shifts the box up and lifts the baseline
     * off the box's bottom edge.
     */
    private static final int TEXT_LABEL_CONTAINER_VERTICAL_OFFSET = 5;
    private static final int TEXT_LABEL_CONTAINER_CORNER_ROUND = 10;
    
    private GoogleMap mMap = null;
    private Bitmap mLabelBitmap = null;
    private String mLabelText = null;
    private LatLng mPosition = null;
    private Paint mTxtLabelPaint;
    private int mVerticalOffset = 0;
    private int mHorizontalOffset = 0;
    private Context mContext;
       
    public DistanceRingsOverlayLabelsBuilder position(LatLng position) {
 	   mPosition = position;
 	   return this;
    }
    
    public DistanceRingsOverlayLabelsBuilder map(GoogleMap map) {
 	   mMap = map;
 	   return this;
    }
    
    /**
     * The bitmap is drawn over in place, and the text is the number only; the unit suffix is
     * appended when drawing.
     */
    public DistanceRingsOverlayLabelsBuilder drawingTool(Bitmap labelBitmap, String labelText) {
 	   mLabelBitmap = labelBitmap;
 	   mLabelText = labelText;
 	   return this;
    }
    
    /**
     * Both values are meter offsets from the position; they are passed to the projection helper
     * vertical first, then horizontal.
     */
    public DistanceRingsOverlayLabelsBuilder offset(int horizontalOffset, int verticalOffset) {
 	   mHorizontalOffset = horizontalOffset;
 	   mVerticalOffset = verticalOffset;
 	   return this;
    }
    
    public DistanceRingsOverlayLabelsBuilder paint(Context context, Paint labelPaint) {
 	   mTxtLabelPaint = labelPaint;
 	   mContext = context;
 	   return this;
    }

    /**
     * Returns the overlay that was added, which the caller must keep in order to move, hide or
     * remove the label later.
     */
    public GroundOverlay addRingToTheMap(WSIMapSettingsManager mapSettingsManager,
 		   float lboZIndex, boolean lboVisibility) {
 	   // Only these five are checked; a null label text does not fail here and is concatenated
 	   // into the drawn string as is.
 	   if (mMap == null || mLabelBitmap == null || mPosition == null || mContext == null || mTxtLabelPaint == null) {
 		   throw new IllegalStateException("One of build parameters are incorrect (instances can't be null)");
 	   }
 	   
 	   final LatLng ringLabelPosition = WSIMapMercatorProjectionUtils.getDistancedGeoPointByMetersOffset(
 			   new LatLng(mPosition.latitude, mPosition.longitude), mVerticalOffset, mHorizontalOffset);
 	   // The bitmap's pixel size is converted to meters at the label point with the current
 	   // projection, so the label matches its pixel size at the zoom it was built at.
 	   final float labelWidth = WSIMapMercatorProjectionUtils.getMetersFromPixels(mLabelBitmap.getWidth(), mMap.getProjection(), ringLabelPosition);
 	   final float labelHeight = WSIMapMercatorProjectionUtils.getMetersFromPixels(mLabelBitmap.getHeight(), mMap.getProjection(), ringLabelPosition);
 	
 	   final Canvas ringBitmapCanvas = new Canvas(mLabelBitmap);
 	   // Clears anything drawn before, since a caller can pass the same bitmap to several builders
 	   // one after another.
 	   mLabelBitmap.eraseColor(Color.TRANSPARENT);
 	   drawRingTextLabel(ringBitmapCanvas, mLabelText, mLabelBitmap.getWidth(), mLabelBitmap.getHeight(),
               mapSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class));
 	   return mMap.addGroundOverlay(new GroundOverlayOptions().position(ringLabelPosition,
         labelWidth, labelHeight).anchor(0.5f, 0.5f).zIndex(lboZIndex).visible(lboVisibility)
        	.image(BitmapDescriptorFactory.fromBitmap(mLabelBitmap)));
    }

    /**
     * Changes the shared paint's colour and leaves it white on return, so every draw sets its own
     * colour first.
     */
    private void drawRingTextLabel(final Canvas canvas,
        final String labelValue, final int width, final int height,
        WSIMapMeasurementUnitsSettings measurementUnitsSettings) {
 	   final String txtToDraw = labelValue +
      		   StringsHelper.getCurrentDistanceUnits(mContext.getResources(), measurementUnitsSettings);
 	   final float textWidth = mTxtLabelPaint.measureText(txtToDraw);
 	   // Centers the box on the text width. For a 100 px bitmap and 80 px of text this gives 10, a
 	   // box from 10 to 90; text wider than the bitmap gives a negative offset and is clipped.
 	   final int xRectOffset = (int) ((width - textWidth) / 2f);
 	   // For a 40 px bitmap, 26 px text and the 5 px reserve, this is (40 - 26 - 5) / 2 = 4.5,
 	   // truncated to 4.
 	   final int yRectOffset = (int) ((height - mTxtLabelPaint.getTextSize() - TEXT_LABEL_CONTAINER_VERTICAL_OFFSET) / 2f);
 	   mTxtLabelPaint.setColor(Color.BLACK);
 	   final RectF rect = new RectF(xRectOffset, yRectOffset, width - xRectOffset, height - yRectOffset);
 	   canvas.drawRoundRect(rect, TEXT_LABEL_CONTAINER_CORNER_ROUND, TEXT_LABEL_CONTAINER_CORNER_ROUND,
 			   mTxtLabelPaint);
 	   mTxtLabelPaint.setColor(Color.WHITE);
 	   // Text starts at the box's left edge. Its baseline sits the reserve above the box bottom,
 	   // at 40 - 4 - 5 = 31 in the example above.
 	   canvas.drawText(txtToDraw, xRectOffset,
                height - yRectOffset - TEXT_LABEL_CONTAINER_VERTICAL_OFFSET, mTxtLabelPaint);
    }
   
}
