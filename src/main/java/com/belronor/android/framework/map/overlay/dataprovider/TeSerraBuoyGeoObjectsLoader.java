/*
 * Registers android.sax listeners that turn each BUOY element of a TeSerra geo-object XML response
 * into a buoy geo object. All listeners share one BuoyBuilder. The end-text listener of each child
 * element stores that element's raw text in the builder. When the BUOY element closes, the builder
 * is stamped with the data type, built, passed to addParsedGeoObject and reset. The inherited
 * registerLongitudeLatitudeListeners wires the coordinates onto the same builder, and any element
 * without a registered listener produces no callback.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.BuoyBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;

class TeSerraBuoyGeoObjectsLoader extends AbstractTeSerraGeoObjectsLoader {

    /**
     * Element names are matched case-sensitively against the XML, so BUOY does not match buoy.
     */
    private static final String E_BUOY = "BUOY";
    private static final String E_STATUS = "STATUS";
    private static final String E_TYPE = "TYPE";
    private static final String E_NAME = "NAME";
    private static final String E_ELEVATION = "ELEVATION";
    private static final String E_DATE = "DATE";
    private static final String E_TIME = "TIME";
    private static final String E_TEMP = "TEMP";
    private static final String E_FEELSLIKE = "FEELSLIKE";
    private static final String E_DEWPT = "DEWPT";
    private static final String E_HUMIDITY = "HUMIDITY";
    private static final String E_WIND_SPD = "WIND_SPD";
    private static final String E_WIND_DIR = "WIND_DIR";
    private static final String E_WIND_VAR = "WIND_VAR";
    private static final String E_GUST_SPD = "GUST_SPD";
    private static final String E_PRESSURE = "PRESSURE";
    private static final String E_VISIBILITY = "VISIBILITY";
    private static final String E_WATER_TEMP = "WATER_TEMP";
    /**
     * Used the same way as the E_ constants, as names of child elements of BUOY.
     */
    private static final String WAVE_HT = "WAVE_HT";
    private static final String WAVE_PD = "WAVE_PD";
    
    /**
     * Adds no state of its own; every argument goes unchanged to AbstractTeSerraGeoObjectsLoader.
     */
    TeSerraBuoyGeoObjectsLoader(final String overlayIdentifier,
                                final String overlayCategoryIdentifier,
                                final String url,
                                final GeoDataType dataType,
                                final boolean isDeclutteringEnabled) {
        super(overlayIdentifier, overlayCategoryIdentifier, url, dataType, isDeclutteringEnabled);
    }

    /**
     * BUOY is looked up only as a direct child of geoObjectElementParent, so BUOY elements nested
     * deeper get no listeners.
     */
    @Override
    protected void initGeoObjectElement(final Element geoObjectElementParent,
                                        final GeoDataType dataType) {
        final Element buoyElement = geoObjectElementParent.getChild(E_BUOY);

        // Created once for each call of this method rather than for each buoy, so every buoy
        // parsed through this element reuses it.
        final BuoyBuilder buoyBuilder = GeoDataItemsFactory.createBuoyBuilder();
        
        // Child end listeners fire before the parent element ends, so by the time this runs every
        // field present in the current buoy has already been set.
        buoyElement.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                //STORE buoy in list of parsed objects and then reset its data for further processing
                addParsedGeoObject(buoyBuilder.setGeoDataType(dataType).build());
                // Without this reset, a field missing from one buoy would carry the previous
                // buoy's value into the next one.
                buoyBuilder.reset();
            }
        });
        
        // Values reach the builder as raw strings, including numeric ones such as ELEVATION and
        // TEMP; this loader performs no conversion.
        buoyElement.getChild(E_STATUS).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String status) {
                buoyBuilder.setStatus(status);
            }
        });
        
        buoyElement.getChild(E_TYPE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String type) {
                buoyBuilder.setType(type);
            }
        });
        
        buoyElement.getChild(E_NAME).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String name) {
                buoyBuilder.setName(name);
            }
        });
        
        buoyElement.getChild(E_ELEVATION).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String elevation) {
                buoyBuilder.setElevation(elevation);
            }
        });
        
        buoyElement.getChild(E_DATE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String date) {
                buoyBuilder.setDate(date);
            }
        });
        
        // DATE and TIME arrive as separate elements and are stored separately; nothing here
        // combines them.
        buoyElement.getChild(E_TIME).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String time) {
                buoyBuilder.setTime(time);
            }
        });
        
        buoyElement.getChild(E_TEMP).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String temp) {
                buoyBuilder.setTemp(temp);
            }
        });

        buoyElement.getChild(E_FEELSLIKE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String feelsLike) {
                buoyBuilder.setFeelsLike(feelsLike);
            }
        });

        buoyElement.getChild(E_DEWPT).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String dewpt) {
                buoyBuilder.setDewpt(dewpt);
            }
        });

        buoyElement.getChild(E_HUMIDITY).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String humidity) {
                buoyBuilder.setHumidity(humidity);
            }
        });

        // Each listener runs once per occurrence of its element, so a name repeated inside one
        // buoy calls the setter again.
        buoyElement.getChild(E_WIND_SPD).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String windSpeed) {
                buoyBuilder.setWindSpeed(windSpeed);
            }
        });

        buoyElement.getChild(E_WIND_DIR).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String windDirection) {
                buoyBuilder.setWindDirection(windDirection);
            }
        });

        buoyElement.getChild(E_WIND_VAR).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String windVar) {
                buoyBuilder.setWindVar(windVar);
            }
        });

        buoyElement.getChild(E_GUST_SPD).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String gustSpeed) {
                buoyBuilder.setGustSpeed(gustSpeed);
            }
        });

        buoyElement.getChild(E_PRESSURE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String pressure) {
                buoyBuilder.setPressure(pressure);
            }
        });

        buoyElement.getChild(E_VISIBILITY).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String visibility) {
                buoyBuilder.setVisibility(visibility);
            }
        });

        buoyElement.getChild(E_WATER_TEMP).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String waterTemp) {
                buoyBuilder.setWaterTemp(waterTemp);
            }
        });

        buoyElement.getChild(WAVE_HT).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String waveHt) {
                buoyBuilder.setWaveHt(waveHt);
            }
        });

        buoyElement.getChild(WAVE_PD).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String wavePd) {
                buoyBuilder.setWavePd(wavePd);
            }
        });

        //register listeners to parse current GeoObject's coordinates pair
        registerLongitudeLatitudeListeners(buoyElement, buoyBuilder);
    }

}
