/*
 * Fluent builder contract for Buoy objects in which every setter returns the builder, so calls
 * chain. Position and data type come from the shared geo object setters, all observation fields
 * are Strings matching the Buoy getters, and reset and build finish or restart an assembly.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

public interface BuoyBuilder extends GeoObjectBuilder {
    BuoyBuilder setPosition(LatLng position);
    BuoyBuilder setGeoDataType(GeoDataType dataType);

    BuoyBuilder setStatus(String status);
    BuoyBuilder setType(String type);
    BuoyBuilder setName(String name);
    BuoyBuilder setElevation(String elevation);

    BuoyBuilder setTime(String time);
    BuoyBuilder setDate(String date);
    BuoyBuilder setTemp(String temp);
    BuoyBuilder setFeelsLike(String feelsLike);

    BuoyBuilder setDewpt(String dewpt);
    BuoyBuilder setHumidity(String humidity);
    BuoyBuilder setWindDirection(String windDirection);
    BuoyBuilder setWindSpeed(String windSpeed);
    BuoyBuilder setWindVar(String windVar);
    BuoyBuilder setGustSpeed(String gustSpeed);
    BuoyBuilder setPressure(String pressure);

    BuoyBuilder setVisibility(String visibility);
    BuoyBuilder setWaterTemp(String waterTemp);
    BuoyBuilder setWaveHt(String waveHt);
    BuoyBuilder setWavePd(String wavePd);

    BuoyBuilder reset();
    Buoy build();
}
