/*
 * A static entry point that returns a new builder without exposing its class, and the private
 * constructor blocks instantiation.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

public class PWSDetailsBuilderFactory {
    
    private PWSDetailsBuilderFactory() {}
    
    public static PWSDetailsBuilder createPWSDetailsBuilder() {
        return new PWSDetailsBuilderImpl();
    }
    
}
