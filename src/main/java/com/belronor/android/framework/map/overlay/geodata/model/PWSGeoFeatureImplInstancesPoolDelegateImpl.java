/*
 * Pool delegate for PWS geo features: creates a new, empty feature on request and gives the pool
 * its name for the shared base delegate.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

class PWSGeoFeatureImplInstancesPoolDelegateImpl
    extends AbstractGeoFeatureInstancesPoolDelegate<PWSGeoFeatureImpl>
{
    private static final String POOL_NAME = "PWSGeoFeatureInstancesPool";

    @Override
    public PWSGeoFeatureImpl createInstance()
    {
        return new PWSGeoFeatureImpl();
    }

    @Override
    public String getInstancesPoolName()
    {
        return POOL_NAME;
    }
}
