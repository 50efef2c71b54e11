/*
 * Pool delegate that builds plain new TeSerra20GeoFeature objects for INSTANCES_POOL and gives
 * that pool its fixed name string.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

class TeSerra20GeoFeatureInstancesPoolDelegateImpl
    extends AbstractGeoFeatureInstancesPoolDelegate<TeSerra20GeoFeature> {

    private static final String POOL_NAME = "TeSerra20GeoFeatureInstancesPool";

    @Override
    public TeSerra20GeoFeature createInstance() {
        return new TeSerra20GeoFeature();
    }

    @Override
    public String getInstancesPoolName() {
        return POOL_NAME;
    }
}
