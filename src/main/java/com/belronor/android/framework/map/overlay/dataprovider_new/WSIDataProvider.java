/*
 * Registry that creates the wind-particles data source on the first init and hands it out by
 * class. release tears down every registered source and empties the map, so a later init registers
 * a fresh one.
 */
package com.belronor.android.framework.map.overlay.dataprovider_new;

import android.util.Log;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

import java.util.HashMap;
import java.util.Map;

public class WSIDataProvider {

    private final static String TAG = WSIDataProvider.class.getSimpleName();

    private final Map<Class<? extends IWSIDataSource>, IWSIDataSource> mDataSources = new HashMap<Class<? extends IWSIDataSource>, IWSIDataSource>();

    public void init(WSIMapSettingsManager settingsManager) {
        if (!mDataSources.isEmpty()) {
            Log.d(TAG, "init: provider already initialized");
        } else {
            mDataSources.put(WSIWindParticlesDataSource.class, new WSIWindParticlesDataSource());
        }
    }

    public void release() {
        for (final IWSIDataSource dataSource : mDataSources.values()) {
            dataSource.release();
        }
        mDataSources.clear();
    }

    /**
     * Returns null for a class that was never registered or after release. The cast is unchecked
     * and relies on each key mapping to an instance of itself.
     */
    public <T extends IWSIDataSource> T getDataSource(Class<T> dataSourceClass) {
        return (T) mDataSources.get(dataSourceClass);
    }

}
