package com.belronor.android.framework.app.weather;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WeatherAlertJsonTest {

	@Test
	public void storedAlertReadsBackWithItsTimes() throws Exception {
		final Date start = new Date(1350325800000L);
		final Date end = new Date(1350412200000L);
		final Date received = new Date(1350326100000L);
		final WeatherAlert alert = new WeatherAlert(AlertType.WARNING, "Flood Warning", start, end, "Flood",
				"Rivers rise", "Lake", "Cook", "IL", "A1", received);

		final JSONArray stored = new JSONArray(alert.serializeToJSONArray().toString());
		final WeatherAlert restored = WeatherAlert.deserializeFromJSONArray(stored);

		assertEquals(start, restored.getStartTime());
		assertEquals(end, restored.getEndTime());
		assertEquals(received, restored.getReceivedTime());
		assertEquals(AlertType.WARNING, restored.getType());
	}
}
