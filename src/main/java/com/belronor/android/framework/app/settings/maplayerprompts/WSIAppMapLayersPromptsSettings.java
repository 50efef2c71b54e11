package com.belronor.android.framework.app.settings.maplayerprompts;

import com.belronor.android.framework.app.settings.WSIAppSettings;

import java.util.List;

/**
 * Prompts offering map layers to the user (<MapLayersPrompts>/<Prompt>); a prompt text may hold
 * the %%layers%% macro.
 */
public interface WSIAppMapLayersPromptsSettings extends WSIAppSettings {

	/**
	 * The prompt texts in configuration order; empty when none are configured.
	 */
	List<String> getMapLayersPrompts();
}
