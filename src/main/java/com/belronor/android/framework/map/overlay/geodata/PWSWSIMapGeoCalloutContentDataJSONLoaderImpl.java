/*
 * Builds the request address for one personal weather station's current conditions and turns the
 * JSON reply into a details object for its map callout. getUrl reads only the first overlay item.
 * It appends the fixed path, the lowercased station type, a colon, the station id and ".json" to
 * the conditions base URL from the overlay data provider settings. parseData fills a fresh details
 * builder from the "current_observation" object, copying only the keys that are present, and
 * returns whatever build() yields; any JSONException is rethrown as JSONParseException.
 */
package com.belronor.android.framework.map.overlay.geodata;

import com.belronor.android.framework.exception.JSONParseException;
import com.belronor.android.framework.exception.ParseException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.PWSDetailsBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.PWSDetailsBuilderFactory;
import com.belronor.android.framework.map.overlay.geodata.model.PersonalWeatherStation;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.overlaydataprovider.WSIMapOverlayDataProviderSettings;
import com.belronor.android.framework.utils.ParserUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class PWSWSIMapGeoCalloutContentDataJSONLoaderImpl extends AbstractWSIMapGeoCalloutContentDataJSONLoader {
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String URL_PATH = "/" + API_KEY + "/conditions_v11/q/";
    private static final String OUTPUT_FORMAT = ".json";

    private static final String A_CURRENT_OBSERVATIONS = "current_observation";
    private static final String A_WEATHER = "weather";
    private static final String A_ICON = "icon";
    private static final String A_FEELS_LIKE_F = "feelslike_f";
    private static final String A_FEELS_LIKE_C = "feelslike_c";
    private static final String A_VISIBILITY_MI = "visibility_mi";
    private static final String A_VISIBILITY_KM = "visibility_km";

    @Override
    protected String getUrl(final WSIMapSettingsManager settingsManager, final List<GeoOverlayItem> overlayItems) {
        final PersonalWeatherStation pws = overlayItems.get(0).getGeoObject().asPersonalWeatherStation();
        // Requires a non-empty list whose first item is a personal weather station. For example,
        // type "PWS" and id "KXYZ1" produce base URL + URL_PATH + "pws:KXYZ1.json".
        return settingsManager.getSettings(WSIMapOverlayDataProviderSettings.class).getPWSConditionsUrl() + URL_PATH + pws.getType().toLowerCase() + ':' + pws.getId() + OUTPUT_FORMAT;
    }

    @Override
    protected Object parseData(final String jsonStr) throws ParseException {
        // The builder is created before parsing, so a reply without "current_observation", or with
        // only some keys, still builds a result with the missing fields left at the builder's
        // defaults.
        final PWSDetailsBuilder pwsDetailsBuilder = PWSDetailsBuilderFactory.createPWSDetailsBuilder();
        try {
            final JSONObject dataJson = new JSONObject(jsonStr);
            if (dataJson.has(A_CURRENT_OBSERVATIONS)) {
                final JSONObject currentObservationsJSON = dataJson.getJSONObject(A_CURRENT_OBSERVATIONS);
                if (currentObservationsJSON.has(A_WEATHER)) {
                    pwsDetailsBuilder.setWeather(currentObservationsJSON.getString(A_WEATHER));
                }
                if (currentObservationsJSON.has(A_ICON)) {
                    pwsDetailsBuilder.setIcon(currentObservationsJSON.getString(A_ICON));
                }
                if (currentObservationsJSON.has(A_FEELS_LIKE_F)) {
                    // Each numeric value is read with getString and handed to
                    // ParserUtils.floatValue, with 0.0f as its second argument.
                    pwsDetailsBuilder.setFeelsLikeTempF(ParserUtils.floatValue(currentObservationsJSON.getString(A_FEELS_LIKE_F), 0.0f));
                }
                if (currentObservationsJSON.has(A_FEELS_LIKE_C)) {
                    pwsDetailsBuilder.setFeelsLikeTempC(ParserUtils.floatValue(currentObservationsJSON.getString(A_FEELS_LIKE_C), 0.0f));
                }
                if (currentObservationsJSON.has(A_VISIBILITY_MI)) {
                    pwsDetailsBuilder.setVisibilityMi(ParserUtils.floatValue(currentObservationsJSON.getString(A_VISIBILITY_MI), 0.0f));
                }
                if (currentObservationsJSON.has(A_VISIBILITY_KM)) {
                    pwsDetailsBuilder.setVisibilityKm(ParserUtils.floatValue(currentObservationsJSON.getString(A_VISIBILITY_KM), 0.0f));
                }
            }
        } catch (JSONException e) {
            // Wrapping keeps the method within its declared ParseException contract.
            throw new JSONParseException(e);
        }
        return pwsDetailsBuilder.build();
    }
}
