/*
 * Turns each TIDE element into a tide item through one reused builder. Site id, name and
 * coordinates are set from their child elements, and numbered TIME_n, TYPE_n and HEIGHT_n children
 * are appended to the builder. When TIDE closes, the item is tagged with the data type, built and
 * handed to addParsedGeoObject, and the builder is reset for the next tide.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.TideBuilder;

class TeSerraTidesLoader extends AbstractTeSerraGeoObjectsLoader {

    private static final String E_TIDE = "TIDE";
    private static final String E_NAME = "NAME";
    private static final String E_SITE_ID = "SITE_ID";
    
    private static final String E_TIME_TEMPLATE_PREFIX = "TIME_";
    private static final String E_TYPE_TEMPLATE_PREFIX = "TYPE_";
    private static final String E_HEIGHT_TEMPLATE_PREFIX = "HEIGHT_";
    
    /**
     * Used as an exclusive loop bound, so indices 0 through 8 get listeners, e.g. TIME_0 to
     * TIME_8. Children with any other suffix have no listener, and the SAX element tree skips
     * them.
     */
    private static final int MAX_TIME_TYPE_HEIGHT_ELEMENT_INDEX = 9;


    TeSerraTidesLoader(String overlayIdentifier, String overlayCategoryIdentifier, String url,
            GeoDataType dataType, boolean isDeclutteringEnabled) {
        super(overlayIdentifier, overlayCategoryIdentifier, url, dataType, isDeclutteringEnabled);
    }

    /**
     * @see AbstractTeSerraGeoObjectsLoader#initGeoObjectElement(Element,GeoDataType)
     */
    @Override
    protected void initGeoObjectElement(Element geoObjectElementParent, final GeoDataType dataType) {
        Element tideElement = geoObjectElementParent.getChild(E_TIDE);
        final TideBuilder tideBuilder = GeoDataItemsFactory.createTideBuilder();
        tideElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                addParsedGeoObject(tideBuilder.setGeoDataType(dataType)
                        .build());
                // Reset runs after build so the next TIDE starts from an empty builder.
                tideBuilder.reset();
            }
        });

        tideElement.getChild(E_SITE_ID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                tideBuilder.setSiteId(body);
            }
        });

        tideElement.getChild(E_NAME).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                tideBuilder.setName(body);
            }
        });

        registerLongitudeLatitudeListeners(tideElement, tideBuilder);

        // Numbered elements (TIME_n, TYPE_n, HEIGHT_n) share one listener per kind
        EndTextElementListener tideTimeElementListener = new EndTextElementListener() {
            @Override
            public void end(String body) {
                tideBuilder.addTideTime(body);
            }
        };

        // Because one listener serves every index, values reach the builder in the order their
        // elements close, not by their number; if TIME_3 comes before TIME_1 in the XML, it is
        // added first.
        for (int i = 0; i < MAX_TIME_TYPE_HEIGHT_ELEMENT_INDEX; i++) {
            tideElement.getChild(E_TIME_TEMPLATE_PREFIX + i).setEndTextElementListener(
                    tideTimeElementListener);
        }

        EndTextElementListener tideTypeElementListener = new EndTextElementListener() {
            @Override
            public void end(String body) {
                tideBuilder.addTideType(body);
            }
        };

        // The same nine-index registration is repeated for TYPE_n, so a tide's types line up with
        // its times only by document order.
        for (int i = 0; i < MAX_TIME_TYPE_HEIGHT_ELEMENT_INDEX; i++) {
            tideElement.getChild(E_TYPE_TEMPLATE_PREFIX + i).setEndTextElementListener(
                    tideTypeElementListener);
        }

        EndTextElementListener tideHeightElementListener = new EndTextElementListener() {
            @Override
            public void end(String body) {
                tideBuilder.addTideHeight(body);
            }
        };
        // Heights follow the same rule; the builder receives raw strings and no parsing happens
        // here.
        for (int i = 0; i < MAX_TIME_TYPE_HEIGHT_ELEMENT_INDEX; i++) {
            tideElement.getChild(E_HEIGHT_TEMPLATE_PREFIX + i).setEndTextElementListener(
                    tideHeightElementListener);
        }
    }
}
