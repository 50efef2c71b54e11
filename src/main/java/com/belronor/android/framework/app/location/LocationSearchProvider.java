package com.belronor.android.framework.app.location;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds locations by a text the user typed (a city, a ZIP code), asking the location service named
 * by the configuration. One instance lives as long as the application.
 */
public class LocationSearchProvider {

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
        // The request to the location service and the parsing of its XML answer are the subject
        // of a later issue: the service's address and answer are not named anywhere in the
        // configuration read so far. Until then nothing is found.
        return new ArrayList<Location>();
    }
}
