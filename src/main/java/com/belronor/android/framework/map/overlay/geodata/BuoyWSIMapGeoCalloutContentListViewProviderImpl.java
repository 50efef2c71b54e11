/*
 * Shows buoy observations in a callout list, one row per overlay item. The adapter from
 * createListAdapter renders each row by reading the item's geo object as a Buoy and writing its
 * name and its observation date and time. It also fills two text columns of readings:
 * temperatures, dew point, humidity and visibility in the first; wind, gusts, waves, pressure and
 * coordinates in the second. A reading equal to "*" shows as N/A. Most numeric readings go through
 * the unit helpers with the measurement settings, which are read once when the adapter is built.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.model.Buoy;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.UnselectableArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class BuoyWSIMapGeoCalloutContentListViewProviderImpl
        extends AbstractWSIMapGeoCalloutContentListViewProviderImpl {

    @Override
    protected int getGeoCalloutContentViewLayout() {
        return R.layout.geo_callout_buoy_content_layout;
    }

    @Override
    protected ListAdapter createListAdapter(Context context,
                                            WSIMapSettingsManager settingsManager,
                                            List<GeoOverlayItem> overlayItems) {
        // getView below inflates this same row layout itself when there is no recycled view.
        return new BuoyGeoCalloutListAdapterImpl(
                context,
                R.layout.geo_callout_buoy_list_item,
                R.id.buoy_geocallout_content,
                overlayItems,
                settingsManager);
    }

    private static class BuoyGeoCalloutListAdapterImpl
            extends UnselectableArrayAdapter<GeoOverlayItem> {

        /**
         * A buoy field equal to this marker prints NA instead of a value.
         */
        private static final String ASTERIX = "*";
        private static final String NA = "N/A";
        private static final String PERCENTS = "%";
        private static final String WHITESPACE = " ";
        private static final String NEW_LINE = "\n";
        /**
         * Suffix for the dominant wave period, which is shown as received without unit conversion.
         */
        private static final String WAVE_DOM_PERIOD_UNIT = "s";

        /**
         * Fetched once in the constructor and used for every row this adapter fills.
         */
        private WSIMapMeasurementUnitsSettings mSettings;

        public BuoyGeoCalloutListAdapterImpl(Context context,
                                             int listItemLayoutId,
                                             int listItemViewId,
                                             List<GeoOverlayItem> objects,
                                             WSIMapSettingsManager settingsManager) {

            super(context, listItemLayoutId, listItemViewId, objects);
            mSettings = settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Reuses the recycled row the list offers; otherwise it inflates a new row with no
            // parent.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.geo_callout_buoy_list_item, null);
            }

            // Every field is rewritten on each call, which a recycled row needs because it still
            // shows another buoy's values.
            fillRow(v, getItem(position), getContext().getResources());

            // The separator is hidden only under the last row, and the else branch restores it for
            // a recycled view that was last before; with 3 items, rows 0 and 1 show it and row 2
            // hides it.
            if (position == getCount() - 1) {
                v.findViewById(R.id.geo_callout_list_separator).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.geo_callout_list_separator).setVisibility(View.VISIBLE);
            }

            return v;
        }

        protected void fillRow(View v, GeoOverlayItem overlayItem, Resources res) {

            // Each item in this list is read as a buoy; the row has no other layout.
            final Buoy buoy = overlayItem.getGeoObject().asBuoy();

            TextView buoyName = (TextView) v.findViewById(R.id.buoy_geo_callout_name);
            buoyName.setText(buoy.getName());

            TextView buoyDate = (TextView) v.findViewById(R.id.buoy_geo_callout_date);

            // A new formatter is made for each row, with its pattern taken from string resources.
            final SimpleDateFormat timeFormatter = new SimpleDateFormat();
            timeFormatter.applyPattern(res.getString(R.string.geo_callout_time_pattern));

            // Shows the raw date string followed by the formatted time; the time comes from
            // joining date and time with a space and passing that to Date(String), which throws
            // IllegalArgumentException when it cannot parse the text.
            buoyDate.setText(getContext().getString(R.string.geo_callout_time) + WHITESPACE +
                    buoy.getDate() + WHITESPACE +
                    timeFormatter.format(new Date(buoy.getDate() + WHITESPACE + buoy.getTime())
            ));

            // One builder serves both columns; it is emptied after the first column's text is set.
            final StringBuilder stringBuilder = new StringBuilder();

            // Each reading follows the same pattern: label, a space, then NA for "*" or the
            // converted value, then a newline.
            stringBuilder.append(res.getString(R.string.geo_callout_buoy_air_temp)).append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getTemp()) ? NA :
                            StringsHelper.applyTemperatureUnits(res,
                                    ParserUtils.floatValue(buoy.getTemp(), 0.0F), mSettings))
                    .append(NEW_LINE);

            stringBuilder.append(res.getString(R.string.geo_callout_buoy_feels_like)).append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getFeelsLike()) ? NA :
                            StringsHelper.applyTemperatureUnits(res,
                                    ParserUtils.floatValue(buoy.getFeelsLike(), 0.0F), mSettings))
                    .append(NEW_LINE);

            // Dew point is appended as received, with no unit conversion, unlike the three other
            // temperatures.
            stringBuilder.append(res.getString(R.string.geo_callout_buoy_dew_point)).append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getDewpt()) ? NA : buoy.getDewpt()).append(NEW_LINE);

            // Humidity is rounded to a whole percent; a parsed 67.6 becomes 68 and shows as 68%.
            stringBuilder.append(res.getString(R.string.geo_callout_buoy_humidity)).append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getHumidity()) ? NA :
                            Math.round(ParserUtils.floatValue(buoy.getHumidity(), 0.0F)) + PERCENTS)
                    .append(NEW_LINE);

            stringBuilder.append(res.getString(R.string.geo_callout_buoy_water_temp)).append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getWaterTemp()) ? NA :
                            StringsHelper.applyTemperatureUnits(res,
                                    ParserUtils.floatValue(buoy.getWaterTemp(), 0.0F), mSettings))
                    .append(NEW_LINE);

            // Visibility goes through the distance helper with the same unit settings.
            stringBuilder.append(res.getString(R.string.geo_callout_buoy_visibility)).append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getVisibility()) ? NA :
                            StringsHelper.applyDistanceUnitsForValue(res,
                                    ParserUtils.floatValue(buoy.getVisibility(), 0.0F), mSettings))
                    .append(NEW_LINE);

            final TextView buoyWindContentFirst = (TextView) v.findViewById(R.id.buoy_geo_callout_first_column);
            buoyWindContentFirst.setText(stringBuilder.toString());

            // Without this reset, the second column would start with the first column's text.
            stringBuilder.delete(0, stringBuilder.length());

            // Wind and gust speeds go through the same speed helper with identical arguments, so
            // both show in one unit.
            stringBuilder.append(res.getString(R.string.geo_callout_buoy_wind)).append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getWindSpeed()) ? NA :
                            StringsHelper.applySpeedUnitsForMpsValue(res,
                                    ParserUtils.floatValue(buoy.getWindSpeed(), 0.0F), mSettings, true))
                    .append(NEW_LINE);

            stringBuilder.append(res.getString(R.string.geo_callout_buoy_gusts)).append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getGustSpeed()) ? NA :
                            StringsHelper.applySpeedUnitsForMpsValue(res,
                                    ParserUtils.floatValue(buoy.getGustSpeed(), 0.0F), mSettings, true))
                    .append(NEW_LINE);

            // Wave height passes the explicit pattern "####0.00", which has two decimal places.
            stringBuilder.append(res.getString(R.string.geo_callout_buoy_wave_height)).append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getWaveHt()) ? NA :
                            StringsHelper.applyHeightUnitsForValue(res,
                                    ParserUtils.floatValue(buoy.getWaveHt(), 0.0F), "####0.00", mSettings))
                    .append(NEW_LINE);

            // The period string gets only the suffix; for example, "8" shows as 8s.
            stringBuilder.append(res.getString(R.string.geo_callout_buoy_dom_wave_period)).append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getWavePd()) ? NA :
                            buoy.getWavePd() + WAVE_DOM_PERIOD_UNIT)
                    .append(NEW_LINE);

            stringBuilder.append(res.getString(R.string.geo_callout_buoy_pressure)).append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getPressure()) ? NA :
                            StringsHelper.applyPressureUnitsForValue(res,
                                    ParserUtils.floatValue(buoy.getPressure(), 0.0F), mSettings))
                    .append(NEW_LINE);

            // This last line has no trailing newline. Latitude uses the N/S direction strings and
            // longitude E/W, and both are narrowed from double to float before formatting.
            stringBuilder.append(res.getString(R.string.geo_callout_buoy_lat_long)).append(WHITESPACE)
                    .append(StringsHelper.formatMapCoordinates(
                            res.getString(R.string.wind_direction_n),
                            res.getString(R.string.wind_direction_s),
                            (float) buoy.getPosition().latitude))
                    .append(WHITESPACE).append(StringsHelper.formatMapCoordinates(
                            res.getString(R.string.wind_direction_e),
                            res.getString(R.string.wind_direction_w),
                            (float) buoy.getPosition().longitude));

            final TextView buoyWindContentSecond = (TextView) v.findViewById(R.id.buoy_geo_callout_second_column);
            buoyWindContentSecond.setText(stringBuilder.toString());
        }
    }
}
