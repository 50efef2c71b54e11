/*
 * Builds request URLs for a traffic map tile service and an incident service, and handles the
 * device registration and authentication those requests need. The tile and geo-data URL builders
 * first call getAuthToken. It registers the device once if no device ID is stored yet, then asks
 * for an auth token. It caches that token together with its expiry time and the tile and mobile
 * API base URLs found in the response. Both server calls go through
 * ServerConnectivityUtils.loadAndParseXml using one of two reusable SAX parsers from the nested
 * classes, and their getters are read right after each parse. The token and base URLs are instance
 * state written inside the synchronized getAuthToken, and a URL builder that fails for any reason
 * logs the error and returns null.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.overlaydataprovider.Inrix;
import com.belronor.android.framework.map.settings.overlaydataprovider.WSIMapOverlayDataProviderSettings;
import com.belronor.android.framework.map.settings.support.WSIMapSupportSettings;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.framework.utils.StringsHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

/**
 * An implementation of interface 'IINRIXServerConnector'.
 */
class INRIXServerConnectorImpl implements IINRIXServerConnector {
    private static final String TAG = INRIXServerConnectorImpl.class.getSimpleName();

    /**
     * Attribute names on the root element of both responses; the parsers read them only to build
     * debug log lines.
     */
    private static final String A_DOC_TYPE          = "docType";
    private static final String A_VERSION_NUMBER    = "versionNumber";
    private static final String A_CREATED_DATE      = "createdDate";
    private static final String A_STATUS_ID         = "statusId";
    private static final String A_STATUS_TEXT       = "statusText";
    private static final String A_RESPONSE_ID       = "responseId";
    /**
     * Root element name shared by the registration and the authentication responses; both parsers
     * build their element trees under it.
     */
    private static final String E_INRIX             = "Inrix";
    /**
     * Element directly under the root whose text is the device ID assigned by the server at
     * registration.
     */
    private static final String E_DEVICE_ID         = "DeviceId";

    // Authentication data elements names
    private static final String E_AUTH_RESPONSE     = "AuthResponse";
    /**
     * The text of this element is the token itself, and its expiry attribute holds the time at
     * which the token stops being accepted.
     */
    private static final String E_AUTH_TOKEN        = "AuthToken";
    private static final String A_EXPIRY            = "expiry";
    /**
     * Each ServerPath carries a type and a region attribute, and its text is a base URL; the pair
     * (type, region) selects the URL.
     */
    private static final String E_SERVER_PATHS      = "ServerPaths";
    private static final String E_SERVER_PATH       = "ServerPath";
    private static final String A_TYPE              = "type";
    private static final String A_REGION            = "region";
    /**
     * Lookup keys into the parsed type-to-region map: the TTS entry gives the tile base URL, the
     * Mobile entry gives the geo-data base URL, and both use the NA region.
     */
    private static final String TILES_SERVER_PATH_TYPE = "TTS";
    private final static String SERVER_PATH_REGION  = "NA";
    private static final String MOBILE_API_SERVER_PATH_TYPE = "Mobile";

    // Actions
    private static final String ACTION_REGISTER_DEVICE = "Mobile.Device.Register";
    /**
     * Values of the Action parameter, one per kind of request this class composes.
     */
    private static final String ACTION_AUTH_DEVICE     = "Mobile.Device.Auth";
    private static final String ACTION_GET_TILE_IMAGE  = "Mobile.Tile";
    private static final String ACTION_GET_GEO_DATA    = "Mobile.Incidents.Radius";

