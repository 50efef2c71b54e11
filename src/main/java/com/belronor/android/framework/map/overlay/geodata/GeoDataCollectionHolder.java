/*
 * Holds geodata collections keyed by overlay id and category id. Both access methods synchronize
 * on the holder, so puts and gets from different threads are serialized. A null category is stored
 * under "", so null and "" address the same entry.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.util.Pair;

import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;

import java.util.HashMap;

class GeoDataCollectionHolder {

    private final HashMap<Pair<String, String>, GeoDataCollection> mData = new HashMap<Pair<String, String>, GeoDataCollection>();

    synchronized void putGeoDataCollection(final String geoOverlayIdentifier, final String overlayCategoryIdentifier, final GeoDataCollection geoDataCollection) {
        mData.put(composeKey(geoOverlayIdentifier, overlayCategoryIdentifier), geoDataCollection);
    }

    synchronized GeoDataCollection getGeoDataCollection(final String geoOverlayIdentifier, final String overlayCategoryIdentifier) {
        return mData.get(composeKey(geoOverlayIdentifier, overlayCategoryIdentifier));
    }

    private static Pair<String, String> composeKey(final String geoOverlayIdentifier, final String overlayCategoryIdentifier) {
        // Example: putGeoDataCollection("a", null, c) followed by getGeoDataCollection("a", "")
        // returns c. A null overlay id is kept as null inside the Pair.
        return new Pair<String, String>(geoOverlayIdentifier, overlayCategoryIdentifier == null ? "" : overlayCategoryIdentifier);
    }
}
