package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * A geo feature that also carries a settable string id.
 */
public interface PWSGeoFeature extends IGeoFeature {

    String getId();
    void setId(String id);
    
}
