/*
 * Supplies the ten-day details tip to AbstractFeatureUsageTracker: title and message strings, a
 * preference key, threshold 20 and dialog id 10022, through one shared instance created on demand.
 */
package com.belronor.android.boating.utils;

import android.content.Context;

import com.belronor.android.framework.utils.AbstractFeatureUsageTracker;
import com.belronor.android.intellicast.R;

public class TenDayDetailsUsageTracker extends AbstractFeatureUsageTracker {

    public static TenDayDetailsUsageTracker instance;

    /**
     * Lazily creates the instance and returns the same one until freeInstance sets the field back
     * to null.
     */
    public static TenDayDetailsUsageTracker getInstance() {
        if (instance == null) {
            instance = new TenDayDetailsUsageTracker();
        }
        return instance;
    }

    public static void freeInstance() {
        instance = null;
    }

    @Override
    protected int getTitle() {
        return R.string.android_feature_tip_header;
    }

    @Override
    protected int getMessage() {
        return R.string.android_feature_tip_message_10_day_details;
    }

    @Override
    protected String getTrackingPreferenceKey(Context appContext) {
        return appContext.getString(R.string.ten_day_details_unuse_count_key);
    }

    @Override
    protected int getThresholdValue() {
        return 20;
    }

    @Override
    protected int getDialogId() {
        // Differs from SettingsScreenUsageTracker's 10016, so the two tips use separate dialog
        // ids.
        return 10022;
    }

}
