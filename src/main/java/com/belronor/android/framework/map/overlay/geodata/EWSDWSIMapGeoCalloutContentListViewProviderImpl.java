/*
 * Builds the callout body of an EWSD storm cell from the details object passed in as callout data.
 * prepareContentView decides the branch. Without details it returns its own no-details view and
 * stops. With details it keeps them in mDetails and continues with the base preparation.
 * createListAdapter reads mDetails, so it depends on prepareContentView having stored them first.
 * It turns each detail into one formatted string and feeds the strings to a text adapter, so the
 * order of the addRow calls is the order on screen.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCellDetails;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.UnselectableArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Callout content of an EWSD storm cell: the details its loader brought from the services, one
 * row per value with its label and units. Without details (the extended callout feature is off, or
 * the services have none for the storm) the callout says that no details are available.
 */
class EWSDWSIMapGeoCalloutContentListViewProviderImpl extends AbstractWSIMapGeoCalloutContentListViewProviderImpl {

    /**
     * In DecimalFormat notation this pattern keeps at least one integer digit and at most one
     * fraction digit.
     */
    private static final String VALUE_FORMAT = "####0.#";

    /**
     * A provider is made for each callout, so the details of the callout being made are kept here
     * for its list adapter.
     */
    private EWSDStormCellDetails mDetails;

    /**
     * This list layout is used only when details exist; the no-details branch inflates a different
     * layout.
     */
    @Override
    protected int getGeoCalloutContentViewLayout() {
        return R.layout.geo_callout_ewsd_storm_cell_content_layout;
    }

    @Override
    protected WSIMapGeoCalloutContentView prepareContentView(final View contentView, final WSIMapSettingsManager settingsManager,
                                                             final List<GeoOverlayItem> overlayItems, final Object data,
                                                             final Bundle savedInstanceState) {
        // Null fails instanceof as well, so missing details of any kind end in the no-details
        // view.
        if (!(data instanceof EWSDStormCellDetails)) {
            // Inflated with the content view's context and no parent. The contentView passed in is
            // not used in this branch, and mDetails is left untouched.
            final View noDetailsView = LayoutInflater.from(contentView.getContext())
                    .inflate(R.layout.geo_callout_ewsd_storm_cell_content_no_details, null);
            return new WSIMapGeoCalloutContentView(noDetailsView, settingsManager, savedInstanceState);
        }
        // Stored before calling super so that the adapter, built afterwards from this provider,
        // sees the details of this callout.
        mDetails = (EWSDStormCellDetails) data;
        return super.prepareContentView(contentView, settingsManager, overlayItems, data, savedInstanceState);
    }

