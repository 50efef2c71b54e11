package com.belronor.android.framework.map.overlay.dataprovider_new;

/**
 * Common lifecycle for a data source owned by WSIDataProvider.
 */
public interface IWSIDataSource {

    public boolean isEnabled();

    /**
     * Suspend data polling temporarily.
     */
    public void suspendDataPolling();

    /**
     * Resume data polling if it was suspended previously.
     */
    public void resumeDataPolling();

    /**
     * Called by WSIDataProvider.release() before the source is removed from the map.
     */
    public void release();

}