    // URLs parameters names
    private static final String URL_PARAMETER_ACTION        = "Action";
    private static final String URL_PARAMETER_HARDWARE_ID   = "HardwareID";
    private static final String URL_PARAMETER_APP_VERSION   = "AppVersion";
    private static final String URL_PARAMETER_DEVICE_MODEL  = "DeviceModel";
    private static final String URL_PARAMETER_SYSTEM_VERSION = "SystemVersion";
    private static final String URL_PARAMETER_VENDOR_ID = "VendorID";
    private static final String URL_PARAMETER_INRIX_DEVICE_ID = "deviceID";
    private static final String URL_PARAMETER_TOKEN = "Token";
    private static final String URL_PARAMETER_QUADKEY = "quadkey";
    private static final String URL_PARAMETER_HEIGHT = "height";
    private static final String URL_PARAMETER_WIDTH = "width";
    private static final String URL_PARAMETER_FORMAT = "format";
    private static final String URL_PARAMETER_LAYERS = "layers";
    private static final String URL_PARAMETER_FRC_LEVEL = "FRCLevel";
    private static final String URL_PARAMETER_PEN_WIDTH = "PenWidth";
    private static final String URL_PARAMATER_CENTER = "center";
    private static final String URL_PARAMETER_RADIUS = "Radius";
    private static final String URL_PARAMETER_INCIDENT_TYPE = "IncidentType";

    /**
     * Sent as a single comma-separated IncidentType value, so one request asks for every listed
     * kind at once.
     */
    private static final String GEO_DATA_INCIDENT_TYPE_STR = "Incidents,Construction,Events,Flow";

    private final static String TILE_IMAGE_FORMAT = "png";
    private final static String TILE_LAYERS = "T";
    /**
     * Base for the tile pen width, which calculateTilePenWidth scales linearly with zoom.
     */
    private static final double BASE_TILE_PEN_WIDTH = 0.5;


    /**
     * Parses the token expiry. The pattern treats T and Z as literal characters, so the zone set
     * in the static block decides how the time is read: as GMT.
     */
    private static final SimpleDateFormat SERVER_DATE_FORMAT;

