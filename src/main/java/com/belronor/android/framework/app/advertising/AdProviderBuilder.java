/*
 * Builds one ad provider per configured tab when it is constructed, then hands the controller a
 * map from tab ID to provider and a map from provider to fallback provider. When advertising is
 * turned off, every tab shares one NoAdProvider and the fallback map is empty. Otherwise a tab
 * uses its own ad config or, if it has none, an ID from the advertising settings. Tabs with
 * neither get the shared NoAdProvider. build picks the provider class by ad type, and a tab whose
 * provider fails validation gets no entry.
 */
package com.belronor.android.framework.app.advertising;

import android.util.Log;
import android.util.SparseArray;

import com.belronor.android.framework.app.advertising.AdViewController.AdProvider;
import com.belronor.android.framework.app.advertising.AdViewController.IllegalAdConfigException;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.settings.advertising.AdvertisingType;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.settings.ui.Tab;
import com.belronor.android.framework.app.settings.ui.TabsHolder;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.map.settings.ConfigParameters;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdProviderBuilder {

    private static final String TAG = AdProviderBuilder.class.getSimpleName();

    private static final String PARAM_FALLBACK_AD_TYPE = "fallbackAdType";
    private static final String PARAM_FALLBACK_AD_ID = "ID";

    private WSIMapSettingsManager mSettingsManager;

    private SparseArray<AdProvider> mAdProviders;
    private Map<AdProvider, AdProvider> mFallbackAdProviders;
    private AdViewController mController;

    public AdProviderBuilder(WSIMapSettingsManager settingsManager, AdViewController controller) {
        mSettingsManager = settingsManager;
        mController = controller;

        // init runs inside the constructor, so the controller already has its providers by the
        // time the builder is returned.
        init();
    }

    private void init() {
        // One shared instance serves every tab without an ad, so the controller's identity check
        // treats a switch between two such tabs as no change.
        AdProvider noAdProvider = new NoAdProvider(mController);
        TabsHolder tabsHolder =
                mSettingsManager.getSettings(WSIAppUiSettings.class).getTabs();
        List<Tab> tabs = tabsHolder.getTabs();
        mAdProviders = new SparseArray<AdProvider>(tabs.size());

        if(!mSettingsManager.getSettings(WSIAppAdvertisingSettings.class).shouldDisplayAdvertising()) {
            // Immutable empty map; nothing is put into it on this path.
            mFallbackAdProviders = Collections.emptyMap();
            for (Tab tab : tabs) {
                // SparseArray.append behaves like put when keys arrive out of order, so a
                // duplicate tab ID keeps the last provider.
                mAdProviders.append(tab.getId(), noAdProvider);
            }
        } else {
            mFallbackAdProviders = new HashMap<AdViewController.AdProvider, AdProvider>(tabs.size());
            buildAdProviders(tabs, noAdProvider);
        }

        mController.setAdProviders(mAdProviders, mFallbackAdProviders);
    }

    private void buildAdProviders(List<Tab> tabs, AdProvider noAdProvider) {
        AdProvider provider;
        Advertising ad;
        int destination;
        String millonialAdId;

        WSIAppAdvertisingSettings adSettings =
            mSettingsManager.getSettings(WSIAppAdvertisingSettings.class);

        for (Tab tab : tabs) {
            ad = tab.getAd();
            destination = tab.getId();

            // Check whether we should add ad for the tab
            Advertising fallbackAd = null;
            // A tab without its own ad takes an ID from the settings: tab ID 1 uses
            // getWSIAdvertisingID and every other tab uses getClientAdvertisingID; such derived
            // ads never get a fallback.
            if (ad == null) {
                // Try to get Millennial ID from the settings
                millonialAdId = destination == 1 ? adSettings.getWSIAdvertisingID()
                        : adSettings.getClientAdvertisingID();
                // A null or empty ID means this tab shows no ad, so it gets the shared
                // NoAdProvider and the loop skips to the next tab.
                if ((millonialAdId != null) && !"".equals(millonialAdId)) {
                    ad = new Advertising();
                    ad.setType(AdvertisingType.MILLENNIAL);
                    ad.setId(millonialAdId);
                } else {
                    mAdProviders.append(destination, noAdProvider);
                    continue;
                }
            } else {
                // Only an ad configured on the tab itself can name a fallback, and it is read from
                // that ad's params.
                fallbackAd = buildFallbackAd(ad);
            }

            // A null result, from an unknown type or a failed validation, leaves the tab with no
            // entry at all, so the controller keeps the previous ad when the user navigates there.
            provider = getProvider(ad, destination);

            // Add provider for ad type defined in the settings
            if (provider != null) {
                mAdProviders.append(destination, provider);
                if (fallbackAd != null) {
                    // The fallback is built only when the primary provider succeeded, and it is
                    // keyed by that primary provider instance.
                    AdProvider fallback = getProvider(fallbackAd, destination);
                    if (fallback != null) {
                        mFallbackAdProviders.put(provider, fallback);
                    }
                }
            }
        }
    }

    /**
     * Wraps build so that a config failing validation yields null instead of an exception, and
     * logs the tab ID in debug builds.
     */
    private AdProvider getProvider(Advertising ad, int destination) {
        AdProvider provider = null;
        if (provider == null) {
            try {
                provider = build(ad, mController);
            } catch (IllegalAdConfigException e) {
                if (AppConfigInfo.DEBUG) {
                    Log.w(TAG, "unable to instantiate ad controller for destination " + destination + ". Skipping");
                }
            }
        }
        return provider;
    }

    /**
     * Returns a fallback ad only when the params hold a non-empty fallbackAdType that maps to a
     * known AdvertisingType and also a non-empty ID; for example, a valid type with no ID key
     * still yields null.
     */
    private Advertising buildFallbackAd(Advertising ad) {
        Advertising fallbackAd = null;
        ConfigParameters adParams = ad.getAdParams();
        if (adParams != null) {
            String fallbackType = adParams.get(PARAM_FALLBACK_AD_TYPE);
            if (isValidParam(fallbackType)) {
                AdvertisingType fallbackAdType = AdvertisingType.getTypeFromString(fallbackType);
                if (fallbackAdType != AdvertisingType.UNKNOWN) {
                    String fallbackAdId = adParams.get(PARAM_FALLBACK_AD_ID);
                    if (isValidParam(fallbackAdId)) {
                        fallbackAd = new Advertising();
                        fallbackAd.setId(fallbackAdId);
                        fallbackAd.setType(fallbackAdType);
                    }
                }
            }
        }
        return fallbackAd;
    }

    private boolean isValidParam(String param) {
        return (param != null) && !"".equals(param);
    }

    private AdProvider isAlreadyExists(Advertising ad) {
        AdProvider provider;
        for (int j = 0; j < mAdProviders.size(); j++) {
            provider = mAdProviders.get(mAdProviders.keyAt(j));
            if (ad.equals(provider.getAd())) {
                return provider;
            }
        }

        for (AdProvider fallback : mFallbackAdProviders.values()) {
            if (ad.equals(fallback.getAd())) {
                return fallback;
            }
        }

        return null;
    }

    /**
     * Maps each ad type to its provider class. Each provider constructor runs validateAdConfig and
     * can throw IllegalAdConfigException, which getProvider catches. Types not listed here, such
     * as UNKNOWN, log a warning in debug builds and return null.
     */
    private AdProvider build(Advertising ad, AdViewController controller) throws IllegalAdConfigException {
        AdProvider provider;
        switch (ad.getType()) {
            case MILLENNIAL:
                provider = new MillennialAdProvider(ad, controller);
                break;
            case DOUBLE_CLICK:
                provider = new DoubleClickAdProvider(ad, controller);
                break;
            case ADMARVEL_AD:
                provider = new AdMarvelAdProvider(ad, controller);
                break;
            case MEDIALETS_AD:
                provider = new MedialetsAdProvider(ad, controller);
                break;
            case SPONSOR_AD:
                provider = new SponsorAdProvider(ad, controller);
                break;
            case AD_MOB:
                provider = new AdMobAdProvider(ad, controller);
                break;
            case MADS:
                provider = new MADSAdProvider(ad, controller);
                break;
            case GENERIC_HTML:
                provider = new GenericHTMLAdProvider(ad, controller);
                break;
            case TWCDFP :
                provider = new WSIAdTWCDFP(ad, controller);
                break;
            default:
                if (AppConfigInfo.DEBUG) {
                    Log.w(TAG, "unknown ad type: " + ad.getType());
                }
                provider = null;
        }
        return provider;
    }
}
