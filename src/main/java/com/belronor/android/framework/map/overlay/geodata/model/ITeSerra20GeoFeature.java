package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * A geo feature that also carries a settable title string.
 */
public interface ITeSerra20GeoFeature extends IGeoFeature {
    
    String getTitle();
    void setTitle(String title);
    
}
