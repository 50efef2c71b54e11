/*
 * Builds the URLs for route-finding requests and runs the device registration and authentication
 * calls they depend on. getFindRoutesRequestUrl calls getAuthToken first, because the find-route
 * base URL and the token both come from the authentication response. getAuthToken in turn calls
 * registerDeviceIfNeeded, since the authentication hash includes the server-issued device ID.
 * Results are held in static fields shared by all callers: the token, its expiry in epoch
 * milliseconds and the find-route base URL. Two reusable SAX parsers fill their own fields from
 * each XML response, and reset drops the cached token so the next request authenticates again.
 */
package com.belronor.android.framework.routes;

import android.os.Build;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.overlaydataprovider.Inrix;
import com.belronor.android.framework.settings.MeasurementUnitsSystem;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.ServiceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

class InrixRoutesServerConnector {
    
    private static final String TAG = InrixRoutesServerConnector.class.getSimpleName();

    /**
     * Parses the expiry attribute of the AuthToken element. The pattern has a literal 'Z', so the
     * instant is only correct because the zone is forced to GMT below.
     */
    private static final SimpleDateFormat SERVER_DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'", Constants.SERVICE_LOCALE);
    
    static {
        // Without this the expiry would be read in the device's default zone and shifted by its
        // offset, moving the refresh point earlier or later.
        SERVER_DATE_FORMAT.setTimeZone(Constants.GMT);
    }
    
