/*
 * These tests write forecasts and buoy reports with writeToParcel and read them back through each
 * class's CREATOR. They compare the fields of the copy with the original. marshal() writes an
 * object and rewinds the Parcel, so the CREATOR reads from the first byte. The assertions pick
 * fields from both the base class and the subclass, so a read that gets out of step with the write
 * order shows up as wrong values.
 */
package com.belronor.android.framework.app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * Forecasts and buoy reports travel through Parcels (between the weather service and the screens)
 * and come back whole: the forecast base's fields first, then the subclass's.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastParcelTest {

	@Test
	public void hourlyForecastKeepsBaseAndOwnFields() {
		final HourlyForecast forecast = new HourlyForecast("12", "85", new Date(1000L), 3, 54, 12,
				new Date(2000L), new Date(3000L), 60, 10, 16, 9, 270, "W", 55, 13, 50, 10, 7, 11, 48, 9,
				"Rain");

		// The icon code "12" read back also checks the weather-type lookup:
		// getWeatherTypeByIconCode maps it to WEATHER_TYPE_RAIN.
		final HourlyForecast copy = HourlyForecast.CREATOR.createFromParcel(marshal(forecast));

		assertEquals("12", copy.getIconCode());
		assertEquals("85", copy.getHumidity());
		assertEquals(3, copy.getHourNum());
		assertEquals(new Date(3000L), copy.getValidDateLocal());
		assertEquals("W", copy.getWndDirCardinal());
		assertEquals(AbstarctForecastData.WEATHER_TYPE_RAIN,
				AbstarctForecastData.getWeatherTypeByIconCode(copy.getIconCode()));
	}

	@Test
	public void dailyForecastOfADayWithoutMoonriseKeepsItsTimes() {
		// Moonrise is passed as null on purpose: the null has to survive the write and the read,
		// and the moonset written after it must still come back intact.
		final DailyForecast day = new DailyForecast("32", "40", 1, 80, 60, 27, 16, new Date(1000L),
				new Date(2000L), 10, 5, 8, 4, 90, "E", "Sunny", "Sunny", "Clear", "Sunny", "Clear", 5,
				"Moderate", new Date(3000L), new Date(4000L), null, new Date(5000L), MoonPhase.NEW);

		final DailyForecast copy = DailyForecast.CREATOR.createFromParcel(marshal(day));

		assertEquals(new Date(3000L), copy.getSunrise());
		assertNull(copy.getMoonrise());
		assertEquals(new Date(5000L), copy.getMoonset());
	}

	@Test
	public void buoyReportKeepsItsConditions() {
		final BuoyInfo buoy = new BuoyInfo("44013", 42.35F, -70.65F, 16.5F);
		buoy.setReportTime(31514);
		// A small value such as 0.001F is compared with delta 0, so the float must come back bit
		// for bit, not merely close.
		buoy.setWaterTemp(0.001F);
		buoy.setWindDir(225);
		buoy.setWaveHeight(1.25F);

		final BuoyInfo copy = BuoyInfo.CREATOR.createFromParcel(marshal(buoy));

		assertEquals("44013", copy.getBuoyID());
		assertEquals(-70.65F, copy.getLongitude(), 0F);
		assertEquals(16.5F, copy.getDistance(), 0F);
		assertEquals(31514, copy.getReportTime());
		assertEquals(0.001F, copy.getWaterTemp(), 0F);
		assertEquals(225, copy.getWindDir());
		assertEquals(1.25F, copy.getWaveHeight(), 0F);
	}

	private static Parcel marshal(android.os.Parcelable parcelable) {
		final Parcel parcel = Parcel.obtain();
		parcelable.writeToParcel(parcel, 0);
		// writeToParcel leaves the position at the end of the data, so reading without rewinding
		// would start past everything that was written.
		parcel.setDataPosition(0);
		return parcel;
	}
}
