/*
 * Names each supported analytics backend, and each constant acts as the factory for its own
 * provider. Configuration text is matched against fixed names without regard to case, and anything
 * unmatched, including null, becomes UNKNOWN. UNKNOWN builds a NullAnalyticsProvider, so callers
 * still receive a provider object for an unmatched type. The providers get different inputs:
 * Flurry receives the parameters and the app's crash-report version, Localytics takes the app
 * first, and the rest take the parameters and the app.
 */
package com.belronor.android.framework.app.settings.analytics;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.AdobeNBCUAnalyticsProvider;
import com.belronor.android.framework.app.analytics.ComScoreAnalyticsProvider;
import com.belronor.android.framework.app.analytics.FlurryAnalyticsProvider;
import com.belronor.android.framework.app.analytics.GoogleAnalyticsProvider;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.analytics.LocalyticsAnalyticsProviderImpl;
import com.belronor.android.framework.app.analytics.NullAnalyticsProvider;
import com.belronor.android.framework.app.analytics.OmnitureAnalyticsProvider;
import com.belronor.android.framework.map.settings.ConfigParameters;

public enum AnalyticsType {

    UNKNOWN {
        @Override
        public IAnalyticsProvider createAnalyticsProvider(ConfigParameters params, WSIApp appContext) {
            // Returns a NullAnalyticsProvider rather than null, so callers need no null check.
            return new NullAnalyticsProvider();
        }
    },
    FLURRY {
        @Override
        public IAnalyticsProvider createAnalyticsProvider(ConfigParameters params, WSIApp appContext) {
            // Only the version string from the app is passed on, not the app itself.
            return new FlurryAnalyticsProvider(params, appContext.getCrashReportAppVersion());
        }
    },
    OMNITURE {
        @Override
        public IAnalyticsProvider createAnalyticsProvider(ConfigParameters params, WSIApp appContext) {
            return new OmnitureAnalyticsProvider(params, appContext);
        }
    },
    GOOGLE {
        @Override
        public IAnalyticsProvider createAnalyticsProvider(ConfigParameters params, WSIApp appContext) {
            return new GoogleAnalyticsProvider(params, appContext);
        }
    },
    COM_SCORE {
        @Override
        public IAnalyticsProvider createAnalyticsProvider(ConfigParameters params, WSIApp appContext) {
            return new ComScoreAnalyticsProvider(params, appContext);
        }
    },
    ADOBE_NBCU {
        @Override
        public IAnalyticsProvider createAnalyticsProvider(ConfigParameters params,
                WSIApp appContext) {
            return new AdobeNBCUAnalyticsProvider(params, appContext);
        }
    },
    LOCALYTICS {
        @Override
        public IAnalyticsProvider createAnalyticsProvider(ConfigParameters params,
                WSIApp appContext) {
            // The argument order is app first and parameters second, the reverse of the other
            // providers.
            return new LocalyticsAnalyticsProviderImpl(appContext, params);
        }
    };

    /**
     * These are the exact texts the parser accepts, matched without regard to case. UNKNOWN has
     * none, so it is only ever the fallback.
     */
    private static final String FLURRY_ANALYTICS_NAME = "Flurry";
    private static final String OMNITURE_ANALYTICS_NAME = "Omniture";
    private static final String GOOGLE_ANALYTICS_NAME = "Google";
    private static final String COM_SCORE_ANALYTICS_NAME = "comScore";
    private static final String ADOBE_NBCU_ANALYTICS_NAME = "AdobeNBCU";
    private static final String LOCALYTICS_ANALYTICS_NAME = "Localytics";

    public static AnalyticsType getTypeFromString(String name) {
        // Matched in declaration order, and the first hit wins. For example, "COMSCORE" gives
        // COM_SCORE, and "Adobe" gives UNKNOWN.
        return (FLURRY_ANALYTICS_NAME.equalsIgnoreCase(name)) ? FLURRY
                : (OMNITURE_ANALYTICS_NAME.equalsIgnoreCase(name)) ? OMNITURE
                        : (GOOGLE_ANALYTICS_NAME.equalsIgnoreCase(name)) ? GOOGLE
                                : (COM_SCORE_ANALYTICS_NAME.equalsIgnoreCase(name)) ? COM_SCORE
                                        : (ADOBE_NBCU_ANALYTICS_NAME.equalsIgnoreCase(name)) ? ADOBE_NBCU
                                                : (LOCALYTICS_ANALYTICS_NAME
                                                        .equalsIgnoreCase(name)) ? LOCALYTICS
                                                        : UNKNOWN;
    }

    public String getLabelId() {
        // The label comes from the constant name. COM_SCORE gives "com_score", which is not the
        // "comScore" text the parser accepts.
        return name().toLowerCase();
    }

    /**
     * The method is abstract, so every constant must supply a factory body. A new constant without
     * one does not compile.
     */
    public abstract IAnalyticsProvider createAnalyticsProvider(ConfigParameters params, WSIApp appContext);
}
