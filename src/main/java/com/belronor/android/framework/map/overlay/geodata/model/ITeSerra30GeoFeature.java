package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Adds to the base geo feature an iterations array, cipher, extension and feature id strings, and
 * cache modifiers. It also has a server index that is set directly but read back as the next
 * index.
 */
public interface ITeSerra30GeoFeature extends IGeoFeature {
    
    int[] getIterations();
    void setIterations(int[] iterations);
    
    String getCipher();
    void setCipher(String cipher);
    
    String getExtension();
    void setExtension(String extension);
    
    String getFeatureId();
    void setFeatureId(String featureId);
    
    int getNextServerIndex();
    void setServerIndex(int index);
    void setCacheModifiers(int[] cacheModifiers);
    
}
