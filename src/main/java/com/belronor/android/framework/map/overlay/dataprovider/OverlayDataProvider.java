/*
 * Enumerates the overlay back ends and maps a configuration string to one of them. Each named
 * constant owns one provider object, created when the constant is initialized and returned by all
 * three getters, so tile, geo data and overlay access share that object's state. createDataHolder
 * returns a new holder on every call. UNKNOWN is the fallback and returns null from every method,
 * so callers must check for it.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.text.TextUtils;

public enum OverlayDataProvider {
    /**
     * Case-insensitive pattern matched against the whole string, so "TeSerra20" matches but
     * "teserra20x" does not.
     */
    TESERRA_2_0("(?i)(teserra20)") {
        // Passing this gives the provider a reference back to its own constant.
        private TeSerra20OverlayDataProvider mInstance = new TeSerra20OverlayDataProvider(this);

        @Override
        public ITilesDataProvider getTilesDataProvider() {
            return mInstance;
        }

        @Override
        public IGeoDataProvider getGeoDataProvider() {
            return mInstance;
        }

        @Override
        AbstractOverlayDataProvider getOverlayDataProvider() {
            return mInstance;
        }

        @Override
        OverlayDataProviderDataHolder createDataHolder() {
            return new TeSerra20OverlayDataProviderDataHolderImpl();
        }
    },
    TESERRA_3_0("(?i)(teserra30)") {
        private TeSerra30OverlayDataProvider mInstance = new TeSerra30OverlayDataProvider(this);

        @Override
        public ITilesDataProvider getTilesDataProvider() {
            return mInstance;
        }

        @Override
        public IGeoDataProvider getGeoDataProvider() {
            return mInstance;
        }

        @Override
        AbstractOverlayDataProvider getOverlayDataProvider() {
            return mInstance;
        }

        @Override
        OverlayDataProviderDataHolder createDataHolder() {
            return new TeSerra30OverlayDataProviderDataHolderImpl();
        }
    },
    INRIX("(?i)(inrix)") {
        private INRIXOverlayDataProvider mInstance = new INRIXOverlayDataProvider(this);

        @Override
        public ITilesDataProvider getTilesDataProvider() {
            return mInstance;
        }

        @Override
        public IGeoDataProvider getGeoDataProvider() {
            return mInstance;
        }

        @Override
        AbstractOverlayDataProvider getOverlayDataProvider() {
            return mInstance;
        }

        @Override
        OverlayDataProviderDataHolder createDataHolder() {
            return new INRIXOverlayDataProviderDataHolderImpl();
        }
    },
    PWS("(?i)(pws)") {
        private PWSOverlayDataProviderImpl mInstance = new PWSOverlayDataProviderImpl(this);

        @Override
        public ITilesDataProvider getTilesDataProvider() {
            return mInstance;
        }

        @Override
        public IGeoDataProvider getGeoDataProvider() {
            return mInstance;
        }

        @Override
        AbstractOverlayDataProvider getOverlayDataProvider() {
            return mInstance;
        }

        @Override
        OverlayDataProviderDataHolder createDataHolder() {
            return new PWSOverlayDataProviderDataHolderImpl();
        }
    },
    /**
     * Its null pattern is skipped during lookup, so UNKNOWN is returned only as the fallback.
     */
    UNKNOWN(null) {
        @Override
        public ITilesDataProvider getTilesDataProvider() {
            return null;
        }

        @Override
        public IGeoDataProvider getGeoDataProvider() {
            return null;
        }

        @Override
        AbstractOverlayDataProvider getOverlayDataProvider() {
            return null;
        }

        @Override
        OverlayDataProviderDataHolder createDataHolder() {
            return null;
        }
    };

    /**
     * Regex used by getOverlayDataProviderFromString; null only for UNKNOWN.
     */
    private String mMtchPtrnStr;

    /**
     * Checks constants in declaration order and returns the first whose pattern matches the entire
     * input; null, empty or unmatched input gives UNKNOWN, e.g. "Inrix" gives INRIX and "pws-2"
     * gives UNKNOWN.
     */
    public static OverlayDataProvider getOverlayDataProviderFromString(String overlayDataProviderStr) {
        if (!TextUtils.isEmpty(overlayDataProviderStr)) {
            for (OverlayDataProvider overlayDataProvider : values()) {
                // The emptiness check skips UNKNOWN, because String.matches with a null regex
                // throws a NullPointerException.
                if (!TextUtils.isEmpty(overlayDataProvider.mMtchPtrnStr)
                        && overlayDataProviderStr.matches(overlayDataProvider.mMtchPtrnStr)) {
                    return overlayDataProvider;
                }
            }
        }
        return UNKNOWN;
    }

    OverlayDataProvider(String mtchPtrnStr) {
        mMtchPtrnStr = mtchPtrnStr;
    }

    public abstract ITilesDataProvider getTilesDataProvider();

    public abstract IGeoDataProvider getGeoDataProvider();

    abstract AbstractOverlayDataProvider getOverlayDataProvider();

    abstract OverlayDataProviderDataHolder createDataHolder();
}
