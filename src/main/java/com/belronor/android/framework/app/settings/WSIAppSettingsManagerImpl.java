/*
 * Builds and wires the app-level settings objects on top of the map settings manager it extends,
 * and supplies the raw-resource input streams the base class reads configuration from.
 * createSettings first lets the superclass build its own settings, then creates each app settings
 * object, maps its interface type to it with addSettingsMapping, and finally passes it to
 * initSettingsParser with the inherited parser collection. Several factory overrides swap the
 * superclass's settings objects for app subclasses, and some prepare overrides add a second,
 * app-level interface mapping for the same object. The weather helper is pushed into the
 * notification and measurement-units settings later, so those mappings must already exist when
 * setWeatherServiceHelper is called.
 */
package com.belronor.android.framework.app.settings;

import android.content.res.Resources;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.settings.analytics.WSIAppAnalyticsSettings;
import com.belronor.android.framework.app.settings.authentication.WSIAppAuthenticationSettings;
import com.belronor.android.framework.app.settings.gamification.WSIAppGamificationSettings;
import com.belronor.android.framework.app.settings.maplayerprompts.WSIAppMapLayersPromptsSettings;
import com.belronor.android.framework.app.settings.mrss.WSIAppMrssSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.services.WSIAppServicesSettings;
import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettings;
import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettingsImpl;
import com.belronor.android.framework.app.settings.sponsor.WSIAppSponsorImageSettings;
import com.belronor.android.framework.app.settings.support.WSIAppSupportSettings;
import com.belronor.android.framework.app.settings.survey.WSIAppSurveySettings;
import com.belronor.android.framework.app.settings.ugc.WSIAppUgcSettings;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.weather.WeatherDataServiceHelper;
import com.belronor.android.framework.map.WSIAppMapLayerDefinitionProvider;
import com.belronor.android.framework.map.WSIAppMapSettingsManagerImpl;
import com.belronor.android.framework.map.settings.WSIMapSettings;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ResourceUtils;

import java.io.InputStream;

/**
 * {@link WSIAppSettingsManager} implementation
 * 
 */
