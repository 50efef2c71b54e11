package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.JSONParseException;

import java.util.Set;

/**
 * Interface of overlay data provider data holder for TeSerra 3.0 providers.
 */
interface TeSerra30OverlayDataProviderDataHolder extends OverlayDataProviderDataHolder {

    /**
     * Method to initiate tessera layers settings setup
     * @param paramsBundle arguments bundle with additional params
     * @param configuredLayerIds set of layers ids to setup settings for
     * @param configuredGeoFeatureIds set of vector layer ids to setup settings for
     * @throws ConnectionException
     * @throws JSONParseException
     */
    void initTeSerraLayersSettingsIfNeeded(Bundle paramsBundle, Set<String> configuredLayerIds,
                                           Set<String> configuredGeoFeatureIds)
            throws ConnectionException, JSONParseException;

    /**
     * Get TeSerra 3.0 layers settings
     * @return settings of TeSerra 3.0 layers
     */
    TeSerraLayerSettingsHolder getTeSerraLayersSettings();

    /**
     * Perform actions that should be invoked after data is loaded
     */
    void onDataLoaded();
}
