/*
 * Fills one day's panel in the ten-day detail screen from a day's forecast. The constructor finds
 * every view once through the skin helpers, applies the skin's fonts and colours, and hands the
 * done button to the caller's listener. updateView picks the day out of the sorted daily map and
 * falls back to reset when there is no data. updateWithData writes the icon, day name,
 * temperatures, precipitation, UV, date and sun and moon times, then composeForecastPhrase shows
 * either one short phrase or separate day and evening phrases, each pushed right past its overlaid
 * label.
 */
package com.belronor.android.boating.ui.adapter.tenday;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.boating.app.settings.skin.TenDayDetailView;
import com.belronor.android.boating.utils.BoatingAppUtilConstants;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.skin.SimpleTextView;
import com.belronor.android.framework.app.settings.skin.SkinHelper;
import com.belronor.android.framework.app.settings.skin.TextFont;
import com.belronor.android.framework.app.ui.widget.StrokableTextView;
import com.belronor.android.framework.app.weather.DailyForecast;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.intellicast.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SortedMap;

public class TenDayWeatherDetailsDayAdapter {
	
	/**
	 * View references cached by init in the constructor; reset and updateWithData dereference them
	 * without checks, so all of them must resolve in the panel layout.
	 */
	private ImageView weatherIcon;
	private StrokableTextView day;
	private TextView date;
	private TextView high;
	private TextView low;
	private TextView precip;
	private TextView uvIndex;
	
	private TextView sunrise;
	private TextView sunset;
	private TextView moonrise;
	private TextView moonset;
	private TextView moonphase;
	/**
	 * Image counterpart of the moonphase text view; reset leaves it untouched, so it keeps the
	 * last day's drawable.
	 */
	private ImageView moonPhase;

	
	/**
	 * Labels sit over the start of their value views, and wrapTextAroundLabel measures the label
	 * text to indent the value past it.
	 */
	private TextView dayPhraseLable;
	private TextView dayPhrase;
	private TextView eveningPhraseLable;
	private TextView eveningPhrase;
	
	/**
	 * The panel must contain every id looked up in init plus the done view, which gets the
	 * caller's listener.
	 */
	public TenDayWeatherDetailsDayAdapter(View dayDetailsPanel, TenDayDetailView tenDayDetailSkin, SimpleTextView dayOfWeek10DayDetailSkin, View.OnClickListener listener) {
		init(dayDetailsPanel, tenDayDetailSkin, dayOfWeek10DayDetailSkin);
		dayDetailsPanel.findViewById(R.id.ten_day_details_done).setOnClickListener(listener);
	}
	
	/**
	 * Clears texts and restores the no-data icon, but leaves phrase row visibility and the moon
	 * phase image as they were.
	 */
	public void reset() {
        day.setText("");
        date.setText("");
        
        high.setText("");
        low.setText("");
        
        precip.setText("");
        uvIndex.setText("");
        
        sunrise.setText("");
        sunset.setText("");
        moonrise.setText("");
        moonset.setText("");
        moonphase.setText("");
        
        dayPhrase.setText("");
        eveningPhrase.setText("");
        
        weatherIcon.setImageResource(Constants.NO_DATA_ICON_ID);
	}
	
	/**
	 * dayNumber is zero-based while the map is read at dayNumber + 1, so position 0 shows key 1; a
	 * null or empty map resets, and a missing key resets through updateWithData's null check.
	 */
	public void updateView(WeatherInfo weatherInfo, int dayNumber, WSIAppSettingsManager settingsManager) {
		final SortedMap<Integer, DailyForecast> dailyForecasts = weatherInfo.getDailyForecasts();
		if ((dailyForecasts == null) || dailyForecasts.isEmpty()) {
			reset();
		} else {
			updateWithData(dailyForecasts.get(dayNumber + 1), settingsManager);
		}
	}
	
