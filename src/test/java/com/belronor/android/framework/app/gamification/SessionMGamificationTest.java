/*
 * Checks which user actions reach SessionM by starting the main activity and then changing the map
 * layer through the raster overlay settings, as the layer list would. Each test clears the actions
 * logged on the SessionM instance twice: before it runs, and again once the activity's startup
 * work has run. Only the actions caused by the test's own layer picks are then compared. The first
 * test runs the app with its configuration as it ships, and the second runs an app whose
 * configuration edit switches the feature off.
 */
package com.belronor.android.framework.app.gamification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.app.settings.EditedConfigurationApp;
import com.belronor.android.boating.ui.MasterActivity;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.gamification.WSIAppGamificationSettings;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.testsupport.ShadowXml;
import com.sessionm.api.SessionM;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The user's actions the app reports to SessionM: only when the configuration turns the
 * gamification feature on, as the shipped one does, and only while the user keeps it on in the
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class SessionMGamificationTest {

	/**
	 * Every expected list is built from this one action string, so the assertions compare counts
	 * of the same action rather than different actions.
	 */
	private static final String CHANGE_MAP_LAYERS = WSIGamificationAction.CHANGE_MAP_LAYERS.getActionStr();

	/** The gamification feature turned off. */
	public static class GamificationOffApp extends EditedConfigurationApp {
		/**
		 * The two strings are the Gamification feature entry, enabled and then disabled; the
		 * second test confirms that the app built from them reports the provider type NONE.
		 */
		@Override
		protected String[] getConfigEdits() {
			return new String[] {"<Feature name=\"Gamification\">enabled</Feature>",
					"<Feature name=\"Gamification\">disabled</Feature>"};
		}
	}

	private WSIMapRasterLayerOverlaySettings mRaster;

	@Before
	public void forgetEarlierActions() {
		// The logged actions are kept on the object returned by SessionM.getInstance(), which
		// every test here reads, so this clearing keeps one test's actions out of the next.
		SessionM.getInstance().clearLoggedActions();
	}

	private BoatingApp startMainActivity() {
		final BoatingApp app = (BoatingApp) RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MasterActivity.class).setup();
		// Running the main looper finishes the work the activity posted while starting. Clearing
		// after it drops anything logged during startup, so the lists below hold only layer picks.
		shadowOf(Looper.getMainLooper()).idle();
		SessionM.getInstance().clearLoggedActions();
		mRaster = settings().getSettings(WSIMapRasterLayerOverlaySettings.class);
		return app;
	}

	/** The user picks a map layer, as the map's layer list does. */
	private void pickLayer(String id) {
		// The id has to be a key of getMapLayers(); the tests rely on "Satellite", "Radar",
		// "WindSpeed" and "NONE" being present.
		final Layer layer = mRaster.getMapLayers().get(id);
		mRaster.setCurrentMapLayer(layer);
	}

	@Test
	@Config(application = BoatingApp.class)
	public void aMapLayerChangeReachesSessionMOnlyWhileTheUserKeepsGamificationOn() {
		final BoatingApp app = startMainActivity();
		// The assertions below would only check the absence of reports if the provider type were
		// not SESSION_M.
		assertEquals(WSIAppGamificationType.SESSION_M, app.getGamificationProvider().getGamificationType());

		pickLayer("Satellite");
		assertEquals(Arrays.asList(CHANGE_MAP_LAYERS), SessionM.getInstance().getLoggedActions());

		// turned off in the settings, the change isn't reported
		final WSIAppGamificationSettings gamification = settings().getSettings(WSIAppGamificationSettings.class);
		gamification.setGamificationEnabled(false);
		pickLayer("Radar");
		// The list still holds the single action from the Satellite pick, so the Radar pick made
		// with the user setting off added nothing.
		assertEquals(Arrays.asList(CHANGE_MAP_LAYERS), SessionM.getInstance().getLoggedActions());

		// turned on again while the main activity shows, it is
		gamification.setGamificationEnabled(true);
		pickLayer("WindSpeed");
		assertEquals(Arrays.asList(CHANGE_MAP_LAYERS, CHANGE_MAP_LAYERS), SessionM.getInstance().getLoggedActions());

		// choosing no layer is no change to report
		pickLayer("NONE");
		// Picking "NONE" leaves the count at 2, the two actions logged for Satellite and
		// WindSpeed.
		assertEquals(2, SessionM.getInstance().getLoggedActions().size());
	}

	@Test
	@Config(application = GamificationOffApp.class)
	public void withTheFeatureOffNoActionIsReported() {
		final BoatingApp app = startMainActivity();
		assertEquals(WSIAppGamificationType.NONE, app.getGamificationProvider().getGamificationType());
		// The user setting stays on while the configured type is NONE, so the empty list below
		// comes from the configuration alone.
		assertTrue(settings().getSettings(WSIAppGamificationSettings.class).isGamificationEnabled());

		pickLayer("Satellite");
		assertEquals(Collections.<String>emptyList(), SessionM.getInstance().getLoggedActions());
	}

	private static WSIAppSettingsManager settings() {
		// Each call fetches the settings manager again from the running application, so the static
		// helper can be used before or after the activity starts.
		return ((BoatingApp) RuntimeEnvironment.getApplication()).getDataLayerAccessor().getSettingsManager();
	}
}
