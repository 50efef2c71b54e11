/*
 * Stores the twenty-nine measurements of one EWSD storm cell as final float fields and returns
 * each through a getter. The only input is the float array given to the package-private
 * constructor, which is read by fixed position. The position of each value in that array is
 * therefore the whole contract between the code that fills it and this class. Once constructed, no
 * field changes, so one instance can be shared between callers without copying.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Immutable holder of the values given to the builder.
 */
class EWSDStormCellDetailsImpl implements EWSDStormCellDetails {

    /**
     * Each field is filled from one array index, in constructor order, starting at index 0 here
     * and ending at index 28 for the lightning strike total. Adding a field needs a new index in
     * the constructor and a getter on the interface.
     */
    private final float mHotStormIndex;
    private final float mTornadoImpact;
    private final float mHailImpact;
    private final float mWindImpact;
    private final float mLightingImpact;
    private final float mFloodingImpact;
    private final float mMixedLayerCAPE;
    private final float mMixedLayerCIN;
    private final float mMixedLayerLiftedIndex;
    private final float mShear01KM;
    private final float mShear06KM;
    private final float mStmRelativeHelicity03KM;
    private final float mFreezingLevelHeight;
    private final float mEnergyHelicityIndex;
    private final float mVIL;
    private final float mHeightOfMaxDBZ;
    private final float mHeightOf50DBZ;
    private final float mReflectivityAtn20Isotherm;
    private final float mMaxDBZ;
    private final float mMaxHailSize;
    private final float mProbOfSevereHail;
    private final float mProbOfHail;
    private final float mPrecipRate;
    private final float mStormTopAt30DBZ;
    private final float mStormVolume;
    private final float mMesoLowLevelVelocity;
    private final float mMesoMaxGateToGateShear;
    private final float mTVSLowLevelGateToGateShear;
    private final float mTotalCGLightningStrikes;

    /**
     * The array must hold at least 29 entries, or an ArrayIndexOutOfBoundsException is thrown; a
     * null array throws a NullPointerException. Entries past index 28 are ignored. The floats are
     * primitives copied out, so changing the array afterwards does not change this object. Nothing
     * is checked, so NaN or negative values are kept as given.
     */
    EWSDStormCellDetailsImpl(final float[] values) {
        // Each position is fixed: values[2] is always read as the hail impact and values[3] as the
        // wind impact. Swapping two entries in the array therefore swaps the reported measurements
        // with no error.
        mHotStormIndex = values[0];
        mTornadoImpact = values[1];
        mHailImpact = values[2];
        mWindImpact = values[3];
        mLightingImpact = values[4];
        mFloodingImpact = values[5];
        mMixedLayerCAPE = values[6];
        mMixedLayerCIN = values[7];
        mMixedLayerLiftedIndex = values[8];
        mShear01KM = values[9];
        mShear06KM = values[10];
        mStmRelativeHelicity03KM = values[11];
        mFreezingLevelHeight = values[12];
        mEnergyHelicityIndex = values[13];
        mVIL = values[14];
        mHeightOfMaxDBZ = values[15];
        mHeightOf50DBZ = values[16];
        mReflectivityAtn20Isotherm = values[17];
        mMaxDBZ = values[18];
        mMaxHailSize = values[19];
        mProbOfSevereHail = values[20];
        mProbOfHail = values[21];
        mPrecipRate = values[22];
        mStormTopAt30DBZ = values[23];
        mStormVolume = values[24];
        mMesoLowLevelVelocity = values[25];
        mMesoMaxGateToGateShear = values[26];
        mTVSLowLevelGateToGateShear = values[27];
        mTotalCGLightningStrikes = values[28];
    }

    /**
     * Each getter returns the stored value with no conversion or unit change.
     */
    @Override
    public float getHotStormIndex() {
        return mHotStormIndex;
    }

    @Override
    public float getTornadoImpact() {
        return mTornadoImpact;
    }

    @Override
    public float getHailImpact() {
        return mHailImpact;
    }

    @Override
    public float getWindImpact() {
        return mWindImpact;
    }

    @Override
    public float getLightingImpact() {
        return mLightingImpact;
    }

    @Override
    public float getFloodingImpact() {
        return mFloodingImpact;
    }

    @Override
    public float getMixedLayerCAPE() {
        return mMixedLayerCAPE;
    }

    @Override
    public float getMixedLayerCIN() {
        return mMixedLayerCIN;
    }

    @Override
    public float getMixedLayerLiftedIndex() {
        return mMixedLayerLiftedIndex;
    }

    @Override
    public float getShear01KM() {
        return mShear01KM;
    }

    @Override
    public float getShear06KM() {
        return mShear06KM;
    }

    @Override
    public float getStmRelativeHelicity03KM() {
        return mStmRelativeHelicity03KM;
    }

    @Override
    public float getFreezingLevelHeight() {
        return mFreezingLevelHeight;
    }

    @Override
    public float getEnergyHelicityIndex() {
        return mEnergyHelicityIndex;
    }

    @Override
    public float getVIL() {
        return mVIL;
    }

    @Override
    public float getHeightOfMaxDBZ() {
        return mHeightOfMaxDBZ;
    }

    @Override
    public float getHeightOf50DBZ() {
        return mHeightOf50DBZ;
    }

    @Override
    public float getReflectivityAtn20Isotherm() {
        return mReflectivityAtn20Isotherm;
    }

    @Override
    public float getMaxDBZ() {
        return mMaxDBZ;
    }

    @Override
    public float getMaxHailSize() {
        return mMaxHailSize;
    }

    @Override
    public float getProbOfSevereHail() {
        return mProbOfSevereHail;
    }

    @Override
    public float getProbOfHail() {
        return mProbOfHail;
    }

    @Override
    public float getPrecipRate() {
        return mPrecipRate;
    }

    @Override
    public float getStormTopAt30DBZ() {
        return mStormTopAt30DBZ;
    }

    @Override
    public float getStormVolume() {
        return mStormVolume;
    }

    @Override
    public float getMesoLowLevelVelocity() {
        return mMesoLowLevelVelocity;
    }

    @Override
    public float getMesoMaxGateToGateShear() {
        return mMesoMaxGateToGateShear;
    }

    @Override
    public float getTVSLowLevelGateToGateShear() {
        return mTVSLowLevelGateToGateShear;
    }

    @Override
    public float getTotalCGLightningStrikes() {
        return mTotalCGLightningStrikes;
    }
}
