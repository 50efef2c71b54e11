package com.belronor.android.framework.app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StationConfigTest {

	@Test
	public void aStationWithoutItsConfigurationResourcesIsRefused() {
		final Context context = RuntimeEnvironment.getApplication();
		try {
			new StationConfig("nostation", context);
			fail();
		} catch (IllegalArgumentException expected) {
			assertTrue(expected.getMessage().contains("app_config.xml for station nostation"));
		}
	}
}