class WSIAppSettingsManagerImpl extends WSIAppMapSettingsManagerImpl implements
                                                                     WSIAppSettingsManager,
                                                                     WSIAppMapLayerDefinitionProvider {
    /**
     * Raw resource looked up by name at runtime through openRawResourceInputStream, so a build
     * without a resource of this name gets a null master config stream rather than an exception.
     */
    private static final String MASTER_CONFIG_RES_NAME = "master_config";
    /**
     * Looked up by name the same way as the master config; it is protected so subclasses can use
     * the same name.
     */
    protected static final String MAP_LAYERS_CONFIG_RES_NAME = "maplayers_config";

    /**
     * Null until setWeatherServiceHelper is called; that method uses a non-null value here to
     * refuse a second helper.
     */
    protected WeatherDataServiceHelper mWeatherServiceHelper;
    
    /**
     * Typed reference to the app given to the constructor; it is passed to every app settings
     * object created here and supplies the station config for the app config stream.
     */
    private final WSIApp mWsiApp;

    WSIAppSettingsManagerImpl(WSIApp wsiApp) {
        super(wsiApp);
        mWsiApp = wsiApp;
    }

    @Override
    public void stop() {
        
    }
    
    @Override
    public void setWeatherServiceHelper(WeatherDataServiceHelper weatherServiceHelper) {
        // Only a non-null earlier value blocks the call, so if null was set first, a real helper
        // can still be set afterwards.
        if (mWeatherServiceHelper != null) {
            throw new IllegalStateException("Weather data service helper can be set only once.");
        }

        // The casts below assume getSettings returns the objects from createNotificationSettings
        // and createMeasurementUnitsSettings; if a subclass maps either interface to a different
        // class, the cast throws ClassCastException.
        mWeatherServiceHelper = weatherServiceHelper;

        ((WSIAppNotificationSettingsImpl)getSettings(WSIAppNotificationSettings.class)).setWeatherServiceHelper(weatherServiceHelper);
        ((WSIAppMeasurementUnitsSettingsImpl)getSettings(WSIMapMeasurementUnitsSettings.class)).setWeatherServiceHelper(weatherServiceHelper);
    }

    @Override
    protected void createSettings() {
        // The base settings are built first; every app setting below is added after them.
        super.createSettings();

        // Each create/prepare pair builds one settings object and maps its interface type to it; a
        // subclass overriding a create method changes the object that both the mapping and the
        // parser registration use.
        WSIAppAdvertisingSettingsImpl advertisingSettings = createAdvertisingSettings();
        prepareAdvertisingSettings(advertisingSettings);

        WSIAppAnalyticsSettingsImpl analyticsSettings = createAnalyticsSettings();
        prepareAnalyticsSettings(analyticsSettings);

        WSIAppAuthenticationSettingsImpl authenticationSettings = createAuthenticationSettings();
        prepareAuthenticationSettings(authenticationSettings);

        WSIAppMrssSettingsImpl mrssSettings = createMrssSettings();
        prepareMrssSettings(mrssSettings);

        WSIAppNotificationSettingsImpl notificationSettings = createNotificationSettings();
        prepareNotificationSettings(notificationSettings);

        WSIAppSponsorImageSettingsImpl sponsorImageSettings = createSponsorImageSettings();
        prepareSponsorImageSettings(sponsorImageSettings);

        WSIAppUiSettingsImpl uiSettings = createUiSettings();
        prepareUiSettings(uiSettings);
        
        WSIAppSurveySettingsImpl surveySettings = createSurveysSettings();
        prepareSurveySettings(surveySettings);
        
        WSIAppUgcSettingsImpl ugcSettings = createUgcSettings();
        prepareUgcSettings(ugcSettings);

        WSIAppMapLayersPromptsSettingsImpl mapLayersPromptSettings = createMapLayersPromptsSettings();
        prepareMapLayersPromptsSettings(mapLayersPromptSettings);

        WSIAppGamificationSettingsImpl gamificationSettings = createGamificationSettings();
        prepareGamificationSettings(gamificationSettings);

        // Parser registration happens only after every object has been created and mapped; the
        // order here differs from the creation order above for the ui and survey settings.
        initSettingsParser(mConfigSettingsParsers, advertisingSettings);
        initSettingsParser(mConfigSettingsParsers, analyticsSettings);
        initSettingsParser(mConfigSettingsParsers, authenticationSettings);
        initSettingsParser(mConfigSettingsParsers, mrssSettings);
        initSettingsParser(mConfigSettingsParsers, notificationSettings);
        initSettingsParser(mConfigSettingsParsers, sponsorImageSettings);
        initSettingsParser(mConfigSettingsParsers, surveySettings);
        initSettingsParser(mConfigSettingsParsers, uiSettings);
        initSettingsParser(mConfigSettingsParsers, ugcSettings);
        initSettingsParser(mConfigSettingsParsers, mapLayersPromptSettings);
        initSettingsParser(mConfigSettingsParsers, gamificationSettings);
    }

    @Override
    protected InputStream getMasterConfigInputStream() {
        // Null when no raw resource named master_config exists or it cannot be opened.
        return openRawResourceInputStream(MASTER_CONFIG_RES_NAME);
    }

    @Override
    protected InputStream getConfigInputStream() {
        // Unlike the named lookups, the app config resource id comes directly from the station
        // config.
        InputStream is = null;
        try {
            is = mWsiApp.getResources().openRawResource(
                    mWsiApp.getStationConfig().app_config);
        } catch (Exception e) {
            // Any exception, including a bad resource id, is swallowed and null is returned; it is
            // logged only when AppConfigInfo.DEBUG is set.
            if (AppConfigInfo.DEBUG) {
                Log.e(mTag, "getConfigInputStream :: failed to open input stream", e);
            }
        }

        return is;
    }

    @Override
    protected InputStream getSkinConfigInputStream() {
        // The station config supplies the skin resource id; -1 means no skin configuration, and
        // the method then returns null without touching resources.
        int skinConfigResId = ((WSIApp) mContext).getStationConfig().skin;
        InputStream skinConfigurationInputStream = null;
        if (-1 != skinConfigResId) {
            try {
                skinConfigurationInputStream = mContext.getResources()
                    .openRawResource(skinConfigResId);
            } catch (Resources.NotFoundException nfe) {
                // Only a missing resource is caught; a failure is logged in debug builds and
                // leaves the result null.
                if (AppConfigInfo.DEBUG) {
                    Log.e(mTag, "getSkinConfigInputStream :: failed to get skin configuration input stream",
                            nfe);
                }
            }
        }

        return skinConfigurationInputStream;
    }

    @Override
    protected InputStream getMapLayersDefinitionsConfigurationInputStream() {
        // Null when no raw resource named maplayers_config exists, the same as the master config
        // lookup.
        return openRawResourceInputStream(MAP_LAYERS_CONFIG_RES_NAME);
    }
    
    @Override
    protected WSIAppMeasurementUnitsSettingsImpl createMeasurementUnitsSettings() {
        // Returns the app subclass, which setWeatherServiceHelper relies on when it casts the
        // measurement-units mapping.
        return new WSIAppMeasurementUnitsSettingsImpl((WSIApp)mContext, this);
    }

    @Override
    protected void prepareSkinSettings(WSIMapSettings settings) {
        super.prepareSkinSettings(settings);
        // Maps the same skin object under the app-level interface too, so a lookup by
        // WSIAppSkinSettings finds what the superclass prepared.
        addSettingsMapping(WSIAppSkinSettings.class, settings);
    }

    @Override
    protected WSIAppSkinSettingsImpl createSkinSettings() {
        return new WSIAppSkinSettingsImpl(mWsiApp, this);
    }

    @Override
    protected void prepareServicesSettings(WSIMapSettings settings) {
        super.prepareServicesSettings(settings);
        // Adds the app-level services interface as a second key for the same object.
        addSettingsMapping(WSIAppServicesSettings.class, settings);
    }

    @Override
    protected WSIAppServicesSettingsImpl createServicesSettings() {
        return new WSIAppServicesSettingsImpl(mWsiApp, this);
    }

    @Override
    protected WSIAppLocationBasedOverlaySettingsImpl createLocationBasedOverlaySettings() {
        return new WSIAppLocationBasedOverlaySettingsImpl(mWsiApp, this);
    }

    @Override
    protected WSIAppGeoDataOverlaySettingsImpl createGeoDataOverlaySettings() {
        // Passes this manager in both trailing positions; the class is the settings manager and
        // also implements WSIAppMapLayerDefinitionProvider.
        return new WSIAppGeoDataOverlaySettingsImpl(mWsiApp, this, this);
    }

    @Override
    protected WSIAppRasterLayerOverlaySettingsImpl createRasterLayerOverlaySettings() {
        return new WSIAppRasterLayerOverlaySettingsImpl(mWsiApp, this, this);
    }

    @Override
    protected void prepareSupportSettings(WSIMapSettings settings) {
        super.prepareSupportSettings(settings);
        // Adds the app-level support interface as a second key, so getAppID is reachable through
        // WSIAppSupportSettings.
        addSettingsMapping(WSIAppSupportSettings.class, settings);
    };

    @Override
    protected WSIAppSupportSettingsImpl createSupportSettings() {
        return new WSIAppSupportSettingsImpl(mWsiApp, this);
    }

    /**
     * These protected create and prepare hooks let a subclass replace the concrete class or the
     * mapping for each app setting type one at a time.
     */
    protected void prepareAdvertisingSettings(WSIAppSettings settings) {
        addSettingsMapping(WSIAppAdvertisingSettings.class, settings);
    }

    protected WSIAppAdvertisingSettingsImpl createAdvertisingSettings() {
        return new WSIAppAdvertisingSettingsImpl(mWsiApp, this);
    }

    protected void prepareAnalyticsSettings(WSIAppSettings settings) {
        addSettingsMapping(WSIAppAnalyticsSettings.class, settings);
    }

    protected WSIAppAnalyticsSettingsImpl createAnalyticsSettings() {
        return new WSIAppAnalyticsSettingsImpl(mWsiApp, this);
    }

    protected void prepareAuthenticationSettings(WSIAppSettings settings) {
        addSettingsMapping(WSIAppAuthenticationSettings.class, settings);
    }

    protected WSIAppAuthenticationSettingsImpl createAuthenticationSettings() {
        return new WSIAppAuthenticationSettingsImpl(mWsiApp, this);
    }

    protected void prepareMrssSettings(WSIAppSettings settings) {
        addSettingsMapping(WSIAppMrssSettings.class, settings);
    }

    protected WSIAppMrssSettingsImpl createMrssSettings() {
        return new WSIAppMrssSettingsImpl(mWsiApp, this);
    }

    protected void prepareNotificationSettings(WSIAppSettings settings) {
        addSettingsMapping(WSIAppNotificationSettings.class, settings);
    }

    protected WSIAppNotificationSettingsImpl createNotificationSettings() {
        return new WSIAppNotificationSettingsImpl(mWsiApp, this);
    }

    protected void prepareSponsorImageSettings(WSIAppSettings settings) {
        addSettingsMapping(WSIAppSponsorImageSettings.class, settings);
    }

    protected WSIAppSponsorImageSettingsImpl createSponsorImageSettings() {
        return new WSIAppSponsorImageSettingsImpl(mWsiApp, this);
    }

    protected void prepareSurveySettings(WSIAppSettings settings) {
        addSettingsMapping(WSIAppSurveySettings.class, settings);
    }

    protected WSIAppSurveySettingsImpl createSurveysSettings() {
        return new WSIAppSurveySettingsImpl(mWsiApp, this);
    }
    
    protected void prepareUiSettings(WSIAppSettings settings) {
        addSettingsMapping(WSIAppUiSettings.class, settings);
    }

    protected WSIAppUiSettingsImpl createUiSettings() {
        return new WSIAppUiSettingsImpl(mWsiApp, this);
    }
    
    protected void prepareUgcSettings(WSIAppSettings settings) {
        addSettingsMapping(WSIAppUgcSettings.class, settings);
    }

    protected WSIAppUgcSettingsImpl createUgcSettings() {
        return new WSIAppUgcSettingsImpl(mWsiApp, this);
    }

    protected void prepareMapLayersPromptsSettings(WSIAppSettings settings) {
        addSettingsMapping(WSIAppMapLayersPromptsSettings.class, settings);
    }

    protected WSIAppMapLayersPromptsSettingsImpl createMapLayersPromptsSettings() {
        return new WSIAppMapLayersPromptsSettingsImpl(mWsiApp, this);
    }

    /**
     * Unlike the other prepare methods, this one takes the gamification interface type instead of
     * WSIAppSettings.
     */
    protected void prepareGamificationSettings(WSIAppGamificationSettings gamificationSettings) {
        addSettingsMapping(WSIAppGamificationSettings.class, gamificationSettings);
    }

    protected WSIAppGamificationSettingsImpl createGamificationSettings() {
        return new WSIAppGamificationSettingsImpl(mWsiApp, this);
    }
    
    protected InputStream openRawResourceInputStream(String resourceName) {
        InputStream is = null;
        // -1 is passed as the fallback and checked below as the not-found value, so an unknown
        // name yields null with no exception; the returned stream is not closed here, leaving that
        // to the caller.
        int rawResourceId = ResourceUtils.getRawResourceId(resourceName, mContext, -1);
        if (-1 != rawResourceId) {
            try {
                is = mContext.getResources().openRawResource(
                        rawResourceId);
            } catch (Resources.NotFoundException nfe) {
                if (AppConfigInfo.DEBUG) {
                    Log.e(mTag, "openRawResourceInputStream :: failed to open input stream; resourceName = " + resourceName, nfe);
                }
            }
        }
        return is;
    }
    
}
