/*
 * Fills the current-conditions summary from a WeatherInfo: a title with the receive time, the
 * temperature, sky text and icon, a wind compass with an animated arrow, a label for the chart
 * span and a set of spark rows, each row driven by its own adapter. The constructor finds all
 * views and applies skin fonts once, and each updateView call then rewrites every widget. The sun
 * observation is used ahead of the regular current observation when it exists. The arrow's last
 * target angle is kept between calls, and after each rotation a looping wobble sized and timed by
 * gust speed starts.
 */
package com.belronor.android.boating.ui.adapter.now;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.boating.app.settings.skin.CurrentConditionScreenSkin;
import com.belronor.android.boating.ui.adapter.now.CurrentConditionScreenSparkRowWeatherAdapter.SparkRowType;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.skin.SkinHelper;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.intellicast.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class CurrentConditionScreenSummaryAdapter implements ICurrentConditionScreenWeatherAdapter {

	/**
	 * Gust speeds above this value get a fixed 500 ms wobble period instead of the computed one.
	 */
	private static final int MAX_GUSTS_SPEED_FOR_BOUNCE_DURATION = 60;

	private static final int COMPASS_ARROW_BOUNCE_TIME = 1000;

	private static final int COMPASS_ARROW_RELOCATE_TIME = 500;

	/**
	 * Subtracted from the wind direction in degrees before the arrow turns, so a 180 degree wind
	 * rotates the arrow to 90.
	 */
	private static final int COMPASS_ARROW_DEGREE_OFFSET = 90;

	private TextView mScreenTitle;

	private Animation mBounceAnimation;
	/**
	 * Target angle of the arrow's last rotation; it starts at 0, so the first rotation begins from
	 * 0 degrees, and the wobble oscillates around it.
	 */
	private int mCurrentArrowDegrees = 0;

	private ImageView mTempBoxSkyImage;
	private TextView mTempBoxTemperature;
	private TextView mTempBoxDescr;
	private TextView mCompassArrow;

	private TextView mWindWidgetDirection;

	private TextView mWindWidgetValue;

	private TextView mWindWidgetUnits;

	private TextView mWindWidgetGusts;

	private TextView mLastNHoursLabel;

	private WSIAppSettingsManager mSettingsManager;

	/**
	 * Gusts below this value get the smallest wobble of 0.5 degrees either way.
	 */
	private static final int MIN_GUSTS_SPEED_FOR_MIN_BOUNCE_DEGREE_OFFSET = 5;

	/**
	 * Gusts above this value get the largest wobble of 2 degrees either way.
	 */
	private static final int MAX_GUSTS_SPEED_FOR_MAX_BOUNCE_DEGREE_OFFSET = 20;

	/**
	 * Holds one spark row adapter per SparkRowType; initSparkRows fills it during construction.
	 */
	private Map<SparkRowType, CurrentConditionScreenSparkRowWeatherAdapter>  mSparkRowsAdapters;

	public CurrentConditionScreenSummaryAdapter(View nowScreen, CurrentConditionScreenSkin nowScreenSkin, WSIAppSettingsManager settingsManager) {

		mSettingsManager = settingsManager;

		// The map must exist before init runs, because initSparkRows puts into it.
		mSparkRowsAdapters = new HashMap<SparkRowType, CurrentConditionScreenSparkRowWeatherAdapter>();
		init(nowScreen, nowScreenSkin);
	}

	@Override
	public void updateView(WeatherInfo weatherInfo) {
		// mScreenTitle is used here only as a source of Resources and Context, so init must
		// already have found it.
		Resources res = mScreenTitle.getResources();

		// DateTimeHelper.chooseFormat picks between the 12-hour and 24-hour pattern resources
		// using the context.
		final SimpleDateFormat formatter = new SimpleDateFormat(DateTimeHelper.chooseFormat(
				R.string.now_screen_time_pattern, R.string.now_screen_time_pattern_h24, mScreenTitle.getContext()));
		formatter.setTimeZone(TimeZone.getDefault());
		
		// The Date constructor reads getTimeReceived as epoch milliseconds; the title is the
		// current-as-of string, a space and the formatted time.
		mScreenTitle.setText(res.getString(R.string.current_as_of) + " "
                + formatter.format(new Date(weatherInfo.getTimeReceived())));

		final WeatherForecastObservation forecastObs;
		// Uses the sun observation and falls back to the regular one; this choice drives the
		// temperature and icon, and it may be null.
		forecastObs = weatherInfo.getCurrentForecastObsSun() == null ? weatherInfo.getCurrentForecastObs() : weatherInfo
				.getCurrentForecastObsSun();
		// HashMap iteration order is unspecified, so rows update in no fixed order; each adapter
		// gets its own key passed back.
		for (final SparkRowType sparkRowType : mSparkRowsAdapters.keySet()) {
			CurrentConditionScreenSparkRowWeatherAdapter adapter = mSparkRowsAdapters.get(sparkRowType);
			adapter.updateView(weatherInfo, sparkRowType, mSettingsManager);
		}
		// The compass chooses its observation by the same rule, passed as a flag that is true
		// whenever the sun observation exists.
		updateCompass(weatherInfo, weatherInfo.getCurrentForecastObsSun() != null);

		// The sky text uses a different test: it shows the sun sky only when useSunDataSource
		// agrees and a forecast phrase is present, and otherwise the regular observation's sky;
		// either branch shows the no-data sign when its observation is null.
		if (weatherInfo.useSunDataSource(res) && !TextUtils.isEmpty(weatherInfo.getForecastPhrase())) {
			if (weatherInfo.getCurrentForecastObsSun() != null) {
				mTempBoxDescr.setText(weatherInfo.getCurrentForecastObsSun().getSky());
			} else {
				mTempBoxDescr.setText(res.getString(R.string.no_data_sign));
			}
		} else {
			final WeatherForecastObservation forecast = weatherInfo.getCurrentForecastObs();
			if (forecast == null) {
				mTempBoxDescr.setText(res.getString(R.string.no_data_sign));
			} else {
				mTempBoxDescr.setText(forecast.getSky());
			}
		}

		updateCurrentTempLabel(res, forecastObs);

		// set weather icon
		mTempBoxSkyImage.setImageResource(ResourceUtils.getDrawableResourceId(
				"wx_" + (forecastObs == null ? "" : forecastObs.getIconCode()),
				mTempBoxSkyImage.getContext(), Constants.NO_DATA_ICON_ID));

		// setup "last N hours" title for chart if data is available
		int lastNhoursForecast = getObservesCount(weatherInfo);
		// The count is capped at 12, so 15 past observations put "12" in place of the %d token;
		// with no past observations GONE removes the label from the layout.
		if (lastNhoursForecast > 0) {
			mLastNHoursLabel.setVisibility(View.VISIBLE);
			// A literal replace of %d is used rather than String.format, so only that token is
			// substituted.
			mLastNHoursLabel.setText(res.getString(R.string.last_n_hours).replace("%d", String.valueOf(lastNhoursForecast)));
		} else {
			mLastNHoursLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the temperature in the unit chosen in the measurement settings, followed by the degree
	 * sign; with no observation it shows only the no-data sign, with no degree sign.
	 */
	private void updateCurrentTempLabel(Resources res, final WeatherForecastObservation forecastObs) {
		String txt = res.getString(R.string.no_data_sign);
		if (forecastObs != null) {
			TemperatureUnit currentUnit = mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class)
					.getCurrentTemperatureUnits();
			switch (currentUnit) {
			case F:
				txt = String.valueOf(forecastObs.getTempF());
				break;
			case C:
				txt = String.valueOf(forecastObs.getTempC());
				break;
			}
			txt += res.getString(R.string.degree_sign);
		}
		mTempBoxTemperature.setText(txt);
	}

	/**
	 * Finds and sets controls
	 */
	private void init(View nowScreen, CurrentConditionScreenSkin nowScreenSkin) {

		// Each view is looked up on the given screen view, and the casts assume the layout
		// declares these ids with these widget types.
		mLastNHoursLabel = (TextView) nowScreen.findViewById(R.id.current_condition_summary_last_12h_label);

		mScreenTitle = (TextView) nowScreen.findViewById(R.id.current_condition_summary_title);
		mTempBoxTemperature = (TextView) nowScreen.findViewById(R.id.current_condition_summary_weather_block_temperature);
		mTempBoxDescr = (TextView) nowScreen.findViewById(R.id.current_condition_summary_weather_block_description);
		mWindWidgetDirection = (TextView) nowScreen.findViewById(R.id.current_condition_summary_wind_widget_direction);
		mWindWidgetValue = (TextView) nowScreen.findViewById(R.id.current_condition_summary_wind_widget_value);
		mWindWidgetUnits = (TextView) nowScreen.findViewById(R.id.current_condition_summary_wind_widget_units);
		mWindWidgetGusts = (TextView) nowScreen.findViewById(R.id.current_condition_summary_wind_widget_gusts);
		mTempBoxSkyImage = (ImageView) nowScreen.findViewById(R.id.current_condition_summary_weather_icon);
		// Skin fonts are applied after the lookups, because applyFontConfig needs the views it was
		// given.
		SkinHelper.applyFontConfig(nowScreenSkin.getCurrentSummaryLastNHours(), mLastNHoursLabel);
		SkinHelper.applyFontConfig(nowScreenSkin.getCurrentSummaryScreenTitle(), mScreenTitle);
		SkinHelper.applyFontConfig(nowScreenSkin.getCurrentSummaryTempBoxTemperature(), mTempBoxTemperature);
		SkinHelper.applyFontConfig(nowScreenSkin.getCurrentSummaryTempBoxDescr(), mTempBoxDescr);
		SkinHelper.applyFontConfig(nowScreenSkin.getCurrentSummaryWindWidgetDirection(), mWindWidgetDirection);
		SkinHelper.applyFontConfig(nowScreenSkin.getCurrentSummaryWindWidgetValue(), mWindWidgetValue);
		SkinHelper.applyFontConfig(nowScreenSkin.getCurrentSummaryWindWidgetUnits(), mWindWidgetUnits);
		SkinHelper.applyFontConfig(nowScreenSkin.getCurrentSummaryWindWidgetGusts(), mWindWidgetGusts);
		// Spark rows are built from the same screen and skin, and the compass arrow is looked up
		// last.
		initSparkRows(nowScreen, nowScreenSkin);
		mCompassArrow = (TextView) nowScreen.findViewById(R.id.current_condition_summary_compass_arrow);


	}

	private void initSparkRows(final View currentConditionScreen, final CurrentConditionScreenSkin currentConditionScreenSkin) {
		for (final SparkRowType sparkRowType : SparkRowType.values()) {
			// Every enum value gets one entry, built by that value's createSparkRowAdapter from
			// the screen view.
			mSparkRowsAdapters.put(sparkRowType, sparkRowType.createSparkRowAdapter(currentConditionScreen, currentConditionScreenSkin));
		}
	}

	/**
	 * Returns the number of past observations capped at 12, or 0 when the list is null; 5
	 * observations give 5, and 20 give 12.
	 */
	protected int getObservesCount(WeatherInfo weatherInfo) {
		int result = 0;
		if (weatherInfo.getPastForecastObs() != null) {
			result = weatherInfo.getPastForecastObs().size();
			// chart gets observations for last 12 hours max
			if (result >= 12)
				result = 12;
		}
		return result;
	}

	/**
	 * Sets the wind speed, direction, units and gusts text and starts or stops the arrow
	 * animation. ServiceUtils.getActualSpeedValue picks each speed from the mph, kph and knot
	 * values using the settings. With a null observation every value stays 0 or null, so the calm
	 * state is shown.
	 */
	private void updateCompass(WeatherInfo weatherInfo, boolean useSunDataSource) {
		WeatherForecastObservation forecastObs = null;
		if (useSunDataSource) {
			forecastObs = weatherInfo.getCurrentForecastObsSun();
		} else {
			forecastObs = weatherInfo.getCurrentForecastObs();
		}
		final WSIMapMeasurementUnitsSettings measurementUnitsSetting = mSettingsManager
				.getSettings(WSIMapMeasurementUnitsSettings.class);
		int gusts = 0;
		String windDirCardinal = null;
		int windSpeed = 0;
		int windDirDegr = 0;
		if (forecastObs != null) {
			gusts = ServiceUtils.getActualSpeedValue(measurementUnitsSetting, forecastObs.getWndGustMph(),
					forecastObs.getWndGustKph(), forecastObs.getWndGustKn());
			windDirCardinal = forecastObs.getWndDirCardinal();
			windSpeed = ServiceUtils.getActualSpeedValue(measurementUnitsSetting, forecastObs.getWndSpdMph(),
					forecastObs.getWndSpdKph(), forecastObs.getWndSpdKn());
			windDirDegr = forecastObs.getWndDirDegr();
		}

		// Zero speed counts as calm: clearAnimation stops any running wobble before the arrow is
		// hidden, and units and direction become INVISIBLE, which keeps their space in the layout.
		if (windSpeed == 0) {
			mCompassArrow.clearAnimation();
			mCompassArrow.setVisibility(View.GONE);
			mWindWidgetValue.setText(R.string.current_wind_calm);
			mWindWidgetUnits.setVisibility(View.INVISIBLE);
			mWindWidgetDirection.setVisibility(View.INVISIBLE);

		} else {
			mCompassArrow.setVisibility(View.VISIBLE);
			mWindWidgetUnits.setVisibility(View.VISIBLE);
			mWindWidgetDirection.setVisibility(View.VISIBLE);
			mWindWidgetValue.setText(String.valueOf(windSpeed));
			// Starts the rotation toward the new direction; the wobble follows when that rotation
			// ends.
			mCompassArrow.startAnimation(initWindDirectionCompassAnimation(gusts, windDirDegr));
		}

		final WSIMapMeasurementUnitsSettings measurementUnitsSettings = mSettingsManager
				.getSettings(WSIMapMeasurementUnitsSettings.class);
		// The cardinal text and units are set in both branches, though they are invisible when
		// calm; windDirCardinal may be null here.
		mWindWidgetDirection.setText(windDirCardinal);
		mWindWidgetUnits
				.setText(StringsHelper.getCurrentSpeedUnits(mScreenTitle.getResources(), measurementUnitsSettings));

		// Gusts of 0 hide the gust line; otherwise it reads the gusts-to string, a space and the
		// value, with the units added directly after the value and no space.
		if (gusts == 0) {
			mWindWidgetGusts.setVisibility(View.INVISIBLE);
		} else {
			mWindWidgetGusts.setVisibility(View.VISIBLE);
			mWindWidgetGusts.setText(mWindWidgetGusts.getResources().getString(R.string.current_gusts_to) + " "
					+ String.valueOf(gusts)
					+ StringsHelper.getCurrentSpeedUnits(mWindWidgetGusts.getResources(), measurementUnitsSettings));
		}

	}

	/**
	 * Builds a 500 ms rotation from the arrow's previous angle to the wind direction minus 90,
	 * with the pivot at the left edge and mid-height, and records the target before returning.
	 * fillAfter keeps the arrow at the end angle, and the listener starts the wobble with this
	 * call's gust value. For example, previous 0 and wind 270 rotate the arrow from 0 to 180.
	 */
	private Animation initWindDirectionCompassAnimation(final int gusts, int windDirectionDegr) {
		final AnimationSet animationSet = new AnimationSet(true);
		windDirectionDegr -= COMPASS_ARROW_DEGREE_OFFSET;
		final Animation arrowToNewDirectionAnimation = new RotateAnimation(mCurrentArrowDegrees, windDirectionDegr,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
		mCurrentArrowDegrees = windDirectionDegr;

		animationSet.addAnimation(arrowToNewDirectionAnimation);
		animationSet.setDuration(COMPASS_ARROW_RELOCATE_TIME);
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs when the rotation ends, and mCurrentArrowDegrees is read at that moment.
				initBounceAnimation(gusts);
			}
		});

		return animationSet;
	}

	/**
	 * Swings the arrow without end between the current angle minus the gust offset and the current
	 * angle plus it, reversing each cycle with a bounce interpolator. For example, an angle of 180
	 * and gusts of 12 swing from 178.8 to 181.2 degrees with a period of 1000 - 12/30*200 = 920
	 * ms.
	 */
	private void initBounceAnimation(final int gusts) {
		final float compassArrowBounceOffset = calculateBounceDegreeOffset(gusts);
		mBounceAnimation = new RotateAnimation(mCurrentArrowDegrees - compassArrowBounceOffset, mCurrentArrowDegrees
				+ compassArrowBounceOffset, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);

		mBounceAnimation.setRepeatCount(Animation.INFINITE);
		mBounceAnimation.setRepeatMode(Animation.REVERSE);
		final Interpolator bounceInterpolator = new BounceInterpolator();
		mBounceAnimation.setInterpolator(bounceInterpolator);

		final int bounceAnimationDuration = getBounceDuration(gusts);
		mBounceAnimation.setDuration(bounceAnimationDuration);

		mCompassArrow.startAnimation(mBounceAnimation);
	}

	/**
	 * Returns the offset in degrees: gusts above 20 give 2, gusts below 5 give 0.5, and gusts from
	 * 5 through 20 give gusts/10, so 5 gives 0.5 and 20 gives 2.0 and both limits join without a
	 * step.
	 */
	private static float calculateBounceDegreeOffset(final int gusts) {
		final float compassArrowBounceOffset;
		if (gusts > MAX_GUSTS_SPEED_FOR_MAX_BOUNCE_DEGREE_OFFSET) {
			compassArrowBounceOffset = 2.f;
		} else if (gusts < MIN_GUSTS_SPEED_FOR_MIN_BOUNCE_DEGREE_OFFSET) {
			compassArrowBounceOffset = 0.5f;
		} else {
			compassArrowBounceOffset = (float) gusts / 10.f;
		}
		return compassArrowBounceOffset;
	}

	/**
	 * Returns the duration in ms, which shrinks by 200 ms per 30 units of gust: 0 gives 1000, 30
	 * gives 800 and 60 gives 600; above 60 it is fixed at 500.
	 */
	private static int getBounceDuration(final int gusts) {
		final int bounceAnimationDuration;
		if (gusts > MAX_GUSTS_SPEED_FOR_BOUNCE_DURATION) {
			bounceAnimationDuration = 500;
		} else {
			bounceAnimationDuration = (int) (COMPASS_ARROW_BOUNCE_TIME - ((float) gusts / 30.f) * 200.f);
		}
		return bounceAnimationDuration;
	}

}
