package com.belronor.android.framework.app.settings.skin;

import android.graphics.drawable.Drawable;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.map.WSIAppMapSkinSettingsImpl;
import com.belronor.android.framework.map.WSIAppSettingsParser;

import java.util.LinkedHashSet;
import java.util.Set;

public class WSIAppSkinSettingsImpl extends WSIAppMapSkinSettingsImpl implements WSIAppSkinSettings {

    /**
     * Resource Id of background image.
     */
    private int mBackgroundImage = R.color.default_screen_background;

    /**
     * Alpha channel of background image.
     */
    private int mBackgroundAlpha;

    /**
     * Set of default user locations.
     */
    private Set<Location> mDefaultLocations;

    private boolean mDisplayCopyright = true;

    private boolean mShowDisclaimer;

    private int mLocalLayerColor;

    /**
     * Constructor.
     */
    public WSIAppSkinSettingsImpl(final WSIApp app, final WSIAppSettingsManager settingsManager) {
        super(app, settingsManager);
        // On the first run after an app version update, subclasses that opt in clear the stored
        // map view type by passing null. The check runs during construction, before subclass
        // fields are set, so an override must not depend on them.
        if (app.isApplicationVersionUpdated() && dropMapTypeSettingsOnVersionUpdate()) {
            setMapViewType(null);
        }
    }

    protected boolean dropMapTypeSettingsOnVersionUpdate() {
        // false by default; subclasses may override
        return false;
    }

    /*********************************************
     * Implementation of WSIAppSkinSettings
     *********************************************/
    @Override
    public Set<Location> getDefaultLocations() {
        // The set is created lazily so callers always get a non-null set, and it is the same one
        // that addDefaultLocation fills.
        if (mDefaultLocations == null) {
            mDefaultLocations = new LinkedHashSet<Location>();
        }
        return mDefaultLocations;
    }

    @Override
    public String[] getDefaultLocationsZipCodes() {
        // This returns null, not an empty array, when no locations were added; otherwise zips come
        // in insertion order, e.g. locations A then B give {zipA, zipB}.
        String[] defaultLocationZips = null;

        if (mDefaultLocations != null && !mDefaultLocations.isEmpty()) {

            defaultLocationZips = new String[mDefaultLocations.size()];
            int i = 0;
            for (Location currLocation : mDefaultLocations) {
                defaultLocationZips[i] = currLocation.getZipCode();
                i++;
            }
        }

        return defaultLocationZips;
    }

    @Override
    public Drawable getBackgroundImage() {
        Drawable backgroundIgage;
        // With the default color resource and no parsed image, a drawable is still returned, but
        // with alpha 0.
        if (mBackgroundImage == -1) {
            backgroundIgage = null;
        } else {
            backgroundIgage = mContext.getResources().getDrawable(mBackgroundImage);
            // The alpha is in 0..255, already scaled by the parser.
            backgroundIgage.setAlpha(mBackgroundAlpha);
        }
        return backgroundIgage;
    }

    @Override
    public boolean showDisclaimer() {
        return mShowDisclaimer;
    }

    @Override
    public int getLocalLayerColor() {
        return mLocalLayerColor;
    }

    @Override
    public boolean isDisplayCopyright() {
        return mDisplayCopyright;
    }

    /*********************************************
     * Implementation of WSIAppSettings
     *********************************************/
    @Override
    public WSIAppSettingsParser createParser() {
        // Each call returns a new parser bound to this instance, so parsed values land in these
        // fields.
        return new WSIAppSkinSettingsParserImpl(mContext, this);
    }

    /*********************************************
     * Skin-related actions
     *********************************************/
    void setBackgroundImage(final int backgroundResId, final int backgroundAlpha) {
        mBackgroundImage = backgroundResId;
        mBackgroundAlpha = backgroundAlpha;
    }

    void addDefaultLocation(final Location defaultLocation) {
        if (mDefaultLocations == null) {
            mDefaultLocations = new LinkedHashSet<Location>();
        }
        mDefaultLocations.add(defaultLocation);
    }

    void setShowDisclaimer(boolean showDisclaimer) {
        mShowDisclaimer = showDisclaimer;
    }

    void setDisplayCopyright(boolean displayCopyright) {
        mDisplayCopyright = displayCopyright;
    }

    void setLocalLayerColor(int color) {
        mLocalLayerColor = color;
    }
}
