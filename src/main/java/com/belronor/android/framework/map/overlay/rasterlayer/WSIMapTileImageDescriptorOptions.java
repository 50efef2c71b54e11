/*
 * Contract for an object that builds a tile descriptor from an instance pool and the map settings,
 * and that can be released, with isReleased reporting whether it has been.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.instantiation.InstancesPool;

interface WSIMapTileImageDescriptorOptions {

    public WSIMapTileImageDescriptorImpl buildImageDescriptor(
                                             InstancesPool<WSIMapTileImageDescriptorImpl> insPool,
                                             WSIMapSettingsManager mapSettingsManager);

    public void release();

    public boolean isReleased();

}
