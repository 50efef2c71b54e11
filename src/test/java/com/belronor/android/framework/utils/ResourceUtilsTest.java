package com.belronor.android.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ResourceUtilsTest {

	/**
	 * A context of the system package, whose resources exist under the test.
	 */
	private static Context systemPackageContext() {
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public String getPackageName() {
				return "android";
			}
		};
	}

	@Test
	public void idsAreFoundByNameAndOtherwiseTheDefaultIsAnswered() {
		final Context context = systemPackageContext();
		assertEquals(android.R.drawable.ic_delete, ResourceUtils.getDrawableResourceId("ic_delete", context, -1));
		assertEquals(android.R.string.ok, ResourceUtils.getStringResourceId("ok", context, -1));
		assertEquals(-1, ResourceUtils.getDrawableResourceId("wx_99", context, -1));
		assertEquals(-1, ResourceUtils.getRawResourceId("", context, -1));
		assertEquals(Constants.NO_DATA_ICON_ID, ResourceUtils.getImageResourceId("ic_stat_notify_alert_none", context));
	}

	@Test
	public void namedStringsAndDrawablesAreNullWhenMissing() {
		final Context context = systemPackageContext();
		assertEquals(context.getString(android.R.string.ok), ResourceUtils.getString("ok", context));
		assertNull(ResourceUtils.getString("server_request_locale", context));
		assertNotNull(ResourceUtils.getResourceDrawable("ic_delete", context));
		assertNull(ResourceUtils.getResourceDrawable("alert_choice_none", context));
	}

	@Test
	public void configuredFileNamesBecomeResourceNames() {
		assertEquals("logo_big", ResourceUtils.getResourceBaseName("images/logo_big.png"));
		assertEquals("background", ResourceUtils.getResourceBaseName("background"));
		assertNull(ResourceUtils.getResourceBaseName(null));
	}

	@Test
	public void textIsWhiteOnWhatLooksDarkAfterBlending() {
		final int halfRed = ResourceUtils.applyAlpha(Color.RED, 128);
		assertEquals(128, Color.alpha(halfRed));
		final int onBlack = ResourceUtils.blendColors(halfRed, Color.BLACK);
		assertEquals(Color.rgb(128, 0, 0), onBlack);
		assertEquals(Color.WHITE, ResourceUtils.getTextColor(onBlack));
		assertEquals(Color.BLACK, ResourceUtils.getTextColor(ResourceUtils.blendColors(halfRed, Color.WHITE)));
	}
}
