/*
 * Turns each MARINEZONE element of a TeSerra XML feed into a coastal polygon object. SAX
 * end-of-element callbacks copy the UG_CODE and NAME texts and the polygon geometry into one
 * shared CoastalPolygonBuilder. The MARINEZONE end callback then builds the polygon, publishes it
 * and resets the builder.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.CoastalPolygonBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;

class TeSerraCoastalObjectsLoader extends AbstractTeSerraPolygonGeoObjectsLoader {
    
    private static final String E_MARINEZONE = "MARINEZONE";
    private static final String E_UG_CODE = "UG_CODE";
    private static final String E_NAME = "NAME";
    
    TeSerraCoastalObjectsLoader(String overlayIdentifier, String overlayCategoryIdentifier, String url, GeoDataType dataType) {
        super(overlayIdentifier, overlayCategoryIdentifier, url, dataType);
    }

    @Override
    protected void initGeoObjectElement(Element geoObjectElementParent, final GeoDataType dataType) {
        final Element coastalElement = geoObjectElementParent.getChild(E_MARINEZONE);
        
        // One builder serves every MARINEZONE in the document, which works because each zone is
        // built and reset at its own end tag.
        final CoastalPolygonBuilder coastalPolygonBuilder = GeoDataItemsFactory.createCoastalPolygonBuilder();
        
        coastalElement.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // Fires after all child elements of the zone have closed, so code, name and
                // geometry are already on the builder.
                addParsedGeoObject(coastalPolygonBuilder.setGeoDataType(dataType).build());
                // Resetting keeps the values of one zone from carrying into the next.
                coastalPolygonBuilder.reset();
            }
        });
        
        coastalElement.getChild(E_UG_CODE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                coastalPolygonBuilder.setUgCode(body);
            }
        });
        
        coastalElement.getChild(E_NAME).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                coastalPolygonBuilder.setName(body);
            }
        });
        
        // Passes the zone element and this same builder to the inherited polygon setup, so the
        // geometry parsed there ends up on the object built above.
        initPolygonAreaParsing(coastalElement, coastalPolygonBuilder);
    }
}
