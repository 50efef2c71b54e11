package com.belronor.android.framework.app.location;

/**
 * Follows LocationManager's requests for the phone's own location. Each call says whether the
 * mobile location is the current one.
 */
public interface MobileLocationStateListener {

    /**
     * A request for the phone's location is about to start.
     */
    void onMobileLocationPreGet(boolean isMobileCurrent);

    /**
     * The request ended without a position.
     */
    void onMobileLocationFailedObtain(boolean isMobileCurrent);

    /**
     * A new position is available from LocationManager.
     */
    void onMobileLocationObtained(boolean isMobileCurrent);
}
