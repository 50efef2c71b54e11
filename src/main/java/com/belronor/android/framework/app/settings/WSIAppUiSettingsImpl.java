/*
 * Keeps the app's UI settings: the tab layout, read from the settings XML, and a flag in shared
 * preferences that records whether the first home location was chosen. The inner parser registers
 * android.sax listeners on the Tabs, Tab, Ad and Parameter elements. These listeners share
 * TypedWrapper holders, so each child callback writes into the object its enclosing element's
 * start callback just made. Its start hook creates a new TabsHolder. Its end hook swaps that
 * holder into mTabsHolder under mStateLock and passes it to the survey settings. Until a parse
 * finishes, getTabs hands out an empty holder, created lazily.
 */
package com.belronor.android.framework.app.settings;

import android.content.SharedPreferences.Editor;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.TextElementListener;
import android.util.Log;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.settings.advertising.AdvertisingType;
import com.belronor.android.framework.app.settings.survey.WSIAppSurveySettings;
import com.belronor.android.framework.app.settings.ui.Tab;
import com.belronor.android.framework.app.settings.ui.TabsHolder;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.ConfigParameters;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.TypedWrapper;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.xml.sax.Attributes;

class WSIAppUiSettingsImpl extends AbstractWSIAppSettingsImpl implements
        WSIAppUiSettings {

    /**
     * Guards mTabsHolder, which getTabs reads and the parser's end hook replaces, possibly on
     * another thread.
     */
    private final Lock mStateLock = new ReentrantLock();
    /**
     * Null until getTabs first runs or a parse completes; read it only through getTabs so it is
     * never null.
     */
    private TabsHolder mTabsHolder;
    private final String mFirstHomeLocationSelectedKey;

    WSIAppUiSettingsImpl(final WSIApp wsiApp,
            final WSIAppSettingsManager settingsManager) {
        super(wsiApp, settingsManager);
        // The key is resolved once from a string resource, so the setter and the getter always use
        // the same preference name.
        mFirstHomeLocationSelectedKey = mWsiApp.getString(R.string.first_run_location_select_key);
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new WSIUISettingsParser();
    }

    @Override
    public TabsHolder getTabs() {
        try {
            mStateLock.lock();
            // The holder is created lazily under the lock, so concurrent callers get the same
            // instance and never see null.
            if (null == mTabsHolder) {
                mTabsHolder = new TabsHolder();
            }
            return mTabsHolder;
        } finally {
            mStateLock.unlock();
        }
    }

    @Override
    public boolean isDisplayAlertData() {
        // The result depends only on whether the current holder has a tab with id 4, so it can
        // change after a re-parse swaps the holder.
        return getTabs().containsTab(4);
    }

    @Override
    public void setFirstHomeLocationSelected() {
        final Editor editor = mPrefs.edit();
        // commit() writes synchronously and returns false on failure. The failure is logged only
        // when AppConfigInfo.DEBUG is set, and nothing here ever resets the flag to false.
        if (!editor.putBoolean(mFirstHomeLocationSelectedKey, true).commit() && AppConfigInfo.DEBUG) {
            Log.e(mTag, "setFirstHomeLocationSelected :: failed to save first run location selection state");
        }
    }

    @Override
    public boolean isFirstHomeLocationSelected() {
        // Defaults to false until setFirstHomeLocationSelected has committed successfully.
        return mPrefs.getBoolean(mFirstHomeLocationSelectedKey, false);
    }

    /**
     * Non-static, so the parser can publish straight into the outer mTabsHolder and use the same
     * mStateLock as getTabs.
     */
    private class WSIUISettingsParser extends
            AbstractWSIAppSettingsParser<String> {

        private static final String E_TABS = "Tabs";
        private static final String E_TAB = "Tab";
        private static final String E_TAB_ID = "TabID";
        private static final String E_TITLE = "Title";
        private static final String E_TAB_NAME = "Name";
        private static final String E_AD = "Ad";
        private static final String E_TYPE = "Type";
        private static final String E_ID = "ID";

        /**
         * Built up privately during a parse and published only at the end, so getTabs never
         * returns a half-filled holder.
         */
        private TabsHolder mParsedTabsHolder;

        @Override
        protected void initSettingsElement(Element elementRoot) {
            initTabs(elementRoot);
        }

        @Override
        protected String getTargetElementName() {
            return E_TABS;
        }

        @Override
        protected void onParseElementStart(Attributes attributes) {
            // A new holder on every start means a re-parse replaces the old tabs instead of adding
            // to them.
            mParsedTabsHolder = new TabsHolder();
        }

        @Override
        protected void onParseElementEnd(String parsedResult) {
            try {
                mStateLock.lock();
                // The swap and the survey update happen under one lock, so the survey flag is
                // derived from exactly the holder being published. The cast requires the manager
                // to return a WSIAppSurveySettingsImpl for that interface.
                mTabsHolder = mParsedTabsHolder;

                final WSIAppSurveySettingsImpl surveySettings = (WSIAppSurveySettingsImpl) mSettingsManager.getSettings(WSIAppSurveySettings.class);
                surveySettings.updateSurveyFeatureEnabledFlag(mTabsHolder);

            } finally {
                mStateLock.unlock();
            }
        }

        /**
         * Every Tab listener shares one TypedWrapper. Start puts a new Tab in it, the child
         * listeners fill that Tab, and end moves it into mParsedTabsHolder.
         */
        private void initTabs(Element tabsElem) {
            final Element tabElem = tabsElem.getChild(E_TAB);

            final TypedWrapper<Tab> tab = new TypedWrapper<Tab>();

            tabElem.setElementListener(new ElementListener() {

                @Override
                public void end() {
                    mParsedTabsHolder.putTab(tab.v);
                    // Clearing the wrapper makes sure the next Tab's start always supplies a fresh
                    // object, so tabs never share state.
                    tab.v = null;
                }

                @Override
                public void start(Attributes attributes) {
                    tab.v = new Tab();
                }
            });

            // android.sax getChild returns the existing child of the same name, so initSimpleTab's
            // lookup of E_TAB attaches its listeners to the same Tab element configured above.
            initSimpleTab(tabsElem, tab);
            initTabParams(tabElem, tab);
            initTabNames(tabElem, tab);
            initTabAds(tabElem, tab);
        }

        /**
         * Handles an Ad element inside a Tab. Its Type, ID and Parameters children all write into
         * the Advertising held in adWrapper, and that object is attached to the current tab when
         * the Ad ends.
         */
        private void initTabAds(final Element tabElem, final TypedWrapper<Tab> tab) {
            final TypedWrapper<Advertising> adWrapper = new TypedWrapper<Advertising>();
            final Element adElem = tabElem.getChild(E_AD);
            adElem.setElementListener(new ElementListener() {

                @Override
                public void start(Attributes attributes) {
                    adWrapper.v = new Advertising();
                }

                @Override
                public void end() {
                    // setAd overwrites, so if one Tab has several Ad elements, only the last one
                    // is kept.
                    tab.v.setAd(adWrapper.v);
                    adWrapper.v = null;
                }
            });

            adElem.getChild(E_TYPE).setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    // Unrecognised or missing type text becomes AdvertisingType.UNKNOWN rather
                    // than failing the parse.
                    adWrapper.v.setType(AdvertisingType.getTypeFromString(body));
                }
            });

            adElem.getChild(E_ID).setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    adWrapper.v.setId(body);
                }
            });

            // getChild is scoped to its parent, so this Ad/Parameters element is separate from the
            // Tab/Parameters element that initTabParams handles.
            final Element paramsElem = adElem.getChild("Parameters");
            final TypedWrapper<ConfigParameters> paramsWrapper = new TypedWrapper<ConfigParameters>();
            paramsElem.setElementListener(new ElementListener() {

                @Override
                public void start(Attributes attributes) {
                    paramsWrapper.v = new ConfigParameters();
                }

                @Override
                public void end() {
                    // The parameters are attached only when Parameters ends, after all of its
                    // Parameter children have been added.
                    adWrapper.v.setAdParams(paramsWrapper.v);
                    paramsWrapper.v = null;
                }
            });

            paramsElem.getChild("Parameter").setTextElementListener(new TextElementListener() {
                private String param;

                @Override
                public void start(Attributes attributes) {
                    // Reads the name attribute with no namespace. For example, <Parameter
                    // name="zone">top</Parameter> leads to put("zone", "top") in end.
                    param = attributes.getValue("", "name");
                }

                @Override
                public void end(String body) {
                    paramsWrapper.v.put(param, body);
                    param = null;
                }
            });
        }

        /**
         * Each Name element adds one title keyed by its locale attribute, so a tab can carry a
         * different name per locale.
         */
        private void initTabNames(final Element tabElem, final TypedWrapper<Tab> tab) {
            final TextElementListener tabNameElemLisener = new TextElementListener() {

                private String locale;

                @Override
                public void start(Attributes attributes) {
                    locale = attributes.getValue("", "locale");
                }

                @Override
                public void end(String body) {
                    tab.v.addTabName(locale, body);
                    locale = null;
                }
            };
            tabElem.getChild(E_TAB_NAME).setTextElementListener(tabNameElemLisener);
        }

        /**
         * One listener instance serves both Tab/Parameters/Parameter and a bare Tab/Parameter.
         * Sharing its param field is fine because SAX delivers each element's start and end before
         * the next element starts.
         */
        private void initTabParams(final Element tabElem, final TypedWrapper<Tab> tab) {
            final TextElementListener tabParamElemListener = new TextElementListener() {

                private String param;

                @Override
                public void start(Attributes attributes) {
                    param = attributes.getValue("", "name");
                }

                @Override
                public void end(String body) {
                    // The map is created only when the first parameter arrives, so a tab with no
                    // parameters keeps null. A repeated name replaces the earlier value, as
                    // HashMap.put does.
                    if (null == tab.v.getParameters()) {
                        tab.v.setParameters(new HashMap<String, String>());
                    }
                    tab.v.getParameters().put(param, body);
                    param = null;
                }
            };
            tabElem.getChild("Parameters").getChild("Parameter")
                    .setTextElementListener(tabParamElemListener);
            // Parameters may also appear directly under the tab element
            tabElem.getChild("Parameter").setTextElementListener(tabParamElemListener);
        }

        /**
         * Takes the Tabs element and reaches the same Tab child again to fill the id and title of
         * the tab held in the wrapper.
         */
        private void initSimpleTab(final Element tabsElem, final TypedWrapper<Tab> tab) {
            final Element tabElem = tabsElem.getChild(E_TAB);
            tabElem.getChild(E_TAB_ID).setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    // The TabID text is converted by ParserUtils.intValue, with 0 passed as the
                    // fallback value.
                    tab.v.setId(ParserUtils.intValue(body, 0));
                }
            });

            tabElem.getChild(E_TITLE).setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    tab.v.setTitle(body);
                }
            });
        }
    }
}
