/*
 * A single-point overlay item drawn as a drawable marker of a given pixel radius. A radius equal
 * to the zero constant means the radius comes from the drawable's own size.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public interface MarkerGeoOverlayItem extends SinglePointGeoOverlayItem {
    
    int USE_MARKER_DRAWABLE_DIMENSIONS = 0;

    Drawable getDrawable(Resources resources);
    int getMarkerRadius();
    
}
