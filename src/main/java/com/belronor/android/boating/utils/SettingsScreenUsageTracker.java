/*
 * Supplies the settings screen tip to AbstractFeatureUsageTracker: title and message strings, a
 * preference key, threshold 50 and dialog id 10016, through one shared instance created on demand.
 */
package com.belronor.android.boating.utils;

import android.content.Context;

import com.belronor.android.framework.utils.AbstractFeatureUsageTracker;
import com.belronor.android.intellicast.R;

public class SettingsScreenUsageTracker extends AbstractFeatureUsageTracker {
    private static final int THRESHOLD_VALUE = 50;

    public static SettingsScreenUsageTracker instance;

    /**
     * Creates the instance on the first call and returns it until freeInstance clears the field;
     * the next call then builds a new one.
     */
    public static SettingsScreenUsageTracker getInstance() {
        if (instance == null) {
            instance = new SettingsScreenUsageTracker();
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
        return R.string.settings_tip_message;
    }

    @Override
    protected String getTrackingPreferenceKey(Context appContext) {
        return appContext.getString(R.string.settings_screen_unuse_count_key);
    }

    @Override
    protected int getThresholdValue() {
        return THRESHOLD_VALUE;
    }

    @Override
    protected int getDialogId() {
        return 10016;
    }
}
