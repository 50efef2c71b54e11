/*
 * The overlay item for a lightning object. It draws as a lightning-bolt drawable of fixed radius,
 * with no description and no callout. The marker base class holds the geo object and handles
 * parcelling. The shared marker drawer and region matcher read the drawable and radius from this
 * item.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.UnitsConvertor;

class LightningOverlayItemImpl extends AbstractMarkerGeoOverlayItem {

    /**
     * The radius is 15 dip converted to pixels once, at class load. Because it is nonzero, drawers
     * use it and do not derive a size from the drawable.
     */
    private static final int LIGHTNING_MARKER_RADIUS = UnitsConvertor.convertDipToPx(15);
    
    public static final Parcelable.Creator<LightningOverlayItemImpl> CREATOR = new Parcelable.Creator<LightningOverlayItemImpl>() {
        
        @Override
        public LightningOverlayItemImpl[] newArray(int size) {
            return new LightningOverlayItemImpl[size];
        }

        @Override
        public LightningOverlayItemImpl createFromParcel(Parcel source) {
            return new LightningOverlayItemImpl(source);
        }
        
    };
    
    LightningOverlayItemImpl(Lightning lighting) {
        super(lighting);
    }
    
    @Override
    public String getDescription(WSIMapSettingsManager wsiMapSettingsManager, Context context) {
        // It returns null, so lightning markers give callers no description text.
        return null;
    }
    
    @Override
    public Drawable getDrawable(Resources resources) {
        // A drawable is loaded from the resources on each call, and its bounds are set later by
        // the drawer.
        return resources.getDrawable(R.drawable.lightningbolt_icon);
    }
    
    @Override
    public boolean supportsCallout() {
        // Lightning markers do not offer a callout.
        return false;
    }

    @Override
    public int getMarkerRadius() {
        return LIGHTNING_MARKER_RADIUS;
    }
    
    private LightningOverlayItemImpl(Parcel source) {
        super(source);
    }

}
