/*
 * Keeps each detail value in its own float field, fills the fields through chained setters and
 * copies them into a new EWSDStormCellDetailsImpl on build. reset writes 0 to every field, the
 * same value a new builder starts with, so one builder can fill many details in turn. The fields
 * are plain and not synchronized, so sharing one builder across threads needs outside locking.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Mutable builder. Values not set stay 0 in the built details.
 */
class EWSDStormCellDetailsBuilderImpl implements EWSDStormCellDetailsBuilder {

    /**
     * Java starts each float field at 0, which matches the details' rule that an unsent value is
     * 0.
     */
    private float mHotStormIndex;
    private float mTornadoImpact;
    private float mHailImpact;
    private float mWindImpact;
    private float mLightingImpact;
    private float mFloodingImpact;
    /**
     * The fields follow the getter order of EWSDStormCellDetails, the same order in which build
     * writes them.
     */
    private float mMixedLayerCAPE;
    private float mMixedLayerCIN;
    private float mMixedLayerLiftedIndex;
    private float mShear01KM;
    private float mShear06KM;
    private float mStmRelativeHelicity03KM;
    private float mFreezingLevelHeight;
    private float mEnergyHelicityIndex;
    private float mVIL;
    private float mHeightOfMaxDBZ;
    private float mHeightOf50DBZ;
    private float mReflectivityAtn20Isotherm;
    private float mMaxDBZ;
    private float mMaxHailSize;
    private float mProbOfSevereHail;
    private float mProbOfHail;
    private float mPrecipRate;
    private float mStormTopAt30DBZ;
    private float mStormVolume;
    private float mMesoLowLevelVelocity;
    private float mMesoMaxGateToGateShear;
    private float mTVSLowLevelGateToGateShear;
    /**
     * This is the last field; a new value added after it must also be appended to build and to
     * reset.
     */
    private float mTotalCGLightningStrikes;

    /**
     * Each setter overwrites its field with no check, so negative values, NaN and infinity are
     * stored as given, and then returns this for chaining.
     */
    @Override
    public EWSDStormCellDetailsBuilder setHotStormIndex(final float value) {
        mHotStormIndex = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setTornadoImpact(final float value) {
        mTornadoImpact = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setHailImpact(final float value) {
        mHailImpact = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setWindImpact(final float value) {
        mWindImpact = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setLightingImpact(final float value) {
        mLightingImpact = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setFloodingImpact(final float value) {
        mFloodingImpact = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setMixedLayerCAPE(final float value) {
        mMixedLayerCAPE = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setMixedLayerCIN(final float value) {
        mMixedLayerCIN = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setMixedLayerLiftedIndex(final float value) {
        mMixedLayerLiftedIndex = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setShear01KM(final float value) {
        mShear01KM = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setShear06KM(final float value) {
        mShear06KM = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setStmRelativeHelicity03KM(final float value) {
        mStmRelativeHelicity03KM = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setFreezingLevelHeight(final float value) {
        mFreezingLevelHeight = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setEnergyHelicityIndex(final float value) {
        mEnergyHelicityIndex = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setVIL(final float value) {
        mVIL = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setHeightOfMaxDBZ(final float value) {
        mHeightOfMaxDBZ = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setHeightOf50DBZ(final float value) {
        mHeightOf50DBZ = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setReflectivityAtn20Isotherm(final float value) {
        mReflectivityAtn20Isotherm = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setMaxDBZ(final float value) {
        mMaxDBZ = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setMaxHailSize(final float value) {
        mMaxHailSize = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setProbOfSevereHail(final float value) {
        mProbOfSevereHail = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setProbOfHail(final float value) {
        mProbOfHail = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setPrecipRate(final float value) {
        mPrecipRate = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setStormTopAt30DBZ(final float value) {
        mStormTopAt30DBZ = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setStormVolume(final float value) {
        mStormVolume = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setMesoLowLevelVelocity(final float value) {
        mMesoLowLevelVelocity = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setMesoMaxGateToGateShear(final float value) {
        mMesoMaxGateToGateShear = value;
        return this;
    }

    @Override
    public EWSDStormCellDetailsBuilder setTVSLowLevelGateToGateShear(final float value) {
        mTVSLowLevelGateToGateShear = value;
        return this;
    }

    /**
     * The setters are independent: any subset, called in any order, gives the same result, with
     * unset values left at 0.
     */
    @Override
    public EWSDStormCellDetailsBuilder setTotalCGLightningStrikes(final float value) {
        mTotalCGLightningStrikes = value;
        return this;
    }

    /**
     * Build reads the fields but does not change them, so calling it twice gives two details
     * objects with equal values.
     */
    @Override
    public EWSDStormCellDetails build() {
        // The constructor receives the values by position only: index 0 is the hot storm index and
        // index 28 is the lightning strike count. A field inserted anywhere except the matching
        // index would shift every later value onto the wrong getter. A fresh array is made on each
        // call, so later setter calls cannot reach details already built.
        return new EWSDStormCellDetailsImpl(new float[] {
                mHotStormIndex,
                mTornadoImpact,
                mHailImpact,
                mWindImpact,
                mLightingImpact,
                mFloodingImpact,
                mMixedLayerCAPE,
                mMixedLayerCIN,
                mMixedLayerLiftedIndex,
                mShear01KM,
                mShear06KM,
                mStmRelativeHelicity03KM,
                mFreezingLevelHeight,
                mEnergyHelicityIndex,
                mVIL,
                mHeightOfMaxDBZ,
                mHeightOf50DBZ,
                mReflectivityAtn20Isotherm,
                mMaxDBZ,
                mMaxHailSize,
                mProbOfSevereHail,
                mProbOfHail,
                mPrecipRate,
                mStormTopAt30DBZ,
                mStormVolume,
                mMesoLowLevelVelocity,
                mMesoMaxGateToGateShear,
                mTVSLowLevelGateToGateShear,
                mTotalCGLightningStrikes
        });
    }

    /**
     * Returns the builder to its new state, which keeps the previous cell's values out of the next
     * one when a response leaves them out.
     */
    @Override
    public EWSDStormCellDetailsBuilder reset() {
        // Zeroes the fields in declaration order, so a missing line is easy to spot when a field
        // is added.
        mHotStormIndex = 0;
        mTornadoImpact = 0;
        mHailImpact = 0;
        mWindImpact = 0;
        mLightingImpact = 0;
        mFloodingImpact = 0;
        mMixedLayerCAPE = 0;
        mMixedLayerCIN = 0;
        mMixedLayerLiftedIndex = 0;
        mShear01KM = 0;
        mShear06KM = 0;
        mStmRelativeHelicity03KM = 0;
        mFreezingLevelHeight = 0;
        mEnergyHelicityIndex = 0;
        mVIL = 0;
        mHeightOfMaxDBZ = 0;
        mHeightOf50DBZ = 0;
        mReflectivityAtn20Isotherm = 0;
        mMaxDBZ = 0;
        mMaxHailSize = 0;
        mProbOfSevereHail = 0;
        mProbOfHail = 0;
        mPrecipRate = 0;
        mStormTopAt30DBZ = 0;
        mStormVolume = 0;
        mMesoLowLevelVelocity = 0;
        mMesoMaxGateToGateShear = 0;
        mTVSLowLevelGateToGateShear = 0;
        mTotalCGLightningStrikes = 0;
        // Returns this so that reset can start a new chain, for example
        // reset().setHailImpact(2f).build().
        return this;
    }
}
