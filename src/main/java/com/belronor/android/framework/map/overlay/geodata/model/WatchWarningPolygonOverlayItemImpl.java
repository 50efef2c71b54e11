/*
 * Shows a watch or warning polygon on the map. Its description serves as the callout text, and its
 * polygon style comes from the geo data overlay settings. The style lookup is keyed by a
 * WarningTypeSelector built from the polygon's type and subtype.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.geodata.PolygonOverlayStyle;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.geodata.WarningTypeSelector;

/*package*/ class WatchWarningPolygonOverlayItemImpl extends AbstractPolygonGeoOverlayItem {
	
	/**
	 * The selector is built lazily on the first getStyle call and reused afterwards. It is not
	 * parcelled, so an unparcelled item rebuilds it on first use.
	 */
	private WarningTypeSelector mTypeSelector;
	
	/*package*/ WatchWarningPolygonOverlayItemImpl(WatchWarningPolygon watchWarningPolygon) {
		super(watchWarningPolygon);
	}
	
	@Override
	public String getDescription(WSIMapSettingsManager settingsManager, Context context) {
		return getGeoObject().asWatchWarningPolygon().getDesc();
	}
	
	/**
	 * Only the selector is cached, and the settings are fetched on each call, so a style change in
	 * the settings applies the next time getStyle runs.
	 */
	@Override
	public PolygonOverlayStyle getStyle(WSIMapSettingsManager settingsManager) {
		if (mTypeSelector == null) {
			WatchWarningPolygon watchWarningPolygon = getGeoObject().asWatchWarningPolygon();
			mTypeSelector = new WarningTypeSelector(watchWarningPolygon.getType(), watchWarningPolygon.getSubType());
		}
		return settingsManager.getSettings(WSIMapGeoDataOverlaySettings.class).getWarningStyle(mTypeSelector);
	}
	
	public static final Parcelable.Creator<WatchWarningPolygonOverlayItemImpl> CREATOR = 
			new Parcelable.Creator<WatchWarningPolygonOverlayItemImpl>() {
				
		public WatchWarningPolygonOverlayItemImpl[] newArray(int size) {
			return new WatchWarningPolygonOverlayItemImpl[size];
		}
		
		public WatchWarningPolygonOverlayItemImpl createFromParcel(Parcel source) {
			return new WatchWarningPolygonOverlayItemImpl(source);
		}
	};
	
	private WatchWarningPolygonOverlayItemImpl(Parcel source) {
		super(source);
	}

}
