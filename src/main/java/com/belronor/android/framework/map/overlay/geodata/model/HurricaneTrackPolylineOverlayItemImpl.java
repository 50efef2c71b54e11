/*
 * The overlay item for a hurricane track polyline. It draws the track as a white line of fixed
 * width and has no description text. The polyline base class holds the geo object and handles
 * parcelling, and CREATOR rebuilds an item from a Parcel through the private constructor.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.UnitsConvertor;

class HurricaneTrackPolylineOverlayItemImpl extends AbstractPolylineGeoOverlayItem {

    public static final Parcelable.Creator<HurricaneTrackPolylineOverlayItemImpl> CREATOR = new Creator<HurricaneTrackPolylineOverlayItemImpl>() {
        
        @Override
        public HurricaneTrackPolylineOverlayItemImpl[] newArray(int size) {
            return new HurricaneTrackPolylineOverlayItemImpl[size];
        }

        @Override
        public HurricaneTrackPolylineOverlayItemImpl createFromParcel(Parcel source) {
            return new HurricaneTrackPolylineOverlayItemImpl(source);
        }
        
    };
    
    /**
     * The width is 3.33 dip converted to pixels once, when the class loads, and every later call
     * reuses that value.
     */
    private static final float PX_HURRICANE_TRACK_LINE_WIDTH = UnitsConvertor.convertDipToPx(3.33);
    
    HurricaneTrackPolylineOverlayItemImpl(HurricaneTrackPolyline hurricaneTrackPolylineGeoObject) {
        super(hurricaneTrackPolylineGeoObject);
    }

    @Override
    public String getDescription(WSIMapSettingsManager wsiMapSettingsManager, Context context) {
        // It returns null, so hurricane track lines give callers no description text.
        return null;
    }

    @Override
    public int getLineColor(Resources resources) {
        return Color.WHITE;
    }

    /**
     * The resources argument is unused because the width is the precomputed constant.
     */
    @Override
    public float getLineWidth(Resources resources) {
        return PX_HURRICANE_TRACK_LINE_WIDTH;
    }
    
    private HurricaneTrackPolylineOverlayItemImpl(Parcel source) {
        super(source);
    }

}
