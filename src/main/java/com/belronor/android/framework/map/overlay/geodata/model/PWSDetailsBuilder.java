/*
 * A fluent builder for PWS details. Each setter returns the builder so calls can be chained, and
 * build produces the details from the values set so far.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

public interface PWSDetailsBuilder {
    
    PWSDetails build();
    
    PWSDetailsBuilder setWeather(String weather);
    
    PWSDetailsBuilder setIcon(String icon);
    
    PWSDetailsBuilder setFeelsLikeTempF(float feelsLikeTempF);
    PWSDetailsBuilder setFeelsLikeTempC(float feelsLikeTempC);
    
    PWSDetailsBuilder setVisibilityMi(float visibilityMi);
    PWSDetailsBuilder setVisibilityKm(float visibilityKm);
    
}
