/*
 * Fluent builder contract for PersonalWeatherStation. Every setter returns the builder so calls
 * can chain, and build turns the collected values into a station.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

public interface PersonalWeatherStationBuilder extends GeoObjectBuilder {

	/**
	 * Redeclared with the narrower return type so a chain that starts with an inherited setter can
	 * still reach the station-specific setters.
	 */
	@Override
	public PersonalWeatherStationBuilder setGeoDataType(GeoDataType geoDataType);

	@Override
	public PersonalWeatherStationBuilder setPosition(LatLng position);

	/**
	 * Returns the builder itself so a reset can begin a new chain.
	 */
	@Override
	public PersonalWeatherStationBuilder reset();

	/**
	 * Ends the chain. The shown implementation does not clear its values, so calling reset first
	 * is the way to reuse a builder for a different station.
	 */
	public PersonalWeatherStation build();

	public PersonalWeatherStationBuilder setId(String id);

	public PersonalWeatherStationBuilder setType(String type);

	public PersonalWeatherStationBuilder setElevationFeets(float elevationFeets);

	public PersonalWeatherStationBuilder setUpdatedMillis(long updatedMillis);

	public PersonalWeatherStationBuilder setCity(String city);

	public PersonalWeatherStationBuilder setState(String state);

	public PersonalWeatherStationBuilder setNeighborhood(String neighborhood);

	public PersonalWeatherStationBuilder setTemperatureF(float temperatureFahrenheit);

	public PersonalWeatherStationBuilder setHumidity(int humidity);

	public PersonalWeatherStationBuilder setWindDirection(int windDirection);

	public PersonalWeatherStationBuilder setWindSpeedMph(float windSpeedMph);

	public PersonalWeatherStationBuilder setWindGustMph(float windGustMph);

	public PersonalWeatherStationBuilder setPressureInches(float pressureInches);

	public PersonalWeatherStationBuilder setDewPointF(float dewPointF);

	public PersonalWeatherStationBuilder setRainInches(float rainInches);

	public PersonalWeatherStationBuilder setDailyRainInches(float dailyRainInches);

}
