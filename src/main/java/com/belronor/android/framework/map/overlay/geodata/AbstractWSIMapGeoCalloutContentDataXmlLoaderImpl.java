/*
 * Loads callout content by streaming XML from a subclass-supplied URL into SAX callbacks. loadData
 * first gets a parser object from createXmlDataParser and passes that parser's content handler to
 * the loader. It then returns the result the handler has accumulated. The parser object carries
 * state between those two calls, so it must give back its result only after the loader has
 * finished parsing.
 */
package com.belronor.android.framework.map.overlay.geodata;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.ParseException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.ServerConnectivityUtils;

import java.util.List;

import org.xml.sax.ContentHandler;

/**
 * Base class for {@link WSIMapGeoCalloutContentDataLoader} implementations loading some data by XML via
 * SAX content handlers.
 */
abstract class AbstractWSIMapGeoCalloutContentDataXmlLoaderImpl
        implements WSIMapGeoCalloutContentDataLoader {

    protected final String mTag = this.getClass().getSimpleName();

    @Override
    public Object loadData(WSIMapSettingsManager settingsManager,
                           List<GeoOverlayItem> geoOverlayItemList) throws ParseException, ConnectionException {

        // The parser object is obtained on each call, so each load can start from fresh parser
        // state.
        final XmlDataParser xmlDataParser = createXmlDataParser();

        ServerConnectivityUtils.loadAndParseXml(getLoadDataURL(settingsManager, geoOverlayItemList),
                xmlDataParser.getDataContentHandler(), false);

        return xmlDataParser.getParseResult();
    }


    /**
     * Implementations fill the value returned by getParseResult from callbacks that fire on the
     * handler returned by getDataContentHandler.
     */
    protected interface XmlDataParser {
        ContentHandler getDataContentHandler();
        Object getParseResult();
    }

    protected abstract XmlDataParser createXmlDataParser();

    protected abstract String getLoadDataURL(WSIMapSettingsManager settingsManager,
                                            List<GeoOverlayItem> geoOverlayItemList);
}
