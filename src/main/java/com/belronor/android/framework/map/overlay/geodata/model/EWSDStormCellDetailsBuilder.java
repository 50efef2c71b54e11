/*
 * Fills an EWSDStormCellDetails one value at a time. Each setter writes the value read by the
 * getter of the same name, and setting a value twice keeps the last one. A typical use sets the
 * values a response holds, calls build, then calls reset before the next cell.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Mutable builder of storm cell details; every setter returns this so calls can be chained.
 */
public interface EWSDStormCellDetailsBuilder {

    /**
     * The setters follow the same order as the getters in EWSDStormCellDetails.
     */
    EWSDStormCellDetailsBuilder setHotStormIndex(float value);

    EWSDStormCellDetailsBuilder setTornadoImpact(float value);

    EWSDStormCellDetailsBuilder setHailImpact(float value);

    EWSDStormCellDetailsBuilder setWindImpact(float value);

    EWSDStormCellDetailsBuilder setLightingImpact(float value);

    EWSDStormCellDetailsBuilder setFloodingImpact(float value);

    EWSDStormCellDetailsBuilder setMixedLayerCAPE(float value);

    EWSDStormCellDetailsBuilder setMixedLayerCIN(float value);

    EWSDStormCellDetailsBuilder setMixedLayerLiftedIndex(float value);

    /**
     * Values are taken as they come; ranges and units are left to the caller.
     */
    EWSDStormCellDetailsBuilder setShear01KM(float value);

    EWSDStormCellDetailsBuilder setShear06KM(float value);

    EWSDStormCellDetailsBuilder setStmRelativeHelicity03KM(float value);

    EWSDStormCellDetailsBuilder setFreezingLevelHeight(float value);

    EWSDStormCellDetailsBuilder setEnergyHelicityIndex(float value);

    EWSDStormCellDetailsBuilder setVIL(float value);

    EWSDStormCellDetailsBuilder setHeightOfMaxDBZ(float value);

    EWSDStormCellDetailsBuilder setHeightOf50DBZ(float value);

    EWSDStormCellDetailsBuilder setReflectivityAtn20Isotherm(float value);

    EWSDStormCellDetailsBuilder setMaxDBZ(float value);

    EWSDStormCellDetailsBuilder setMaxHailSize(float value);

    EWSDStormCellDetailsBuilder setProbOfSevereHail(float value);

    EWSDStormCellDetailsBuilder setProbOfHail(float value);

    EWSDStormCellDetailsBuilder setPrecipRate(float value);

    EWSDStormCellDetailsBuilder setStormTopAt30DBZ(float value);

    EWSDStormCellDetailsBuilder setStormVolume(float value);

    EWSDStormCellDetailsBuilder setMesoLowLevelVelocity(float value);

    EWSDStormCellDetailsBuilder setMesoMaxGateToGateShear(float value);

    EWSDStormCellDetailsBuilder setTVSLowLevelGateToGateShear(float value);

    /**
     * Takes a float like the other values, so a whole count is passed as one.
     */
    EWSDStormCellDetailsBuilder setTotalCGLightningStrikes(float value);

    /**
     * Each build makes new details from the current values, so the builder can be reused.
     */
    EWSDStormCellDetails build();

    /**
     * Sets every value back to 0.
     */
    EWSDStormCellDetailsBuilder reset();

}