    static {
        SERVER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Constants.SERVICE_LOCALE);
        SERVER_DATE_FORMAT.setTimeZone(Constants.GMT);
    }

    /**
     * Each parser is built once and reused for every call; its result fields are overwritten by
     * each parse and read immediately afterwards by the caller.
     */
    private RegisterDeviceResponseParser registerDeviceResponseParser = new RegisterDeviceResponseParser();
    private AuthDeviceResponseParser authDeviceResponseParser = new AuthDeviceResponseParser();

    /**
     * Cached token. A null or empty value forces a new authentication round trip on the next
     * getAuthToken call.
     */
    private String token;
    /**
     * Expiry in milliseconds taken from Date.getTime(). It starts at 0, so the first call always
     * authenticates.
     */
    private long tokenExpirationTime;

    /**
     * Base URLs copied from the auth response's server paths. They stay null until getAuthToken
     * has completed once without throwing.
     */
    private String requestTilesURL;
    private String requestGeoDataURL;
    private String requestFindRouteURL;

    @Override
    public void putTileMapsRequestParams(Bundle requestParams, WSIMapSettingsManager settingsManager) {
    }

    @Override
    public String getTileMapsRequestUrl(Bundle requestParams, OverlayDataProviderDataHolder dataAdapter) {
        return null;
    }

    @Override
    public String getTileRequestUrl(int xTile, int yTile, int zoom, ITileMap tileMap,
            WSIMapSettingsManager mapSettingsManager) {
        String requestURL = null;
        try {
            // Besides returning the token, this call fills requestTilesURL, which the builder
            // below starts from.
            String token = getAuthToken(mapSettingsManager);

            // Quadrants are numbered top-left, top-right, bottom-left
            // and bottom-right
            // Zero is used as the base identifier:
            String quadkey = getQuadkey(xTile, yTile, zoom);

            StringBuilder requestURLBuilder = new StringBuilder(requestTilesURL);
            StringsHelper.appendURLParameter(requestURLBuilder, URL_PARAMETER_ACTION,     ACTION_GET_TILE_IMAGE);
            StringsHelper.appendURLParameter(requestURLBuilder, URL_PARAMETER_TOKEN,      token);
            StringsHelper.appendURLParameter(requestURLBuilder, URL_PARAMETER_QUADKEY,    quadkey);
            // Tiles are requested square, with the same 256 px value sent as both height and
            // width.
            int mSize = 256;
            String size = String.valueOf(mSize);
            StringsHelper.appendURLParameter(requestURLBuilder, URL_PARAMETER_HEIGHT,     size);
            StringsHelper.appendURLParameter(requestURLBuilder, URL_PARAMETER_WIDTH,      size);
            StringsHelper.appendURLParameter(requestURLBuilder, URL_PARAMETER_FORMAT,     TILE_IMAGE_FORMAT);
            StringsHelper.appendURLParameter(requestURLBuilder, URL_PARAMETER_LAYERS,     TILE_LAYERS);
            // FRC level and pen width both follow the zoom. For example, zoom 13 sends FRCLevel
            // "1,2,3" and PenWidth "7.0".
            StringsHelper.appendURLParameter(requestURLBuilder, URL_PARAMETER_FRC_LEVEL,  calculateFRCLevel(zoom));
            StringsHelper.appendURLParameter(requestURLBuilder, URL_PARAMETER_PEN_WIDTH,  calculateTilePenWidth(zoom));

            requestURL = requestURLBuilder.toString();
        } catch (Exception e) {
            // Any failure, including registration, network or parse errors from getAuthToken, ends
            // here, so callers receive null instead of an exception.
            Log.e(TAG, "getTileRequestUrl :: failed to compose tile request URL", e);
        }

        return requestURL;
    }


    @Override
    public void putGeoFeaturesRequestParams(Bundle bndFeatureRequestParams, WSIMapSettingsManager mapSettingsManager) {
    }

    @Override
    public String getGeoFeaturesRequestUrl(Bundle bndMapRequestParams, OverlayDataProviderDataHolder dataAdapter)
            throws ConnectionException {
        return null;
    }

    /**
     * Retrieves authentication token from server.
     *
     * @param mapSettingsManager an instance of 'WSIMapSettingsManager' class.
     * @return returns authentication token.
     */
    @Override
    public synchronized String getAuthToken(WSIMapSettingsManager mapSettingsManager)
            throws XmlParseException, ConnectionException {
        // Refreshes when no token is cached or the expiry is at or before now; a token expiring
        // even 1 ms in the future is reused. Because the method is synchronized, concurrent
        // callers wait for one refresh and then see its result.
        if (TextUtils.isEmpty(token) || (tokenExpirationTime - ServiceUtils.getCurrentTimeMs() <= 0)) {
            WSIMapOverlayDataProviderSettings overlayDataSettings =
                    mapSettingsManager.getSettings(WSIMapOverlayDataProviderSettings.class);
            WSIMapSupportSettings mapSupportSettings = mapSettingsManager.getSettings(WSIMapSupportSettings.class);
            // Registration has to come first: the hash and the request below both use the stored
            // device ID, which registration writes when it is missing.
            registerDeviceIfNeeded(overlayDataSettings, mapSupportSettings);

            Inrix inrixCfg = overlayDataSettings.getInrixConfiguration();
            String hardwareId = mapSupportSettings.getDeviceID();
            String inrixDeviceId = overlayDataSettings.getInrixDeviceId();
            String vendorId = inrixCfg.getVendorId();

            // 'Token' value is calculated as SHA1 hash from case-insensitive value constructed as:
            // combining pipe-separated vendor ID, INRIX device ID and hardware ID.
            String tokenVal = vendorId + "|" + inrixDeviceId + "|" + hardwareId;
            // Lowercasing with Locale.US before hashing makes the hash case-insensitive and keeps
            // it independent of the device's default locale.
            tokenVal = ServiceUtils.getSHA1Str(tokenVal.toLowerCase(Locale.US));

            // The auth request goes to the configured domain rather than to a server path, because
            // the server paths only arrive in this response.
            StringBuilder requestBuilder = new StringBuilder(inrixCfg.getDomain());
            StringsHelper.appendURLParameter(requestBuilder, URL_PARAMETER_ACTION,     ACTION_AUTH_DEVICE);
            StringsHelper.appendURLParameter(requestBuilder, URL_PARAMETER_VENDOR_ID,  vendorId);
            StringsHelper.appendURLParameter(requestBuilder, URL_PARAMETER_INRIX_DEVICE_ID, inrixDeviceId);
            StringsHelper.appendURLParameter(requestBuilder, URL_PARAMETER_TOKEN,      tokenVal);

            String requestUrl = requestBuilder.toString();

            if (MapConfigInfo.DEBUG) {
                Log.d(TAG, "getToken :: request URL [" + requestUrl + "]");
            }
            // Parsing runs synchronously and fills the parser's fields. Every check below reads
            // those fields and throws ConnectionException when a piece is missing, which aborts
            // the refresh.
            ServerConnectivityUtils.loadAndParseXml(requestUrl, authDeviceResponseParser.getContentHandler(), false);
            token = authDeviceResponseParser.getToken();
            if (TextUtils.isEmpty(token)) {
                throw new ConnectionException("Got unexpected token from server '" + token + "'");
            }

            Date tokenExpiryDate = authDeviceResponseParser.getTokenExpiryDate();
            if (tokenExpiryDate == null) {
                throw new ConnectionException("Got unexpected token expiry date from server '" + tokenExpiryDate + "'");
            }
            // Stored as epoch milliseconds, the same form compared against
            // ServiceUtils.getCurrentTimeMs() on the next call.
            tokenExpirationTime = tokenExpiryDate.getTime();

            // Keyed first by server path type, then by region. For example, a ServerPath with type
            // TTS and region NA lands at ["TTS"]["NA"].
            Map<String, Map<String, String>> parsedServerPathes = authDeviceResponseParser.getParsedServerPathes();
            if (parsedServerPathes.isEmpty()) {
                throw new ConnectionException("Got empty list of server pathes");
            }

            Map<String, String> tilesServerpathes = parsedServerPathes.get(TILES_SERVER_PATH_TYPE);
            if (tilesServerpathes == null || tilesServerpathes.isEmpty()) {
                throw new ConnectionException("Got empty list of " + TILES_SERVER_PATH_TYPE + " server pathes");
            }

            // Only the NA region is looked up; entries for other regions are parsed but not used
            // here.
            requestTilesURL = tilesServerpathes.get(SERVER_PATH_REGION);
            if (TextUtils.isEmpty(requestTilesURL)) {
                throw new ConnectionException("Failed to find appropriate server path to request tiles; " +
                        "expected type = " + TILES_SERVER_PATH_TYPE +
                        ", expected region = " + SERVER_PATH_REGION);
            }

            Map<String, String> mobileServerpathes = parsedServerPathes.get(MOBILE_API_SERVER_PATH_TYPE);
            if (mobileServerpathes == null || mobileServerpathes.isEmpty()) {
                throw new ConnectionException("Got empty list of " + MOBILE_API_SERVER_PATH_TYPE + " server pathes");
            }

            // The Mobile entry for NA serves as the base for geo-data requests.
            requestGeoDataURL = mobileServerpathes.get(SERVER_PATH_REGION);
            if (TextUtils.isEmpty(requestGeoDataURL)) {
                throw new ConnectionException("Failed to find appropriate server path to request GEO data; " +
                        "expected type = " + MOBILE_API_SERVER_PATH_TYPE +
                        ", expected region = " + SERVER_PATH_REGION);
            }

            requestFindRouteURL = mobileServerpathes.get(SERVER_PATH_REGION);
            if (TextUtils.isEmpty(requestFindRouteURL)) {
                throw new ConnectionException("Failed to find appropriate server path to find routes request; " +
                        "expected type = " + MOBILE_API_SERVER_PATH_TYPE +
                        ", expected region = " + SERVER_PATH_REGION);
            }
        }
        return token;
    }

    @Override
    public String getGeoDataRequestUrl(IGeoFeature feature, LatLngBounds visibleMapRegion, int widthPX, int heightPX, int zoomLevel,
            WSIMapSettingsManager settingsMgr, Map<String, String> parameters) {
        String requestURL = null;
        try {
            // This call also makes sure requestGeoDataURL is filled before it is read.
            String token = getAuthToken(settingsMgr);

            // This depends on getAuthToken having filled requestGeoDataURL.
            StringBuilder requestURLBuilder = new StringBuilder(requestGeoDataURL);
            StringsHelper.appendURLParameter(requestURLBuilder, URL_PARAMETER_ACTION, ACTION_GET_GEO_DATA);
            StringsHelper.appendURLParameter(requestURLBuilder, URL_PARAMETER_TOKEN, token);
            // The center is sent as "latitude|longitude" ('|' URL encoded) and the radius in miles,
            // reaching the visible region's corner.
            LatLng middle = visibleMapRegion.getCenter();
            // For example, a center of 40.5, -74.25 yields "40.5%7C-74.25".
            String center = middle.latitude + "%7C" + middle.longitude;
            float[] meters = new float[1];
            // Writes the distance in meters from the center to the northeast corner into
            // meters[0], so the requested circle reaches the corners of the visible region.
            Location.distanceBetween(middle.latitude, middle.longitude, visibleMapRegion.northeast.latitude, visibleMapRegion.northeast.longitude, meters);
            StringsHelper.appendURLParameter(requestURLBuilder, URL_PARAMATER_CENTER, center);
            // Divides by 1609.344 meters per mile. For example, 8046.72 m becomes a Radius of
            // "5.0".
            StringsHelper.appendURLParameter(requestURLBuilder, URL_PARAMETER_RADIUS, String.valueOf(meters[0] / 1609.344f));
            StringsHelper.appendURLParameter(requestURLBuilder, URL_PARAMETER_INCIDENT_TYPE, GEO_DATA_INCIDENT_TYPE_STR);
            requestURL = requestURLBuilder.toString();
        } catch (Exception e) {
            // Same contract as the tile builder: any failure is logged and null is returned.
            Log.e(TAG, "getGeoDataRequestUrl :: failed to compose GEO data request URL", e);
        }

        return requestURL;
    }

    @Override
    public void putGeoDataRequestParams(Map<String, String> requestParams, GeoDataCollection dataCollection) { }

    /**
     * Handy method which calculates Quadkey that represents tile uniquely on the map
     */
    private String getQuadkey(int xTile, int yTile, int zoom) {
        // Takes one bit of x and one of y per zoom level, lowest level first, then reverses the
        // result, so the key has exactly zoom digits and zoom 0 gives an empty string.
        StringBuilder quadkey = new StringBuilder();
        for (int i = 0; i < zoom; i++) {
            // Each digit is 2 times the y bit plus the x bit, so it ranges from 0 to 3. For
            // example, x=3, y=5, zoom=3 produces the digits 3, 1, 2, and reversing them gives
            // "213".
            int currentDigit = (yTile % 2) << 1 | (xTile % 2);
            quadkey.append(currentDigit);
            xTile /= 2;
            yTile /= 2;
        }

        return quadkey.reverse().toString();
    }

    /**
     * Registers the device on server if necessary. To perform registration correctly,
     * following parameters must be set:
     * - application version;
     * - device ID (hardware ID)
     *
     * @param overlayDataSettings an instance of 'WSIMapOverlayDataProviderSettings' class.
     * @param mapSupportSettings an instance of 'WSIMapSupportSettings' class.
     */
    private void registerDeviceIfNeeded(WSIMapOverlayDataProviderSettings overlayDataSettings,
            WSIMapSupportSettings mapSupportSettings)
            throws XmlParseException, ConnectionException {
        if (TextUtils.isEmpty(overlayDataSettings.getInrixDeviceId())) {
            String hardwareId = mapSupportSettings.getDeviceID();
            String appVersion = mapSupportSettings.getAppVersion();
            String model = Build.MANUFACTURER + "_" + Build.MODEL;
            // Replaces every whitespace character with an underscore. For example, "Acme_Phone X"
            // becomes "Acme_Phone_X"; the same value goes into both the hash and the URL.
            model = model.replaceAll("\\s", "_");
            String sysVersion = Build.VERSION.RELEASE;

            Inrix inrixCfg = overlayDataSettings.getInrixConfiguration();
            String vendorId = inrixCfg.getVendorId();
            String mobileToken = inrixCfg.getMobileToken();

            // 'Token' value is calculated as SHA-1 hash from case-insensitive value which is
            // constructed as combination of pipe-separated vendor ID, hardware ID (device ID),
            // application version, device model, system version and mobile token.
            String tokenVal = vendorId + "|" + hardwareId + "|" + appVersion + "|" + model + "|" + sysVersion + "|" + mobileToken;
            // Lowercased with Locale.US for the same reason as the auth token: the server's hash
            // comparison is case-insensitive.
            tokenVal = ServiceUtils.getSHA1Str(tokenVal.toLowerCase(Locale.US));

            StringBuilder requestBuilder = new StringBuilder(inrixCfg.getDomain());
            StringsHelper.appendURLParameter(requestBuilder, URL_PARAMETER_ACTION,         ACTION_REGISTER_DEVICE);
            StringsHelper.appendURLParameter(requestBuilder, URL_PARAMETER_VENDOR_ID,      vendorId);
            StringsHelper.appendURLParameter(requestBuilder, URL_PARAMETER_HARDWARE_ID,    hardwareId);
            StringsHelper.appendURLParameter(requestBuilder, URL_PARAMETER_APP_VERSION,    appVersion);
            StringsHelper.appendURLParameter(requestBuilder, URL_PARAMETER_DEVICE_MODEL,   model);
            StringsHelper.appendURLParameter(requestBuilder, URL_PARAMETER_SYSTEM_VERSION, sysVersion);
            StringsHelper.appendURLParameter(requestBuilder, URL_PARAMETER_TOKEN,          tokenVal);

            String requestUrl = requestBuilder.toString();

            if (MapConfigInfo.DEBUG) {
                Log.d(TAG, "registerDeviceIfNeeded :: request URL [" + requestUrl + "]");
            }

            ServerConnectivityUtils.loadAndParseXml(requestUrl, registerDeviceResponseParser.getContentHandler(), false);
            String inrixDeviceId = registerDeviceResponseParser.getInrixDeviceId();
            // An empty ID aborts before anything is stored, so the next getAuthToken call tries
            // registration again.
            if (TextUtils.isEmpty(inrixDeviceId)) {
                throw new ConnectionException("Unexpected INRIX device ID [" + inrixDeviceId + "]");
            }
            overlayDataSettings.setInrixDeviceId(inrixDeviceId);
        }
    }

    private String calculateFRCLevel(int zoom) {
        String level;
        // Maps zoom to a cumulative list of levels that grows with zoom: 9 to 12 gives "1,2", and
        // 17 to 20 gives "1,2,3,4,5,6,7". Any zoom outside 0 to 20, including negative values,
        // falls back to "1".
        switch (zoom) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            level = "1";
            break;

        case 9:
        case 10:
        case 11:
        case 12:
            level = "1,2";
            break;

        case 13:
            level = "1,2,3";
            break;

        case 14:
            level = "1,2,3,4";
            break;

        case 15:
            level = "1,2,3,4,5";
            break;

        case 16:
            level = "1,2,3,4,5,6";
            break;

        case 17:
        case 18:
        case 19:
        case 20:
            level = "1,2,3,4,5,6,7";
            break;

        default:
            level = "1";
            break;
        }

        return level;
    }

    private String calculateTilePenWidth(int zoom) {
        // Computes 0.5 times (zoom + 1). For example, zoom 0 gives "0.5" and zoom 15 gives "8.0".
        return String.valueOf(BASE_TILE_PEN_WIDTH * (zoom + 1));
    }

    /**
     * SAX parser implementation for parsing authentication response.
     * Overrides 'start()' or 'end()' methods in cases when we need to do something before or after
     * some data elements are loaded/parsed.
     */
    private static class AuthDeviceResponseParser {
        private RootElement root;

        private String token;
        private Date tokenExpiryDate;
        /**
         * Maps server path type to a map of region to URL. A later ServerPath with the same type
         * and region overwrites the earlier URL.
         */
        private Map<String, Map<String, String>> parsedServerPathes = new HashMap<String, Map<String, String>>();

        public AuthDeviceResponseParser() {
            // Only elements at Inrix/AuthResponse/AuthToken and
            // Inrix/AuthResponse/ServerPaths/ServerPath are registered. android.sax ignores
            // elements at any other path.
            root = new RootElement(E_INRIX);
            root.setElementListener(new ElementListener() {

                @Override
                public void start(Attributes attrs) {
                    // The root listeners only produce debug logs; they do not affect the parsed
                    // result.
                    if (MapConfigInfo.DEBUG) {
                        // Simply to log data
                        StringBuilder sb = new StringBuilder();
                        sb.append("[").append(A_DOC_TYPE).append("=")
                                .append(attrs.getValue("", A_DOC_TYPE)).append("; ");
                        sb.append(A_VERSION_NUMBER).append("=")
                                .append(attrs.getValue("", A_VERSION_NUMBER))
                                .append("; ");
                        sb.append(A_CREATED_DATE).append("=")
                                .append(attrs.getValue("", A_CREATED_DATE))
                                .append("; ");
                        sb.append(A_STATUS_ID).append("=")
                                .append(attrs.getValue("", A_STATUS_ID))
                                .append("; ");
                        sb.append(A_STATUS_TEXT).append("=")
                                .append(attrs.getValue("", A_STATUS_TEXT))
                                .append("; ");
                        sb.append(A_RESPONSE_ID).append("=")
                                .append(attrs.getValue("", A_RESPONSE_ID))
                                .append(";");
                        sb.append("]");
                        Log.d(TAG, "getToken :: parsing INRIX authentication response; attributes = " + sb.toString());
                    }
                }

                @Override
                public void end() {
                    if (MapConfigInfo.DEBUG) {
                        Log.d(TAG, "getToken :: finished parsing of INRIX authentication response");
                    }
                }
            });

            Element authResponse = root.getChild(E_AUTH_RESPONSE);
            authResponse.getChild(E_AUTH_TOKEN).setTextElementListener(new TextElementListener() {
                @Override
                public void start(Attributes attrs) {
                    // The expiry is read in start() because a TextElementListener receives
                    // attributes only at start and the body text only at end.
                    String expiry = attrs.getValue("", A_EXPIRY);
                    if (MapConfigInfo.DEBUG) {
                        Log.d(TAG, "getToken :: expiry = " + expiry);
                    }

                    // Reset first so that a parse failure leaves null, which getAuthToken then
                    // rejects.
                    tokenExpiryDate = null;
                    try {
                        tokenExpiryDate = SERVER_DATE_FORMAT.parse(expiry);
                    } catch (ParseException parseEx) {
                        Log.e(TAG, "getToken :: failed to parse 'expiry' attribute", parseEx);
                    }

                    if (MapConfigInfo.DEBUG) {
                        Log.d(TAG, "getToken :: tokenExpiryDate = " + String.valueOf(tokenExpiryDate));
                    }
                }

                @Override
                public void end(String token) {
                    if (MapConfigInfo.DEBUG) {
                        Log.d(TAG, "getToken :: AuthToken received");
                    }
                    // The qualified this is required here because the parameter named token
                    // shadows the field.
                    AuthDeviceResponseParser.this.token = token;
                }
            });

            Element serverPathsElm = authResponse.getChild(E_SERVER_PATHS);
            serverPathsElm.setStartElementListener(new StartElementListener() {

                @Override
                public void start(Attributes attributes) {
                    if (MapConfigInfo.DEBUG) {
                        Log.d(TAG, "getToken :: parsing ServerPaths");
                    }
                    // Clear pathes list before parsing
                    parsedServerPathes.clear();
                }
            });
            Element serverPathElm = serverPathsElm.getChild(E_SERVER_PATH);
            serverPathElm.setTextElementListener(new TextElementListener() {
                // Type and region are captured when the element starts and consumed when its text
                // ends. ServerPath elements do not nest, so one pair of fields per listener is
                // enough.
                private String serverPathType;
                private String serverPathRegion;

                @Override
                public void start(Attributes attrs) {
                    serverPathType = attrs.getValue("", A_TYPE);
                    serverPathRegion = attrs.getValue("", A_REGION);
                    if (MapConfigInfo.DEBUG) {
                        Log.d(TAG, "getToken :: parsing server path; type = " + serverPathType + ", region = " + serverPathRegion);
                    }
                }

                @Override
                public void end(String severPath) {
                    if (MapConfigInfo.DEBUG) {
                        Log.d(TAG, "getToken :: parsing server path; " + E_SERVER_PATH + " = " + severPath);
                    }

                    // Creates the inner region map the first time a type appears, then stores the
                    // element's text under its region.
                    Map<String, String> serverPathsList = parsedServerPathes.get(serverPathType);
                    if (serverPathsList == null) {
                        serverPathsList = new HashMap<String, String>();
                        parsedServerPathes.put(serverPathType, serverPathsList);
                    }
                    serverPathsList.put(serverPathRegion, severPath);
                }
            });
        }

        /**
         * Returns the handler for the same root each time, so every parse goes through the
         * listeners set up in the constructor.
         */
        public ContentHandler getContentHandler() {
            return root.getContentHandler();
        }

        public String getToken() {
            return token;
        }

        public Date getTokenExpiryDate() {
            return tokenExpiryDate;
        }

        /**
         * Returns the field itself, and the next parse's ServerPaths start clears it, so callers
         * read it before authenticating again.
         */
        public Map<String, Map<String, String>> getParsedServerPathes() {
            return parsedServerPathes;
        }
    }

    /**
     * SAX parser implementation for parsing registering device response.
     * Overrides 'start()' or 'end()' methods in cases when we need to do something before or after
     * some data elements are loaded/parsed.
     */
    private static class RegisterDeviceResponseParser {
        private RootElement root;

        private String inrixDeviceId;

        public RegisterDeviceResponseParser() {
            root = new RootElement(E_INRIX);
            root.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attrs) {
                    if (MapConfigInfo.DEBUG) {
                        // Simply to log data
                        StringBuilder sb = new StringBuilder();
                        sb.append("[").append(A_DOC_TYPE).append("=")
                                .append(attrs.getValue("", A_DOC_TYPE)).append("; ");
                        sb.append(A_VERSION_NUMBER).append("=")
                                .append(attrs.getValue("", A_VERSION_NUMBER))
                                .append("; ");
                        sb.append(A_CREATED_DATE).append("=")
                                .append(attrs.getValue("", A_CREATED_DATE))
                                .append("; ");
                        sb.append(A_STATUS_ID).append("=")
                                .append(attrs.getValue("", A_STATUS_ID))
                                .append("; ");
                        sb.append(A_STATUS_TEXT).append("=")
                                .append(attrs.getValue("", A_STATUS_TEXT))
                                .append("; ");
                        sb.append(A_RESPONSE_ID).append("=")
                                .append(attrs.getValue("", A_RESPONSE_ID))
                                .append(";");
                        sb.append("]");
                        Log.d(TAG, "registerDeviceIfNeeded :: parsing INRIX device ID; attributes = " + sb.toString());
                    }
                }

                @Override
                public void end() {
                    if (MapConfigInfo.DEBUG) {
                        Log.d(TAG, "registerDeviceIfNeeded :: finished parsing of INRIX device ID");
                    }
                }
            });

            // DeviceId sits directly under the root, and its whole text body becomes the device
            // ID.
            root.getChild(E_DEVICE_ID).setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    if (MapConfigInfo.DEBUG) {
                        Log.d(TAG, "registerDeviceIfNeeded :: DeviceId = " + body);
                    }

                    // Qualified this is used to assign the outer parser's field from inside the
                    // anonymous listener.
                    INRIXServerConnectorImpl.RegisterDeviceResponseParser.this.inrixDeviceId = body;
                }
            });
        }

        public ContentHandler getContentHandler() {
            return root.getContentHandler();
        }

        /**
         * Read by registerDeviceIfNeeded right after loadAndParseXml returns.
         */
        public String getInrixDeviceId() {
            return inrixDeviceId;
        }
    }
}
