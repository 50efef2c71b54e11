/*
 * Builds one vertical column for the reports screen from eleven stacked text views, a header row
 * and ten condition rows, and fills them from a buoy report. The caller supplies the row-height
 * array and the listener holder. Rows whose text is wider than the column write a taller height
 * into that array. After each update the holder notifies every registered listener, including this
 * column's own. The listener then re-applies the array's heights, so columns built with the same
 * array and holder end up with matching rows. The constructor adds the column to the given parent,
 * and updateView can be called after that.
 */
package com.belronor.android.boating.ui.adapter.reports;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.belronor.android.boating.app.settings.skin.ReportsScreenSkin;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.skin.SkinHelper;
import com.belronor.android.framework.app.weather.BuoyInfo;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.intellicast.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ReportsScreenWeatherColumnAdapter {
    /**
     * These indexes are child positions in the column, matching the order in which
     * initConditionColumn adds the views.
     */
    private static final int STATION_NAME = 0; // name row
    private static final int STATION_REPORT_TIME = 1; // station report time
    private static final int STATION_DISTANCE = 2; // station distance
    private static final int STATION_AIR_TEMPERATURE = 3; // air temperature
    private static final int STATION_WATER_TEMPERATURE = 4; // water temperature
    private static final int STATION_WIND = 5; // wind direction and speed
    private static final int STATION_WIND_GUSTS = 6; // wind gusts
    private static final int STATION_WAVE_HEIGHT = 7; // wave height
    private static final int STATION_WAVE_DOM_PERIOD = 8; // dominant wave period
    private static final int STATION_PRESSURE = 9; // pressure
    private static final int STATION_LAT_LONG = 10; // station latitude and longitude

    /**
     * Shown in place of a value whose check value equals the missing marker.
     */
    private static final String EMPTY_CONDITION = "- -";

    /**
     * Pixel sizes read from dimension resources in initDimensions; the layout code relies on them
     * being set first.
     */
    private int columnWidth = 0;
    private int defaultHeight = 0;
    private int rowTextPadding;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Heights indexed by row constant. It needs at least 11 entries, and updateRow writes into it,
     * so callers sharing it see the new heights.
     */
    private int[] headerRowHeights;
    private ReportsColumnDataChangeListenersHolder measureListenersHolder;
    private LinearLayout columnHolder;
    private ViewGroup holder;

    /**
     * initDimensions has to run before initConditionColumn, because the column and row layout
     * params use columnWidth.
     */
    public ReportsScreenWeatherColumnAdapter(ViewGroup columnHolder, int[] headerRowHeights, int flipperBgColor,
                                ReportsColumnDataChangeListenersHolder measureListenersHolder, ReportsScreenSkin skinSettings) {
        this.measureListenersHolder = measureListenersHolder;
        this.holder = columnHolder;
        this.context = columnHolder.getContext();
        this.headerRowHeights = headerRowHeights;
        Resources res = context.getResources();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initDimensions(res);
        initConditionColumn(flipperBgColor, skinSettings);
        // The registered listener brings this column's rows to the shared heights whenever any
        // column using this holder notifies.
        this.measureListenersHolder.registerListener(new ReportsColumnDataChangeListener() {
            @Override
            public void onReportsColumnDataChanged() {
                updateRowsHeight();
            }
        });
    }

    /**
     * Each row gets a check value tested against the missing marker, the formatted text and the
     * row index. Because rows are addressed by index, the order of these calls does not matter.
     */
    void updateView(BuoyInfo buoyInfo, WSIAppSettingsManager settingsManager) {
        Resources res = context.getResources();
        WSIMapMeasurementUnitsSettings measurementUnitsSettings = settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);
        // the header always has a value, so a check value other than the missing marker is passed
        updateRow(1.0F, getColumnHeader(res, buoyInfo.getBuoyID()), STATION_NAME);
        // The distance is rounded to whole miles before the unit is applied.
        updateRow(buoyInfo.getDistance(),
                StringsHelper.applyDistanceUnitsForMilesValue(res, Math.round(buoyInfo.getDistance()), measurementUnitsSettings),
                STATION_DISTANCE);
        updateRow(buoyInfo.getReportTime(), getReportTime(buoyInfo.getReportTime()), STATION_REPORT_TIME);
        updateRow(buoyInfo.getAirTemp(),
                StringsHelper.applyTemperatureUnits(res, buoyInfo.getAirTemp(), "####0.0", TemperatureUnit.C, measurementUnitsSettings),
                STATION_AIR_TEMPERATURE);
        updateRow(buoyInfo.getWaterTemp(),
                StringsHelper.applyTemperatureUnits(res, buoyInfo.getWaterTemp(), "####0.0", TemperatureUnit.C, measurementUnitsSettings),
                STATION_WATER_TEMPERATURE);

        // Only the wind direction is checked for the missing marker, so a missing speed is still
        // formatted next to a valid direction.
        updateRow(buoyInfo.getWindDir(),
                ServiceUtils.getWindCardinal(buoyInfo.getWindDir())
                        + " "
                        + StringsHelper.applySpeedUnitsForMpsValue(res, buoyInfo.getWindSpeed(), measurementUnitsSettings, true),
                STATION_WIND);
        updateRow(buoyInfo.getWindGusts(),
                StringsHelper.applySpeedUnitsForMpsValue(res, buoyInfo.getWindGusts(), measurementUnitsSettings, true),
                STATION_WIND_GUSTS);
        updateRow(buoyInfo.getWaveHeight(),
                StringsHelper.applyHeightUnitsForValue(res, buoyInfo.getWaveHeight(), "####0.00", measurementUnitsSettings),
                STATION_WAVE_HEIGHT);
        updateRow(buoyInfo.getWavePeriod(), String.valueOf(buoyInfo.getWavePeriod() + "s"), STATION_WAVE_DOM_PERIOD);
        updateRow(buoyInfo.getPressure(),
                StringsHelper.applyPressureUnitsForValue(res, buoyInfo.getPressure(), measurementUnitsSettings),
                STATION_PRESSURE);
        // Only the latitude is checked; the longitude is printed whatever its value.
        updateRow(buoyInfo.getLatitude(),
                getLatLongStringValue(res, buoyInfo.getLatitude(), buoyInfo.getLongitude()),
                STATION_LAT_LONG);
        // Notifying once after all rows means heights widened by any row are applied in a single
        // pass.
        if (measureListenersHolder != null) {
            measureListenersHolder.notifyColumnDataChanged();
        }
    }

    private void initDimensions(Resources res) {
        columnWidth = res.getDimensionPixelSize(R.dimen.reports_screen_column_width);
        defaultHeight = res.getDimensionPixelSize(R.dimen.reports_screen_row_default_height);
        rowTextPadding = res.getDimensionPixelSize(R.dimen.reports_screen_row_text_padding);
    }

    private void initConditionColumn(int bgColor, ReportsScreenSkin skinSettings) {
        columnHolder = new LinearLayout(context);
        columnHolder.setBackgroundColor(bgColor);
        columnHolder.setOrientation(LinearLayout.VERTICAL);
        // The column has a fixed width and fills the parent's height.
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                columnWidth, TableLayout.LayoutParams.FILL_PARENT);
        columnHolder.setLayoutParams(params);
        initHeader(skinSettings);
        // Each row starts at the height given in the shared array for its index.
        for (int i = 1; i < 11; i++) { // row 0 is the header, rows 1..10 hold the conditions
            TextView columnItem = (TextView) inflater.inflate(R.layout.reports_screen_row_item, null);
            SkinHelper.applyFontConfig(skinSettings.getColumnItemFont(), columnItem);
            LinearLayout.LayoutParams columnItemParams = new LinearLayout.LayoutParams(columnWidth, headerRowHeights[i]);
            columnItem.setLayoutParams(columnItemParams);
            columnHolder.addView(columnItem);
        }
        // The column is attached to the parent here, so the view tree exists before any updateRow
        // call looks up children.
        this.holder.addView(columnHolder);
    }

    private void initHeader(ReportsScreenSkin skinSettings) {
        TextView headerLabel = (TextView) inflater.inflate(R.layout.reports_screen_row_header, null);
        SkinHelper.applyFontConfig(skinSettings.getColumnHeaderFont(), headerLabel);
        LinearLayout.LayoutParams headerLabelParams = new LinearLayout.LayoutParams(columnWidth,
                headerRowHeights[0]);
        headerLabel.setLayoutParams(headerLabelParams);
        columnHolder.addView(headerLabel);
    }

    /**
     * When text plus padding is wider than the column, the height becomes defaultHeight *
     * 1.5^factor, where factor = (2*padding + textWidth) / columnWidth. Example: width 200,
     * padding 10, text 250 gives 260 > 200, factor (20+250)/200 = 1, so the height is 1.5 *
     * default. Text 450 gives factor 2, so 2.25 * default. The factor is always at least 1 on this
     * path. When the text fits, the stored height is kept, so this method only ever raises a row's
     * height.
     */
    private void updateRow(float checkValue, String value, int index) {
        TextView item = (TextView) columnHolder.getChildAt(index);
        // 0.001 marks a missing value
        if (0.001F == checkValue) {
            item.setText(EMPTY_CONDITION);
        } else {
            int length = (int) item.getPaint().measureText(value);
            if (columnWidth < rowTextPadding + length) {
                int multiply_factor = (rowTextPadding * 2 + length) / (columnWidth);
                headerRowHeights[index] = (int) (defaultHeight * Math.pow(1.5, multiply_factor));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, headerRowHeights[index]);
            item.setLayoutParams(params);
            item.setText(value);
        }
    }

    private String getLatLongStringValue(Resources res, float lat, float lon) {
        return String.valueOf(lat) + res.getString(R.string.latitude_sign) + " " +
                String.valueOf(lon) + res.getString(R.string.longitude_sign);
    }

    /**
     * Rows whose laid-out height already equals the shared height are skipped. Before the first
     * layout, getHeight returns 0, so every row gets new params then.
     */
    private void updateRowsHeight() {
        for (int i = 0; i < 11; i++) {
            TextView tv = (TextView) columnHolder.getChildAt(i);
            if (headerRowHeights[i] != tv.getHeight()) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, headerRowHeights[i]);
                tv.setLayoutParams(params);
            }
        }
    }

    /**
     * Any non-digit character switches the label to the station string, so "41002" is labelled as
     * a buoy and "ABC12" as a station.
     */
    private String getColumnHeader(Resources res, String bouyInfoID) {
        int stringID = R.string.buoy_buoy;
        for (int i = 0; i < bouyInfoID.length(); i++) {
            if (!Character.isDigit(bouyInfoID.charAt(i))) {
                stringID = R.string.buoy_station;
            }
        }
        return res.getString(stringID) + " " + bouyInfoID;
    }

    /**
     * reportTime packs month, day and hour as decimal digits MMDDHH. For example, 71514 gives
     * month 71514/10000 = 7, day 715%100 = 15 and hour 14. The format pattern is chosen between
     * two pattern resources by DateTimeHelper.
     */
    private String getReportTime(int reportTime) {
        SimpleDateFormat reportTimeFormat = new SimpleDateFormat(DateTimeHelper.chooseFormat(R.string.reports_report_time_date_pattern, R.string.reports_report_time_date_pattern_24h, context));
        Calendar c = Calendar.getInstance();
        // clear() resets every field, so only month, day and hour come from the report and no part
        // of the current time is carried over.
        c.clear();

        c.set(Calendar.MONTH, reportTime / 10000);
        c.set(Calendar.DAY_OF_MONTH, (reportTime / 100) % 100);
        c.set(Calendar.HOUR, reportTime % 100);

        return reportTimeFormat.format(c.getTime());
    }
}
