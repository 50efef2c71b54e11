/*
 * Maps a layer type string to a constant by full-string regex match against each constant's
 * pattern, in declaration order; null or empty input, and the skipped UNKNOWN, end at UNKNOWN.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.text.TextUtils;

enum TeSerraLayerType {
    TILE("tile"),
    GEO("geo"),
    GEOTILE("geotile"),
    UNKNOWN("");

    private String typePtrn;

    private TeSerraLayerType(String typePtrn) {
        this.typePtrn = typePtrn;
    }

    public static TeSerraLayerType getTeSerraLayerType(final String typeStr) {
        for (TeSerraLayerType type: TeSerraLayerType.values()) {
            if (UNKNOWN != type && !TextUtils.isEmpty(typeStr) && typeStr.matches(type.typePtrn)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
