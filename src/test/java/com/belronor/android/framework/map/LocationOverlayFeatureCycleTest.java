/*
 * Tests how taps on the location button move the location-based overlay through its modes. Each
 * test builds a fresh overlay settings object from a feature configuration. Then it chains
 * handleClick calls, feeding each returned mode into the next tap. After each tap it checks two
 * things: the mode the settings now hold, and the mode offered for the next tap. The mobile flag
 * decides whether the compass may be chosen.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import com.belronor.android.framework.map.overlay.location.WSILocationBasedOverlayFeature;
import com.belronor.android.framework.map.settings.WSIMapSettings;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.features.WSIMapFeaturesSettings;
import com.belronor.android.testsupport.ShadowXml;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Taps on the location cycle the location-based overlay through its modes, and the mode taken is
 * the one the settings keep; modes whose feature is off, or the compass away from a mobile
 * location, are passed over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class, shadows = ShadowXml.class)
public class LocationOverlayFeatureCycleTest {

	/**
	 * Passed as the second argument of handleClick; the tests pass its negation to stand for a
	 * fixed, non-mobile location.
	 */
	private static final boolean MOBILE = true;

	/**
	 * Builds overlay settings whose only source of features is the given XML fragment. The stored
	 * preferences are wiped first, the fragment is parsed into a features settings object, and
	 * that object is exposed through a minimal settings manager.
	 */
	private WSIMapLocationBasedOverlaySettingsImpl settingsWithFeatures(final String features) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// Each settings object starts from no stored mode.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		final WSIMapFeaturesSettingsImpl featuresSettings = new WSIMapFeaturesSettingsImpl(app, null);
		final WSIConfigCompositeParser parser = new WSIConfigCompositeParser();
		// The features parser must be registered before parsing, or the Features element would
		// reach no parser and every feature would stay at its default.
		parser.registerSettingsParser(featuresSettings.createParser());
		// The fragment is wrapped in the Config and Features elements the parser expects, so
		// callers pass only Feature elements.
		parser.parseConfigFile(new ByteArrayInputStream(("<Config><Features>" + features + "</Features></Config>")
				.getBytes(StandardCharsets.UTF_8)));
		final WSIMapSettingsManager settingsManager = new WSIMapSettingsManager() {
			@Override
			public <T extends WSIMapSettings> T getSettings(final Class<T> clazz) {
				// Only the features settings are served; any other settings class asked for gets
				// null.
				return (clazz == WSIMapFeaturesSettings.class) ? clazz.cast(featuresSettings) : null;
			}

			// The lifecycle and purchase callbacks do nothing, since these tests make no
			// purchases.
			@Override
			public void init() {
			}

			@Override
			public void proceedPurchasingItem(final String productId) {
			}

			@Override
			public void proceedAlreadyPurchasedItems(final List<String> purchases) {
			}
		};
		return new WSIMapLocationBasedOverlaySettingsImpl(app, settingsManager);
	}

	@Test
	public void tapsCycleNothingCompassRingsWhenBothFeaturesAreOn() throws Exception {
		final WSIMapLocationBasedOverlaySettingsImpl settings = settingsWithFeatures(
				"<Feature name=\"LocationCompass\">enabled</Feature><Feature name=\"LocationRings\">enabled</Feature>");
		assertEquals(WSILocationBasedOverlayFeature.NOTHING, settings.getCurrentLocationBasedOverlayFeature());

		// With nothing shown the cycle starts at the compass.
		WSILocationBasedOverlayFeature next = WSILocationBasedOverlayFeature.COMPASS.handleClick(settings, MOBILE);
		// A tap on COMPASS stores COMPASS and hands back RINGS for the next tap, so the stored
		// mode and the next mode differ by one step.
		assertEquals(WSILocationBasedOverlayFeature.COMPASS, settings.getCurrentLocationBasedOverlayFeature());
		assertEquals(WSILocationBasedOverlayFeature.RINGS, next);

		next = next.handleClick(settings, MOBILE);
		assertEquals(WSILocationBasedOverlayFeature.RINGS, settings.getCurrentLocationBasedOverlayFeature());
		// Moving on to the rings also turns the compass off; it is not left on beneath the rings.
		assertEquals(false, settings.isCompassEnabled());
		assertEquals(WSILocationBasedOverlayFeature.NOTHING, next);

		next = next.handleClick(settings, MOBILE);
		// Tapping NOTHING clears the stored mode and wraps the cycle back to COMPASS, which closes
		// the three-step loop.
		assertEquals(WSILocationBasedOverlayFeature.NOTHING, settings.getCurrentLocationBasedOverlayFeature());
		assertEquals(WSILocationBasedOverlayFeature.COMPASS, next);
	}

	@Test
	public void theCompassIsSkippedAwayFromAMobileLocationAndModesWithoutTheirFeature() throws Exception {
		final WSIMapLocationBasedOverlaySettingsImpl bothOn = settingsWithFeatures(
				"<Feature name=\"LocationCompass\">enabled</Feature><Feature name=\"LocationRings\">enabled</Feature>");
		// A fixed location goes straight to the rings.
		assertEquals(WSILocationBasedOverlayFeature.NOTHING,
				WSILocationBasedOverlayFeature.COMPASS.handleClick(bothOn, !MOBILE));
		// Off a mobile location, the COMPASS tap falls through and stores RINGS. It then returns
		// NOTHING, the mode after the rings.
		assertEquals(WSILocationBasedOverlayFeature.RINGS, bothOn.getCurrentLocationBasedOverlayFeature());

		final WSIMapLocationBasedOverlaySettingsImpl compassOnly = settingsWithFeatures(
				"<Feature name=\"LocationCompass\">enabled</Feature><Feature name=\"LocationRings\">disabled</Feature>");
		WSILocationBasedOverlayFeature next = WSILocationBasedOverlayFeature.COMPASS.handleClick(compassOnly, MOBILE);
		// With the rings feature disabled, the compass is still taken, as its own feature is on.
		assertEquals(WSILocationBasedOverlayFeature.COMPASS, compassOnly.getCurrentLocationBasedOverlayFeature());
		// The rings' tap falls through to nothing and the cycle starts over at the compass.
		next = next.handleClick(compassOnly, MOBILE);
		assertEquals(WSILocationBasedOverlayFeature.NOTHING, compassOnly.getCurrentLocationBasedOverlayFeature());
		assertEquals(WSILocationBasedOverlayFeature.COMPASS, next);

		final WSIMapLocationBasedOverlaySettingsImpl neither = settingsWithFeatures(
				"<Feature name=\"LocationCompass\">disabled</Feature><Feature name=\"LocationRings\">disabled</Feature>");
		// With both features off, the COMPASS tap stores NOTHING. It returns COMPASS, so the next
		// tap would try the cycle again from the start.
		assertEquals(WSILocationBasedOverlayFeature.COMPASS,
				WSILocationBasedOverlayFeature.COMPASS.handleClick(neither, MOBILE));
		assertEquals(WSILocationBasedOverlayFeature.NOTHING, neither.getCurrentLocationBasedOverlayFeature());
	}
}
