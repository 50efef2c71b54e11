/*
 * Loads coastal marine forecast text for a group of polygons. getLoadDataURL builds the request
 * from the service URL, the service id, a fixed forecast path and a comma-separated list of the
 * items' UG codes. A parser object made for each load collects the text of every
 * Marine/Forecast/ReportText element into one string, and that string becomes the load result.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

class CoastalWSIMapGeoCalloutContentDataXmlLoaderImpl
        extends AbstractWSIMapGeoCalloutContentDataXmlLoaderImpl {

    /**
     * Element names along the path Marine, Forecast, ReportText that the handler follows.
     */
    private static final String E_FORECAST = "Forecast";
    private static final String E_REPORT_TEXT = "ReportText";
    private static final String E_MARINE = "Marine";

    private static final String DESCRIPTION_REQUEST_URL_SUFFIX = "/Marine/Forecast/";

    private static class CoastalXmlDataParserImpl implements XmlDataParser {
        /**
         * Stays null until a Marine root element starts, so a response without that root makes
         * getParseResult return null.
         */
        private StringBuilder mDescription;

        @Override
        public Object getParseResult() {
            return mDescription == null ? null : mDescription.toString();
        }

        @Override
        public ContentHandler getDataContentHandler() {
            final RootElement root = new RootElement(E_MARINE);
            root.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attrs) {
                    // Created on first use and emptied at each root start, so a second document
                    // parsed with the same object does not keep the earlier text.
                    if (mDescription == null) {
                        mDescription = new StringBuilder();
                    }
                    mDescription.delete(0, mDescription.length());
                }
            });

            // Only ReportText directly inside Forecast directly inside Marine is matched; the
            // android.sax tree ignores every other element.
            final Element rt = root.getChild(E_FORECAST).getChild(E_REPORT_TEXT);

            rt.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    // The text of several ReportText elements is joined with no separator between
                    // them.
                    mDescription.append(body);
                }
            });

            return root.getContentHandler();
        }
    }


    @Override
    protected XmlDataParser createXmlDataParser() {
        return new CoastalXmlDataParserImpl();
    }

    @Override
    protected String getLoadDataURL(WSIMapSettingsManager settingsManager,
                                    List<GeoOverlayItem> geoOverlayItemList) {

        final WSIMapServicesSettings servicesSettings = settingsManager.getSettings(WSIMapServicesSettings.class);
        final String serviceUrl = servicesSettings.getServicesUrl();
        final String servicesId = servicesSettings.getServiceId();

        // Both values are needed to form the request; the exception message shows both so the
        // empty one can be seen.
        if (TextUtils.isEmpty(serviceUrl) || TextUtils.isEmpty(servicesId)) {
            throw new IllegalArgumentException("Service URL and service ID can't be empty: " +
                    "serviceUrl = " + serviceUrl + "; servicesId = " + servicesId);
        }

        // The parts are joined as they are, with no slash added, so the service URL and the id are
        // concatenated directly before the suffix.
        final StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(serviceUrl);
        requestUrl.append(servicesId);
        requestUrl.append(DESCRIPTION_REQUEST_URL_SUFFIX);

        // At most 30 UG codes are put into a single request
        int availableItemsCount = Math.min(geoOverlayItemList.size(), 30);

        // Commas go only between codes; two items give a URL ending in /Marine/Forecast/ followed
        // by the first code, a comma and the second code, and an empty list leaves the URL ending
        // in the suffix.
        for (int i = 0; i < availableItemsCount; i++) {

            // Each item must hold a coastal polygon, because its UG code is read through
            // asCoastalPolygon.
            requestUrl.append(geoOverlayItemList.get(i).getGeoObject().asCoastalPolygon().getUgCode());
            if (i < availableItemsCount - 1) {
                requestUrl.append(",");
            }
        }

        return requestUrl.toString();
    }
}
