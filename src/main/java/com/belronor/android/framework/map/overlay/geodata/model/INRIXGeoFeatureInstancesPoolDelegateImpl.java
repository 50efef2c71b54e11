/*
 * Supplies the INRIX feature pool with its name and with fresh instances, which it builds with the
 * no-argument constructor whenever the pool asks for one.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

class INRIXGeoFeatureInstancesPoolDelegateImpl extends AbstractGeoFeatureInstancesPoolDelegate<INRIXGeoFeature> {
    
    private static final String POOL_NAME = "INRIXGeoFeatureInstancesPool";

    @Override
    public String getInstancesPoolName() {
        return POOL_NAME;
    }

    @Override
    public INRIXGeoFeature createInstance() {
        return new INRIXGeoFeature();
    }
    
}
