/*
 * Base for map overlay items that wrap one geo object and hand drawing and hit testing to two
 * helpers, a drawer and a region matcher, passing the item itself as the first argument.
 * Subclasses pick the helpers through getDrawer and getRegionMatcher, which the geo-object
 * constructor calls via initialize. The Parcel constructor instead restores the geo object, drawer
 * and matcher in the order writeToParcel wrote them. Each isX test defaults to false, and each asX
 * cast throws until a subclass overrides it.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

abstract class AbstractGeoOverlayItem implements GeoOverlayItem {
    private GeoObject                  mGeoObject;
    /**
     * draw and isInRegion need both helpers to be set, and either constructor sets them.
     */
    private GeoOverlayItemRegionMatcher mRegionMatcher;
    private GeoOverlayItemDrawer        mDrawer;

    @Override
    public GeoObject getGeoObject() {
        return mGeoObject;
    }

    /**
     * Callouts are off by default; the marker and polygon subclasses turn them on.
     */
    @Override
    public boolean supportsCallout() {
        return false;
    }

    @Override
    public void draw(int zoomLevelIndex,
                     WSIMapProjection projection,
                     RenderOverlayTaskCallback callback,
                     Canvas canvas,
                     double forecastPointsOverlayScaleFactor,
                     WSIMapSettingsManager settingsManager,
                     Resources resources,
                     Bitmap backbufferTempPalette) {
        mDrawer.draw(
            this,
            zoomLevelIndex,
            projection,
            callback,
            canvas,
            forecastPointsOverlayScaleFactor,
            settingsManager,
            resources,
            backbufferTempPalette
        );
    }

    @Override
    public boolean isInRegion(LatLngBounds region,
                              WSIMapProjection projection,
                              int zoomLevelIndex,
                              Resources resources) {
        return mRegionMatcher.isInRegion(
            this,
            region,
            projection,
            zoomLevelIndex,
            resources
        );
    }
    
    /**
     * The default hit test ignores touchGeoPoint and only asks whether the item falls inside
     * touchRegion. The polygon subclass also tests the point itself.
     */
    @Override
    public boolean isTouched(LatLng touchGeoPoint,
                             LatLngBounds touchRegion,
                             WSIMapProjection projection,
                             int zoomLevelIndex,
                             Resources resources) {
        return isInRegion(
            touchRegion,
            projection,
            zoomLevelIndex,
            resources
        );
    }

    @Override
    public boolean isHurricaneOverlayItem() {
        return false;
    }

    @Override
    public boolean isPolygonOverlayItem() {
        return false;
    }

    @Override
    public boolean isSinglePointGeoOverlayItem() {
        return false;
    }

    @Override
    public boolean isMarkerGeoOverlayItem() {
        return false;
    }

    @Override
    public boolean isTextGeoOverlayItem() {
        return false;
    }

    @Override
    public boolean isPolylineGeoOverlayItem() {
        return false;
    }

    @Override
    public HurricaneOverlayItem asHurricaneOverlayItem() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PolygonGeoOverlayItem asPolygonOverlayItem() {
        throw new UnsupportedOperationException();
    }

    @Override
    public SinglePointGeoOverlayItem asSinglePointGeoOverlayItem() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MarkerGeoOverlayItem asMarkerGeoOverlayItem() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TextGeoOverlayItem asTextGeoOverlayItem() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PolylineGeoOverlayItem asPolylineGeoOverlayItem() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is geo object, drawer, region matcher, which matches the reads in the Parcel
        // constructor.
        dest.writeParcelable(mGeoObject, flags);
        dest.writeParcelable(mDrawer, flags);
        dest.writeParcelable(mRegionMatcher, flags);
    }

    protected AbstractGeoOverlayItem(Parcel in) {
        ClassLoader loader = AbstractGeoOverlayItem.class.getClassLoader();
        mGeoObject = in.readParcelable(loader);
        mDrawer = in.readParcelable(loader);
        mRegionMatcher = in.readParcelable(loader);
    }

    AbstractGeoOverlayItem(GeoObject geoObject) {
        mGeoObject = geoObject;
        // initialize calls the abstract getters while the subclass is still being constructed, so
        // their overrides must not rely on subclass fields. The overrides here return shared
        // static instances.
        initialize();
    }

    protected void initialize() {
        mDrawer = getDrawer();
        mRegionMatcher = getRegionMatcher();
    }

    protected abstract GeoOverlayItemRegionMatcher getRegionMatcher();
    protected abstract GeoOverlayItemDrawer        getDrawer();
}
