package com.belronor.android.intellicast;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Context;

/**
 * Resources compiled by aapt resolve under Robolectric through the committed R classes and the
 * generated com.belronor.android.framework.R alike.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

	@Test
	public void committedAndGeneratedIdsResolveToTheSameResource() {
		final Context context = RuntimeEnvironment.getApplication();

		assertEquals(R.string.wsi_application_version_key,
				com.belronor.android.framework.R.string.wsi_application_version_key);
		assertEquals(com.belronor.android.framework.app.R.string.wsi_application_version_key,
				R.string.wsi_application_version_key);
		assertEquals("application_version", context.getString(R.string.wsi_application_version_key));
	}
}
