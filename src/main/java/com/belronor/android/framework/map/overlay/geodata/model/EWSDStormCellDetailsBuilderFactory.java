/*
 * Entry point for creating storm cell details builders while the implementation stays
 * package-private.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Static factory only; it cannot be instantiated.
 */
public class EWSDStormCellDetailsBuilderFactory {

    private EWSDStormCellDetailsBuilderFactory() {}

    public static EWSDStormCellDetailsBuilder createEWSDStormCellDetailsBuilder() {
        // Returns a new builder on every call, so callers never share state.
        return new EWSDStormCellDetailsBuilderImpl();
    }

}
