/*
 * Turns a declutterable data collection into map overlay items. With decluttering on, the
 * constructor asks for the objects at each zoom from 0 to 15 and builds one item per distinct
 * object. That item is reused in every zoom list that contains the object, and the inherited flat
 * list gets each item once. With decluttering off, each object becomes one item and every zoom
 * shares that list.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.settings.MapConfigInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DeclutterableGeoOverlayItemsCollectionImpl extends GeoOverlayItemsCollectionImpl implements DeclutterableGeoOverlayItemsCollection {

    /**
     * One list per zoom level, indexed by the zoom number; it is null when decluttering is off.
     */
    private List<List<GeoOverlayItem>> mOverlayItemsByZoomLevel;
    private boolean mDeclutteringEnabled = false;

    public static final Parcelable.Creator<DeclutterableGeoOverlayItemsCollectionImpl> CREATOR =
            new Parcelable.Creator<DeclutterableGeoOverlayItemsCollectionImpl>() {

                @Override
                public DeclutterableGeoOverlayItemsCollectionImpl createFromParcel(Parcel source) {
                    return new DeclutterableGeoOverlayItemsCollectionImpl(source);
                }

                @Override
                public DeclutterableGeoOverlayItemsCollectionImpl[] newArray(int size) {
                    return new DeclutterableGeoOverlayItemsCollectionImpl[size];
                }
            };

    DeclutterableGeoOverlayItemsCollectionImpl(final String overlayIdentifier, final String overlayCategoryIdentifier, final GeoDataType dataType,
                                final DeclutterableGeoDataCollection dataCollection, boolean declutteringEnabled) {
        // No data is handed to the superclass; the items are added to the inherited
        // mGeoOverlayItems below instead.
        super(overlayIdentifier, overlayCategoryIdentifier, dataType, null);
        mDeclutteringEnabled = declutteringEnabled;
        if (mDeclutteringEnabled) {
            // Items are shared between zoom levels, one overlay item per geo object
            final Map<GeoObject, GeoOverlayItem> uniqueItems = new HashMap<GeoObject, GeoOverlayItem>();
            mOverlayItemsByZoomLevel = new ArrayList<List<GeoOverlayItem>>();

            // Builds sixteen zoom levels, 0 to 15, which are the only indexes
            // getGeoOverlayItemsForZoom can serve.
            for (int zoom = 0; zoom < 16; zoom++) {
                List<GeoOverlayItem> geoOverlayItemsForZoom = new ArrayList<GeoOverlayItem>();

                for (final GeoObject item : dataCollection.getDataForZoom(zoom)) {
                    // The lookup uses GeoObject equals and hashCode, so equal objects share one
                    // item. For example, suppose A is returned at zooms 0 to 15 and B only at 8 to
                    // 15. Then zooms 0 to 7 hold one item, zooms 8 to 15 hold two, and only two
                    // items are ever created.
                    GeoOverlayItem geoOverlayItem = uniqueItems.get(item);

                    if (geoOverlayItem == null) {
                        geoOverlayItem = item.getOverlayItem();
                        uniqueItems.put(item, geoOverlayItem);
                    }
                    geoOverlayItemsForZoom.add(geoOverlayItem);
                }
                mOverlayItemsByZoomLevel.add(geoOverlayItemsForZoom);
            }
            // Adds each distinct item once, in HashMap iteration order rather than data order.
            mGeoOverlayItems.addAll(uniqueItems.values());
        } else {
            // No per-zoom lists are built here. Each entry of getData gets its own item, and
            // duplicates are not merged.
            for (final GeoObject item : dataCollection.getData()) {
                mGeoOverlayItems.add(item.getOverlayItem());
            }
        }
        if (MapConfigInfo.DEBUG) {
            if (mOverlayItemsByZoomLevel != null) {
                for (int i = 0; i < mOverlayItemsByZoomLevel.size(); i++) {
                    Log.d(mTag,"DeclutterableGeoOverlayItemsCollectionImpl :: " + dataType + "'s on zoom level " + i + ": " + mOverlayItemsByZoomLevel.get(i).size() );
                }
            }
            Log.d(mTag,"DeclutterableGeoOverlayItemsCollectionImpl :: " + dataType + "'s total: " + mGeoOverlayItems.size() );
        }
    }

    @Override
    public boolean isDeclutteringEnabled() {
        return mDeclutteringEnabled;
    }

    @Override
    public List<GeoOverlayItem> getGeoOverlayItemsForZoom(int zoom) {
        // With decluttering on, zoom must lie between 0 and the list count minus one (0 to 15
        // after the main constructor); otherwise get throws IndexOutOfBoundsException.
        return mDeclutteringEnabled ? mOverlayItemsByZoomLevel.get(zoom) : getGeoOverlayItems();
    }

    @Override
    public boolean isDeclutterableGeoOverlayItemsCollection() {
        return true;
    }

    @Override
    public DeclutterableGeoOverlayItemsCollection asDeclutterableGeoOverlayItemsCollection() {
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mDeclutteringEnabled ? 1 : 0);
        if (mDeclutteringEnabled) {
            // After the flag come the list count and then one Parcelable array per zoom, in index
            // order. Nothing more is written when the flag is off, and the Parcel constructor
            // reads exactly this layout.
            dest.writeInt(mOverlayItemsByZoomLevel.size());
            for (List<GeoOverlayItem> goeOverlayItemsForZoom : mOverlayItemsByZoomLevel) {
                dest.writeParcelableArray(goeOverlayItemsForZoom.toArray(new Parcelable[goeOverlayItemsForZoom.size()]), flags);
            }
        }
    }

    protected DeclutterableGeoOverlayItemsCollectionImpl(Parcel source) {
        super(source);

        mDeclutteringEnabled = source.readInt() == 1;
        if (mDeclutteringEnabled) {
            final int zoomLevelsCount = source.readInt();
            mOverlayItemsByZoomLevel = new ArrayList<List<GeoOverlayItem>>(zoomLevelsCount);
            ClassLoader classLoader = getClass().getClassLoader();
            for (int i = 0; i < zoomLevelsCount; i++) {
                // Array order is kept, so each rebuilt zoom list has its items in the order they
                // were written. The cast below expects every element to be a GeoOverlayItem.
                final Parcelable[] parcelableOverlayItemsForZoom = source.readParcelableArray(classLoader);
                final List<GeoOverlayItem> goeOverlayItemsForZoom = new ArrayList<GeoOverlayItem>(parcelableOverlayItemsForZoom.length);
                for (Parcelable parcelableOverlayItem : parcelableOverlayItemsForZoom) {
                    goeOverlayItemsForZoom.add((GeoOverlayItem) parcelableOverlayItem);
                }
                mOverlayItemsByZoomLevel.add(goeOverlayItemsForZoom);
            }
        }
    }
}
