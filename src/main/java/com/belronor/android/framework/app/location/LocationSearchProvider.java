/*
 * Builds a search request from the configured services address, service ID and the URL-encoded
 * text, then downloads the XML answer and turns each Location element under the LocationSearch
 * root into a Location. An android.sax RootElement with a start listener on its Location child
 * adds one object per element to a local list while ServerConnectivityUtils.loadAndParseXml runs,
 * and that list is returned after the call. Each search builds its own list, so no state is kept
 * between calls.
 */
package com.belronor.android.framework.app.location;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.ServerConnectivityUtils;

import org.xml.sax.Attributes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds locations by a text the user typed (a city, a ZIP code), asking the location service named
 * by the configuration. One instance lives as long as the application.
 */
public class LocationSearchProvider {

    /* Request: <ServicesURL>/200904-01/<ServiceID>/Locations/Search?query=<text> */
    private static final String SEARCH_PATH = "/Locations/Search";
    private static final String PARAM_QUERY = "query";
    /**
     * Charset name passed to URLEncoder, so a query of "New York" goes out as "New+York".
     */
    private static final String UTF_8 = "UTF-8";

    /* Answer: <LocationSearch><Location Id=".." City=".." StateAbbr=".." Country=".." Zip=".."
       Latitude=".." Longitude=".."/>...</LocationSearch> */
    private static final String E_LOCATION_SEARCH = "LocationSearch";
    /**
     * Only Location elements directly under the LocationSearch root are matched; the attribute
     * names below are read from each one.
     */
    private static final String E_LOCATION = "Location";
    private static final String A_ID = "Id";
    private static final String A_CITY = "City";
    private static final String A_STATE_ABBREVIATION = "StateAbbr";
    private static final String A_COUNTRY = "Country";
    private static final String A_ZIP = "Zip";
    private static final String A_LATITUDE = "Latitude";
    private static final String A_LONGITUDE = "Longitude";

    public LocationSearchProvider() {
    }

    /**
     * Runs on a worker thread: it waits for the server.
     *
     * @param query what the user typed
     * @param settingsManager gives the address of the location service
     * @return the locations found, in the server's order; empty if none
     * @throws ConnectionException if the server can't be reached
     * @throws XmlParseException if its answer can't be read
     */
    public List<Location> searchLocation(String query, WSIAppSettingsManager settingsManager)
            throws ConnectionException, XmlParseException {
        // The services settings are read on every call rather than kept in a field.
        final WSIMapServicesSettings servicesSettings = settingsManager
                .getSettings(WSIMapServicesSettings.class);
        final String url;
        try {
            // the services URL ends with '/', as for the weather report
            url = servicesSettings.getServicesUrl() + servicesSettings.getServiceId() + SEARCH_PATH
                    + "?" + PARAM_QUERY + "=" + URLEncoder.encode(query, UTF_8);
        } catch (UnsupportedEncodingException uee) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; it is
            // reported as a ConnectionException to stay within the method's declared exceptions.
            throw new ConnectionException(uee);
        }

        // Filled by the listener below as elements are parsed; it stays empty when the answer
        // holds no Location elements.
        final List<Location> locations = new ArrayList<Location>();
        final RootElement root = new RootElement(E_LOCATION_SEARCH);
        final Element locationElement = root.getChild(E_LOCATION);
        // The start listener sees only each element's attributes, which carry all the data;
        // element content is never read.
        locationElement.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                // A location without coordinates keeps them unknown (NaN), as one named by ZIP.
                locations.add(new Location(ParserUtils.stringValue(attributes, A_ID),
                        ParserUtils.stringValue(attributes, A_CITY),
                        ParserUtils.stringValue(attributes, A_STATE_ABBREVIATION),
                        ParserUtils.stringValue(attributes, A_COUNTRY),
                        ParserUtils.stringValue(attributes, A_ZIP),
                        ParserUtils.doubleValue(ParserUtils.stringValue(attributes, A_LATITUDE), Double.NaN),
                        ParserUtils.doubleValue(ParserUtils.stringValue(attributes, A_LONGITUDE), Double.NaN),
                        false));
            }
        });
        // A parse or connection failure leaves this call by exception, so any partly filled list
        // is dropped rather than returned.
        ServerConnectivityUtils.loadAndParseXml(url, root.getContentHandler(), false);
        return locations;
    }
}
