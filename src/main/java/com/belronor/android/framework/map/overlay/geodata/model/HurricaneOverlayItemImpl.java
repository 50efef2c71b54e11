/*
 * Combines a hurricane's forecast cone, track and position markers into one map overlay item that
 * can be queried as a polygon, polyline, single point or hurricane item. initialize copies the
 * three parts from the Hurricane geo object into fields, and the other methods delegate to them.
 * Style comes from the cone, line width and color come from the track, and distances and touch
 * tests come from the positions. draw paints the parts in a fixed order and stops early when the
 * render task is canceled, while isInRegion tries each part in turn.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PathEffect;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.geodata.PolygonOverlayStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Hurricane overlay item.
 * <p/>
 */
class HurricaneOverlayItemImpl extends AbstractGeoOverlayItem implements HurricaneOverlayItem {

	/**
	 * Android Parcelable factory; createFromParcel rebuilds an item through the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<HurricaneOverlayItemImpl> CREATOR = new Parcelable.Creator<HurricaneOverlayItemImpl>() {

		@Override
		public HurricaneOverlayItemImpl[] newArray(int size) {
			return new HurricaneOverlayItemImpl[size];
		}

		@Override
		public HurricaneOverlayItemImpl createFromParcel(Parcel source) {
			return new HurricaneOverlayItemImpl(source);
		}
	};

	// forecast cone item
	private GeoOverlayItem mForecastConePolygon;

	// hurricane track item
	private GeoOverlayItem mTrack;

	/**
	 * Overlay items for the hurricane positions, in the order the Hurricane returns them;
	 * initialize fills this list, and the distance, region, touch and draw methods read it.
	 */
	private List<GeoOverlayItem> mPositions;


	HurricaneOverlayItemImpl(Hurricane hurricane) {
		super(hurricane);
	}



	private HurricaneOverlayItemImpl(Parcel source) {
		super(source);
	}


	/**
	 * Returns the smallest squared distance from point to any position marker, so the item counts
	 * as near wherever one of its positions is near. With no positions the loop never runs and
	 * Double.MAX_VALUE is returned.
	 */
	@Override
	public double squaredDistanceTo(LatLng point) {
		double minSquaredDistance = Double.MAX_VALUE;

		for (GeoOverlayItem position : mPositions) {
			double positionDistance = position.asSinglePointGeoOverlayItem().squaredDistanceTo(point);

            if (positionDistance < minSquaredDistance) {
            	minSquaredDistance = positionDistance;
            }
		}

		return minSquaredDistance;
	}




	/**
	 * The polygon style is the cone's style; it is null when the hurricane has no forecast cone.
	 */
	@Override
	public PolygonOverlayStyle getStyle(WSIMapSettingsManager settingsManager) {
		PolygonOverlayStyle style = null;

		if (null != mForecastConePolygon) {
			style = mForecastConePolygon.asPolygonOverlayItem().getStyle(settingsManager);
		}

		return style;
	}

	/**
	 * Line width and color come from the track item; without a track they stay 0, and a color of 0
	 * is fully transparent as an Android ARGB int.
	 */
	@Override
	public float getLineWidth(Resources resources) {
		float lineWidth = 0;

		if (null != mTrack) {
			lineWidth = mTrack.asPolylineGeoOverlayItem().getLineWidth(resources);
		}

		return lineWidth;
	}

	@Override
	public int getLineColor(Resources resources) {
		int lineColor = 0;

		if (null != mTrack) {
			lineColor = mTrack.asPolylineGeoOverlayItem().getLineColor(resources);
		}

		return lineColor;
	}

	@Override
	public PathEffect getLineEffect() {
		// only durable line effect
		return null;
	}

    /**
     * No drawer or region matcher is supplied; draw and isInRegion are overridden here and
     * delegate to the cone, track and position items.
     */
    @Override
    protected GeoOverlayItemDrawer getDrawer() {
        return null;
    }

    @Override
    protected GeoOverlayItemRegionMatcher getRegionMatcher() {
        return null;
    }

	/**
	 * Same scan as squaredDistanceTo, but it returns the position item itself. The strict
	 * less-than keeps the first of several equally near positions. The result is null when there
	 * are no positions or when every distance is Double.MAX_VALUE.
	 */
	@Override
	public GeoOverlayItem getNearestHurricanePosition(LatLng point) {
		double minSquaredDistance = Double.MAX_VALUE;
		GeoOverlayItem theNearestPosition = null;

		for (GeoOverlayItem position : mPositions) {
			double positionDistance = position.asSinglePointGeoOverlayItem().squaredDistanceTo(point);

            if (positionDistance < minSquaredDistance) {
            	minSquaredDistance = positionDistance;
            	theNearestPosition = position;
            }
		}

		return theNearestPosition;
	}

	@Override
	public String getDescription(WSIMapSettingsManager settingsManager, Context context) {
        return null;
    }

	@Override
	public boolean supportsCallout() {
		return true;
	}

