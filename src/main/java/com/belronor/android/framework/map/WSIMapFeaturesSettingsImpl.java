/*
 * Keeps the map feature flags read from settings XML, indexed by feature name, and answers lookups
 * on them: by product ID, by enabled state, and by collecting the overlay and layer IDs of
 * features awaiting purchase confirmation. createParser returns an inner SAX parser that fills a
 * fresh map while the Features element is read. Once parsing ends, the parser swaps that map into
 * the AtomicReference in one step, so readers see either the old map or the complete new one.
 * Until the first parse, the reference holds an empty map.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.TextElementListener;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.features.Feature;
import com.belronor.android.framework.map.settings.features.FeatureStatus;
import com.belronor.android.framework.map.settings.features.FeaturesFactory;
import com.belronor.android.framework.map.settings.features.WSIMapFeaturesSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.xml.sax.Attributes;

class WSIMapFeaturesSettingsImpl extends AbstractWSIMapSettingsImpl implements
		WSIMapFeaturesSettings {

	/**
	 * Every lookup reads the current map through this reference; a parse replaces the whole map
	 * rather than editing it.
	 */
	private AtomicReference<Map<String, Feature>> mFeaturesRef = new AtomicReference<Map<String, Feature>>();

	WSIMapFeaturesSettingsImpl(Context context, WSIMapSettingsManager settingsManager) {
		super(context, settingsManager);
		mFeaturesRef.set(new HashMap<String, Feature>(0));
	}

	@Override
	public void putFeature(Feature feature) {
		// Writes into the current map, replacing any feature with the same name; the entry is lost
		// when the next parse swaps in a new map.
		mFeaturesRef.get().put(feature.getFeatureName(), feature);
	}
	
	@Override
	public Feature getFeatureByProductID(String productID) {
		Feature result = null;
		
		// Linear scan with a case-insensitive match. HashMap order is unspecified, so if two
		// features share a product ID either may be returned; null comes back when none matches.
		for (Feature feature : mFeaturesRef.get().values()) {
			if (feature.getProductId().equalsIgnoreCase(productID)) {
				result = feature;
				break;
			}
		}
		return result;
	}

	@Override
	public boolean isFeatureEnabled(String featureName) {
		Feature feature = mFeaturesRef.get().get(featureName);
		// An unknown feature name counts as disabled.
		return feature == null ? false : feature.isEnabled();
	}
	
	@Override
	public List<String> getAllPurchasableOverlayIDs() {
		return extractPurchasableOverlayIDs(mFeaturesRef.get().values());
	}

	/**
	 * Only features whose status is IAPCONFIRMATION count, and a group with that status is
	 * searched recursively. For example, a confirming group holding two confirming overlay
	 * features yields both overlay IDs, while a child with another status is skipped. Groups
	 * without that status are never entered.
	 */
	private List<String> extractPurchasableOverlayIDs(Collection<Feature> features) {
		List<String> ids = new LinkedList<String>();
		for (Feature feature : features) {
			if (feature.getFeatureStatus() == FeatureStatus.IAPCONFIRMATION) {
				if (feature.isFeatureAdditionalOverlay()) {
					ids.add(feature.asFeatureAdditionalOverlay().getOverlayId());
				} else if (feature.isFeatureGroup()) {
					ids.addAll(extractPurchasableOverlayIDs(feature.asFeatureGroup().getFeatures()));
				}
			}
		}
		return ids;
	}
	
	@Override
	public List<String> getAllPurchasableLayerIDs() {
		return extractPurchasableLayerIDs(mFeaturesRef.get().values());
	}

	/**
	 * Same walk as for overlays, but it collects the layer identifiers of additional-layer
	 * features.
	 */
	private List<String> extractPurchasableLayerIDs(Collection<Feature> features) {
		List<String> ids = new LinkedList<String>();
		for (Feature feature : features) {
			if (feature.getFeatureStatus() == FeatureStatus.IAPCONFIRMATION) {
				if (feature.isFeatureAdditionalLayer()) {
					ids.add(feature.asFeatureAdditionalLayer().getLayerIdentifier());
				} else if (feature.isFeatureGroup()) {
					ids.addAll(extractPurchasableLayerIDs(feature.asFeatureGroup().getFeatures()));
				}
			}
		}
		return ids;
	}
	
	@Override
	public WSISettingsParser createParser() {
		return new WSIFeatureSettingsParser();
	}
	
	private class WSIFeatureSettingsParser extends AbstractWSISettingsParser<String> {
		
		private static final String E_FEATURES = "Features";
		private static final String E_FEATURE = "Feature";
		private static final String E_IAP_FEATURE_GROUP = "IAPFeatureGroup";
		
		private static final String A_PRODUCT_ID = "productId";
		private static final String A_OVERLAY_DEFINITION_ID = "overlayDefinitionId";
		private static final String A_LAYER_DEFINITION_ID = "layerDefinitionId";
		
		private Map<String, Feature> mParsedFeatures;

		@Override
		protected void onParseElementStart(Attributes attrs) {
			// A new map is started each time the target element opens, so entries from an earlier
			// parse never carry into this one.
			mParsedFeatures = new HashMap<String, Feature>();
		}
		
		@Override
		public void onAfterSettingsParse() {
			// Publishes the parsed map only after parsing finishes, keeping a half-built map out
			// of reach of readers.
			mFeaturesRef.set(mParsedFeatures);
		}
		
		@Override
		protected void initSettingsElement(Element elementRoot) {
			initFeatures(elementRoot);
		}
		
		@Override
		protected String getTargetElementName() {
			return E_FEATURES;
		}
		
		private void initFeatures(Element featuresElem) {
			Element featureElement = featuresElem.getChild(E_FEATURE);
			
			// start captures the attributes of a top-level Feature element and end receives its
			// text body as the configuration string, and the feature is built from both. A later
			// feature with the same name replaces the earlier one.
			featureElement.setTextElementListener(new TextElementListener() {
				
				private String mName;
				private String mProductId;
				private String mLayerDefinitionId;
				private String mOverlayDefinitionId;

				@Override
				public void end(String featureConfigStr) {						
					Feature feature = FeaturesFactory.createFeature(mName, featureConfigStr,
							mProductId, mLayerDefinitionId, mOverlayDefinitionId);
					mParsedFeatures.put(feature.getFeatureName(), feature);
				}
				
				@Override
				public void start(Attributes attrs) {
					mName = attrs.getValue("", "name");
					mProductId = attrs.getValue("", A_PRODUCT_ID);
					mLayerDefinitionId = attrs.getValue("", A_LAYER_DEFINITION_ID);
					mOverlayDefinitionId = attrs.getValue("", A_OVERLAY_DEFINITION_ID);
				}
			});
			
			initFeatureGroup(featuresElem);
		}

		private void initFeatureGroup(Element featuresElem) {
			// Feature elements nested in a group get their own listener below, so they go into the
			// group's list, not into the top-level map.
			Element featuresGroupElement = featuresElem.getChild(E_IAP_FEATURE_GROUP);

			final List<Feature> features = new ArrayList<Feature>();
			featuresGroupElement.setElementListener(new ElementListener() {

				private String mName;
				private String mProductId;

				@Override
				public void end() {
					Feature feature = FeaturesFactory.createFeatureGroup(mName, mProductId, features);
					mParsedFeatures.put(feature.getFeatureName(), feature);
				}

				@Override
				public void start(Attributes attributes) {
					mName = attributes.getValue("", "name");
					mProductId = attributes.getValue("", A_PRODUCT_ID);
					// The shared list is emptied at each group start so it gathers only the
					// children of the group now open.
					features.clear();
				}
			});

			Element featureElement = featuresGroupElement.getChild(E_FEATURE);
			featureElement.setTextElementListener(new TextElementListener() {

				private String mName;
				private String mProductId;
				private String mLayerDefinitionId;
				private String mOverlayDefinitionId;

				@Override
				public void end(String featureConfigStr) {
					features.add(FeaturesFactory.createFeature(mName, featureConfigStr,
							mProductId, mLayerDefinitionId, mOverlayDefinitionId));
				}

				@Override
				public void start(Attributes attrs) {
					mName = attrs.getValue("", "name");
					mProductId = attrs.getValue("", A_PRODUCT_ID);
					mLayerDefinitionId = attrs.getValue("", A_LAYER_DEFINITION_ID);
					mOverlayDefinitionId = attrs.getValue("", A_OVERLAY_DEFINITION_ID);
				}
			});
		}
	}
}
