/*
 * Read-only view of 29 float figures. Because 0 serves both as a real value and as the mark of an
 * unsent one, a caller cannot tell the two apart.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Details of one EWSD storm cell as the services send them for its callout: the threat impacts,
 * the environment around the cell and its radar and lightning figures. A value the services did
 * not send is 0.
 */
public interface EWSDStormCellDetails {

    /**
     * The getters pair one to one by name with the setters of EWSDStormCellDetailsBuilder, which
     * fills them.
     */
    float getHotStormIndex();

    float getTornadoImpact();

    float getHailImpact();

    float getWindImpact();

    float getLightingImpact();

    float getFloodingImpact();

    float getMixedLayerCAPE();

    float getMixedLayerCIN();

    float getMixedLayerLiftedIndex();

    float getShear01KM();

    float getShear06KM();

    float getStmRelativeHelicity03KM();

    float getFreezingLevelHeight();

    float getEnergyHelicityIndex();

    float getVIL();

    float getHeightOfMaxDBZ();

    float getHeightOf50DBZ();

    float getReflectivityAtn20Isotherm();

    float getMaxDBZ();

    float getMaxHailSize();

    float getProbOfSevereHail();

    float getProbOfHail();

    float getPrecipRate();

    float getStormTopAt30DBZ();

    float getStormVolume();

    float getMesoLowLevelVelocity();

    float getMesoMaxGateToGateShear();

    float getTVSLowLevelGateToGateShear();

    /**
     * Kept as a float like every other value here, even though a strike count is a whole number.
     */
    float getTotalCGLightningStrikes();

}
