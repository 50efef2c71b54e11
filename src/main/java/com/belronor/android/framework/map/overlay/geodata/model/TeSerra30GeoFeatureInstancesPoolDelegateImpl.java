/*
 * Pool delegate that builds plain new TeSerra30GeoFeature objects for INSTANCES_POOL and gives
 * that pool its fixed name string.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

class TeSerra30GeoFeatureInstancesPoolDelegateImpl
    extends AbstractGeoFeatureInstancesPoolDelegate<TeSerra30GeoFeature> {

    private static final String POOL_NAME = "TeSerra30GeoFeatureInstancesPool";

    @Override
    public TeSerra30GeoFeature createInstance() {
        return new TeSerra30GeoFeature();
    }

    @Override
    public String getInstancesPoolName() {
        return POOL_NAME;
    }
}
