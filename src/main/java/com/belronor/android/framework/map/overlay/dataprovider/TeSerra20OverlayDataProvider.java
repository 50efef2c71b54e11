/*
 * Fetches the TeSerra 2.0 tile-map and geo-feature catalogues for one overlay provider, and leaves
 * all URL building and request-parameter setup to the TESERRA_2_0 server connector. Each load
 * method looks up this provider's data holder in the map by mProviderAlias and asks the connector
 * for a catalogue URL. It then streams the XML through a small android.sax parser and stores the
 * filtered list in the holder together with mDataHelper. The put methods add settings-derived
 * values to a request Bundle. The load methods read configured IDs from the Bundle they receive
 * and pass that Bundle to the connector.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoFeatureInstancesProvider;
import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.geodata.model.ITeSerra20GeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITeSerra20TileMap;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.overlay.rasterlayer.model.TileMapInstancesProvider;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

class TeSerra20OverlayDataProvider  extends AbstractOverlayDataProvider {
	
	/**
	 * Element names of the two XML catalogues: TileMapService/TileMaps/TileMap for raster layers
	 * and FeatureService/Features/Feature for geo features; the parsers react only to these exact
	 * nesting paths.
	 */
	private static final String E_TILE_MAP_SERVICE  = "TileMapService";
    private static final String E_TILE_MAPS         = "TileMaps";
    private static final String E_TILE_MAP          = "TileMap";
    private static final String E_FEATURE_SERVICE = "FeatureService";
	private static final String E_FEATURES= "Features";
   private static final String  E_FEATURE = "Feature";


    /**
     * Attribute names read from TileMap and Feature elements; both parsers look them up with an
     * empty namespace URI, so they match only attributes without a namespace.
     */
    private static final String A_HREF             = "href";
    private static final String A_TITLE            = "title";
    private static final String A_VERSION          = "version";
    private static final String A_IMAGE_FORMAT     = "imageFormat";
    private static final String A_MAX_ZOOM         = "maxZoom";
    private static final String A_STARTING_SERVER  = "startingServer";
    private static final String A_SERVER_AMOUNT    = "serverAmount";


    /**
     * TeSerra2.0 specific data helper
     */

	TeSerra20OverlayDataProvider(OverlayDataProvider providerAlias) {
		// The TeSerra 2.0 helper built here for the same alias goes to the base class; the load
		// methods later pass mDataHelper to the holder when storing parsed lists.
		super(providerAlias, new TeSerra20DataHelper(providerAlias));
	}
	
	@Override
	public boolean isTilesDataExpired(final Bundle params, final Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders) {
	    // Expiry is decided by this provider's own holder; the map must contain an entry for
	    // mProviderAlias, otherwise the lookup yields null and the call throws.
	    return overlayDataHolders.get(mProviderAlias).isTilesDataExpired(params);
	}

	@Override
	public void loadTileMapsData(final Bundle params, final Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders) throws ConnectionException, XmlParseException {
        OverlayDataProviderDataHolder overlayDataHolder = overlayDataHolders.get(mProviderAlias);
        String url = OverlayDataProviderServerConnector.TESERRA_2_0.getInstance().getTileMapsRequestUrl(params, overlayDataHolder);
        if(MapConfigInfo.DEBUG) {
            Log.d(mTag, "loadTileMapsData :: requesting tile maps using URL [" + url + "]");
        }
        // Only TileMap entries whose title is in the configured layer IDs, read as a string-array
        // parameter from the Bundle, are kept.
        TileMapsParser tileMapsParser = new TileMapsParser(ServiceUtils.getStringArrParamAsSetFromBundle(params,
                PARAM_CONFIGURED_LAYER_IDS), mProviderAlias);
        // If this call throws, setPastTileMaps below is never reached and the holder keeps
        // whatever tile maps it had before.
        ServerConnectivityUtils.loadAndParseXml(url, tileMapsParser.getContentHandler(), false);
        // The list holds only configured layers and is null when the response had no TileMaps
        // element; it is stored as the holder's past tile maps.
        overlayDataHolder.setPastTileMaps(mDataHelper, tileMapsParser.getTileMaps());
    }

    @Override
    public String getTileRequestUrl(int x, int y, int z, ITileMap tileMap, WSIMapSettingsManager wsiMapSettingsManager) {
        return OverlayDataProviderServerConnector.TESERRA_2_0.getInstance().getTileRequestUrl(x, y, z, tileMap, wsiMapSettingsManager);
    }

    @Override
    public void putTileMapsRequestParams(final Bundle requestParams, final WSIMapSettingsManager wsiMapSettingsManager) throws XmlParseException, ConnectionException {
        // Base parameters are put first, then the TeSerra 2.0 connector adds its own server
        // settings to the same Bundle.
        super.putTileMapsRequestParams(requestParams, wsiMapSettingsManager);
        OverlayDataProviderServerConnector.TESERRA_2_0.getInstance().putTileMapsRequestParams(requestParams, wsiMapSettingsManager);
    }
    
    @Override
    public boolean isGeoFeaturesDataExpired(Bundle params,
    		final Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders)  {
    	return overlayDataHolders.get(mProviderAlias).isGeoFeaturesDataExpired(params);
    }
    
    @Override
    public String getGeoDataRequestUrl(IGeoFeature geoFeature, LatLngBounds visibleMapRegion,
                                       int mapViewWidthPixels, int mapViewHeightPixels, int zoomLevel,
                                       WSIMapSettingsManager wsiMapSettingsManager,
                                       Map<String, String> parameters) {
        return OverlayDataProviderServerConnector.TESERRA_2_0.getInstance().
                getGeoDataRequestUrl(geoFeature, visibleMapRegion, mapViewWidthPixels, mapViewHeightPixels, zoomLevel,
                        wsiMapSettingsManager, parameters);
    }
    
    @Override
	public void loadGeoFeaturesData(Bundle requestParams,
    		Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders)
			throws ConnectionException, XmlParseException {
        OverlayDataProviderDataHolder overlayDataHolder = overlayDataHolders.get(mProviderAlias);
        String url = OverlayDataProviderServerConnector.TESERRA_2_0.getInstance().getGeoFeaturesRequestUrl(requestParams, overlayDataHolder);
        if(MapConfigInfo.DEBUG) {
            Log.d(mTag, "loadGeoFeaturesData :: requesting GEO features using URL [" + url + "]");
        }
        // Filtering works as for tile maps, but against the configured geo-feature IDs from the
        // Bundle.
        GeoFeaturesParser geoFeaturesParser = new GeoFeaturesParser(ServiceUtils.getStringArrParamAsSetFromBundle(requestParams,
                    PARAM_CONFIGURED_GEO_FEATURE_IDS), mProviderAlias);
        ServerConnectivityUtils.loadAndParseXml(url, geoFeaturesParser.getContentHandler(), false);
        // Reached only if fetching and parsing did not throw; the stored list is null when the
        // response had no Features element.
        overlayDataHolder.setGeoFeatures(mDataHelper, geoFeaturesParser.getGeoFeatures());
    }

    @Override
    public void putGeoFeaturesRequestParams(Bundle requestParams,
                                            WSIMapSettingsManager wsiMapSettingsManager)
            throws XmlParseException, ConnectionException
    {
        super.putGeoFeaturesRequestParams(requestParams, wsiMapSettingsManager);
        OverlayDataProviderServerConnector.TESERRA_2_0.getInstance().
                putGeoFeaturesRequestParams(requestParams, wsiMapSettingsManager);
    }

    @Override
    public void putGeoDataRequestParams(Map<String, String> requestParams,
                                        GeoDataCollection geoDataCollection) {
        OverlayDataProviderServerConnector.TESERRA_2_0.getInstance().
                putGeoDataRequestParams(requestParams, geoDataCollection);
    }

    @Override
    public String toString() {
        // Prints the alias's string form, so this provider shows the same text as
        // OverlayDataProvider.TESERRA_2_0.
        return OverlayDataProvider.TESERRA_2_0.toString();
    }


    /**
     * Builds an android.sax element tree for TileMapService/TileMaps/TileMap and fills the
     * tile-map list as the XML is fed through getContentHandler; getTileMaps is read afterwards.
     */
    private static class TileMapsParser  {
        private RootElement rootElement;
        private List<ITileMap> tileMaps;

        public TileMapsParser(final Set<String> configuredLayerIDs, final OverlayDataProvider provider) {
            rootElement = new RootElement(E_TILE_MAP_SERVICE);

            final Element tileMaps = rootElement.getChild(E_TILE_MAPS);
            tileMaps.setStartElementListener(new StartElementListener() {

                public void start(Attributes attributes) {
                    // The field needs the TileMapsParser.this qualifier because the local Element
                    // named tileMaps shadows it. A new list replaces the old one each time a
                    // TileMaps element starts, so only the last TileMaps element's entries
                    // survive. A response with no TileMaps element leaves the field null.
                    TileMapsParser.this.tileMaps = new ArrayList<ITileMap>();
                }
            });

            final Element tileMap = tileMaps.getChild(E_TILE_MAP);
            tileMap.setStartElementListener(new StartElementListener() {
                public void start(Attributes attributes) {
                    // The title attribute serves as the layer ID; entries whose title is not
                    // configured are skipped before any tile map is created.
                    String layerId = attributes.getValue("", A_TITLE);
                    if(configuredLayerIDs.contains(layerId)) {
                        // The factory must return a TeSerra 2.0 tile map for this alias; any other
                        // type makes this cast throw ClassCastException.
                        ITeSerra20TileMap tileMap = (ITeSerra20TileMap)TileMapInstancesProvider.getTileMap(provider);
                        tileMap.setHref(attributes.getValue("", A_HREF));
                        tileMap.setTitle(layerId);
                        tileMap.setVersion(attributes.getValue("", A_VERSION));
                        tileMap.setImageFormat(attributes.getValue("", A_IMAGE_FORMAT));
                        // Minimum zoom is fixed at 0. The three numeric attributes are parsed with
                        // 0 given as the default value, e.g. maxZoom="12" gives a maximum zoom of
                        // 12.
                        tileMap.setMinZoom(0);
                        tileMap.setMaxZoom(ParserUtils.intValue(attributes, A_MAX_ZOOM, 0));
                        tileMap.setServerIndex(ParserUtils.intValue(attributes, A_STARTING_SERVER, 0));
                        tileMap.setServerQuantity(ParserUtils.intValue(attributes, A_SERVER_AMOUNT, 0));
                        TileMapsParser.this.tileMaps.add(tileMap);
                    }
                }
            });
        }

        public ContentHandler getContentHandler() {
            return rootElement.getContentHandler();
        }

        public List<ITileMap> getTileMaps() {
            return tileMaps;
        }
    }
    
    /**
     * Same pattern as TileMapsParser for FeatureService/Features/Feature. It keeps features whose
     * title is configured and stores only their title, version and href.
     */
    private static class GeoFeaturesParser {
        private RootElement rootElement;
        private List<IGeoFeature> geoFeatures;

        public GeoFeaturesParser(final Set<String> configuredGeoFeatures, final OverlayDataProvider providerAlias) {
            rootElement = new RootElement(E_FEATURE_SERVICE);

            final Element features = rootElement.getChild(E_FEATURES);
            features.setStartElementListener(new StartElementListener() {

                @Override
				public void start(Attributes attributes) {
                    // A new list is created on each Features start; without a Features element
                    // getGeoFeatures returns null.
                    geoFeatures = new ArrayList<IGeoFeature>();
                }
            });

            final Element feature = features.getChild(E_FEATURE);
            feature.setStartElementListener(new StartElementListener() {
                public void start(Attributes attributes) {
                    String geoFeatureTitle = attributes.getValue("", A_TITLE);
                    if(configuredGeoFeatures.contains(geoFeatureTitle)) {
                        // The factory must return a TeSerra 2.0 geo feature for this alias, or the
                        // cast throws ClassCastException.
                        ITeSerra20GeoFeature geoFeature = (ITeSerra20GeoFeature) GeoFeatureInstancesProvider.getGeoFeature(providerAlias);
                        geoFeature.setTitle(geoFeatureTitle);
                        geoFeature.setVersion(attributes.getValue("", A_VERSION));
                        geoFeature.setHref(attributes.getValue("", A_HREF));
                        geoFeatures.add(geoFeature);
                    }
                }
            });

        }

        public ContentHandler getContentHandler() {
            return rootElement.getContentHandler();
        }

        public List<IGeoFeature> getGeoFeatures() {
            return geoFeatures;
        }
    }
    
    /**
     * Unparcelling reads nothing from the Parcel; it returns the provider instance held by the
     * TESERRA_2_0 alias instead of rebuilding state.
     */
    public static final Parcelable.Creator<TeSerra20OverlayDataProvider> CREATOR = new Parcelable.Creator<TeSerra20OverlayDataProvider>() {
        public TeSerra20OverlayDataProvider createFromParcel(Parcel in) {
            return (TeSerra20OverlayDataProvider)OverlayDataProvider.TESERRA_2_0.getOverlayDataProvider();
        }

        public TeSerra20OverlayDataProvider[] newArray(int size) {
            return new TeSerra20OverlayDataProvider[size];
        }
    };
}
