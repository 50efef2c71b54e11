/*
 * Builds watch and warning polygons from each WAYS child of the geo-object parent element. TYPE,
 * SUB_TYPE, DESC and ActiveAt text goes into one reused polygon builder, while
 * initPolygonAreaParsing from the polygon base class registers the listeners for the area itself
 * on the same element. When WAYS closes, the polygon is tagged with the data type, built, passed
 * on and the builder reset.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.WatchWarningPolygonBuilder;

class TeSerraWatchWarningsLoader extends AbstractTeSerraPolygonGeoObjectsLoader {

    private static final String E_ACTIVE_AT = "ActiveAt";
    private static final String E_WAYS = "WAYS";
    private static final String E_TYPE = "TYPE";
    private static final String E_SUB_TYPE = "SUB_TYPE";
    private static final String E_DESC = "DESC";

    TeSerraWatchWarningsLoader(String overlayIdentifier, String overlayCategoryIdentifier, String url,
                               GeoDataType dataType) {
        // No decluttering flag is taken here; the polygon base constructor receives only the
        // identifiers, URL and data type.
        super(overlayIdentifier, overlayCategoryIdentifier, url, dataType);
    }

    @Override
    protected void initGeoObjectElement(Element geoObjectElementParent, final GeoDataType dataType) {
        final Element watchWarningElement = geoObjectElementParent.getChild(E_WAYS);
        final WatchWarningPolygonBuilder watchWarningPolygonBuilder = GeoDataItemsFactory.createWatchWarningPolygonBuilder();
        // This end listener fires after all nested listeners, including the polygon area ones
        // registered at the end of this method, so the order of registration here does not matter.
        watchWarningElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                addParsedGeoObject(watchWarningPolygonBuilder.setGeoDataType(dataType).build());
                watchWarningPolygonBuilder.reset();
            }
        });

        watchWarningElement.getChild(E_TYPE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                watchWarningPolygonBuilder.setType(body);
            }
        });

        watchWarningElement.getChild(E_SUB_TYPE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                watchWarningPolygonBuilder.setSubType(body);
            }
        });

        watchWarningElement.getChild(E_DESC).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                watchWarningPolygonBuilder.setDesc(body);
            }
        });

        watchWarningElement.getChild(E_ACTIVE_AT).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // ActiveAt is the only mixed-case name in this loader; its text is stored
                // unparsed.
                watchWarningPolygonBuilder.setActiveTime(body);
            }
        });

        initPolygonAreaParsing(watchWarningElement, watchWarningPolygonBuilder);
    }
}
