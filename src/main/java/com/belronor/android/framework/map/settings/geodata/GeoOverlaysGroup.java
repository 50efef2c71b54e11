/*
 * Groups overlays under a localized title and splits them into two collections: overlays that are
 * usable now and overlays whose identifiers the feature settings list as purchasable. The add
 * method sorts each overlay into one of the two, and proceedPurchasingGeoOverlay later moves a
 * purchased overlay into the usable collection. Only the usable collection is exposed through
 * getGeoOverlays.
 */
package com.belronor.android.framework.map.settings.geodata;

import android.text.TextUtils;

import com.belronor.android.framework.map.settings.features.WSIMapFeaturesSettings;
import com.belronor.android.framework.utils.Constants;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Class, which represents group of GeoOverlays. This class also holds information about which geo overlays are
 * purchasable.
 * 
 */
public class GeoOverlaysGroup {

    /**
     * Language code to title, with a null key for a language-neutral title; insertion order gives
     * the final fallback.
     */
    private Map<String, String> mLocalizedTitles = new LinkedHashMap<String, String>(2);
    private WSIMapFeaturesSettings mFeatureSettings;

    /**
     * @link aggregationByValue
     * @supplierCardinality 0..*
     */
    private GeoOverlaysCollection mGeoOverlays = new GeoOverlaysCollection();
    private GeoOverlaysCollection mPurchasableGeoOverlays = new GeoOverlaysCollection();

    public GeoOverlaysGroup(WSIMapFeaturesSettings featureSettings) {
        mFeatureSettings = featureSettings;
    }

    /**
     * Tries the current language, the null key, the default locale's language, then the first
     * stored title; it returns null when no titles are stored.
     */
    public String getGroupTitle() {
        String curLang = Locale.getDefault().getLanguage();

        String name = mLocalizedTitles.get(curLang);
        if (TextUtils.isEmpty(name)) {
            name = mLocalizedTitles.get(null);
        }

        if (TextUtils.isEmpty(name)) {
            name = mLocalizedTitles.get(Constants.DEFAULT_LOCALE.getLanguage());
            if (!TextUtils.isEmpty(name)) {
                ;
            } else if (mLocalizedTitles.values().iterator().hasNext()) {
                name = mLocalizedTitles.values().iterator().next();
            }
        }

        return name;
    }

    public void putLocalizedTitle(String lang, String title) {
        mLocalizedTitles.put(lang, title);
    }

    /**
     * An overlay whose identifier appears in the feature settings' purchasable ids goes into the
     * purchasable collection; every other overlay goes into the usable one. The identifier is read
     * at this moment, so for a category-based overlay its categories should already be added.
     */
    public void add(GeoOverlay overlay) {
        if (mFeatureSettings.getAllPurchasableOverlayIDs().contains(overlay.getOverlayIdentifier())) {
            mPurchasableGeoOverlays.add(overlay);
        } else {
            mGeoOverlays.add(overlay);
        }
    }

    /**
     * Removes only from the usable collection; purchasable overlays are not touched.
     */
    public void delete(GeoOverlay overlay) {
        mGeoOverlays.delete(overlay);
    }

    public GeoOverlaysCollection getGeoOverlays() {
        return mGeoOverlays;
    }

    /**
     * Every purchasable overlay whose identifier equals geoOverlayId is put into the usable
     * collection under that id and removed from the purchasable one. An id with no match changes
     * nothing.
     */
    public void proceedPurchasingGeoOverlay(String geoOverlayId) {
        for (GeoOverlay geoOverlay : mPurchasableGeoOverlays.values()) {
            if (geoOverlay.getOverlayIdentifier().equals(geoOverlayId)) {
                mGeoOverlays.put(geoOverlayId, geoOverlay);
                mPurchasableGeoOverlays.remove(geoOverlayId);
            }
        }

    }

    /**
     * Hashes the feature settings, both collections and the titles, matching equals, so the hash
     * changes when overlays are added or moved.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mFeatureSettings == null) ? 0 : mFeatureSettings.hashCode());
        result = prime * result + ((mGeoOverlays == null) ? 0 : mGeoOverlays.hashCode());
        result = prime * result + ((mLocalizedTitles == null) ? 0 : mLocalizedTitles.hashCode());
        result = prime * result + ((mPurchasableGeoOverlays != null) ? mPurchasableGeoOverlays.hashCode() : 0);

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
        GeoOverlaysGroup other = (GeoOverlaysGroup) obj;
        if (mFeatureSettings == null) {
            if (other.mFeatureSettings != null)
                return false;
        } else if (!mFeatureSettings.equals(other.mFeatureSettings))
            return false;
        if (mGeoOverlays == null) {
            if (other.mGeoOverlays != null)
                return false;
        } else if (!mGeoOverlays.equals(other.mGeoOverlays))
            return false;
        if (mLocalizedTitles == null) {
            if (other.mLocalizedTitles != null)
                return false;
        } else if (!mLocalizedTitles.equals(other.mLocalizedTitles))
            return false;
        if (mPurchasableGeoOverlays == null) {
            if (other.mPurchasableGeoOverlays != null)
                return false;
        } else if (!mPurchasableGeoOverlays.equals(other.mPurchasableGeoOverlays))
            return false;
        return true;
    }

}
