/*
 * Downloads station JSON from a URL, turns each entry under "conds" into a personal weather
 * station item, and publishes the items as a declutterable collection. loadGeoObjects does all the
 * work in one pass. It fetches and parses the text, then validates each station's fields and
 * copies them into one reused station builder. Each built item goes into a collection builder, and
 * at the end the collection is built and prepared for decluttering. getGeoObjects only returns the
 * result of the last load that finished, so it must be called after loadGeoObjects.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.JSONParseException;
import com.belronor.android.framework.exception.ParseException;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.DeclutterableGeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.DeclutterableGeoDataCollectionBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.PersonalWeatherStationBuilder;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.ServerConnectivityUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PWSLoaderImpl implements GeoObjectsLoader {

	private static final String TAG = PWSLoaderImpl.class.getSimpleName();
	
	private static final String A_PWS_OBJECTS = "conds";
	private static final String A_TYPE = "type";
	private static final String A_ID = "id";
	private static final String A_ADM1 = "adm1";
	private static final String A_ADM2 = "adm2";
	private static final String A_NEIGHBORHOOD = "neighborhood";
	private static final String A_HUMIDITY = "humidity";
	private static final String A_WIND_DIRECTION = "winddir";
	private static final String A_WIND_SPEED_MPH = "windspeedmph";
	private static final String A_WIND_GUST_MPH = "windgustmph";
	private static final String A_ELEVATION = "elev";
	private static final String A_LATITUDE = "lat";
	private static final String A_LONGITUDE = "lon";
	private static final String A_TEMPERATURE_F = "tempf";
	private static final String A_PRESSURE_INCHES = "baromin";
	private static final String A_DEW_POINT_TEMP_F = "dewptf";
	private static final String A_RAIN_AMOUNT_INCHES = "rainin";
	private static final String A_DAILY_RAIN_AMOUNT_INCHES = "dailyrainin";
	private static final String A_UPDATED_TIME = "updated";
	
	/**
	 * A JSON null read through getString comes back as the word "null", so the trimmed
	 * neighborhood text is compared against this.
	 */
	private static final String NULL_STR = "null";
	
	/**
	 * Accepted temperature range in Fahrenheit, whose lower bound is absolute zero. A reading of
	 * -500 or 250 drops the whole station, while dew points only need to clear the lower bound.
	 */
	private static final float TEMP_F_MIN = -459.67f;
	private static final float TEMP_F_MAX = 200.0f;
	/**
	 * Valid humidity percent range; a value outside it is stored as 0 rather than skipped.
	 */
	private static final int HUMIDITY_MIN = 0;
	private static final int HUMIDITY_MAX = 100;
	
	private final String mOverlayIdentifier;
	private final String mOverlayCategoryIdentifier;
	private final String mUrl;
	private final GeoDataType mDataType;
	private final boolean mDeclutteringEnabled;
	
	/**
	 * Assigned only at the end of a load that finishes without error, so a failed load leaves the
	 * previous collection in place; null before any load.
	 */
	private DeclutterableGeoDataCollection mGeoObjects;
	
	PWSLoaderImpl(String overlayIdentifier,
			      String overlayCategoryIdentifier,
			      String url,
			      GeoDataType dataType,
			      boolean isDeclutteringEnabled) {
		mOverlayIdentifier = overlayIdentifier;
		mOverlayCategoryIdentifier = overlayCategoryIdentifier;
		mUrl = url;
		mDataType = dataType;
		mDeclutteringEnabled = isDeclutteringEnabled;
	}

	@Override
	public void loadGeoObjects() throws ParseException, ConnectionException {
        try {
            // The whole body is read as UTF-8 text before parsing. Malformed JSON, or a missing
            // required key below, ends in the catch as JSONParseException and abandons every
            // station of this load.
            JSONObject pwsDataJson = new JSONObject(ServerConnectivityUtils.loadResourceAsString(mUrl, "UTF-8"));

            JSONObject pwsJsonObjects = pwsDataJson.getJSONObject(A_PWS_OBJECTS);
            
            // Stations are keyed by name rather than held in an array. names() gives null when the
            // object has no keys; the loop is then skipped and an empty collection is still built.
            JSONArray pwsJsonObjectNames = pwsJsonObjects.names();

            DeclutterableGeoDataCollectionBuilder geoDataCollectionBuilder = GeoDataItemsFactory.createDeclutterableGeoDataCollectionBuilder();
            
            if (null != pwsJsonObjectNames) {

                // One builder is reused for all stations and reset after each build.
                PersonalWeatherStationBuilder pwsGeoObjectBuilder = GeoDataItemsFactory.createPersonalWeatherStationBuilder();
            	for (int i = 0; i < pwsJsonObjectNames.length() ; i++) {
            		
                	JSONObject pwsJsonObject = pwsJsonObjects.getJSONObject(pwsJsonObjectNames.getString(i));
                	
                	// Stations with no temperature, or one outside the accepted range, are left
                	// out entirely. The check comes before anything is put into the builder, so a
                	// skipped station leaves no values behind.
                	if (pwsJsonObject.has(A_TEMPERATURE_F)) {
                		
                		float tempF = (float)pwsJsonObject.getDouble(A_TEMPERATURE_F);
                		if (!((TEMP_F_MIN > tempF) || (TEMP_F_MAX < tempF))) {
                		
                			pwsGeoObjectBuilder.setTemperatureF(tempF);
                			
                			// type, id, lat, lon, adm1, elev and updated are read with throwing
                			// getters, so a kept station missing any of them aborts the load.
                			String type = pwsJsonObject.getString(A_TYPE).trim();
                			pwsGeoObjectBuilder.setType(type).
                							    setId(pwsJsonObject.getString(A_ID)).
                							    setPosition(new LatLng(pwsJsonObject.getDouble(A_LATITUDE),
                							    					   pwsJsonObject.getDouble(A_LONGITUDE)));
                			
                			String adm1Str = pwsJsonObject.getString(A_ADM1).trim();
                			
                			// Buoys carry city and state together in adm1, so "Harbor, XY" gives
                			// city "Harbor" and state "XY". With no comma the whole text becomes
                			// the city and no state is set.
                			if ("BUOY".equals(type)) {
                				
                				String[] adm1Tokens = adm1Str.split(",");
            					if (1 < adm1Tokens.length) {
            						pwsGeoObjectBuilder.setCity(adm1Tokens[0].trim())
            										   .setState(adm1Tokens[1].trim());
            					} else {
            						pwsGeoObjectBuilder.setCity(adm1Str);
            					}
                				
                			} else {
                				// Other types take the state from adm2 when it is present,
                				// otherwise null.
                				pwsGeoObjectBuilder.setCity(adm1Str)
                								   .setState(pwsJsonObject.has(A_ADM2) ? pwsJsonObject.getString(A_ADM2).trim() : null);  
                			}
                			
                			if (pwsJsonObject.has(A_NEIGHBORHOOD)) {
                				String neighborhoodStr = pwsJsonObject.getString(A_NEIGHBORHOOD).trim();                				
                				if (!NULL_STR.equals(neighborhoodStr)) {
                					pwsGeoObjectBuilder.setNeighborhood(neighborhoodStr);
                				}
                			}
                			
                			if (pwsJsonObject.has(A_HUMIDITY)) {
                				// The value is read as text and parsed with 0 as the fallback, so
                				// both numbers and numeric strings are accepted. A humidity of 150
                				// or -5 is stored as 0.
                				int humidity = ParserUtils.intValue(pwsJsonObject.getString(A_HUMIDITY).trim(),0);
                				if ((HUMIDITY_MIN > humidity) || (HUMIDITY_MAX < humidity)) {
                					humidity = 0;
                				}
                				pwsGeoObjectBuilder.setHumidity(humidity);
                			}
                			
                			// Only non-negative directions are set. For speed, gust, pressure and
                			// rain only positive amounts are set, so a zero or negative reading
                			// leaves that field unset.
                			if (pwsJsonObject.has(A_WIND_DIRECTION)) {
                				int windDirection = ParserUtils.intValue(pwsJsonObject.getString(A_WIND_DIRECTION).trim(),0);
                				if (0 <= windDirection) {
                					pwsGeoObjectBuilder.setWindDirection(windDirection);
                				}
                			}
                			
                			if (pwsJsonObject.has(A_WIND_SPEED_MPH)) {
                				float windSpeedMph = ParserUtils.floatValue(pwsJsonObject.getString(A_WIND_SPEED_MPH).trim(),0.0f);
                				if (0.0f < windSpeedMph) {
                					pwsGeoObjectBuilder.setWindSpeedMph(windSpeedMph);
                				}
                			}
                			
                			if (pwsJsonObject.has(A_WIND_GUST_MPH)) {
                				float windGustMph = ParserUtils.floatValue(pwsJsonObject.getString(A_WIND_GUST_MPH).trim(),0.0f);
                				if (0.0f < windGustMph) {
                					pwsGeoObjectBuilder.setWindGustMph(windGustMph);
                				}
                			}
                			
                			float elevation = (float)pwsJsonObject.getDouble(A_ELEVATION);
                			// Negative elevations are clamped, so -12.5 is stored as 0.
                			pwsGeoObjectBuilder.setElevationFeets(Math.max(0.0f,elevation));
                			
                			if (pwsJsonObject.has(A_PRESSURE_INCHES)) {
                				float pressureInches = ParserUtils.floatValue(pwsJsonObject.getString(A_PRESSURE_INCHES).trim(),0.0f);
                				if (0.0f < pressureInches) {
                					pwsGeoObjectBuilder.setPressureInches(pressureInches);
                				}
                			}
                			
                			if (pwsJsonObject.has(A_DEW_POINT_TEMP_F)) {
                				float dewPointF = ParserUtils.floatValue(pwsJsonObject.getString(A_DEW_POINT_TEMP_F).trim(),0.0f);
                				if (TEMP_F_MIN <= dewPointF) {
                					pwsGeoObjectBuilder.setDewPointF(dewPointF);
                				}
                			}
                			
                			if (pwsJsonObject.has(A_RAIN_AMOUNT_INCHES)) {
                				float rainAmountInches = ParserUtils.floatValue(pwsJsonObject.getString(A_RAIN_AMOUNT_INCHES).trim(),0.0f);
                				if (0.0f < rainAmountInches) {
                					pwsGeoObjectBuilder.setRainInches(rainAmountInches);
                				}
                			}
                			
                			if (pwsJsonObject.has(A_DAILY_RAIN_AMOUNT_INCHES)) {
                				float dailyRainAmountInches = ParserUtils.floatValue(pwsJsonObject.getString(A_DAILY_RAIN_AMOUNT_INCHES).trim(),0.0f);
                				if (0.0f < dailyRainAmountInches) {
                					pwsGeoObjectBuilder.setDailyRainInches(dailyRainAmountInches);
                				}
                			}
        					
                			// The feed gives seconds and this multiplies them into milliseconds in
                			// long arithmetic, so 1234 becomes 1234000.
                			pwsGeoObjectBuilder.setUpdatedMillis(pwsJsonObject.getLong(A_UPDATED_TIME) * 1000);
        		
                			// The overlay's data type is stamped on each item just before it is
                			// built.
                			geoDataCollectionBuilder.addGeoObject(pwsGeoObjectBuilder.setGeoDataType(mDataType).build());
                			
                			// The optional setters above are skipped when a value is missing.
                			// Without this reset, one station's neighborhood, humidity or wind
                			// would carry into the next.
                			pwsGeoObjectBuilder.reset();
                		}
                	}
            	}	
            }
            
            // Collection-level settings are applied only after all stations have been added.
            mGeoObjects = geoDataCollectionBuilder.setOverlayIdentifier(mOverlayIdentifier)
    											  .setOverlayCategoryIdentifier(mOverlayCategoryIdentifier)
    											  .setDataType(mDataType)
    											  .setDeclutteringEnabled(mDeclutteringEnabled)
    											  .build();
            
            // Runs once on the finished collection, after it has already been stored in the field.
            mGeoObjects.prepareDecluttering();
            
        } catch (JSONException jsone) {
            throw new JSONParseException(jsone);
        }    

	}

	@Override
	public GeoDataCollection getGeoObjects() {
		return mGeoObjects;
	}

}
