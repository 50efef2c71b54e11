/*
 * A mutable, chainable builder that collects the weather fields and copies them into a new details
 * object on each build call.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

class PWSDetailsBuilderImpl implements PWSDetailsBuilder {

    /**
     * Fields that are never set stay at their defaults, which is null for the strings and 0 for
     * the floats.
     */
    private String mWeather;
    private String mIcon;
    
    /**
     * The two units are stored separately and never converted, so setting only the Fahrenheit
     * value leaves Celsius at 0.
     */
    private float mFeelsLikeTempF;
    private float mFeelsLikeTempC;
    
    private float mVisibilityMi;
    private float mVisibilityKm;
    
    @Override
    public PWSDetails build() {
        // Each call creates a new details object from the current field values. The builder can
        // then be reused, and later setter calls do not change details already built.
        return new PWSDetailsImpl(mWeather, 
                mIcon, 
                mFeelsLikeTempF, 
                mFeelsLikeTempC, 
                mVisibilityMi, 
                mVisibilityKm);
    }

    @Override
    public PWSDetailsBuilder setWeather(String weather) {
        mWeather = weather;
        return this;
    }

    @Override
    public PWSDetailsBuilder setIcon(String icon) {
        mIcon = icon;
        return this;
    }

    @Override
    public PWSDetailsBuilder setFeelsLikeTempF(float feelsLikeTempF) {
        mFeelsLikeTempF = feelsLikeTempF;
        return this;
    }

    @Override
    public PWSDetailsBuilder setFeelsLikeTempC(float feelsLikeTempC) {
        mFeelsLikeTempC = feelsLikeTempC;
        return this;
    }

    @Override
    public PWSDetailsBuilder setVisibilityMi(float visibilityMi) {
        mVisibilityMi = visibilityMi;
        return this;
    }

    @Override
    public PWSDetailsBuilder setVisibilityKm(float visibilityKm) {
        mVisibilityKm = visibilityKm;
        return this;
    } 

}
