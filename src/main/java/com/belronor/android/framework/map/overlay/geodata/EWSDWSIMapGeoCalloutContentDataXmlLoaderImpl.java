/*
 * Loads details of a single storm cell. The request URL is built from the services settings and
 * the storm id of the first overlay item. The XML reply is parsed with Android's SAX element
 * listeners: each Cell element directly under the StormCells root has its attributes copied into
 * one shared builder when the element starts. When the element ends, the builder produces the
 * details object and is reset. If several Cell elements arrive, each end overwrites the stored
 * result, so the last one wins. If no Cell is seen, the parse result stays null.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCellDetails;
import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCellDetailsBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCellDetailsBuilderFactory;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.utils.ParserUtils;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

class EWSDWSIMapGeoCalloutContentDataXmlLoaderImpl extends AbstractWSIMapGeoCalloutContentDataXmlLoaderImpl {

    /**
     * The E_ constants are element names; the A_ constants below are attribute names read from
     * each Cell element.
     */
    private static final String E_STORM_CELLS = "StormCells";
    private static final String E_CELL = "Cell";

    private static final String A_HS = "hs";
    private static final String A_TP = "tp";
    private static final String A_HP = "hp";
    private static final String A_WP = "wp";
    private static final String A_LP = "lp";
    private static final String A_FP = "fp";
    private static final String A_MC = "mc";
    private static final String A_MN = "mn";
    private static final String A_MI = "mi";
    private static final String A_S1 = "s1";
    private static final String A_S6 = "s6";
    private static final String A_H3 = "h3";
    private static final String A_FH = "fh";
    private static final String A_EH = "eh";
    private static final String A_VIL = "vil";
    private static final String A_HZ = "hz";
    private static final String A_H5 = "h5";
    private static final String A_R2 = "r2";
    private static final String A_MZ = "mz";
    private static final String A_MH = "mh";
    private static final String A_POSH = "posh";
    private static final String A_POH = "poh";
    private static final String A_PRATE = "prate";
    private static final String A_ETOP = "etop";
    private static final String A_SV = "sv";
    private static final String A_MV = "mv";
    private static final String A_MG = "mg";
    private static final String A_T1 = "t1";
    private static final String A_CT = "ct";

    /**
     * Appended after the storm id. For services URL U, service id S and storm id 42, the URL is U
     * + S + "/42/stormcells.xml". No separator is inserted between U and S, so any needed slash
     * must already be part of U.
     */
    private static final String STORM_CELL_DETAILS_REQUEST_URL_SUFFIX = "/stormcells.xml";

    @Override
    protected String getLoadDataURL(final WSIMapSettingsManager settingsManager, final List<GeoOverlayItem> overlayItems) {
        final WSIMapServicesSettings servicesSettings = settingsManager.getSettings(WSIMapServicesSettings.class);
        final String serviceUrl = servicesSettings.getServicesUrl();
        final String servicesId = servicesSettings.getServiceId();
        // TextUtils.isEmpty treats null and "" alike, so a missing URL or service id fails here
        // before any URL is assembled.
        if (TextUtils.isEmpty(serviceUrl) || TextUtils.isEmpty(servicesId)) {
            throw new IllegalArgumentException("Service URL and service ID can't be empty: serviceUrl = " + serviceUrl + "; servicesId = " + servicesId);
        }

        // Only the first overlay item is used, and its geo object must be a storm cell; an empty
        // list throws IndexOutOfBoundsException.
        return serviceUrl + servicesId + "/" + overlayItems.get(0).getGeoObject().asStormCellBase().getStormId() + STORM_CELL_DETAILS_REQUEST_URL_SUFFIX;
    }

    @Override
    protected XmlDataParser createXmlDataParser() {
        // A new parser is created on each call, so one load's stored result never leaks into
        // another load.
        return new EWSDXmlDataParserImpl();
    }

    private static class EWSDXmlDataParserImpl implements XmlDataParser {

        /**
         * Written only by the Cell end listener; it remains null until the first Cell element
         * closes.
         */
        private EWSDStormCellDetails mStormCellDetails;

        @Override
        public Object getParseResult() {
            return mStormCellDetails;
        }

        @Override
        public ContentHandler getDataContentHandler() {
            // getChild matches Cell elements only as direct children of StormCells; Cell elements
            // nested anywhere else are ignored.
            final RootElement root = new RootElement(E_STORM_CELLS);
            final Element cellElement = root.getChild(E_CELL);

            // One builder per content handler, captured by the listener and reused for every Cell
            // in the document.
            final EWSDStormCellDetailsBuilder builder = EWSDStormCellDetailsBuilderFactory.createEWSDStormCellDetailsBuilder();

            cellElement.setElementListener(new ElementListener() {
                @Override
                public void end() {
                    // The details are built before the reset, and the reset clears the builder so
                    // the next Cell starts from fresh builder state.
                    mStormCellDetails = builder.build();
                    builder.reset();
                }

                @Override
                public void start(final Attributes attributes) {
                    // Every attribute, including the lightning strike count, goes through the same
                    // float conversion with 0 passed as the fallback value.
                    builder.setHotStormIndex(ParserUtils.floatValue(attributes.getValue(A_HS), 0));
                    builder.setTornadoImpact(ParserUtils.floatValue(attributes.getValue(A_TP), 0));
                    builder.setHailImpact(ParserUtils.floatValue(attributes.getValue(A_HP), 0));
                    builder.setWindImpact(ParserUtils.floatValue(attributes.getValue(A_WP), 0));
                    builder.setLightingImpact(ParserUtils.floatValue(attributes.getValue(A_LP), 0));
                    builder.setFloodingImpact(ParserUtils.floatValue(attributes.getValue(A_FP), 0));

                    builder.setMixedLayerCAPE(ParserUtils.floatValue(attributes.getValue(A_MC), 0));
                    builder.setMixedLayerCIN(ParserUtils.floatValue(attributes.getValue(A_MN), 0));
                    builder.setMixedLayerLiftedIndex(ParserUtils.floatValue(attributes.getValue(A_MI), 0));

                    builder.setShear01KM(ParserUtils.floatValue(attributes.getValue(A_S1), 0));
                    builder.setShear06KM(ParserUtils.floatValue(attributes.getValue(A_S6), 0));
                    builder.setStmRelativeHelicity03KM(ParserUtils.floatValue(attributes.getValue(A_H3), 0));
                    builder.setFreezingLevelHeight(ParserUtils.floatValue(attributes.getValue(A_FH), 0));
                    builder.setEnergyHelicityIndex(ParserUtils.floatValue(attributes.getValue(A_EH), 0));
                    builder.setVIL(ParserUtils.floatValue(attributes.getValue(A_VIL), 0));
                    builder.setHeightOfMaxDBZ(ParserUtils.floatValue(attributes.getValue(A_HZ), 0));
                    builder.setHeightOf50DBZ(ParserUtils.floatValue(attributes.getValue(A_H5), 0));
                    builder.setReflectivityAtn20Isotherm(ParserUtils.floatValue(attributes.getValue(A_R2), 0));
                    builder.setMaxDBZ(ParserUtils.floatValue(attributes.getValue(A_MZ), 0));
                    builder.setMaxHailSize(ParserUtils.floatValue(attributes.getValue(A_MH), 0));
                    builder.setProbOfSevereHail(ParserUtils.floatValue(attributes.getValue(A_POSH), 0));
                    builder.setProbOfHail(ParserUtils.floatValue(attributes.getValue(A_POH), 0));
                    builder.setPrecipRate(ParserUtils.floatValue(attributes.getValue(A_PRATE), 0));
                    builder.setStormTopAt30DBZ(ParserUtils.floatValue(attributes.getValue(A_ETOP), 0));
                    builder.setStormVolume(ParserUtils.floatValue(attributes.getValue(A_SV), 0));
                    builder.setMesoLowLevelVelocity(ParserUtils.floatValue(attributes.getValue(A_MV), 0));

                    builder.setMesoMaxGateToGateShear(ParserUtils.floatValue(attributes.getValue(A_MG), 0));
                    builder.setTVSLowLevelGateToGateShear(ParserUtils.floatValue(attributes.getValue(A_T1), 0));
                    builder.setTotalCGLightningStrikes(ParserUtils.floatValue(attributes.getValue(A_CT), 0));
                }
            });

            // The returned handler writes into this parser's field, so getParseResult is
            // meaningful only after the parse driven by this handler has finished.
            return root.getContentHandler();
        }
    }
}