    @Override
    protected ListAdapter createListAdapter(final Context context, final WSIMapSettingsManager settingsManager,
                                            final List<GeoOverlayItem> overlayItems) {
        // Precondition: prepareContentView has already stored details. If it has not, d is null
        // and the first getter call throws.
        final EWSDStormCellDetails d = mDetails;
        final List<String> rows = new ArrayList<String>();
        // The threat impacts first, then the environment, the radar and the lightning figures.
        addRow(context, rows, R.string.android_geo_callout_ewsd_hot_storm_index, d.getHotStormIndex(), 0);
        addRow(context, rows, R.string.android_geo_callout_ewsd_tornado_impact, d.getTornadoImpact(), 0);
        addRow(context, rows, R.string.android_geo_callout_ewsd_hail_impact, d.getHailImpact(), 0);
        addRow(context, rows, R.string.android_geo_callout_ewsd_wind_impact, d.getWindImpact(), 0);
        addRow(context, rows, R.string.android_geo_callout_ewsd_lightning_impact, d.getLightingImpact(), 0);
        addRow(context, rows, R.string.android_geo_callout_ewsd_flooding_impact, d.getFloodingImpact(), 0);
        addRow(context, rows, R.string.android_geo_callout_ewsd_mixed_layer_cape, d.getMixedLayerCAPE(),
                R.string.android_geo_callout_ewsd_mixed_layer_cape_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_mixed_layer_cin, d.getMixedLayerCIN(),
                R.string.android_geo_callout_ewsd_mixed_layer_cin_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_mixed_layer_lifted_index, d.getMixedLayerLiftedIndex(), 0);
        addRow(context, rows, R.string.android_geo_callout_ewsd_01_km_shear, d.getShear01KM(),
                R.string.android_geo_callout_ewsd_01_km_shear_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_06_km_shear, d.getShear06KM(),
                R.string.android_geo_callout_ewsd_06_km_shear_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_03_km_stm_relative_helicity, d.getStmRelativeHelicity03KM(),
                R.string.android_geo_callout_ewsd_03_km_stm_relative_helicity_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_freezing_level_height, d.getFreezingLevelHeight(),
                R.string.android_geo_callout_ewsd_freezing_level_height_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_energy_helicity_index, d.getEnergyHelicityIndex(), 0);
        addRow(context, rows, R.string.android_geo_callout_ewsd_vil, d.getVIL(), R.string.android_geo_callout_ewsd_vil_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_height_of_max_dbz, d.getHeightOfMaxDBZ(),
                R.string.android_geo_callout_ewsd_height_of_max_dbz_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_height_of_50_dbz, d.getHeightOf50DBZ(),
                R.string.android_geo_callout_ewsd_height_of_50_dbz_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_reflectivity_at_20_isotherm, d.getReflectivityAtn20Isotherm(),
                R.string.android_geo_callout_ewsd_reflectivity_at_20_isotherm_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_max_dbz, d.getMaxDBZ(), R.string.android_geo_callout_ewsd_max_dbz_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_max_hail_size, d.getMaxHailSize(),
                R.string.android_geo_callout_ewsd_max_hail_size_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_prob_of_severe_hail, d.getProbOfSevereHail(),
                R.string.android_geo_callout_ewsd_prob_of_severe_hail_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_prob_of_hail, d.getProbOfHail(),
                R.string.android_geo_callout_ewsd_prob_of_hail_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_precip_rate, d.getPrecipRate(),
                R.string.android_geo_callout_ewsd_precip_rate_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_storm_top_at_30_dbz, d.getStormTopAt30DBZ(),
                R.string.android_geo_callout_ewsd_storm_top_at_30_dbz_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_storm_volume, d.getStormVolume(),
                R.string.android_geo_callout_ewsd_storm_volume_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_meso_low_level_rotational_velocity, d.getMesoLowLevelVelocity(),
                R.string.android_geo_callout_ewsd_meso_low_level_rotational_velocity_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_meso_max_gate_to_gate_shear, d.getMesoMaxGateToGateShear(),
                R.string.android_geo_callout_ewsd_meso_max_gate_to_gate_shear_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_tvs_low_level_gate_to_gate_shear, d.getTVSLowLevelGateToGateShear(),
                R.string.android_geo_callout_ewsd_tvs_low_level_gate_to_gate_shear_units);
        addRow(context, rows, R.string.android_geo_callout_ewsd_total_cg_lightning_strikes, d.getTotalCGLightningStrikes(), 0);

        // The rows are already final strings, so the adapter's default text binding shows them as
        // built, in insertion order.
        return new UnselectableArrayAdapter<String>(context, R.layout.geo_callout_ewsd_storm_cell_list_item_text_view_layout,
                R.id.geo_callout_list_item_text, rows);
    }

    /**
     * "label value units"; a value with no units resource (0) is shown bare.
     */
    private static void addRow(final Context context, final List<String> rows, final int labelResId, final float value,
                               final int unitsResId) {
        // Example: a label L, a value of 12.5 and units U give "L 12.5 U"; with units 0 the row is
        // "L 12.5".
        final StringBuilder row = new StringBuilder(context.getString(labelResId)).append(' ')
                .append(StringsHelper.formatFloat(value, VALUE_FORMAT));
        // Android never issues 0 as a resource id, so 0 can safely mean "no units".
        if (unitsResId != 0) {
            row.append(' ').append(context.getString(unitsResId));
        }
        rows.add(row.toString());
    }
}
