/*
 * Macro replacement reads each value through its own small view interface rather than one large
 * set of getters. The replacer asks for a view with the matching as... method and then calls that
 * view's single getter. Because the views are separate, an implementation can serve some views
 * itself and hand others to separate objects.
 */
package com.belronor.android.framework.utils.macros;

import com.belronor.android.framework.app.analytics.AnalyticsEventType;

/**
 * Gives the values that replace the macros (%%NAME%%) of configured strings such as analytics
 * parameters. Each macro asks the provider for the view that knows its value; a provider that
 * implements the views itself returns this from the as... methods.
 */
public interface MacrosReplacementProvider {

	/**
	 * Each nested view is an implicitly public static member interface with one getter, the value
	 * of one macro.
	 */
	interface MacrosAppNameReplacementProvider {
		String getAppName();
	}

	interface MacrosAppVersionReplacementProvider {
		String getAppVersion();
	}

	interface MacrosAppPackageReplacementProvider {
		String getAppPackage();
	}

	interface MacrosContentTitleReplacementProvider {
		String getContentTitle();
	}

	interface MacrosContentURLReplacementProvider {
		String getContentURL();
	}

	interface MacrosContentTypeReplacementProvider {
		String getContentType();
	}

	interface MacrosDeviceInfoReplacementProvider {
		String getDeviceInfo();
	}

	interface MacrosOSVersionReplacementProvider {
		String getOSVersion();
	}

	interface MacrosDeviceLanguageReplacementProvider {
		String getDeviceLanguage();
	}

	interface MacrosDeviceLocaleReplacementProvider {
		String getDeviceLocale();
	}

	interface MacrosRemappedPageNameReplacementProvider {
		String getRemappedPageName();
	}

	interface MacrosRawPageNameReplacementProvider {
		String getRawPageName();
	}

	interface MacrosPlatformNameReplacementProvider {
		String getPlatformName();
	}

	/**
	 * The only view whose value is not a String; it yields an AnalyticsEventType.
	 */
	interface MacrosAnalyticsEventTypeReplacementProvider {
		AnalyticsEventType getAnalyticsEventType();
	}

	/**
	 * Its getter is named getLayers, unlike the others, whose getters match their interface names.
	 */
	interface MacrosMapLayersPromptReplacementProvider {
		String getLayers();
	}

	/**
	 * One accessor per view above, declared in the same order; a new macro needs a new view and a
	 * new accessor, which every provider must then implement.
	 */
	MacrosAppNameReplacementProvider asMacrosAppNameReplacementProvider();

	MacrosAppVersionReplacementProvider asMacrosAppVersionReplacementProvider();

	MacrosAppPackageReplacementProvider asMacrosAppPackageReplacementProvider();

	MacrosContentTitleReplacementProvider asMacrosContentTitleReplacementProvider();

	MacrosContentURLReplacementProvider asMacrosContentURLReplacementProvider();

	MacrosContentTypeReplacementProvider asMacrosContentTypeReplacementProvider();

	MacrosDeviceInfoReplacementProvider asMacrosDeviceInfoReplacementProvider();

	MacrosOSVersionReplacementProvider asMacrosOSVersionReplacementProvider();

	MacrosDeviceLanguageReplacementProvider asMacrosDeviceLanguageReplacementProvider();

	MacrosDeviceLocaleReplacementProvider asMacrosDeviceLocaleReplacementProvider();

	MacrosRemappedPageNameReplacementProvider asMacrosRemappedPageNameReplacementProvider();

	MacrosRawPageNameReplacementProvider asMacrosRawPageNameReplacementProvider();

	MacrosPlatformNameReplacementProvider asMacrosPlatformNameReplacementProvider();

	MacrosAnalyticsEventTypeReplacementProvider asMacrosAnalyticsEventTypeReplacementProvider();

	MacrosMapLayersPromptReplacementProvider asMacrosMapLayersPromptReplacementProvider();
}