	private void updateWithData(DailyForecast forecast, WSIAppSettingsManager settingsManager) {
		if (forecast == null)  {
			reset();
		} else {
	        // Looks up a drawable named "wx_" plus the icon code, for example code 32 gives
	        // "wx_32", with NO_DATA_ICON_ID passed as the fallback id.
	        weatherIcon.setImageResource(ResourceUtils.getDrawableResourceId("wx_" +
	        		forecast.getIconCode(), weatherIcon.getContext(), Constants.NO_DATA_ICON_ID));

	        Resources res = day.getResources();
	        // The unit settings decide whether the Fahrenheit or Celsius values and wording are
	        // shown.
	        WSIMapMeasurementUnitsSettings measurementUnitsSettings = settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);
	        day.setText(StringsHelper.getDayOfWeek(forecast.getValidDateLocal(), false, res, measurementUnitsSettings));
	        low.setText(StringsHelper.getTemperatureString(res, forecast.getLoTempF(), forecast.getLoTempC(), true, null, measurementUnitsSettings));
	        high.setText(StringsHelper.getTemperatureString(res, forecast.getHiTempF(), forecast.getHiTempC(), true, null, measurementUnitsSettings));
	        // Precipitation chance printed as a bare percentage, e.g. 40 becomes "40%".
	        precip.setText(forecast.getPrecipChance() + "%");
	        // UV text is the numeric index, the separator resource, then the description.
	        uvIndex.setText(forecast.getUvIdx() + res.getString(R.string.uv_index_separator) + forecast.getUvDescr());
	        // One formatter serves both the date and the times; the date must be formatted before
	        // applyPattern switches it to the time pattern.
	        final SimpleDateFormat formatter = new SimpleDateFormat(res.getString(R.string.ten_day_detailed_date_pattern));
	        // Fields are rendered in GMT rather than the device zone; applyPattern keeps this
	        // zone, so the sun and moon times below use GMT as well.
	        formatter.setTimeZone(BoatingAppUtilConstants.GMT);
	        setFormattedDate(forecast.getValidDateLocal(), date, formatter);
	        // chooseFormat selects between the plain time pattern and its h24 variant using the
	        // view's context.
	        formatter.applyPattern(
	                DateTimeHelper.chooseFormat(R.string.ten_day_detailed_time_pattern,
	                        R.string.ten_day_detailed_time_pattern_h24, day.getContext()));
	        // Null sun or moon times come out as empty text through setFormattedDate.
	        setFormattedDate(forecast.getSunrise(), sunrise, formatter);
	        setFormattedDate(forecast.getSunset(), sunset, formatter);
	        setFormattedDate(forecast.getMoonrise(), moonrise, formatter);
	        setFormattedDate(forecast.getMoonset(), moonset, formatter);
	        moonphase.setText(forecast.getMoonphase().getStringRepresentation(res));
	        moonPhase.setImageDrawable(forecast.getMoonphase().getImageID(res));
	        composeForecastPhrase(forecast, settingsManager);
		}
	}
	
	/**
	 * In short phrase mode only the day row is shown, labelled with the details string; otherwise
	 * the day and night phrases are picked in the user's units and laid out by
	 * composeForecastPhraseLabelValue.
	 */
	private void composeForecastPhrase(DailyForecast forecast, WSIAppSettingsManager settingsManager){
		WSIMapServicesSettings mapServicesSettings = settingsManager.getSettings(WSIMapServicesSettings.class);
		if (mapServicesSettings.isUseShortPhrase()) {
	        dayPhraseLable.setVisibility(View.VISIBLE);
	        dayPhrase.setVisibility(View.VISIBLE);
	        // The label text is set before wrapping, because wrapTextAroundLabel measures the
	        // label's current text.
	        dayPhraseLable.setText(R.string.details);
	        eveningPhraseLable.setVisibility(View.GONE);
	        eveningPhrase.setVisibility(View.GONE);
	        wrapTextAroundLabel(dayPhraseLable, dayPhrase, forecast.getShortPhrase());
		} else {
			WSIMapMeasurementUnitsSettings measurementUnitsSettings = settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);
			String dayPhraseText = StringsHelper.getCorrectPhrase(forecast.getPhraseDayF(), forecast.getPhraseDayC(), measurementUnitsSettings);
			String eveningPhraseText = StringsHelper.getCorrectPhrase(forecast.getPhraseNightF(), forecast.getPhraseNightC(), measurementUnitsSettings);
        	composeForecastPhraseLabelValue(eveningPhraseText, dayPhraseText, dayPhraseLable, dayPhrase, eveningPhraseLable, eveningPhrase);
		}
	}
	
    /**
     * Evening text comes first in the parameter list. Only when both phrases are non-empty is the
     * day label reset to the day string; otherwise the day label keeps whatever text it already
     * had, such as details from short mode. Each empty phrase hides its label and value row.
     */
    private void composeForecastPhraseLabelValue(String eveningPhraseText,
            String dayPhraseText, TextView dayLabel, TextView dayValue,
            TextView eveningLabel, TextView eveningValue) {

        if (!TextUtils.isEmpty(eveningPhraseText)
                && !TextUtils.isEmpty(dayPhraseText)) {
            dayLabel.setText(R.string.day);
            dayLabel.setVisibility(View.VISIBLE);
            dayValue.setVisibility(View.VISIBLE);
            wrapTextAroundLabel(dayLabel, dayValue, dayPhraseText);

            eveningLabel.setVisibility(View.VISIBLE);
            eveningValue.setVisibility(View.VISIBLE);
            wrapTextAroundLabel(eveningLabel, eveningValue, eveningPhraseText);

        } else {
            if (!TextUtils.isEmpty(dayPhraseText)) {
                dayLabel.setVisibility(View.VISIBLE);
                dayValue.setVisibility(View.VISIBLE);
                wrapTextAroundLabel(dayLabel, dayValue, dayPhraseText);
            } else {
                dayLabel.setVisibility(View.GONE);
                dayValue.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(eveningPhraseText)) {
                eveningLabel.setVisibility(View.VISIBLE);
                eveningValue.setVisibility(View.VISIBLE);
                wrapTextAroundLabel(eveningLabel, eveningValue,
                        eveningPhraseText);
            } else {
                eveningLabel.setVisibility(View.GONE);
                eveningValue.setVisibility(View.GONE);
            }
        }
    }
	    
    /**
     * Prefixes the text with enough spaces to leave room for the label drawn over the value.
     */
    private void wrapTextAroundLabel(TextView label, TextView value,
            String text) {
        // Width to clear is the label's text plus 5 px, measured with the label's paint; e.g. a 40
        // px label and 4 px space give ceil(45 / 4) = 12 leading spaces.
        float desiredTextWidth = label.getPaint().measureText(label.getText(),
                0, label.getText().length())
                + 5.0F;
        float whitespaceWidth = label.getPaint().measureText(" ");
        // Rounding up keeps the value text from starting inside the label.
        int numberOfSpaces = (int) Math.ceil(desiredTextWidth / whitespaceWidth);
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < numberOfSpaces; i++) {
            sb.append(" ");
        }
        sb.append(text);

        value.setText(sb);
    }
	
	/**
	 * A null date clears the view instead of formatting.
	 */
	private void setFormattedDate(Date d, TextView v, SimpleDateFormat formatter) {
		v.setText((d == null) ? "" : formatter.format(d));
		
	}
	
	/**
	 * Every view field is assigned here, so the skin steps must run before any reset or update.
	 */
	private void init(View dayDetailsPanel, TenDayDetailView tenDayDetailSkin, SimpleTextView dayOfWeek10DayDetailSkin) {
		skinHeader(dayDetailsPanel, tenDayDetailSkin, dayOfWeek10DayDetailSkin);
		skinMiddleArea(dayDetailsPanel, tenDayDetailSkin);
		skinBottom(dayDetailsPanel, tenDayDetailSkin);
	}
	
	/**
	 * Phrase rows use the detail fonts from the skin; label and value views are stored as fields
	 * for composeForecastPhrase.
	 */
	private void skinBottom(View dayDetailsPanel, TenDayDetailView tenDayDetailSkin) {
        dayPhraseLable = (TextView) dayDetailsPanel.findViewById(R.id.ten_day_details_lable_day_phrase);
        dayPhrase = (TextView) dayDetailsPanel.findViewById(R.id.ten_day_details_value_day_phrase);
        skinLableAndValue(tenDayDetailSkin.getDetailLabelsTextFont(), tenDayDetailSkin.getDetailValuesTextFont(), dayPhraseLable, dayPhrase);
        
        eveningPhraseLable = (TextView) dayDetailsPanel.findViewById(R.id.ten_day_details_lable_evening_phrase);
        eveningPhrase = (TextView) dayDetailsPanel.findViewById(R.id.ten_day_details_value_evening_phrase);
        skinLableAndValue(tenDayDetailSkin.getDetailLabelsTextFont(), tenDayDetailSkin.getDetailValuesTextFont(), eveningPhraseLable, eveningPhrase);
	}
	
	/**
	 * The temperature, precipitation and UV rows use the condition fonts, and the sun and moon
	 * rows use the middle block fonts.
	 */
	private void skinMiddleArea(View dayDetailsPanel, TenDayDetailView tenDayDetailSkin) {
        high = skinLableAndValue(dayDetailsPanel, tenDayDetailSkin.getConditionLabelsTextFont(), tenDayDetailSkin.getConditionValuesTextFont(), R.id.ten_day_details_lable_high, R.id.ten_day_details_value_high);
        low = skinLableAndValue(dayDetailsPanel, tenDayDetailSkin.getConditionLabelsTextFont(), tenDayDetailSkin.getConditionValuesTextFont(), R.id.ten_day_details_lable_low, R.id.ten_day_details_value_low);
        precip = skinLableAndValue(dayDetailsPanel, tenDayDetailSkin.getConditionLabelsTextFont(), tenDayDetailSkin.getConditionValuesTextFont(), R.id.ten_day_details_lable_precip, R.id.ten_day_details_value_precip);
        uvIndex = skinLableAndValue(dayDetailsPanel, tenDayDetailSkin.getConditionLabelsTextFont(), tenDayDetailSkin.getConditionValuesTextFont(), R.id.ten_day_details_lable_uv_index, R.id.ten_day_details_value_uv_index);
        	
        sunrise = skinLableAndValue(dayDetailsPanel, tenDayDetailSkin.getMiddleBlockLabelsTextFont(), tenDayDetailSkin.getMiddleBlockValuesTextFont(), R.id.ten_day_details_lable_sunrise, R.id.ten_day_details_value_sunrise);
        sunset = skinLableAndValue(dayDetailsPanel, tenDayDetailSkin.getMiddleBlockLabelsTextFont(), tenDayDetailSkin.getMiddleBlockValuesTextFont(), R.id.ten_day_details_lable_sunset, R.id.ten_day_details_value_sunset);
        moonrise = skinLableAndValue(dayDetailsPanel, tenDayDetailSkin.getMiddleBlockLabelsTextFont(), tenDayDetailSkin.getMiddleBlockValuesTextFont(), R.id.ten_day_details_lable_moonrise, R.id.ten_day_details_value_moonrise);
        moonset = skinLableAndValue(dayDetailsPanel, tenDayDetailSkin.getMiddleBlockLabelsTextFont(), tenDayDetailSkin.getMiddleBlockValuesTextFont(), R.id.ten_day_details_lable_moonset, R.id.ten_day_details_value_moonset);
        moonphase = skinLableAndValue(dayDetailsPanel, tenDayDetailSkin.getMiddleBlockLabelsTextFont(), tenDayDetailSkin.getMiddleBlockValuesTextFont(), R.id.ten_day_details_lable_moonphase, R.id.ten_day_details_value_moonphase);
                
	}
	
	/**
	 * Finds and skins a label and value pair but returns only the value; the label view is not
	 * kept.
	 */
	private TextView skinLableAndValue(View v, TextFont lableFont, TextFont valueFont, int lableId, int valueId) {
		final TextView value = (TextView) v.findViewById(valueId);
		skinLableAndValue(lableFont, valueFont, (TextView) v.findViewById(lableId), value);
		return value;
	}
	
	private void skinLableAndValue(TextFont lableFont, TextFont valueFont, TextView lable, TextView value) {
        SkinHelper.applyFontConfig(lableFont, lable);
        SkinHelper.applyFontConfig(valueFont, value);
	}
	
	/**
	 * The day view is cast to StrokableTextView and skinned as a whole text view, while the date
	 * gets only a font; both separators take their colours from the skin.
	 */
	private void skinHeader(View dayDetailsPanel, TenDayDetailView tenDayDetailSkin, SimpleTextView dayOfWeek10DayDetailSkin) {
        day = (StrokableTextView) dayDetailsPanel.findViewById(R.id.weather_bar_day_day_text);
        SkinHelper.skinTextView(dayOfWeek10DayDetailSkin, day);
        date = (TextView) dayDetailsPanel.findViewById(R.id.weather_bar_day_date_text);
        SkinHelper.applyFontConfig(tenDayDetailSkin.getTenDayDateTextFont(), date);
        weatherIcon = (ImageView) dayDetailsPanel.findViewById(R.id.weather_bar_day_weather_icon);
        moonPhase = (ImageView) dayDetailsPanel.findViewById(R.id.ten_days_details_moonphase);
        dayDetailsPanel.findViewById(R.id.ten_day_details_top_separator).setBackgroundColor(tenDayDetailSkin.getTopSeparator());
        dayDetailsPanel.findViewById(R.id.ten_day_details_separator).setBackgroundColor(tenDayDetailSkin.getBottomSeparator());
	}

}
