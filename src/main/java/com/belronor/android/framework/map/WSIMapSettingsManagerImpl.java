/*
 * Builds every map settings object, wires each one's XML parser into one of three composite
 * parsers, and fills them from bundled XML resources. The constructor creates the layer
 * definitions and the three composite parsers; init() must then be called once, and it creates the
 * settings, registers the parsers and parses, in that order. Settings are stored in
 * mSettingsHolder keyed by their public interface class and read back through getSettings.
 * Purchases go through proceedPurchasingItem, which unlocks raster layers or geo overlays and then
 * marks the feature enabled.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.util.Log;

import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettings;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.features.Feature;
import com.belronor.android.framework.map.settings.features.FeatureStatus;
import com.belronor.android.framework.map.settings.features.WSIMapFeaturesSettings;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.location.WSIMapLocationBasedOverlaySettings;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.map.settings.overlaydataprovider.WSIMapOverlayDataProviderSettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.map.settings.skin.WSIMapSkinSettings;
import com.belronor.android.framework.map.settings.support.WSIMapSupportSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

class WSIMapSettingsManagerImpl implements WSIMapSettingsManager, WSIMapLayerDefinitionProvider {
    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    protected final String mTag = getClass().getSimpleName();

    ////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////

    private final Map<Class<? extends WSIMapSettings>, WSIMapSettings> mSettingsHolder =
            new HashMap<Class<? extends WSIMapSettings>, WSIMapSettings>();

    /**
     * Composite parser fed by mConfigSettingsParsers; it reads both the master and the versioned
     * configuration resources.
     */
    private final WSISettingsCompositeParser mConfigParser;
    /**
     * Composite parser fed by mSkinConfigSettingsParsers, to which createSettings adds only the
     * skin settings parser.
     */
    private final WSISettingsCompositeParser mSkinParser;
    /**
     * Fed by mMapLayersDefinitionConfigSettingsParsers, which receives the layer definitions
     * parser in createMapLayersDefinition.
     */
    private final WSISettingsCompositeParser mMapLayerDefinitionsParser;

    /**
     * Parser sets collected before init registers them; as HashSets they keep a parser added twice
     * only once and give no defined registration order.
     */
    protected final Set<WSISettingsParser> mConfigSettingsParsers =
            new HashSet<WSISettingsParser>();
    protected final Set<WSISettingsParser> mSkinConfigSettingsParsers =
            new HashSet<WSISettingsParser>();
    protected final Set<WSISettingsParser> mMapLayersDefinitionConfigSettingsParsers =
            new HashSet<WSISettingsParser>();

    /**
     * Created in the constructor and returned unchanged by getMapLayersDefinitions.
     */
    protected final MapLayersDefinitions mMapLayersDefinitions;
    protected Context mContext;

    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////

    WSIMapSettingsManagerImpl(final Context context) {
        // Assigned before anything else; the settings objects created later in init receive this
        // context.
        mContext = context;
        // Runs after the field initializers, so mMapLayersDefinitionConfigSettingsParsers already
        // exists when this call adds the layer definitions parser to it.
        mMapLayersDefinitions = createMapLayersDefinition();

        mConfigParser = new WSIConfigCompositeParser();
        mSkinParser = new WSISkinCompositeParser();
        mMapLayerDefinitionsParser = new WSIMapLayersDefinitionCompositeParser();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Interface WSIMapSettingsManager Methods
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public <T extends WSIMapSettings> T getSettings(Class<T> clazz) {
        // Unchecked cast of a lookup keyed by interface class; any class without a mapping gives
        // null, including the Impl classes, e.g. getSettings(WSIMapSkinSettingsImpl.class) is null
        // while getSettings(WSIMapSkinSettings.class) is the skin object.
        return (T) mSettingsHolder.get(clazz);
    }

    @Override
    public void init() {
        // createSettings must come first: it fills the parser sets that the next three calls copy
        // into the composite parsers, and initializeSettings then parses with them. A parser added
        // to a set after these calls is not registered by init.
        createSettings();
        initCompositeParser(mMapLayersDefinitionConfigSettingsParsers, mMapLayerDefinitionsParser);
        initCompositeParser(mConfigSettingsParsers, mConfigParser);
        initCompositeParser(mSkinConfigSettingsParsers, mSkinParser);
        // Parsing and the post-parse setup run only once every parser is registered.
        initializeSettings();
    }

    @Override
    public void proceedPurchasingItem(final String productId) {
        // Looks the feature up by product id in the features settings; the feature kind then
        // decides which settings object unlocks its content.
        final Feature feature =
                getSettings(WSIMapFeaturesSettings.class).getFeatureByProductID(productId);
        // Additional layers are unlocked in the raster layer settings by layer identifier; the
        // cast needs the mapped object to be the Impl created by createRasterLayerOverlaySettings
        // or a subclass of it.
        if (feature.isFeatureAdditionalLayer()) {
            final WSIMapRasterLayerOverlaySettingsImpl rasterOverlaySettings =
                    (WSIMapRasterLayerOverlaySettingsImpl) getSettings(WSIMapRasterLayerOverlaySettings.class);
            rasterOverlaySettings.proceedPurchasingRasterLayer(feature.asFeatureAdditionalLayer()
                    .getLayerIdentifier());
        } else if (feature.isFeatureAdditionalOverlay()) {
            final WSIMapGeoDataOverlaySettingsImpl geoDataOverlaySettings =
                    (WSIMapGeoDataOverlaySettingsImpl) getSettings(WSIMapGeoDataOverlaySettings.class);
            geoDataOverlaySettings.proceedPurchasingGeoOverlay(feature
                    .asFeatureAdditionalOverlay().getOverlayId());
        } else if (feature.isFeatureGroup()) {
            // A group recurses on each member's product id, so every member is unlocked and
            // enabled before the group itself; e.g. a group of one layer and one overlay unlocks
            // both, enables both, then enables the group.
            for (Feature currentFeature : feature.asFeatureGroup().getFeatures()) {
                proceedPurchasingItem(currentFeature.getProductId());
            }
        }
        // Runs for every kind of feature, plain ones included: a copy of the looked-up feature
        // with status ENABLED is written back to the features settings.
        getSettings(WSIMapFeaturesSettings.class).putFeature(
                feature.copyWithNewStatus(FeatureStatus.ENABLED));
    }

    @Override
    public void proceedAlreadyPurchasedItems(final List<String> purchases) {
        // Processed in list order; a repeated id is processed again.
        for (String productID : purchases) {
            proceedPurchasingItem(productID);
        }
    }

    @Override
    public MapLayersDefinitions getMapLayersDefinitions() {
        return mMapLayersDefinitions;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Protected Methods
    ////////////////////////////////////////////////////////////////////////////

    protected MapLayersDefinitions createMapLayersDefinition() {
        final MapLayersDefinitions mapLayersDefinitions = new MapLayersDefinitions();
        // Registers the definitions' own parser so the layer definitions resource fills this
        // object during init.
        mMapLayersDefinitionConfigSettingsParsers.add(mapLayersDefinitions.createParser());

        return mapLayersDefinitions;
    }

    /**
     * The three parse methods hand a stream to the matching composite parser and let IOException
     * and SAXException propagate; the update methods below catch them.
     */
    void parseConfigFile(final InputStream inputStream) throws IOException, SAXException {
        mConfigParser.parseConfigFile(inputStream);
    }

    void parseSkinFile(final InputStream inputStream) throws IOException, SAXException {
        mSkinParser.parseConfigFile(inputStream);
    }

    void parseLayerDefinitionsFile(final InputStream inputStream) throws IOException, SAXException {
        mMapLayerDefinitionsParser.parseConfigFile(inputStream);
    }

    /**
     * Resource names resolve relative to this class's package; getResourceAsStream returns null
     * when the resource is absent, which the update methods handle.
     */
    protected InputStream getMapLayersDefinitionsConfigurationInputStream() {
        return WSIMapSettingsManagerImpl.class.getResourceAsStream("maplayers_config.xml");
    }

    protected InputStream getSkinConfigInputStream() {
        // Loaded through the skin settings class, which is in the same package, so the name
        // resolves to the same directory as the other resources.
        return WSIMapSkinSettingsImpl.class.getResourceAsStream("map_skin.xml");
    }

    protected InputStream getMasterConfigInputStream() {
        return WSIMapSettingsManagerImpl.class.getResourceAsStream("master_map_config.xml");
    }

    protected InputStream getConfigInputStream() {
        return WSIMapSettingsManagerImpl.class.getResourceAsStream("${build.version}_sdk_map_config.xml");
    }

    /**
     * Creates each settings object and maps it under its interface before collecting its parser;
     * every parser except the skin one goes into the configuration set.
     */
    protected void createSettings() {
        final WSIMapSkinSettingsImpl skinSettings = createSkinSettings();
        prepareSkinSettings(skinSettings);
        final WSIMapGeoDataOverlaySettingsImpl geoDataOverlaySettings =
                createGeoDataOverlaySettings();
        prepareGeoDataOverlaySettings(geoDataOverlaySettings);
        final WSIMapRasterLayerOverlaySettingsImpl rasterLayerOverlaySettings =
                createRasterLayerOverlaySettings();
        prepareRasterLayerOverlaySettings(rasterLayerOverlaySettings);
        final WSIMapLocationBasedOverlaySettingsImpl locationBasedOverlaySettings =
                createLocationBasedOverlaySettings();
        prepareLocationBasedOverlaySettings(locationBasedOverlaySettings);
        final WSIMapOverlayDataProviderSettingsImpl overlayDataProviderSettings =
                createOverlayDataProviderSettings();
        prepareOverlayDataProviderSettings(overlayDataProviderSettings);
        final WSIMapServicesSettingsImpl servicesSettings = createServicesSettings();
        prepareServicesSettings(servicesSettings);
        final WSIMapSupportSettingsImpl supportSettings = createSupportSettings();
        prepareSupportSettings(supportSettings);
        final WSIMapMeasurementUnitsSettingsImpl measurementUnitsSettings =
                createMeasurementUnitsSettings();
        prepareMeasurementUnitsSettings(measurementUnitsSettings);
        final WSIMapFeaturesSettingsImpl featureSettings = createFeatureSettings();
        prepareFeaturesSettings(featureSettings);
        // parsers
        initSettingsParser(mSkinConfigSettingsParsers, skinSettings);
        // These parsers all share one composite parser, so both the master and the versioned
        // configuration files are read by each of them.
        initSettingsParser(mConfigSettingsParsers, geoDataOverlaySettings);
        initSettingsParser(mConfigSettingsParsers, rasterLayerOverlaySettings);
        initSettingsParser(mConfigSettingsParsers, locationBasedOverlaySettings);
        initSettingsParser(mConfigSettingsParsers, overlayDataProviderSettings);
        initSettingsParser(mConfigSettingsParsers, servicesSettings);
        initSettingsParser(mConfigSettingsParsers, supportSettings);
        initSettingsParser(mConfigSettingsParsers, measurementUnitsSettings);
        initSettingsParser(mConfigSettingsParsers, featureSettings);
    }

    /**
     * Copies every parser in the set into the composite parser; the sets are not read again after
     * init.
     */
    private void initCompositeParser(final Set<WSISettingsParser> parserSet,
            final WSISettingsCompositeParser compositeParser) {
        for (WSISettingsParser currentParser : parserSet) {
            compositeParser.registerSettingsParser(currentParser);
        }
    }

    /**
     * Collects the settings object's own parser for registration later in init.
     */
    protected void initSettingsParser(final Set<WSISettingsParser> parserSet,
            final WSISettingsParserCreator creator) {
        parserSet.add(creator.createParser());
    }

    protected void addSettingsMapping(Class<? extends WSIMapSettings> settingsClass,
            WSIMapSettings settings) {
        // A second mapping for the same class replaces the first.
        mSettingsHolder.put(settingsClass, settings);
    }

    /**
     * Each prepare method maps its argument under the public interface class, the key callers pass
     * to getSettings, so a subclass returned from an overridden create method is still found by
     * that key.
     */
    protected void prepareSkinSettings(final WSIMapSettings skinSettings) {
        addSettingsMapping(WSIMapSkinSettings.class, skinSettings);
    }

    protected WSIMapSkinSettingsImpl createSkinSettings() {
        return new WSIMapSkinSettingsImpl(mContext, WSIMapSettingsManagerImpl.this);
    }

    protected void prepareGeoDataOverlaySettings(final WSIMapSettings geoDataOverlaySettings) {
        addSettingsMapping(WSIMapGeoDataOverlaySettings.class, geoDataOverlaySettings);
    }

    /**
     * The geo and raster constructors receive this manager in both trailing arguments.
     */
    protected WSIMapGeoDataOverlaySettingsImpl createGeoDataOverlaySettings() {
        return new WSIMapGeoDataOverlaySettingsImpl(mContext, this,
                WSIMapSettingsManagerImpl.this);
    }

    protected void prepareRasterLayerOverlaySettings(final WSIMapSettings rasterLayerOverlaySettings) {
        addSettingsMapping(WSIMapRasterLayerOverlaySettings.class, rasterLayerOverlaySettings);
    }

    protected WSIMapRasterLayerOverlaySettingsImpl createRasterLayerOverlaySettings() {
        return new WSIMapRasterLayerOverlaySettingsImpl(mContext, this,
                WSIMapSettingsManagerImpl.this);
    }

    protected void prepareLocationBasedOverlaySettings(
            final WSIMapSettings locationBasedOverlaySettings) {
        addSettingsMapping(WSIMapLocationBasedOverlaySettings.class, locationBasedOverlaySettings);
    }

    protected WSIMapLocationBasedOverlaySettingsImpl createLocationBasedOverlaySettings() {
        return new WSIMapLocationBasedOverlaySettingsImpl(mContext,
                WSIMapSettingsManagerImpl.this);
    }

    protected void prepareOverlayDataProviderSettings(final WSIMapSettings overlayDataProviderSettings) {
        addSettingsMapping(WSIMapOverlayDataProviderSettings.class, overlayDataProviderSettings);
    }

    protected WSIMapOverlayDataProviderSettingsImpl createOverlayDataProviderSettings() {
        return new WSIMapOverlayDataProviderSettingsImpl(mContext,
                WSIMapSettingsManagerImpl.this);
    }

    protected void prepareServicesSettings(final WSIMapSettings servicesSettings) {
        addSettingsMapping(WSIMapServicesSettings.class, servicesSettings);
    }

    protected WSIMapServicesSettingsImpl createServicesSettings() {
        return new WSIMapServicesSettingsImpl(mContext, WSIMapSettingsManagerImpl.this);
    }

    protected void prepareSupportSettings(final WSIMapSettings supportSettings) {
        addSettingsMapping(WSIMapSupportSettings.class, supportSettings);
    }

    protected WSIMapSupportSettingsImpl createSupportSettings() {
        return new WSIMapSupportSettingsImpl(mContext, WSIMapSettingsManagerImpl.this);
    }

    protected void prepareMeasurementUnitsSettings(final WSIMapSettings measmntUnitsSettings) {
        addSettingsMapping(WSIMapMeasurementUnitsSettings.class, measmntUnitsSettings);
    }

    protected WSIMapMeasurementUnitsSettingsImpl createMeasurementUnitsSettings() {
        return new WSIMapMeasurementUnitsSettingsImpl(mContext, WSIMapSettingsManagerImpl.this);
    }

    protected void prepareFeaturesSettings(final WSIMapSettings featuresSettings) {
        addSettingsMapping(WSIMapFeaturesSettings.class, featuresSettings);
    }

    protected WSIMapFeaturesSettingsImpl createFeatureSettings() {
        return new WSIMapFeaturesSettingsImpl(mContext, WSIMapSettingsManagerImpl.this);
    }

    /**
     * Hook called last in initializeSettings, after parsing and the post-parse steps; by default
     * it only logs when MapConfigInfo.DEBUG is set.
     */
    protected void onSettingsInitialized() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onSettingsInitialized");
        }
    }

    /**
     * A null stream or any exception while parsing is only logged, and only with
     * MapConfigInfo.DEBUG, so a missing or malformed definitions file leaves the definitions as
     * they were and initialization goes on.
     */
    private void updateMapLayersDefinitionsFromXmlResource(final InputStream mapLayersConfigInputStream) {
        if (mapLayersConfigInputStream != null) {
            try {
                parseLayerDefinitionsFile(mapLayersConfigInputStream);
            } catch (Exception e) {
                if (MapConfigInfo.DEBUG) {
                    Log.e(mTag,
                            "updateMapLayersDefinitionsFromXmlResource :: failed to parse input stream; " +
                                    "mapLayersConfigInputStream = " + mapLayersConfigInputStream, e);
                }
            }
        } else {
            if (MapConfigInfo.DEBUG) {
                Log.e(mTag,
                        "updateMapLayersDefinitionsFromXmlResource :: input stream is not available; " +
                                "mapLayersConfigInputStream = " + mapLayersConfigInputStream);
            }
        }
    }

    /**
     * Same handling as the definitions update, for the skin resource; on failure the default type
     * stays as the skin settings constructor set it.
     */
    private void updateMapSkinSettings(final InputStream skinConfigInputStream) {
        if (skinConfigInputStream != null) {
            try {
                parseSkinFile(skinConfigInputStream);
            } catch (Exception e) {
                if (MapConfigInfo.DEBUG) {
                    Log.e(mTag, "updateMapSkinSettings :: failed to parse skin configuration", e);
                }
            }
        } else {
            if (MapConfigInfo.DEBUG) {
                Log.e(mTag, "updateMapSkinSettings :: failed to get input stream to parse skin settings");
            }
        }
    }

    /**
     * Unlike the other updates, a null stream here is skipped with no log at all; parse exceptions
     * are logged only in debug.
     */
    private void updateAppConfigurationSettingsFromXmlResource(final InputStream appConfigInputStream) {
        if (appConfigInputStream != null) {
            try {
                parseConfigFile(appConfigInputStream);
            } catch (Exception e) {
                if (MapConfigInfo.DEBUG) {
                    Log.e(mTag, "initializeSettings :: failed to read sertting", e);
                }
            }
        }
    }

    /**
     * Order: layer definitions, master configuration, versioned configuration, skin, and only then
     * the steps that build geo overlays, check the overlay data provider and build raster layers
     * from the parsed values.
     */
    private void initializeSettings() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "initializeSettings :: start reading map layers definitions settings");
        }
        updateMapLayersDefinitionsFromXmlResource(getMapLayersDefinitionsConfigurationInputStream());
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "initializeSettings :: start reading master settings");
        }
        updateAppConfigurationSettingsFromXmlResource(getMasterConfigInputStream());
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "initializeSettings :: start reading settings");
        }
        // Parsed after the master file through the same configuration parsers.
        updateAppConfigurationSettingsFromXmlResource(getConfigInputStream());
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "initializeSettings :: start reading skin settings");
        }
        // The casts that follow rely on createSettings having mapped the Impl objects under these
        // interfaces.
        updateMapSkinSettings(getSkinConfigInputStream());
        ((WSIMapGeoDataOverlaySettingsImpl) getSettings(WSIMapGeoDataOverlaySettings.class))
                .initGeoOverlays();
        ((WSIMapOverlayDataProviderSettingsImpl) getSettings(WSIMapOverlayDataProviderSettings.class))
                .checkTeSerraInitialized();
        ((WSIMapRasterLayerOverlaySettingsImpl) getSettings(WSIMapRasterLayerOverlaySettings.class))
                .initRasterLayers();
        onSettingsInitialized();
    }

}
