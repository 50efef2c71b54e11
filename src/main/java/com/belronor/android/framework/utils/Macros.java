/*
 * Defines text placeholders of the form %%name%% and how each one is filled in. Each constant
 * compiles its own pattern when the enum loads, and supplies its value through
 * getMacrosReplacement by asking a MacrosReplacementProvider for one narrowed view. Callers can
 * test a string with stringContainsAnyMacros or stringContainsMacros, then call resolveMacros once
 * per constant to substitute that constant's token. Six constants override isDynamicMacros to
 * return true.
 */
package com.belronor.android.framework.utils;

import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.app.analytics.AnalyticsEventType;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.utils.macros.MacrosReplacementProvider;

import java.util.regex.Pattern;

public enum Macros {

    /**
     * In a format string "%%" emits one percent sign, so this pattern becomes
     * (%%(?i)(app_name)%%). It matches %%app_name%% or %%APP_NAME%%, because the inline flag makes
     * only the name case-insensitive. Every constant builds its pattern this way.
     */
    APP_NAME (new String[]{String.format("(%%%%%s%%%%)", "(?i)(app_name)")}) {
        @Override
        protected String getMacrosReplacement(MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosAppNameReplacementProvider().getAppName();
        }
    },
    APP_VERSION(new String[]{String.format("(%%%%%s%%%%)", "(?i)(app_version)")}) {
        @Override
        protected String getMacrosReplacement(MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosAppVersionReplacementProvider().getAppVersion();
        }
    },
    BUNDLE_ID(new String[]{String.format("(%%%%%s%%%%)", "(?i)(bundle_id)")}) {
        @Override
        protected String getMacrosReplacement(MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosAppPackageReplacementProvider().getAppPackage();
        }
    },
    /**
     * Differs from the non-dynamic constants only in isDynamicMacros. The value is still read from
     * the provider on each resolveMacros call.
     */
    CONTENT_TITLE(new String[]{String.format("(%%%%%s%%%%)", "(?i)(content_title)")}) {
        @Override
        public boolean isDynamicMacros() {
            return true;
        }

        @Override
        protected String getMacrosReplacement(MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosContentTitleReplacementProvider().getContentTitle();
        }
    },
    CONTENT_URL(new String[]{String.format("(%%%%%s%%%%)", "(?i)(content_url)")}) {
        @Override
        public boolean isDynamicMacros() {
            return true;
        }

        @Override
        protected String getMacrosReplacement(MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosContentURLReplacementProvider().getContentURL();
        }
    },
    DEVICE (new String[]{String.format("(%%%%%s%%%%)", "(?i)(device)")}) {
        @Override
        protected String getMacrosReplacement(MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosDeviceInfoReplacementProvider().getDeviceInfo();
        }
    },
    OS_VERSION(new String[]{String.format("(%%%%%s%%%%)", "(?i)(os_version)")}) {
        @Override
        protected String getMacrosReplacement(MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosOSVersionReplacementProvider().getOSVersion();
        }
    },
    LANGUAGE (new String[]{String.format("(%%%%%s%%%%)", "(?i)(language)")}) {
        @Override
        protected String getMacrosReplacement(MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosDeviceLanguageReplacementProvider().getDeviceLanguage();
        }
    },
    LOCALE (new String[]{String.format("(%%%%%s%%%%)", "(?i)(locale)")}) {
        @Override
        protected String getMacrosReplacement(MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosDeviceLocaleReplacementProvider().getDeviceLocale();
        }
    },
    PAGE(new String[]{String.format("(%%%%%s%%%%)", "(?i)(page)")}) {
        @Override
        public boolean isDynamicMacros() {
            return true;
        }

        @Override
        protected String getMacrosReplacement(MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosRemappedPageNameReplacementProvider().getRemappedPageName();
        }
    },
    PAGE_OR_CONTENT_TYPE(new String[]{String.format("(%%%%%s%%%%)", "(?i)(page_or_content_type)")}) {
        @Override
        public boolean isDynamicMacros() {
            return true;
        }

        @Override
        protected String getMacrosReplacement(MacrosReplacementProvider replacementProvider) {
            // VIDEO_PLAYED and RSS_ITEM_OPENED take the content type, and any other event type
            // takes the remapped page name. With no event type the result stays null, so
            // resolveMacros returns null for this constant.
            String result = null;
            AnalyticsEventType eventType = replacementProvider.asMacrosAnalyticsEventTypeReplacementProvider().getAnalyticsEventType();
            if (eventType != null) {
                switch (eventType) {
                    case VIDEO_PLAYED:
                    case RSS_ITEM_OPENED:
                        result = replacementProvider.asMacrosContentTypeReplacementProvider().getContentType();
                        break;

                    default:
                        result = replacementProvider.asMacrosRemappedPageNameReplacementProvider().getRemappedPageName();
                        break;
                }
            }
            return result;
        }
    },
    PLATFORM (new String[]{String.format("(%%%%%s%%%%)", "(?i)(platform)")}) {
        @Override
        protected String getMacrosReplacement(MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosPlatformNameReplacementProvider().getPlatformName();
        }
    },
    RAW_PAGE(new String[]{String.format("(%%%%%s%%%%)", "(?i)(raw_page)")}) {
        @Override
        public boolean isDynamicMacros() {
            return true;
        }

        @Override
        protected String getMacrosReplacement(MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosRawPageNameReplacementProvider().getRawPageName();
        }
    },
    RAW_PAGE_OR_CONTENT_TITLE(new String[]{String.format("(%%%%%s%%%%)", "(?i)(raw_page_or_content_title)")}) {
        @Override
        public boolean isDynamicMacros() {
            return true;
        }

        @Override
        protected String getMacrosReplacement(MacrosReplacementProvider replacementProvider) {
            // Same selection as PAGE_OR_CONTENT_TYPE, but the two listed event types yield the
            // content title and all others the raw page name.
            String result = null;
            AnalyticsEventType eventType = replacementProvider.asMacrosAnalyticsEventTypeReplacementProvider().getAnalyticsEventType();
            if (eventType != null) {
                switch (eventType) {
                    case VIDEO_PLAYED:
                    case RSS_ITEM_OPENED:
                        result = replacementProvider.asMacrosContentTitleReplacementProvider().getContentTitle();
                        break;

                    default:
                        result = replacementProvider.asMacrosRawPageNameReplacementProvider().getRawPageName();
                        break;
                }
            }
            return result;
        }
    },
    LAYERS(new String[]{String.format("(%%%%%s%%%%)", "(?i)(layers)")}) {
        @Override
        protected String getMacrosReplacement(MacrosReplacementProvider replacementProvider) {
            return replacementProvider.asMacrosMapLayersPromptReplacementProvider().getLayers();
        }
    };

