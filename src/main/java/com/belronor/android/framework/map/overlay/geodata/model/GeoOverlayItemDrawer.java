/*
 * Draws a GeoOverlayItem. It receives the item plus the zoom, projection, callback, canvas,
 * progression, settings manager, resources and helper bitmap that GeoOverlayItem.draw takes, and
 * it is Parcelable.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

interface GeoOverlayItemDrawer extends Parcelable {

	void draw(final GeoOverlayItem geoOverlayItem,
			  final int zoomLevel,
			  final WSIMapProjection projection,
			  final RenderOverlayTaskCallback callback,
			  final Canvas canvas,
			  final double progression,
			  final WSIMapSettingsManager controller,
			  final Resources resources,
			  final Bitmap helpfulBitmap);
	
}
