/*
 * Builds a VideoForecastHolder over the Robolectric application and asks it for the forecast video
 * of three places that differ only in city name. A place whose city appears in a video's keywords
 * gets that video, with its URL and thumbnail. A place that no video names gets null.
 */
package com.belronor.android.framework.app.settings.mrss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.mrss.MRSSItem;
import com.belronor.android.testsupport.ShadowXml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Videos tab's local forecast comes from the bundled raw/mrss_mov: the first video whose
 * keywords name the place's city, and none for a place that no video names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class, shadows = ShadowXml.class)
public class VideoForecastHolderTest {

	@Test
	public void placeGetsTheForecastVideoThatNamesItsCity() {
		// null goes in as the first constructor argument; all lookups below still succeed with
		// only the application context.
		final VideoForecastHolder holder = new VideoForecastHolder(null, RuntimeEnvironment.getApplication());

		final MRSSItem newport = holder.getMRSSItemForLocation(place("Newport"));
		assertEquals("Your forecast: Massachusetts Bay and Rhode Island Sound", newport.toString());
		assertEquals("http://localhost:8089/mrss/videos/forecast-new-england.mp4", newport.getUrl());
		assertEquals("http://localhost:8089/mrss/thumbnails/boston-harbor-outlook.png",
				newport.getThumbnail().getUrl());

		assertEquals("http://localhost:8089/mrss/videos/forecast-gulf.mp4",
				holder.getMRSSItemForLocation(place("Key West")).getUrl());
		// A city that no video names gives null, not a fallback video.
		assertNull(holder.getMRSSItemForLocation(place("Charleston")));
	}

	/**
	 * Only the city name varies between places. The id is the lowercased city, and state, zip and
	 * coordinates are blank or zero, so any match has to come from the city.
	 */
	private static Location place(String city) {
		return new Location(city.toLowerCase(), city, "", "USA", "", 0, 0, false);
	}
}