    /**
     * Departure and arrival times are written in UTC, set in the static block below, so they match
     * the literal 'Z'.
     */
    private static final SimpleDateFormat ROUTES_URL_DATE_PARAM_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Constants.SERVICE_LOCALE);
    
    static {
        ROUTES_URL_DATE_PARAM_FORMAT.setTimeZone(Constants.GMT);
    }
    
    /**
     * Region key used to choose the find-route base URL from the "Mobile" entries of the
     * authentication response.
     */
    private static final String SERVER_PATH_REGION = "NA";

    /**
     * The authentication response must contain at least one server path of this type, or
     * getAuthToken throws.
     */
    private static final String TILES_SERVER_PATH_TYPE = "TTS";

    private static final String MOBILE_API_SERVER_PATH_TYPE = "Mobile";
    
    /**
     * Sent as the Units value only for metric requests. Other unit systems send no Units parameter
     * at all.
     */
    private static final String URL_PARAMETER_METRIC_UNITS = "1";
    
    private static final String URL_PARAMETER_ROUTE_OUTPUT_FIELDS = "RouteOutputFields";
    
    /**
     * Appended unchanged to every find-route URL.
     */
    private static final String URL_PARAMETER_DEFAULT_ROUTE_OUTPUT_FIELDS = "D,S";
    
    private static final String URL_PARAMETER_ACTION = "Action";
    
    private static final String URL_PARAMETER_VENDOR_ID = "VendorID";
    
    private static final String URL_PARAMETER_INRIX_DEVICE_ID = "deviceID";
    
    private static final String URL_PARAMETER_HARDWARE_ID = "HardwareID";
    
    private static final String URL_PARAMETER_APP_VERSION = "AppVersion";
    
    private static final String URL_PARAMETER_DEVICE_MODEL = "DeviceModel";
    
    private static final String URL_PARAMETER_SYSTEM_VERSION = "SystemVersion";
    
    private static final String URL_PARAMETER_TOKEN = "Token";
    
    /**
     * Prefix that is given a 1-based index, so the first point becomes wp_1 and the second wp_2.
     */
    private static final String URL_PARAMETER_WAY_POINT = "wp_";
    
    /**
     * Despite the name, the value sent is an absolute UTC timestamp computed by
     * getDateStringFromTime from a seconds offset.
     */
    private static final String URL_PARAMETER_DEPARTURE_TIME_SECONDS_FROM_NOW = "DepartureTime";

    private static final String URL_PARAMETER_ON_ARRIVAL_TIME_SECONDS_FROM_NOW = "ArrivalTime";
    
    private static final String URL_PARAMETER_MAX_ALTERNATES = "MaxAlternates";
    
    private static final String URL_PARAMETER_ROUTE_UNITS = "Units";
    
    private static final String ACTION_REGISTER_DEVICE = "Mobile.Device.Register";
    
    private static final String ACTION_AUTH_DEVICE = "Mobile.Device.Auth";
    
    private static final String ACTION_FIND_ROUTE = "Mobile.Route.Find";
    
    // Inrix
    private static final String E_INRIX = "Inrix";
    
    private static final String A_DOC_TYPE = "docType";

    private static final String A_VERSION_NUMBER = "versionNumber";

    private static final String A_CREATED_DATE = "createdDate";

    private static final String A_STATUS_ID = "statusId";

    private static final String A_STATUS_TEXT = "statusText";

    private static final String A_RESPONSE_ID = "responseId";
    
    // DeviceId
    private static final String E_DEVICE_ID = "DeviceId";
    
    // AuthResponse
    private static final String E_AUTH_RESPONSE = "AuthResponse";
    
    private static final String A_EXPIRY = "expiry";
    
    // AuthToken
    private static final String E_AUTH_TOKEN = "AuthToken";
    
    // ServerPaths
    private static final String E_SERVER_PATHS = "ServerPaths";
    
    // ServerPath
    private static final String E_SERVER_PATH = "ServerPath";
    
    private static final String A_TYPE = "type";
    
    private static final String A_REGION = "region";
    
    private static final int MILISECONDS_PER_SECOND = 1000;
    
    /**
     * Scratch Date reused by getDateStringFromTime, which mutates it on each call instead of
     * allocating a new one.
     */
    private static Date sAuxiliaryDate = new Date();

    /**
     * Cached token. A null or empty value forces getAuthToken to authenticate again.
     */
    private static String sToken;

    /**
     * Token expiry as epoch milliseconds. reset sets it to 0, which always counts as expired.
     */
    private static long sTokenExpirationTime;

    /**
     * Base URL for route requests. It is set only after a successful authentication and is read
     * right after getAuthToken returns.
     */
    private static String sRequestFindRouteURL;

    /**
     * The same parser instances are reused for every request, so their fields hold the last parsed
     * values until a later response overwrites them.
     */
    private static RegisterDeviceResponseParser sRegisterDeviceResponseParser = new RegisterDeviceResponseParser();

    private static AuthDeviceResponseParser sAuthDeviceResponseParser = new AuthDeviceResponseParser();
    
    /**
     * Clears only the token state. The find-route URL and the stored device ID stay, so the next
     * getAuthToken skips registration unless the settings lost the ID.
     */
    static void reset() {
        sToken = null;
        sTokenExpirationTime = 0;
    }
    
    /**
     * Returns the cached token while it is unexpired. Otherwise it registers if needed, sends the
     * "Mobile.Device.Auth" request, and stores the token, expiry and find-route URL. It throws
     * ConnectionException when the response has an empty token, an unparseable expiry, no server
     * paths, no TTS paths, or no Mobile path for region NA. Synchronizing on the class keeps
     * concurrent callers from authenticating at the same time and from reading half-updated
     * statics.
     */
    static synchronized String getAuthToken(final InrixRoutesSettings routesSettings) throws XmlParseException,
            ConnectionException {
        // Expired means the remaining time is zero or less. For example, with expiry 5000 ms and
        // now 5000 ms the difference is 0, so the token is refreshed.
        if (TextUtils.isEmpty(sToken) || ((sTokenExpirationTime - ServiceUtils.getCurrentTimeMs()) <= 0)) {
            // check if we have INRIX device ID
            registerDeviceIfNeeded(routesSettings);

            final Inrix inrixCfg = routesSettings.getInrixConfiguration();
            // This is read after registerDeviceIfNeeded, so on a first run it already holds the
            // freshly registered ID.
            final String inrixDeviceId = routesSettings.getInrixDeviceId();
            final String deviceId = routesSettings.getDeviceId();
            final String verdorId = inrixCfg.getVendorId();
            // The request token is the getSHA1Str digest of "vendor|serverDeviceId|deviceId"
            // lower-cased with the US locale, so letter case in the inputs does not change it.
            final String token = ServiceUtils.getSHA1Str((verdorId + "|" + inrixDeviceId + "|" + deviceId).toLowerCase(Locale.US));
            // construct URL to authenticate this device in INRIX
            final StringBuilder authUrlBuilder = new StringBuilder(inrixCfg.getDomain());
            appendURLParameter(authUrlBuilder, URL_PARAMETER_ACTION, ACTION_AUTH_DEVICE);
            appendURLParameter(authUrlBuilder, URL_PARAMETER_VENDOR_ID, verdorId);
            appendURLParameter(authUrlBuilder, URL_PARAMETER_INRIX_DEVICE_ID, inrixDeviceId);
            appendURLParameter(authUrlBuilder, URL_PARAMETER_TOKEN, token);
            final String authUrl = authUrlBuilder.toString();
            if (RoutesConfigInfo.DEBUG) {
                Log.d(TAG, "getToken :: request URL [" + authUrl + "]");
            }
            // Parsing fills the shared auth parser. Its fields are read just below, while the
            // class lock is still held.
            ServerConnectivityUtils.loadAndParseXml(authUrl, sAuthDeviceResponseParser.getContentHandler(), false);
            sToken = sAuthDeviceResponseParser.getToken();
            if (TextUtils.isEmpty(sToken)) {
                throw new ConnectionException("Got unexpected token from server '" + sToken + "'");
            }
            final Date tokenExpiryDate = sAuthDeviceResponseParser.getTokenExpiryDate();
            if (null == tokenExpiryDate) {
                throw new ConnectionException("Got unexpected token expiry date from server '" + tokenExpiryDate + "'");
            }
            // Stored as epoch milliseconds so the check at the top compares it directly with
            // ServiceUtils.getCurrentTimeMs.
            sTokenExpirationTime = tokenExpiryDate.getTime();
            final Map<String, Map<String, String>> parsedServerPathes = sAuthDeviceResponseParser.getParsedServerPathes();
            // The map is cleared when a ServerPaths element starts. It can only be empty here if
            // that element had no ServerPath children.
            if (parsedServerPathes.isEmpty()) {
                throw new ConnectionException("Got empty list of server pathes");
            }
            final Map<String, String> tilesURLs = parsedServerPathes.get(TILES_SERVER_PATH_TYPE);
            if (null == tilesURLs || tilesURLs.isEmpty()) {
                throw new ConnectionException("Got empty list of TTS server pathes");
            }
            // find request route URL
            final Map<String, String> mobileApiURLs = parsedServerPathes.get(MOBILE_API_SERVER_PATH_TYPE);
            if (null == mobileApiURLs || mobileApiURLs.isEmpty()) {
                throw new ConnectionException("Got empty list of Mobile server pathes");
            }
            // Other regions listed under "Mobile" are ignored. Only the NA entry is used as the
            // find-route base.
            sRequestFindRouteURL = mobileApiURLs.get(SERVER_PATH_REGION);
            if (TextUtils.isEmpty(sRequestFindRouteURL)) {
                throw new ConnectionException("Failed to find appropriate server path to find routes request; expected type = "
                        + MOBILE_API_SERVER_PATH_TYPE + ", expected region = " + SERVER_PATH_REGION);
            }
        }
        return sToken;
    }

    /**
     * Any exception while composing the URL, including authentication failures and runtime errors,
     * is caught and logged, and the method returns null. Callers must therefore check for null
     * rather than rely on the declared ConnectionException.
     */
    static String getFindRoutesRequestUrl(final InrixRoutesRequestImpl routesRequest, final InrixRoutesSettings routesSettings)
        throws ConnectionException {
        try {
            final String authToken = getAuthToken(routesSettings);
            final StringBuilder findrRoutesUrlBuilder = new StringBuilder(sRequestFindRouteURL);
            appendURLParameter(findrRoutesUrlBuilder, URL_PARAMETER_ACTION, ACTION_FIND_ROUTE);
            appendURLParameter(findrRoutesUrlBuilder, URL_PARAMETER_TOKEN, authToken);
            final List<LatLng> wayPoints = routesRequest.getWayPoints();
            // Points are appended in list order with 1-based indices: a three-point list yields
            // wp_1, wp_2 and wp_3. An empty list adds no waypoint parameters.
            for (int wayPointIndex = 0; wayPointIndex < wayPoints.size(); wayPointIndex++) {
                appendWayPointToFindRouteUrl(
                            findrRoutesUrlBuilder,
                            wayPointIndex + 1, // 0-based; we must start from 1
                            wayPoints.get(wayPointIndex));
            }

            final int departureTimeSecondsFromNow = routesRequest.getDepartureTimeSecondsFromNow();
            final int onArrivalTimeSecondsFromNow = routesRequest.getOnArrivalTimeSecondsFromNow();
            // -1 means unset. Departure wins when both are set, arrival is sent only when
            // departure is -1, and when both are -1 neither parameter is added.
            if (-1 != departureTimeSecondsFromNow) {
                appendURLParameter(findrRoutesUrlBuilder,
                                URL_PARAMETER_DEPARTURE_TIME_SECONDS_FROM_NOW,
                                getDateStringFromTime(departureTimeSecondsFromNow));
            } else if (-1 != onArrivalTimeSecondsFromNow) {
                appendURLParameter(findrRoutesUrlBuilder,
                                URL_PARAMETER_ON_ARRIVAL_TIME_SECONDS_FROM_NOW,
                                getDateStringFromTime(onArrivalTimeSecondsFromNow));
            }

            final int maxRoutes = routesRequest.getMaxRoutes();
            // The server counts the primary route as an alternate, so maxRoutes 3 sends
            // MaxAlternates=2. A value of 1 or less adds nothing.
            if (1 < maxRoutes) {
                // take into account that inrix count the primary route as a ALT
                appendURLParameter(findrRoutesUrlBuilder, URL_PARAMETER_MAX_ALTERNATES, String.valueOf(maxRoutes - 1));
            }

            final boolean useMetricUnitsForRoutes =
                    MeasurementUnitsSystem.METRIC == routesRequest.getMeasurementUnits();
            if (useMetricUnitsForRoutes) {
                appendURLParameter(findrRoutesUrlBuilder, URL_PARAMETER_ROUTE_UNITS, URL_PARAMETER_METRIC_UNITS);
            }

            // output fields
            appendURLParameter(findrRoutesUrlBuilder, URL_PARAMETER_ROUTE_OUTPUT_FIELDS,
                    URL_PARAMETER_DEFAULT_ROUTE_OUTPUT_FIELDS);

            if (RoutesConfigInfo.DEBUG) {
                Log.d(TAG, "getFindRoutesRequestUrl :: url = " + findrRoutesUrlBuilder.toString());
            }
            return findrRoutesUrlBuilder.toString();

        } catch (final Exception error) {
            if (RoutesConfigInfo.DEBUG) {
                Log.e(TAG, "getFindRoutesRequestUrl :: failed to compose find routes request URL", error);
            }

            return null;
        }
    }
    
    /**
     * Contacts the server only when the settings hold no server-issued device ID. On success the
     * ID is saved through setInrixDeviceId, so later calls skip the request.
     */
    private static void registerDeviceIfNeeded(InrixRoutesSettings routesSettings) throws XmlParseException,
            ConnectionException {
        if (TextUtils.isEmpty(routesSettings.getInrixDeviceId())) {
            final String appVersion = routesSettings.getAppVersion();
            final String deviceId = routesSettings.getDeviceId();
            // Whitespace becomes underscores so the model has no spaces in the URL or the hash.
            // For example, manufacturer "Acme" with model "X 1" gives "Acme_X_1".
            final String deviceModel = (Build.MANUFACTURER + "_" + Build.MODEL).replaceAll("\\s", "_");
            final String systemVersion = Build.VERSION.RELEASE;
            final Inrix inrixCfg = routesSettings.getInrixConfiguration();
            final String vendorId = inrixCfg.getVendorId();
            final String mobileToken = inrixCfg.getMobileToken();
            // The hash covers the same values sent as parameters plus mobileToken, which is hashed
            // but never sent itself.
            final String token = ServiceUtils.getSHA1Str((vendorId + "|" +
                    deviceId + "|" +
                    appVersion + "|" +
                    deviceModel + "|" +
                    systemVersion + "|" +
                    mobileToken).toLowerCase(Locale.US));
            // construct URL to register Device ID in INRIX with this device
            final StringBuilder registerDeviceUrlBuilder = new StringBuilder(inrixCfg.getDomain());
            appendURLParameter(registerDeviceUrlBuilder, URL_PARAMETER_ACTION, ACTION_REGISTER_DEVICE);
            appendURLParameter(registerDeviceUrlBuilder, URL_PARAMETER_VENDOR_ID, vendorId);
            appendURLParameter(registerDeviceUrlBuilder, URL_PARAMETER_HARDWARE_ID, deviceId);
            appendURLParameter(registerDeviceUrlBuilder, URL_PARAMETER_APP_VERSION, appVersion);
            appendURLParameter(registerDeviceUrlBuilder, URL_PARAMETER_DEVICE_MODEL, deviceModel);
            appendURLParameter(registerDeviceUrlBuilder, URL_PARAMETER_SYSTEM_VERSION, systemVersion);
            appendURLParameter(registerDeviceUrlBuilder, URL_PARAMETER_TOKEN, token);
            final String registerDeviceUrl = registerDeviceUrlBuilder.toString();
            if (RoutesConfigInfo.DEBUG) {
                Log.d(TAG, "registerDeviceIfNeeded :: request URL [" + registerDeviceUrl + "]");
            }
            ServerConnectivityUtils.loadAndParseXml(
                    registerDeviceUrl,
                    sRegisterDeviceResponseParser.getContentHandler(),
                    false);
            // Read from the shared parser, whose field is not cleared between parses, so it holds
            // the last DeviceId it saw.
            final String inrixDeviceId = sRegisterDeviceResponseParser.getInrixDeviceId();
            if (TextUtils.isEmpty(inrixDeviceId)) {
                throw new ConnectionException("Unexpected INRIX device ID [" + inrixDeviceId + "]");
            }
            // store INRIX device ID
            routesSettings.setInrixDeviceId(inrixDeviceId);
        }
    }
    
    /**
     * The first parameter is joined with "?" and the rest with "&". For example, "host/api"
     * becomes "host/api?Action=X", then "host/api?Action=X&Token=Y". A base URL that already
     * contains "?" continues with "&". Names and values are appended exactly as given.
     */
    private static void appendURLParameter(final StringBuilder urlBuilder, final String parameterName, final String parameterValue) {
        if (-1 != urlBuilder.indexOf("?")) {
            urlBuilder.append("&").append(parameterName).append("=").append(parameterValue);
        } else {
            // this is first parameter
            urlBuilder.append("?").append(parameterName).append("=").append(parameterValue);
        }
    }
    
    private static void appendWayPointToFindRouteUrl(
            final StringBuilder urlBuilder,
            final int wayPointIndex,
            final LatLng wayPointCoord) {
        // Coordinates use Java's double-to-string form joined by a comma. For example, index 1 at
        // 52.5, 13.4 appends "wp_1=52.5,13.4".
        appendURLParameter(urlBuilder,
                URL_PARAMETER_WAY_POINT + wayPointIndex,
                String.valueOf(wayPointCoord.latitude) + ","
                        + String.valueOf(wayPointCoord.longitude));
    }

    /**
     * Converts a seconds offset into an absolute UTC timestamp string. The base time is
     * System.currentTimeMillis, not ServiceUtils.getCurrentTimeMs.
     */
    private static String getDateStringFromTime(final int timeSecondsFromNow) {
        // The long cast comes before the multiplication, so large offsets do not overflow int. For
        // example, 3,000,000 s × 1000 = 3,000,000,000, which is above Integer.MAX_VALUE.
        sAuxiliaryDate.setTime(System.currentTimeMillis() + (long) timeSecondsFromNow * MILISECONDS_PER_SECOND);
        return ROUTES_URL_DATE_PARAM_FORMAT.format(sAuxiliaryDate);
    }

    /**
     * Handles the registration response. The root element must be named "Inrix", and only the text
     * of its direct DeviceId child is kept.
     */
    private static class RegisterDeviceResponseParser {

        private RootElement root;

        private String inrixDeviceId;

        public RegisterDeviceResponseParser() {
            root = new RootElement(E_INRIX);
            root.setElementListener(new ElementListener() {

                /*
                 * (non-Javadoc)
                 * @see android.sax.ElementListener#start(org.xml.sax.Attributes)
                 */
                @Override
                public void start(final Attributes attributes) {
                    // The attribute summary is built only when MapConfigInfo.DEBUG is set, and
                    // logged only when RoutesConfigInfo.DEBUG is also set.
                    if (MapConfigInfo.DEBUG) {
                        final StringBuilder psb = new StringBuilder();
                        psb.append("[").append(A_DOC_TYPE).append("=")
                            .append(attributes.getValue("", A_DOC_TYPE)).append("; ")
                            .append(A_VERSION_NUMBER).append("=")
                            .append(attributes.getValue("", A_VERSION_NUMBER)).append("; ")
                            .append(A_CREATED_DATE).append("=")
                            .append(attributes.getValue("", A_CREATED_DATE)).append("; ")
                            .append(A_STATUS_ID).append("=")
                            .append(attributes.getValue("", A_STATUS_ID)).append("; ")
                            .append(A_STATUS_TEXT).append("=")
                            .append(attributes.getValue("", A_STATUS_TEXT)).append("; ")
                            .append(A_RESPONSE_ID).append("=")
                            .append(attributes.getValue("", A_RESPONSE_ID))
                                .append(";").append("]");
                        if (RoutesConfigInfo.DEBUG) {
                            Log.d(TAG, "registerDeviceIfNeeded :: parsing INRIX device ID; attributes = " + psb.toString());
                        }
                    }
                }

                /*
                 * (non-Javadoc)
                 * @see android.sax.ElementListener#end()
                 */
                @Override
                public void end() {
                    if (RoutesConfigInfo.DEBUG) {
                        Log.d(TAG, "registerDeviceIfNeeded :: finished parsing of INRIX device ID");
                    }
                }

            });
            // <DeviceId>00000000-0000-0000-0000-000000000000</DeviceId>
            root.getChild(E_DEVICE_ID).setEndTextElementListener(new EndTextElementListener() {
                /*
                 * (non-Javadoc)
                 * @see android.sax.EndTextElementListener#end(java.lang.String)
                 */
                @Override
                public void end(String body) {
                    if (RoutesConfigInfo.DEBUG) {
                        Log.d(TAG, "registerDeviceIfNeeded :: DeviceId = " + body);
                    }
                    // Overwrites the value from any earlier response. A response without DeviceId
                    // leaves the previous value in place.
                    inrixDeviceId = body;
                }
            });
        }

        public ContentHandler getContentHandler() {
            return root.getContentHandler();
        }

        public String getInrixDeviceId() {
            return inrixDeviceId;
        }
    }

    /**
     * Handles the authentication response. From the AuthResponse child of the root it reads the
     * AuthToken text with its expiry attribute, and every ServerPath under ServerPaths, grouped by
     * type and region.
     */
    private static class AuthDeviceResponseParser {

        private RootElement root;

        private String token;

        private Date tokenExpiryDate;
        
        /**
         * Maps type to a map from region to URL. For example, a Mobile path for NA is found under
         * get("Mobile").get("NA").
         */
        private Map<String, Map<String, String>> parsedServerPathes = new HashMap<String, Map<String, String>>();

        public AuthDeviceResponseParser() {
            root = new RootElement(E_INRIX);
            root.setElementListener(new ElementListener() {

                /*
                 * (non-Javadoc)
                 * @see android.sax.ElementListener#start(org.xml.sax.Attributes)
                 */
                @Override
                public void start(final Attributes attributes) {
                    if (MapConfigInfo.DEBUG) {
                        final StringBuilder psb = new StringBuilder();
                        psb.append("[").append(A_DOC_TYPE).append("=")
                            .append(attributes.getValue("", A_DOC_TYPE)).append("; ")
                            .append(A_VERSION_NUMBER).append("=")
                            .append(attributes.getValue("", A_VERSION_NUMBER)).append("; ")
                            .append(A_CREATED_DATE).append("=")
                            .append(attributes.getValue("", A_CREATED_DATE)).append("; ")
                            .append(A_STATUS_ID).append("=")
                            .append(attributes.getValue("", A_STATUS_ID)).append("; ")
                            .append(A_STATUS_TEXT).append("=")
                            .append(attributes.getValue("", A_STATUS_TEXT)).append("; ")
                            .append(A_RESPONSE_ID).append("=")
                            .append(attributes.getValue("", A_RESPONSE_ID))
                                .append(";").append("]");
                        if (RoutesConfigInfo.DEBUG) {
                            Log.d(TAG, "getToken :: parsing INRIX authentication response; attributes = " + psb.toString());
                        }
                    }
                }

                /*
                 * (non-Javadoc)
                 * @see android.sax.ElementListener#end()
                 */
                @Override
                public void end() {
                    if (RoutesConfigInfo.DEBUG) {
                        Log.d(TAG, "getToken :: finished parsing of INRIX authentication response");
                    }
                }
                
            });
            final Element authResponseElement = root.getChild(E_AUTH_RESPONSE);
            authResponseElement.getChild(E_AUTH_TOKEN).setTextElementListener(new TextElementListener() {
                
                /*
                 * (non-Javadoc)
                 * @see android.sax.TextElementListener#start(org.xml.sax.Attributes)
                 */
                @Override
                public void start(final Attributes attributes) {
                    // parse expiry date
                    final String expiryStr = attributes.getValue("", A_EXPIRY);
                    if (RoutesConfigInfo.DEBUG) {
                        Log.d(TAG, "getToken :: " + A_EXPIRY + " = " + expiryStr);
                    }
                    
                    // Cleared first so that a malformed or missing expiry leaves null rather than
                    // an older date, which getAuthToken then rejects.
                    tokenExpiryDate = null;
                    try {
                        tokenExpiryDate = SERVER_DATE_FORMAT.parse(expiryStr);
                    } catch (final ParseException pe) {
                        if (RoutesConfigInfo.DEBUG) {
                            Log.e(TAG, "getToken :: failed to parse '" + A_EXPIRY + "' attribute", pe);
                        }
                    }
                    
                    if (RoutesConfigInfo.DEBUG) {
                        Log.d(TAG, "getToken :: tokenExpiryDate = " + tokenExpiryDate);
                    }
                }
                
                /*
                 * (non-Javadoc)
                 * @see android.sax.TextElementListener#end(java.lang.String)
                 */
                @Override
                public void end(String body) {
                    if (RoutesConfigInfo.DEBUG) {
                        Log.d(TAG, "getToken :: " + E_AUTH_TOKEN + " received");
                    }
                    // The token text is taken when the element ends, after the expiry was read
                    // from its start tag.
                    token = body;
                }

            });

            final Element serverPathes = authResponseElement.getChild(E_SERVER_PATHS);
            serverPathes.setStartElementListener(new StartElementListener() {
                
                /*
                 * (non-Javadoc)
                 * @see android.sax.StartElementListener#start(org.xml.sax.Attributes)
                 */
                @Override
                public void start(final Attributes attributes) {
                    if (RoutesConfigInfo.DEBUG) {
                        Log.d(TAG, "getToken :: parsing " + E_SERVER_PATHS);
                    }
                    
                    // Cleared at the start of each ServerPaths element, so the reused parser drops
                    // paths from earlier responses. A response with no ServerPaths element keeps
                    // the old map.
                    parsedServerPathes.clear();
                }
                
            });
            
            final Element serverPath = serverPathes.getChild(E_SERVER_PATH);
            serverPath.setTextElementListener(new TextElementListener() {

                // Captured from the start tag and used in end for the same element. The one
                // listener instance is reused for every ServerPath.
                private String serverPathType;

                private String serverPathRegion;

                /*
                 * (non-Javadoc)
                 * @see android.sax.TextElementListener#end(java.lang.String)
                 */
                @Override
                public void end(String body) {
                    if (RoutesConfigInfo.DEBUG) {
                        Log.d(TAG, "getToken :: parsing server path; " + E_SERVER_PATH  + " = " + body);
                    }
                    
                    // The inner map is created the first time a type is seen. A repeated type and
                    // region keeps the last URL, and a missing attribute becomes a null key.
                    if (null == parsedServerPathes.get(serverPathType)) {
                        parsedServerPathes.put(serverPathType, new HashMap<String, String>());
                    }
                    
                    parsedServerPathes.get(serverPathType).put(serverPathRegion, body);
                }

                /*
                 * (non-Javadoc)
                 * @see android.sax.TextElementListener#start(org.xml.sax.Attributes)
                 */
                @Override
                public void start(final Attributes attributes) {
                    serverPathType = attributes.getValue("", A_TYPE);
                    serverPathRegion = attributes.getValue("", A_REGION);

                    if (RoutesConfigInfo.DEBUG) {
                        Log.d(TAG, "getToken :: parsing server path; type = " + serverPathType + ", region = " + serverPathRegion);
                    }
                }
            });

        }

        public ContentHandler getContentHandler() {
            return root.getContentHandler();
        }

        public String getToken() {
            return token;
        }

        public Date getTokenExpiryDate() {
            return tokenExpiryDate;
        }

        public Map<String, Map<String, String>> getParsedServerPathes() {
            return parsedServerPathes;
        }
    }
}
