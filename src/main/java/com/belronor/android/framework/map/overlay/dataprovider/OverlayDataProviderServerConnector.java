/*
 * Maps each server type to one lazily created connector. getInstance builds the connector through
 * the constant's createInstance on the first call and returns the same object afterwards, so any
 * state a connector holds is shared by every caller of that constant.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

public enum OverlayDataProviderServerConnector {
    TESERRA_2_0 {
        @Override
        protected IOverlayDataProviderServerConnector createInstance() {
            return new TeSerra20ServerConnector();
        }
    },
    TESERRA_3_0 {
        @Override
        protected IOverlayDataProviderServerConnector createInstance() {
            return new TeSerra30ServerConnector();
        }
    },
    INRIX {
        @Override
        protected IOverlayDataProviderServerConnector createInstance() {
            return new INRIXServerConnectorImpl();
        }
    },
    PWS {
        @Override
        protected IOverlayDataProviderServerConnector createInstance() {
            return new PWSServerConnectorImpl();
        }
    };

    /**
     * Null until the first getInstance call on this constant.
     */
    private IOverlayDataProviderServerConnector mInstance;

    public IOverlayDataProviderServerConnector getInstance() {
        if (mInstance == null) {
            mInstance = createInstance();
        }
        return mInstance;
    }

    protected abstract IOverlayDataProviderServerConnector createInstance();
}
