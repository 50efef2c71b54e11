/*
 * Read-only view of one buoy observation at a single map point, with each reading, from identity
 * and weather to water and wave data, exposed as a String.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

public interface Buoy extends SinglePointGeoObject {
    String getStatus();
    String getType();
    String getName();
    String getElevation();

    String getTime();
    String getDate();
    String getTemp();
    String getFeelsLike();

    String getDewpt();
    String getHumidity();
    String getWindDirection();
    String getWindSpeed();
    String getWindVar();
    String getGustSpeed();
    String getPressure();

    String getVisibility();
    String getWaterTemp();
    String getWaveHt();
    String getWavePd();
}
