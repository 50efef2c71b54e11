/*
 * Pairs one analytics type with its parameters and builds that type's provider on request.
 * Equality is by value, so settings with the same type and parameters collapse into a single entry
 * in a Set.
 */
package com.belronor.android.framework.app.settings.analytics;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.map.settings.ConfigParameters;

public class AnalyticsSettings {

    private final ConfigParameters mAnalyticsParameters;
    private final AnalyticsType mAnalyticsType;

    /**
     * No null checks are made. A null type is stored but makes createAnalyticsProvider fail, while
     * equals and hashCode handle it.
     */
    public AnalyticsSettings(AnalyticsType analyticsType, ConfigParameters analyticsParameters) {
        mAnalyticsType = analyticsType;
        mAnalyticsParameters = analyticsParameters;
    }

    public AnalyticsType getAnalyticsType() {
        return mAnalyticsType;
    }

    public IAnalyticsProvider createAnalyticsProvider(final WSIApp appContext) {
        // The call is handed to the type's own factory, and every constant builds with new, so
        // each call returns a new provider.
        return mAnalyticsType.createAnalyticsProvider(mAnalyticsParameters, appContext);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((mAnalyticsParameters == null) ? 0 : mAnalyticsParameters.hashCode());
        // Includes both fields with the 31-multiplier scheme and null as 0, so the hash matches
        // equals.
        result = prime * result + ((mAnalyticsType != null) ? mAnalyticsType.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AnalyticsSettings other = (AnalyticsSettings) obj;
        if (mAnalyticsParameters == null) {
            if (other.mAnalyticsParameters != null)
                return false;
        } else if (!mAnalyticsParameters.equals(other.mAnalyticsParameters))
            return false;
        if (mAnalyticsType != other.mAnalyticsType)
            return false;
        return true;
    }
}
