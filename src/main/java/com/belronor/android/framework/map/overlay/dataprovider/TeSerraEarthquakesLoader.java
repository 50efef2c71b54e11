/*
 * Reads EARTHQUAKE elements of a TeSerra feed into earthquake objects. Child-element listeners
 * copy position, region, magnitude, date, time and date index into a single EarthquakeBuilder. The
 * EARTHQUAKE end listener builds the object with the loader's data type, hands it to
 * addParsedGeoObject and resets the builder for the next quake.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.EarthquakeBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.utils.ParserUtils;

class TeSerraEarthquakesLoader extends AbstractTeSerraGeoObjectsLoader {
    
    private static final String E_EARTHQUAKE = "EARTHQUAKE";
    private static final String E_REGION = "REGION";
    private static final String E_MAGNITUDE = "MAGNITUDE";
    private static final String E_DATE = "DATE";
    private static final String E_TIME = "TIME";
    private static final String E_DATE_INDEX = "DATE_INDEX";
    
    TeSerraEarthquakesLoader(String overlayIdentifier, String overlayCategoryIdentifier, String url, GeoDataType dataType, 
            boolean isDeclutteringEnabled) {
        // Unlike the hurricane loader, this loader passes the caller's decluttering flag through
        // unchanged.
        super(overlayIdentifier, overlayCategoryIdentifier, url, dataType, isDeclutteringEnabled);
    }

    @Override
    protected void initGeoObjectElement(Element geoObjectElementParent, final GeoDataType dataType) {
        final Element earthquakeElement = geoObjectElementParent.getChild(E_EARTHQUAKE);
        
        // Shared across all EARTHQUAKE elements, which works because each one is built and then
        // reset at its end tag.
        final EarthquakeBuilder earthquakeBuilder = GeoDataItemsFactory.createEarthquakeBuilder();
        
        earthquakeElement.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // Runs after every child listener of the quake has fired, so all the fields used
                // here are already set.
                addParsedGeoObject(earthquakeBuilder.setGeoDataType(dataType).build());
                // Clears the builder so a quake without, say, a REGION element does not inherit
                // the previous quake's region.
                earthquakeBuilder.reset();
            }
        });
        
        // Inherited helper that hooks the coordinate child elements to this same builder, which
        // gives the quake its map position.
        registerLongitudeLatitudeListeners(earthquakeElement, earthquakeBuilder);
        
        earthquakeElement.getChild(E_REGION).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                earthquakeBuilder.setRegion(body);
            }
        });
        
        earthquakeElement.getChild(E_MAGNITUDE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // A magnitude text such as "5.8" becomes 5.8F; 0.0F is the fallback passed to the
                // parser.
                earthquakeBuilder.setMagnitude(ParserUtils.floatValue(body, 0.0F));
            }
        });
        
        earthquakeElement.getChild(E_DATE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // Date and time are kept as raw strings; only DATE_INDEX is converted to a number,
                // with 0 as its fallback.
                earthquakeBuilder.setDate(body);
            }
        });
        
        earthquakeElement.getChild(E_TIME).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                earthquakeBuilder.setTime(body);
            }
        });
        
        earthquakeElement.getChild(E_DATE_INDEX).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                earthquakeBuilder.setDateIndex(ParserUtils.intValue(body, 0));
            }
        });
    }
}
