/*
 * Holds weather details that are set once in the package-private constructor. The class exposes
 * only getters, so the values stay as the builder passed them.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

class PWSDetailsImpl implements PWSDetails {
    
    private String mWeather;
    private String mIcon;
    private float mFeelsLikeTempF;
    private float mFeelsLikeTempC;
    private float mVisibilityMi;
    private float mVisibilityKm;
    
    /**
     * The arguments are stored as given, with no conversion between the Fahrenheit and Celsius or
     * mile and kilometre pairs, and no null checks on the strings.
     */
    PWSDetailsImpl(String weather, String icon, float feelsLikeTempF, float feelsLikeTempC,
                        float visibilityMi, float visibilityKm) {
        mWeather = weather;
        mIcon = icon;
        mFeelsLikeTempF = feelsLikeTempF;
        mFeelsLikeTempC = feelsLikeTempC;
        mVisibilityMi = visibilityMi;
        mVisibilityKm = visibilityKm;
    }

    @Override
    public String getWeather() {
        return mWeather;
    }

    @Override
    public String getIcon() {
        return mIcon;
    }

    @Override
    public float getFeelsLikeTempF() {
        return mFeelsLikeTempF;
    }

    @Override
    public float getFeelsLikeTempC() {
        return mFeelsLikeTempC;
    }

    @Override
    public float getVisibilityMi() {
        return mVisibilityMi;
    }

    @Override
    public float getVisibilityKm() {
        return mVisibilityKm;
    }

}
