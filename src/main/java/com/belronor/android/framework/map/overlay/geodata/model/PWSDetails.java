/*
 * Weather details: the weather text, an icon, and the feels-like temperature and visibility, each
 * in two units.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

public interface PWSDetails {
    
    String getWeather();
    
    String getIcon();
    
    float getFeelsLikeTempF();
    float getFeelsLikeTempC();

    float getVisibilityMi();
    float getVisibilityKm();
}
