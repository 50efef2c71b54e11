package com.belronor.android.framework.map.overlay.dataprovider;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps layer settings keyed by id in insertion order; every access is synchronized on this
 * holder.
 */
class TeSerraLayerSettingsHolder {

    private final Map<String, TeSerraLayerSettings> mLayersSettings;

    TeSerraLayerSettingsHolder() {
        mLayersSettings = new LinkedHashMap<String, TeSerraLayerSettings>();
    }

    synchronized boolean isLayerSupported(final String teserraLayerId) {
        return mLayersSettings.containsKey(teserraLayerId);
    }

    synchronized void addLayerSettings(final TeSerraLayerSettings layerSettings) {
        // A second settings object with the same id replaces the first but keeps the id's original
        // position in the order.
        mLayersSettings.put(layerSettings.getId(), layerSettings);
    }

    synchronized TeSerraLayerSettings getLayerSettings(final String layerId) {
        return mLayersSettings.get(layerId);
    }

    /**
     * Returns a copy of the ids in insertion order, so iterating it after the lock is released
     * does not race with add or clear.
     */
    synchronized Set<String> getRasterLayerIDsSequence() {
        return new LinkedHashSet<String>(mLayersSettings.keySet());
    }

    synchronized void clearTeSerraLayerSettingCollection() {
        mLayersSettings.clear();
    }

}
