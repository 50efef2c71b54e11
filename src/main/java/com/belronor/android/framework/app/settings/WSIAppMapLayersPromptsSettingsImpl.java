/*
 * Collects the Prompt texts of a MapLayersPrompts section into a new list during the parse and
 * publishes the list only when the section ends, so readers never see a half-filled list. The
 * start and end hooks of AbstractWSIAppSettingsParser bracket the additions made by the Prompt
 * listener.
 */
package com.belronor.android.framework.app.settings;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.text.TextUtils;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.maplayerprompts.WSIAppMapLayersPromptsSettings;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Map layers prompts read from <MapLayersPrompts>/<Prompt>; a later section replaces an earlier
 * one whole.
 */
class WSIAppMapLayersPromptsSettingsImpl extends AbstractWSIAppSettingsImpl implements
		WSIAppMapLayersPromptsSettings {

	/**
	 * Starts as an empty list, so getMapLayersPrompts never returns null. Each publish swaps in an
	 * unmodifiable list.
	 */
	private volatile List<String> mPrompts = Collections.emptyList();

	WSIAppMapLayersPromptsSettingsImpl(final WSIApp wsiApp, final WSIMapSettingsManager settingsManager) {
		super(wsiApp, settingsManager);
	}

	@Override
	public List<String> getMapLayersPrompts() {
		return mPrompts;
	}

	@Override
	public WSIAppSettingsParser createParser() {
		return new WSIMapLayersPromptsSettingsParser();
	}

	private class WSIMapLayersPromptsSettingsParser extends AbstractWSIAppSettingsParser<String> {

		private static final String E_MAP_LAYERS_PROMPTS = "MapLayersPrompts";
		private static final String E_PROMPT = "Prompt";

		private List<String> mParsedPrompts;

		@Override
		protected String getTargetElementName() {
			return E_MAP_LAYERS_PROMPTS;
		}

		@Override
		protected void onParseElementStart(final Attributes attributes) {
			// A new list per section, so prompts from an earlier section are not carried into the
			// next.
			mParsedPrompts = new ArrayList<String>();
		}

		@Override
		protected void onParseElementEnd(final String result) {
			// Published read-only. Nothing adds to this list afterwards, because the next section
			// starts a new one.
			mPrompts = Collections.unmodifiableList(mParsedPrompts);
		}

		@Override
		protected void initSettingsElement(final Element elementRoot) {
			elementRoot.getChild(E_PROMPT).setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(final String body) {
					// A body of only spaces passes this check and is stored as "" after trimming.
					if (!TextUtils.isEmpty(body)) {
						mParsedPrompts.add(body.trim());
					}
				}
			});
		}
	}
}
