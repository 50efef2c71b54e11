/*
 * Holds the set of analytics provider settings read from the app config XML. Before each parse the
 * parser sets a "cleared" flag to false for every AnalyticsType. Each Analytics element with a
 * type attribute collects its Parameter children into a ConfigParameters, and each FlurryAPIKey
 * element becomes a FLURRY entry whose only parameter is "key". The first element of a type in a
 * parse removes entries of that type already in the parser's set, so a new parse by the same
 * parser replaces only the types it contains. onAfterSettingsParse publishes a copy of the set
 * through an AtomicReference.
 */
package com.belronor.android.framework.app.settings;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.TextElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.analytics.AnalyticsSettings;
import com.belronor.android.framework.app.settings.analytics.AnalyticsType;
import com.belronor.android.framework.app.settings.analytics.WSIAppAnalyticsSettings;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.ConfigParameters;
import com.belronor.android.framework.utils.TypedWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.xml.sax.Attributes;

class WSIAppAnalyticsSettingsImpl extends AbstractWSIAppSettingsImpl
                                  implements WSIAppAnalyticsSettings {
    
    /**
     * Holds null until a parse has added at least one entry; after that it holds a published copy.
     * getAnalyticsSettings returns that copy itself, so all callers share it.
     */
    private AtomicReference<Set<AnalyticsSettings>> mAnalyticsSettingsSetRef =
            new AtomicReference<Set<AnalyticsSettings>>(); 
    
    WSIAppAnalyticsSettingsImpl(WSIApp wsiApp, WSIAppSettingsManager settingsManager) {
        super(wsiApp, settingsManager);
    }
    
    @Override
    public WSIAppSettingsParser createParser() {
        return new WSIAnalyticsSettingsParser();
    }

    @Override
    public Set<AnalyticsSettings> getAnalyticsSettings() {
        return mAnalyticsSettingsSetRef.get();
    }
    
    private class WSIAnalyticsSettingsParser extends AbstractWSIAppSettingsParser<String> {
        private static final String E_ANALYTICS = "Analytics";
        private static final String E_FLURRY_API_KEY = "FlurryAPIKey";
        
        private static final String PARAM_KEY = "key";
        
        private Set<AnalyticsSettings> mParsedAnalyticsSettingsSet;
        
        /**
         * Records, for each type, whether its old entries have already been removed in the current
         * parse.
         */
        private Map<AnalyticsType, Boolean> mAnalyticsTypeCleared;
        
        @Override
        public void onBeforeSettingsParse() {
            resetAnalyticsClearedFlags();
        }
        
        @Override
        public void onAfterSettingsParse() {
            mAnalyticsSettingsSetRef.set(null == mParsedAnalyticsSettingsSet ? null
                    : new LinkedHashSet<AnalyticsSettings>(mParsedAnalyticsSettingsSet));
        }
        

        @Override
        protected void initSettingsElement(Element elementRoot) {
            initAnalytics(elementRoot);
        }
        
        private void initAnalytics(Element parent) {
            // Holds the parameter map of the Analytics element currently open; the Parameter
            // listener fills it and the Analytics listener creates and hands it off.
            final TypedWrapper<ConfigParameters> analyticParamWrapper =
                    new TypedWrapper<ConfigParameters>();
            
            Element analyticsElem = parent.getChild(E_ANALYTICS);
            analyticsElem.getChild("Parameter")
                         .setTextElementListener(new TextElementListener() {
                private String key;
                
                @Override
                public void end(String body) {
                    // The key comes from the un-namespaced "name" attribute read at start, and it
                    // is cleared after each Parameter.
                    analyticParamWrapper.v.put(key, body);
                    key = null;
                }

                @Override
                public void start(Attributes attributes) {
                    key = attributes.getValue("", "name");
                }
            });
            
            analyticsElem.setElementListener(new ElementListener() {
    
                private AnalyticsType analyticsType = AnalyticsType.UNKNOWN;
                
                @Override
                public void end() {
                    // The map is passed on by reference, and the wrapper is then cleared, so the
                    // next Analytics element starts a new map.
                    addAnalyticsSettings(new AnalyticsSettings(analyticsType,
                                                               analyticParamWrapper.v));
                    
                    analyticParamWrapper.v = null;
                    analyticsType = null;
                }

                @Override
                public void start(Attributes attributes) {
                    // The type comes from the un-namespaced "type" attribute, converted by
                    // AnalyticsType.getTypeFromString.
                    analyticsType = AnalyticsType
                            .getTypeFromString(attributes.getValue("", "type"));
                    analyticParamWrapper.v = new ConfigParameters();
                    
                    // Old entries of this type are removed only the first time the type appears in
                    // a parse, so several elements of one type all stay.
                    if (!mAnalyticsTypeCleared.get(analyticsType)) {                        
                        clearAnalyticsSettings(analyticsType);
                        mAnalyticsTypeCleared.put(analyticsType, Boolean.TRUE);
                    }
                }
        
            });
            
            parent.getChild(E_FLURRY_API_KEY).setTextElementListener(new TextElementListener() {

                @Override
                public void end(String body) {
                    // Capacity 1, because the map only ever holds the key parameter.
                    ConfigParameters analyticsParams = new ConfigParameters(1);
                    analyticsParams.put(PARAM_KEY, body);
                    addAnalyticsSettings(new AnalyticsSettings(AnalyticsType.FLURRY, analyticsParams));
                }

                @Override
                public void start(Attributes attributes) {
                    if (!mAnalyticsTypeCleared.get(AnalyticsType.FLURRY)) {
                        clearAnalyticsSettings(AnalyticsType.FLURRY);
                        mAnalyticsTypeCleared.put(AnalyticsType.FLURRY, Boolean.TRUE);
                    }
                }
            });
        }
        
        /**
         * Creates the set on first use, so it stays null while no element has been handled; null
         * settings are skipped.
         */
        private void addAnalyticsSettings(AnalyticsSettings analyticsSettings) {
            if (null == mParsedAnalyticsSettingsSet) {
                mParsedAnalyticsSettingsSet = new LinkedHashSet<AnalyticsSettings>();
            }

            if (analyticsSettings != null) {
                mParsedAnalyticsSettingsSet.add(analyticsSettings);
            }
        }
        
        private void clearAnalyticsSettings(AnalyticsType analyticsType) {
            // Does nothing before the set exists or when the type is null; otherwise it removes
            // every entry whose type matches by identity.
            if ((null != mParsedAnalyticsSettingsSet) && (null != analyticsType)) {
                Iterator<AnalyticsSettings> iterator = mParsedAnalyticsSettingsSet.iterator();
                while (iterator.hasNext()) {
                    AnalyticsSettings aSettings = iterator.next();
                    if (analyticsType == aSettings.getAnalyticsType()) {
                        iterator.remove();
                    }
                }
            }
        }
        
        /**
         * Reuses the map across parses and sets every type back to false.
         */
        private void resetAnalyticsClearedFlags() {
            if (null == mAnalyticsTypeCleared) {
                mAnalyticsTypeCleared = new HashMap<AnalyticsType, Boolean>();
            }
            
            for (AnalyticsType aType: AnalyticsType.values()) {
                mAnalyticsTypeCleared.put(aType, Boolean.FALSE);
            }
        }
    } // End of WSIAnalyticsSettingsParser
}
