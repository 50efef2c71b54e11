/*
 * Parses a Features fragment through the composite configuration parser into a fresh features
 * settings object, then reads back how each entry's status text, product and definition ids and
 * group membership were taken. setUp registers the settings' own parser with the composite parser
 * before any test parses. The parse helper wraps each fragment in a Config/Features document, so
 * every test feeds one complete file into a clean settings object.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belronor.android.framework.map.settings.features.Feature;
import com.belronor.android.framework.map.settings.features.FeatureStatus;
import com.belronor.android.testsupport.ShadowXml;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What the <Features> section of a configuration file makes of each feature.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowXml.class)
public class FeaturesSettingsTest {

	private WSIMapFeaturesSettingsImpl mFeatures;
	private WSIConfigCompositeParser mParser;

	@Before
	public void setUp() {
		// A new settings object per test, so features parsed in one test never show up in the
		// next.
		mFeatures = new WSIMapFeaturesSettingsImpl(RuntimeEnvironment.getApplication(), null);
		mParser = new WSIConfigCompositeParser();
		mParser.registerSettingsParser(mFeatures.createParser());
	}

	private void parse(final String features) throws Exception {
		// Wraps the fragment in the root and section elements and feeds the whole document to the
		// parser as UTF-8 bytes.
		mParser.parseConfigFile(new ByteArrayInputStream(("<Config><Features>" + features + "</Features></Config>")
				.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void statusTextDecidesWhetherAFeatureIsOn() throws Exception {
		// Status text is compared ignoring case and surrounding spaces, so " ENABLED " counts as
		// enabled just like "enabled".
		parse("<Feature name=\"A\">enabled</Feature>"
				+ "<Feature name=\"B\"> ENABLED </Feature>"
				+ "<Feature name=\"C\">disabled</Feature>"
				+ "<Feature name=\"D\">on</Feature>"
				+ "<Feature name=\"E\"></Feature>");
		assertTrue(mFeatures.isFeatureEnabled("A"));
		assertTrue(mFeatures.isFeatureEnabled("B"));
		assertFalse(mFeatures.isFeatureEnabled("C"));
		// unknown or missing status text and unknown names are off
		assertFalse(mFeatures.isFeatureEnabled("D"));
		assertFalse(mFeatures.isFeatureEnabled("E"));
		assertFalse(mFeatures.isFeatureEnabled("Z"));
	}

	@Test
	public void featuresAwaitingPurchaseHideTheirLayersAndOverlays() throws Exception {
		// IAPConfirmation matches whatever its case. Features in that state add their
		// layerDefinitionId or overlayDefinitionId to the purchasable lists, while the enabled
		// Tides overlay stays off them.
		parse("<Feature name=\"Radar\" productId=\"p.radar\" layerDefinitionId=\"Radar\">IAPConfirmation</Feature>"
				+ "<Feature name=\"Buoys\" productId=\"p.buoys\" overlayDefinitionId=\"Buoys\">iapconfirmation</Feature>"
				+ "<Feature name=\"Tides\" productId=\"p.tides\" overlayDefinitionId=\"Tides\">enabled</Feature>");
		assertEquals(Collections.singletonList("Radar"), mFeatures.getAllPurchasableLayerIDs());
		assertEquals(Collections.singletonList("Buoys"), mFeatures.getAllPurchasableOverlayIDs());

		// Product ids are looked up ignoring case: "P.BUOYS" finds the feature declared as
		// "p.buoys".
		final Feature buoys = mFeatures.getFeatureByProductID("P.BUOYS");
		assertTrue(buoys.isFeatureAdditionalOverlay());
		assertEquals("Buoys", buoys.asFeatureAdditionalOverlay().getOverlayId());
		// a purchase makes an enabled copy of the same kind
		mFeatures.putFeature(buoys.copyWithNewStatus(FeatureStatus.ENABLED));
		// The enabled copy, put under the same name, replaces the entry awaiting purchase, which
		// takes Buoys off the purchasable overlays.
		assertTrue(mFeatures.isFeatureEnabled("Buoys"));
		assertTrue(mFeatures.getAllPurchasableOverlayIDs().isEmpty());
		// An unknown product id yields null rather than a feature.
		assertNull(mFeatures.getFeatureByProductID("p.unknown"));
	}

	@Test
	public void groupTakesItsStatusFromItsMembers() throws Exception {
		parse("<IAPFeatureGroup name=\"Marine\" productId=\"p.marine\">"
				+ "<Feature name=\"Buoys\" productId=\"p.buoys\" overlayDefinitionId=\"Buoys\">IAPConfirmation</Feature>"
				+ "<Feature name=\"SST\" productId=\"p.sst\" layerDefinitionId=\"SST\">enabled</Feature>"
				+ "</IAPFeatureGroup>"
				+ "<IAPFeatureGroup name=\"Extras\" productId=\"p.extras\">"
				+ "<Feature name=\"X\">enabled</Feature>"
				+ "<Feature name=\"Y\">enabled</Feature>"
				+ "</IAPFeatureGroup>"
				+ "<IAPFeatureGroup name=\"Mixed\" productId=\"p.mixed\">"
				+ "<Feature name=\"U\">enabled</Feature>"
				+ "<Feature name=\"V\">disabled</Feature>"
				+ "</IAPFeatureGroup>");
		// one member awaiting purchase puts the group up for purchase, with only such members
		final Feature marine = mFeatures.getFeatureByProductID("p.marine");
		// Members keep their document order inside the group. SST is enabled, so it adds nothing
		// to the purchasable layers, while Buoys adds to the purchasable overlays.
		assertTrue(marine.isFeatureGroup());
		assertEquals(FeatureStatus.IAPCONFIRMATION, marine.getFeatureStatus());
		assertEquals(Arrays.asList("Buoys", "SST"), Arrays.asList(
				marine.asFeatureGroup().getFeatures().get(0).getFeatureName(),
				marine.asFeatureGroup().getFeatures().get(1).getFeatureName()));
		assertEquals(Collections.singletonList("Buoys"), mFeatures.getAllPurchasableOverlayIDs());
		assertTrue(mFeatures.getAllPurchasableLayerIDs().isEmpty());
		// all members on: group on; otherwise off
		assertTrue(mFeatures.isFeatureEnabled("Extras"));
		// Mixed has one disabled member, so it is off even though U is enabled.
		assertFalse(mFeatures.isFeatureEnabled("Mixed"));
		// the members of a group are not features of their own
		assertFalse(mFeatures.isFeatureEnabled("X"));
	}
}