	/**
	 * Returns on the first part that reaches the region: the cone if present, then the track, then
	 * each position in list order.
	 */
	@Override
	public boolean isInRegion(LatLngBounds region, WSIMapProjection mapProjection, int zoom, Resources resources) {
		// forecast cone
		if ((null != mForecastConePolygon) && (mForecastConePolygon.isInRegion(region, mapProjection, zoom, resources))) {
			return true;
		}

		// track
		if (mTrack.isInRegion(region, mapProjection, zoom, resources)) {
			return true;
		}

		// positions
		for (GeoOverlayItem position : mPositions) {
			if(position.isInRegion(region, mapProjection, zoom, resources)) {
				return true;
			}
		}

		return false;
	}


	@Override
	public void draw(int zoom, WSIMapProjection mapProjection, RenderOverlayTaskCallback renderOverlayTaskCallback,
			   Canvas canvas, double bitmapToScreenPixelsScaleFactor, WSIMapSettingsManager settingsManager,
			   Resources resources, Bitmap tempFColorPalette) {

		// Cancellation is checked before the cone, before the track and before each position, so a
		// canceled render stops between parts.
		if (renderOverlayTaskCallback.isCanceled()) {
			return;
		}

		// draw first forecast cone
		if (null != mForecastConePolygon) {
			mForecastConePolygon.draw(
					zoom,
					mapProjection,
					renderOverlayTaskCallback,
					canvas,
					bitmapToScreenPixelsScaleFactor,
					settingsManager,
					resources,
					tempFColorPalette);
		}

		// Later draws paint over earlier ones, so the cone lies beneath the track and the position
		// markers end up on top.
		if (renderOverlayTaskCallback.isCanceled()) {
			return;
		}

		// draw track after forecast cone
		mTrack.draw(
				zoom,
				mapProjection,
				renderOverlayTaskCallback,
				canvas,
				bitmapToScreenPixelsScaleFactor,
				settingsManager,
				resources,
				tempFColorPalette);

		// draw positions latest
		for (GeoOverlayItem position : mPositions) {
			if (renderOverlayTaskCallback.isCanceled()) {
				return;
			}

			position.draw(
					zoom,
					mapProjection,
					renderOverlayTaskCallback,
					canvas,
					bitmapToScreenPixelsScaleFactor,
					settingsManager,
					resources,
					tempFColorPalette);
		}
	}

	/**
	 * Only position markers are hit-tested, each against touchRegion; the point argument is not
	 * read here.
	 */
	@Override
	public boolean isTouched(LatLng point, LatLngBounds touchRegion, WSIMapProjection mapProjection, int zoom, Resources resources) {
		for (GeoOverlayItem position : mPositions) {
			if (true == position.isInRegion(touchRegion, mapProjection, zoom, resources)) {
				return true;
			}
		}
		return false;
	}

	/////////////////////////////////////////////////////////////
	///////////  IMPLEMENTATION OF PARENT INTERFACES ////////////
    ///////////////////////////////////////////////////////////

	@Override
	public boolean isPolygonOverlayItem() {
		// This item answers true to every kind test and returns itself from every as-cast, so any
		// caller that treats it as a polygon, point or polyline reaches the delegating overrides
		// above.
		return true;
	}

	@Override
	public boolean isSinglePointGeoOverlayItem() {
		return true;
	}

	@Override
	public boolean isPolylineGeoOverlayItem() {
		return true;
	}

	@Override
	public PolygonGeoOverlayItem asPolygonOverlayItem() {
		return this;
	}

	@Override
	public SinglePointGeoOverlayItem asSinglePointGeoOverlayItem() {
		return this;
	}

	@Override
	public PolylineGeoOverlayItem asPolylineGeoOverlayItem() {
		return this;
	}

	@Override
	public boolean isHurricaneOverlayItem() {
		return true;
	}

	@Override
	public HurricaneOverlayItem asHurricaneOverlayItem() {
		return this;
	}


	/**
	 * The query and draw methods read the fields set here, so they depend on this having run. The
	 * cone is optional, while the track and positions are read without a null check. All three
	 * fields are set before super.initialize is called.
	 */
	@Override
	protected void initialize() {
		Hurricane hurricane = getGeoObject().asHurricane();

		// forecast cone
		HurricaneForecastConePolygon hurricaneForecastCone = hurricane.getForecastCone();
		if (null != hurricaneForecastCone) {
			mForecastConePolygon = hurricaneForecastCone.getOverlayItem();
		}

		// track
		mTrack = hurricane.getTrack().getOverlayItem();

		// positions
		List<HurricanePosition> positions = hurricane.getPositions();
		// Sized to the position count; each HurricanePosition supplies a newly created overlay
		// item.
		mPositions = new ArrayList<GeoOverlayItem>(positions.size());
		for (HurricanePosition position : positions) {
			mPositions.add(position.getOverlayItem());
		}
		super.initialize();
	}

}
