/*
 * Lists the map view types and maps each one both ways to the GoogleMap type constants, with
 * NORMAL as the fallback for any name or number it does not recognise.
 */
package com.belronor.android.framework.map;

import com.google.android.gms.maps.GoogleMap;
import java.util.Locale;

public enum WSIMapType {

    HYBRID {
        @Override
        int getGoogleMapViewType() {
            return GoogleMap.MAP_TYPE_HYBRID;
        }
    },
    NORMAL {
        @Override
        int getGoogleMapViewType() {
            return GoogleMap.MAP_TYPE_NORMAL;
        }
    },
    SATELLITE {
        @Override
        int getGoogleMapViewType() {
            return GoogleMap.MAP_TYPE_SATELLITE;
        }
    },
    TERRAIN {
        @Override
        int getGoogleMapViewType() {
            return GoogleMap.MAP_TYPE_TERRAIN;
        }
    },
    NONE {
        @Override
        int getGoogleMapViewType() {
            return GoogleMap.MAP_TYPE_NONE;
        }
    };

    ////////////////////////////////////////////////////////////////////////////
    // Public Static Methods
    ////////////////////////////////////////////////////////////////////////////

    public static WSIMapType fromName(final String mapTypeName) {
        // Matching ignores case, and uppercasing with Locale.ROOT keeps it independent of the
        // device locale; e.g. "hybrid" gives HYBRID, while null or "roads" gives NORMAL.
        if (mapTypeName != null) {
            try {
                return WSIMapType.valueOf(mapTypeName.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException iae) {
                // unknown names fall back to NORMAL
            }
        }
        return NORMAL;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Package Methods
    ////////////////////////////////////////////////////////////////////////////

    abstract int getGoogleMapViewType();

    ////////////////////////////////////////////////////////////////////////////
    // Static Helper Methods
    ////////////////////////////////////////////////////////////////////////////
    static WSIMapType fromGoogleMapViewType(int googleMapType) {
        // Inverse of getGoogleMapViewType for the five known constants; any other value gives
        // NORMAL.
        switch (googleMapType) {
            case GoogleMap.MAP_TYPE_HYBRID:
                return HYBRID;
            case GoogleMap.MAP_TYPE_NORMAL:
                return NORMAL;
            case GoogleMap.MAP_TYPE_SATELLITE:
                return SATELLITE;
            case GoogleMap.MAP_TYPE_TERRAIN:
                return TERRAIN;
            case GoogleMap.MAP_TYPE_NONE:
                return NONE;
            default:
                return NORMAL;
        }
    }

}
