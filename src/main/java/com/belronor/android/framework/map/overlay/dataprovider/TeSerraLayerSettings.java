/*
 * Immutable holder for a TeSerra layer's type, id, label and zoom limits; every field is final and
 * set once in the constructor.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

class TeSerraLayerSettings {

    private final TeSerraLayerType mType;
    private final String mId;
    private final String mLabel;
    private final int mMaxZoom;
    private final int mMinZoom;
    
    /**
     * Takes maxZoom before minZoom, so callers must pass the two limits in that order.
     */
    TeSerraLayerSettings(TeSerraLayerType type, String id, String label, int maxZoom, int minZoom) {
        mType = type;
        mId = id;
        mLabel = label;
        mMaxZoom = maxZoom;
        mMinZoom = minZoom;
    }
    
    TeSerraLayerType getType() {
        return mType;
    }
    
    String getId() {
        return mId;
    }
    
    String getLabel() {
        return mLabel;
    }
    
    int getMaxZoom() {
        return mMaxZoom;
    }
    
    int getMinZoom() {
        return mMinZoom;
    }
}
