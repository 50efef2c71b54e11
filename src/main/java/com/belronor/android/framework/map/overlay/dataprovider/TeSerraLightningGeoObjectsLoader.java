/*
 * Registers SAX listeners that turn each LIGHTNING child of the geo-object parent element into a
 * lightning item. Coordinates are fed into one shared builder while the element is read, and when
 * it closes the built item is handed to addParsedGeoObject.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.LightningBuilder;

class TeSerraLightningGeoObjectsLoader extends AbstractTeSerraGeoObjectsLoader {

    private static final String E_LIGHTNING = "LIGHTNING";

    TeSerraLightningGeoObjectsLoader(String overlayIdentifier, String overlayCategoryIdentifier,
            String url, GeoDataType dataType, boolean isDeclutteringEnabled) {
        super(overlayIdentifier, overlayCategoryIdentifier, url, dataType, isDeclutteringEnabled);
    }

    @Override
    protected void initGeoObjectElement(Element geoObjectElementParent, final GeoDataType dataType) {
        Element lightingElement = geoObjectElementParent.getChild(E_LIGHTNING);
        final LightningBuilder lightingBuilder = GeoDataItemsFactory.createLightingBuilder();
        // Building and then resetting on each close lets the single builder serve every LIGHTNING
        // element in the document without carrying fields over.
        lightingElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                addParsedGeoObject(lightingBuilder.build());
                lightingBuilder.reset();
            }
        });
        registerLongitudeLatitudeListeners(lightingElement, lightingBuilder);
    }

}
