/*
 * Keeps the map overlay data provider settings: token service shared key and member id, layer
 * tiles URL, PWS station-data and conditions URLs, and the TeSerra and Inrix configurations. The
 * inner section parser attaches android.sax listeners under the settings root and gathers values
 * into its own mParsed fields as the XML streams by. onAfterSettingsParse then copies them to the
 * outer fields under a write lock. Getters read under the read lock, so they never interleave with
 * that copy. The Inrix device id is kept apart in SharedPreferences and is written only while the
 * stored value is empty.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.overlaydataprovider.Inrix;
import com.belronor.android.framework.map.settings.overlaydataprovider.InrixBuilder;
import com.belronor.android.framework.map.settings.overlaydataprovider.TeSerra;
import com.belronor.android.framework.map.settings.overlaydataprovider.TeSerraBuilder;
import com.belronor.android.framework.map.settings.overlaydataprovider.WSIMapOverlayDataProviderSettings;
import com.belronor.android.framework.utils.TypedWrapper;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.xml.sax.Attributes;

class WSIMapOverlayDataProviderSettingsImpl extends AbstractWSIMapSettingsImpl implements WSIMapOverlayDataProviderSettings {

    /**
     * Guards the published fields below; getters take the read lock, while onAfterSettingsParse,
     * setTeSerra, setInrix and checkTeSerraInitialized take the write lock.
     */
    private final ReadWriteLock mInstanceStateLock = new ReentrantReadWriteLock();

    private String mTokenSharedKey;
    private String mTokenMemeberId;
    private String mLayerTilesUrl;
    private String mPWSStationDataUrl;
    private String mPWSConditionsUrl;
    private TeSerra mTeSerra;
    private Inrix mInrix;
    /**
     * SharedPreferences key for the Inrix device id, read once from a string resource in the
     * constructor; the id itself lives in mPrefs, not in a locked field.
     */
    private final String mInrixDeviceIdKey;

    WSIMapOverlayDataProviderSettingsImpl(final Context context, final WSIMapSettingsManager settingsManager) {
        super(context, settingsManager);
        mInrixDeviceIdKey = mContext.getString(R.string.inrix_device_id);
    }

    @Override
    public Inrix getInrixConfiguration() {
        try {
            mInstanceStateLock.readLock().lock();
            return mInrix;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public String getInrixDeviceId() {
        // Reads straight from mPrefs without the instance lock and returns null when nothing has
        // been stored yet.
        return mPrefs.getString(mInrixDeviceIdKey, null);
    }

    @Override
    public void setInrixDeviceId(final String inrixDeviceId) {
        // Write-once rule: the id is stored only while the stored value is null or empty, so
        // set("a") then set("b") keeps "a", while an empty id passed first leaves the slot open
        // for a later call; commit writes synchronously.
        if (TextUtils.isEmpty(getInrixDeviceId())) {
            mPrefs.edit().putString(mInrixDeviceIdKey, inrixDeviceId).commit();
        }
    }

    @Override
    public String getTokenSharedKey() {
        try {
            mInstanceStateLock.readLock().lock();
            return mTokenSharedKey;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public String getTokenMemeberId() {
        try {
            mInstanceStateLock.readLock().lock();
            return mTokenMemeberId;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public String getLayerTilesUrl() {
        try {
            mInstanceStateLock.readLock().lock();
            return mLayerTilesUrl;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public String getPWSStationDataUrl() {
        try {
            mInstanceStateLock.readLock().lock();
            return mPWSStationDataUrl;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public String getPWSConditionsUrl() {
        try {
            mInstanceStateLock.readLock().lock();
            return mPWSConditionsUrl;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public TeSerra getTeSerraConfiguration() {
        try {
            mInstanceStateLock.readLock().lock();
            return mTeSerra;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }



    @Override
    public WSISettingsParser createParser() {
        return new WSIOverlayDataProviderSettingsSectionParser();
    }

    /**
     * Replaces the TeSerra configuration outside XML parsing; a later onAfterSettingsParse
     * overwrites it with whatever that parse produced.
     */
    void setTeSerra(final TeSerra teserra) {
        try {
            mInstanceStateLock.writeLock().lock();
            mTeSerra = teserra;
        } finally {
            mInstanceStateLock.writeLock().unlock();
        }
    }

    void setInrix(final Inrix inrix) {
        try {
            mInstanceStateLock.writeLock().lock();
            mInrix = inrix;
        } finally {
            mInstanceStateLock.writeLock().unlock();
        }
    }

    /**
     * Makes getTeSerraConfiguration non-null: if nothing was parsed or set, it builds a default
     * from a builder seeded with null. The null check and the assignment share one write lock, so
     * no other writer can run between them.
     */
    void checkTeSerraInitialized() {
        try {
            mInstanceStateLock.writeLock().lock();
            if (mTeSerra == null) {
                mTeSerra = (new TeSerraBuilder(null)).build();
            }
        } finally {
            mInstanceStateLock.writeLock().unlock();
        }
    }

    /**
     * Non-static inner parser: its SAX listeners fill the mParsed fields, and onAfterSettingsParse
     * copies them into the enclosing instance under that instance's lock.
     */
    private class WSIOverlayDataProviderSettingsSectionParser extends AbstractWSISettingsParser<String> {

        private static final String E_TOKEN_SERVICE = "TokenService";
        private static final String E_SHARED_KEY = "SharedKey";
        private static final String E_MEMBER_ID = "MemberID";
        private static final String E_LAYER_TILES_URL = "LayerTilesURL";
        private static final String E_TESSERA = "Tessera";
        private static final String E_TESSERA_DOMAIN = "Domain";
        private static final String E_TESSERA_RELEASE = "Release";
        private static final String E_TESSERA_CULTURE = "Culture";
        /**
         * Same tag text as E_MEMBER_ID, but android.sax matches children under their parent, so
         * this one fires only inside Tessera and the other only inside TokenService; the two
         * Domain tags work the same way.
         */
        private static final String E_TESSERA_MEMBER_ID = "MemberID";
        private static final String E_TESSERA_MAP_ID = "MapID";
        private static final String E_INRIX = "Inrix";
        private static final String E_INRIX_MOBILE_TOKEN = "MobileToken";
        private static final String E_INRIX_VENDOR_ID = "VendorID";
        private static final String E_INRIX_DOMAIN = "Domain";
        private static final String E_PWS = "PWS";
        private static final String E_PWS_STATION_DATA_URL = "StationDataURL";
        private static final String E_PWS_CONDITIONS_URL = "ConditionsURL";

        private String mParsedTokenSharedKey;
        private String mParsedTokenMemeberId;
        private String mParsedLayerTilesUrl;
        private String mParsedPWSStationDataUrl;
        private String mParsedPWSConditionsUrl;
        private TeSerra mParsedTeSerra;
        private Inrix mParsedInrix;

        @Override
        protected void initSettingsElement(final Element elementRoot) {
            initInrix(elementRoot);
            initTessera(elementRoot);
            initLayerTilesUrl(elementRoot);
            initTokenService(elementRoot);
            initPWS(elementRoot);
        }

        @Override
        public void onAfterSettingsParse() {
            try {
                mInstanceStateLock.writeLock().lock();
                mTokenSharedKey = mParsedTokenSharedKey;
                mTokenMemeberId = mParsedTokenMemeberId;
                mLayerTilesUrl = mParsedLayerTilesUrl;
                mPWSStationDataUrl = mParsedPWSStationDataUrl;
                mPWSConditionsUrl = mParsedPWSConditionsUrl;
                mTeSerra = mParsedTeSerra;
                mInrix = mParsedInrix;
            } finally {
                mInstanceStateLock.writeLock().unlock();
            }
        }

        /**
         * TeSerra values go into a builder that exists between the Tessera start and end
         * callbacks; the child text listeners fire only inside Tessera, so the builder is set
         * whenever they run.
         */
        private void initTessera(final Element parent) {
            final Element tesseraElem = parent.getChild(E_TESSERA);
            final TypedWrapper<TeSerraBuilder> tesseraCfg = new TypedWrapper<TeSerraBuilder>();
            tesseraElem.setElementListener(new ElementListener() {

                @Override
                public void end() {
                    // The TeSerra object is built only when the element closes, so a document cut
                    // off inside Tessera leaves mParsedTeSerra null, as set at start.
                    mParsedTeSerra = tesseraCfg.v.build();
                    tesseraCfg.v = null;
                }

                @Override
                public void start(final Attributes attributes) {
                    mParsedTeSerra = null;
                    // Seeds the builder with the currently published configuration rather than
                    // with null.
                    tesseraCfg.v = new TeSerraBuilder(getTeSerraConfiguration());
                }
            });
            tesseraElem.getChild(E_TESSERA_DOMAIN).setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(final String body) {
                    tesseraCfg.v.setDomain(body);
                }
            });
            tesseraElem.getChild(E_TESSERA_RELEASE).setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(final String body) {
                    tesseraCfg.v.setRelease(body);
                }
            });
            tesseraElem.getChild(E_TESSERA_CULTURE).setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(final String body) {
                    tesseraCfg.v.setCulture(body);
                }
            });
            tesseraElem.getChild(E_TESSERA_MEMBER_ID).setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(final String body) {
                    tesseraCfg.v.setMemberId(body);
                }
            });
            tesseraElem.getChild(E_TESSERA_MAP_ID).setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(final String body) {
                    tesseraCfg.v.setMapId(body);
                }
            });
        }

        private void initLayerTilesUrl(final Element parent) {
            parent.getChild(E_LAYER_TILES_URL).setTextElementListener(new TextElementListener() {

                @Override
                public void end(final String body) {
                    // Appends a fixed "/en-us/" suffix: a body of "base" yields "base/en-us/", and
                    // "base/" yields "base//en-us/".
                    mParsedLayerTilesUrl = body + "/en-us/";
                }

                @Override
                public void start(final Attributes attributes) {
                    // Reset at element start so an element that never ends leaves null, not a
                    // value seen earlier in the same parse; the PWS and token listeners follow the
                    // same pattern.
                    mParsedLayerTilesUrl = null;
                }
            });
        }

        /**
         * Both PWS URLs are stored exactly as read, without the suffix added to the layer tiles
         * URL.
         */
        private void initPWS(final Element parent) {
            final Element pwsElem = parent.getChild(E_PWS);
            pwsElem.getChild(E_PWS_STATION_DATA_URL).setTextElementListener(new TextElementListener() {

                @Override
                public void end(final String body) {
                    mParsedPWSStationDataUrl = body;
                }

                @Override
                public void start(final Attributes attributes) {
                    mParsedPWSStationDataUrl = null;
                }
            });
            pwsElem.getChild(E_PWS_CONDITIONS_URL).setTextElementListener(new TextElementListener() {

                @Override
                public void end(final String body) {
                    mParsedPWSConditionsUrl = body;
                }

                @Override
                public void start(final Attributes attributes) {
                    mParsedPWSConditionsUrl = null;
                }
            });
        }

        private void initTokenService(final Element parent) {
            final Element tokenServiceElem = parent.getChild(E_TOKEN_SERVICE);
            tokenServiceElem.getChild(E_SHARED_KEY).setTextElementListener(new TextElementListener() {

                @Override
                public void end(final String body) {
                    mParsedTokenSharedKey = body;
                }

                @Override
                public void start(final Attributes attributes) {
                    mParsedTokenSharedKey = null;
                }
            });
            tokenServiceElem.getChild(E_MEMBER_ID).setTextElementListener(new TextElementListener() {

                @Override
                public void end(final String body) {
                    mParsedTokenMemeberId = body;
                }

                @Override
                public void start(final Attributes attributes) {
                    mParsedTokenMemeberId = null;
                }
            });
        }
        /**
         * Initialize Inrix settings
         * @param parent
         */

        private void initInrix(final Element parent) {
            // Mirrors initTessera: a builder seeded with getInrixConfiguration is created when
            // Inrix opens, filled from Domain, MobileToken and VendorID text, and built when Inrix
            // closes.
            final Element inrixElement = parent.getChild(E_INRIX);
            final TypedWrapper<InrixBuilder> inrixCfg = new TypedWrapper<InrixBuilder>();
            inrixElement.setElementListener(new ElementListener() {

                @Override
                public void end() {
                    mParsedInrix = inrixCfg.v.build();
                    inrixCfg.v = null;
                }

                @Override
                public void start(final Attributes attributes) {
                    mParsedInrix = null;
                    inrixCfg.v = new InrixBuilder(getInrixConfiguration());
                }
            });
            inrixElement.getChild(E_INRIX_DOMAIN).setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(final String body) {
                    inrixCfg.v.setDomain(body);
                }
            });

            inrixElement.getChild(E_INRIX_MOBILE_TOKEN).setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(final String body) {
                    inrixCfg.v.setMobileToken(body);
                }
            });

            inrixElement.getChild(E_INRIX_VENDOR_ID).setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(final String body) {
                    inrixCfg.v.setVendorId(body);
                }
            });
        }
    }
}