    /**
     * Resolves to (%%[^%]*%%): any text between %% delimiters with no percent sign inside. It
     * therefore also matches names not declared here and the empty token %%%%.
     */
    private static final Pattern ANY_MACROS_PTRN = Pattern.compile(String.format("(%%%%%s%%%%)", "[^%]*"));
    /**
     * Filled with toString() at log time, e.g. "Macros.APP_NAME".
     */
    private static final String TAG_TEMPLATE = Macros.class.getSimpleName() + ".%s";

    /**
     * One compiled pattern per constructor string. It stays null when no strings are given, and
     * that makes stringContainsMacros return false and resolveMacros return null.
     */
    private Pattern[] macrosPtrns;

    public static boolean stringContainsAnyMacros(String str) {
        return TextUtils.isEmpty(str) ? false : Macros.ANY_MACROS_PTRN.matcher(str).find();
    }

    public boolean isDynamicMacros() {
        return false;
    }

    /**
     * The result may be null or empty, and resolveMacros treats either as nothing to substitute.
     */
    protected abstract String getMacrosReplacement(MacrosReplacementProvider replacementProvider);

    public  boolean stringContainsMacros(String str) {
        boolean result = false;
        if (!TextUtils.isEmpty(str) && isMacrosPtrnArraySet()) {
            for (Pattern ptrn : macrosPtrns) {
                if (ptrn.matcher(str).find()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Example: APP_NAME with a provider returning "Maps" turns "Open %%app_name%% now" into "Open
     * Maps now". A string without the token comes back unchanged. An empty string, a null provider
     * or a null or empty replacement yields null rather than the input.
     */
    public String resolveMacros(String str, MacrosReplacementProvider replacementProvider) {
        String result = null;
        if (!TextUtils.isEmpty(str) && replacementProvider != null && isMacrosPtrnArraySet()) {
            String resultBuff = str;
            String macrosReplacement;

            // Both branches call getMacrosReplacement exactly once. The debug branch assigns
            // inside the log message, so the value is logged without a second provider call.
            if (AppConfigInfo.DEBUG) {
                Log.d(String.format(TAG_TEMPLATE, toString()), "resolveMacros: macros replacement = " + (macrosReplacement = getMacrosReplacement(replacementProvider)));
            } else {
                macrosReplacement = getMacrosReplacement(replacementProvider);
            }

            if (macrosReplacement != null && !"".equals(macrosReplacement)) {
                for (Pattern macrosPtrn : macrosPtrns) {
                    // The replacement is quoted so that $ and backslash in it are taken
                    // literally.
                    resultBuff = macrosPtrn.matcher(resultBuff).replaceAll(java.util.regex.Matcher.quoteReplacement(macrosReplacement));
                }
                result = resultBuff;
            }
        }

        if (AppConfigInfo.DEBUG) Log.d(String.format(TAG_TEMPLATE, toString()), "resolveMacros: updated string = " + result);

        return result;
    }

    private boolean isMacrosPtrnArraySet() {
        return macrosPtrns != null && macrosPtrns.length > 0;
    }

    /**
     * Runs once per constant during enum initialization. A malformed pattern would throw
     * PatternSyntaxException there and the enum would fail to load.
     */
    Macros(String[] macroPtrnsStr) {
        if (macroPtrnsStr != null && macroPtrnsStr.length > 0) {
            macrosPtrns = new Pattern[macroPtrnsStr.length];

            for (int i = 0; i < macrosPtrns.length; i++) {
                macrosPtrns[i] = Pattern.compile(macroPtrnsStr[i]);
            }
        }
    }
}
