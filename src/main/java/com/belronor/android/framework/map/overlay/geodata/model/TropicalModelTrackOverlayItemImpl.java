/*
 * Draws a tropical model track as a fixed-width polyline colored by its report type, and builds
 * its callout text. The track is reached through a narrowed getGeoObject. The item keeps no state
 * beyond what the parent class stores and parcels.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.UnitsConvertor;

/*package*/ class TropicalModelTrackOverlayItemImpl
	extends AbstractPolylineGeoOverlayItem {
	
	/**
	 * This is 2 dip converted to pixels once, when the class loads. getLineWidth returns it
	 * unchanged whatever Resources it is given.
	 */
	private static final float PX_TROPICAL_TRACK_LINE_WIDTH = UnitsConvertor.convertDipToPx(2.0);
	
	/*package*/ TropicalModelTrackOverlayItemImpl(TropicalModelTrack tropicalModelGeoObject) {
		super(tropicalModelGeoObject);
	}
	
	/**
	 * Narrows the parent's return type with a cast, which holds because the constructor accepts
	 * only a TropicalModelTrack.
	 */
	@Override
	public TropicalModelTrack getGeoObject() {
		return (TropicalModelTrack)super.getGeoObject();
	}
	
	/**
	 * The callout has three lines: name, number and report type. Each value is appended straight
	 * after its label with no separator added here, and no newline follows the type.
	 */
	@Override
	public String getDescription(WSIMapSettingsManager settingsManager, Context context) {
		StringBuilder sb = new StringBuilder();
		
		TropicalModelTrack trackObject = getGeoObject();
		sb.append(context.getString(R.string.android_geo_callout_tropical_track_name)).append(trackObject.getStormName()).append("\n");
		sb.append(context.getString(R.string.android_geo_callout_tropical_track_number)).append(trackObject.getStormNumber()).append("\n");
		sb.append(context.getString(R.string.android_geo_callout_tropical_track_type)).append(trackObject.getReportType());
		
		return sb.toString();
	}

	/**
	 * A report type of null gives a color ID of -1, in which case the colour of an unknown model (NONE) is used.
	 */
	@Override
	public int getLineColor(Resources resources) {
		int colorResID = getGeoObject().getColorResID();
		if (colorResID == -1) {
			return resources.getColor(R.color.tropical_model_track_report_type_none);
		}
		return resources.getColor(colorResID);
	}
	
	@Override
	public float getLineWidth(Resources resources) {
		return PX_TROPICAL_TRACK_LINE_WIDTH;
	}
	
	/**
	 * Marks the track as having a callout, whose text comes from getDescription.
	 */
	@Override
	public boolean supportsCallout() {
		return true;
	}
	
	
	public static final Parcelable.Creator<TropicalModelTrackOverlayItemImpl> CREATOR = 
			new Parcelable.Creator<TropicalModelTrackOverlayItemImpl>() {
				
		public TropicalModelTrackOverlayItemImpl[] newArray(int size) {
			return new TropicalModelTrackOverlayItemImpl[size];
		}
		
		public TropicalModelTrackOverlayItemImpl createFromParcel(Parcel source) {
			return new TropicalModelTrackOverlayItemImpl(source);
		}
	};

	/**
	 * No own fields exist, so nothing is read beyond the parent's state.
	 */
	private TropicalModelTrackOverlayItemImpl(Parcel source) {
		super(source);
	}	
}
