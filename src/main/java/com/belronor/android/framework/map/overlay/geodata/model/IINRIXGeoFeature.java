package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * A geo feature that also carries a settable INRIX id string.
 */
public interface IINRIXGeoFeature extends IGeoFeature {
    
    String getInrixId();
    void setInrixId(String inrixId);
        
}
