/*
 * Holds the XML services settings: the services URL, the service id and the short-phrase flag. The
 * inner parser attaches SAX listeners under the section root and collects values into mParsed
 * fields. onAfterSettingsParse copies all three into the outer fields in one write-locked step.
 * Getters read each field under the read lock.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.sax.Element;
import android.sax.TextElementListener;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.utils.ParserUtils;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.xml.sax.Attributes;

public class WSIMapServicesSettingsImpl extends AbstractWSIMapSettingsImpl implements
        WSIMapServicesSettings {

    /**
     * Read lock for the three getters and write lock for the publish in onAfterSettingsParse;
     * nothing else writes these fields.
     */
    private final ReadWriteLock mInstanceStateLock = new ReentrantReadWriteLock();
    private String mServicesUrl;
    private String mServiceId;
    private boolean mUseShortPhrase;

    WSIMapServicesSettingsImpl(final Context context, final WSIMapSettingsManager settingsManager) {
        super(context, settingsManager);
    }

    @Override
    public String getServicesUrl() {
        try {
            mInstanceStateLock.readLock().lock();
            return mServicesUrl;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public String getServiceId() {
        try {
            mInstanceStateLock.readLock().lock();
            return mServiceId;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public boolean isUseShortPhrase() {
        try {
            mInstanceStateLock.readLock().lock();
            return mUseShortPhrase;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    /**
     * A fresh parser per call, so its mParsed fields start at null and false for each parse.
     */
    @Override
    public WSISettingsParser createParser() {
        return new WSIServicesSettingsSectionParser();
    }


    /**
     * Public inner class, but its constructor is protected, so outside code gets one through
     * createParser; it needs an enclosing instance whose fields it fills.
     */
    public class WSIServicesSettingsSectionParser extends AbstractWSISettingsParser<String> {

        private static final String E_SERVICES_URL = "ServicesURL";
        private static final String E_XML_SERVICE = "XMLService";
        private static final String E_SERVICE_ID = "ServiceID";
        private static final String E_USE_SHORT_PHRASE = "UseShortPhrase";

        private String mParsedServicesUrl;
        private String mParsedServiceId;
        private boolean mParsedUseShortPhrase;

        protected WSIServicesSettingsSectionParser() {
        }

        @Override
        protected void initSettingsElement(final Element elementRoot) {
            initXmlServices(elementRoot);
        }

        @Override
        public void onAfterSettingsParse() {
            // An element absent from the XML publishes its initial value: null for the URL and id,
            // false for the flag.
            try {
                mInstanceStateLock.writeLock().lock();
                mServiceId = mParsedServiceId;
                mServicesUrl = mParsedServicesUrl;
                mUseShortPhrase = mParsedUseShortPhrase;

            } finally {
                mInstanceStateLock.writeLock().unlock();
            }
        }

        private void initXmlServices(final Element rootElement) {
            // Initialize XML Service URL
            rootElement.getChild(E_SERVICES_URL).setTextElementListener(new TextElementListener() {

                @Override
                public void end(final String body) {
                    // The text is stored with the "/200904-01/" segment appended, so a body of
                    // "base" becomes "base/200904-01/".
                    mParsedServicesUrl = body + "/200904-01/";
                }

                @Override
                public void start(final Attributes attributes) {
                    mParsedServicesUrl = null;
                }
            });

            // ServiceID and UseShortPhrase are matched only inside XMLService, while ServicesURL
            // sits directly under the section root.
            final Element xmlServiceElement = rootElement.getChild(E_XML_SERVICE);
            xmlServiceElement.getChild(E_SERVICE_ID).setTextElementListener(
                    new TextElementListener() {

                        @Override
                        public void end(final String body) {
                            mParsedServiceId = body;
                        }

                        @Override
                        public void start(final Attributes attributes) {
                            mParsedServiceId = null;
                        }
                    });

            xmlServiceElement.getChild(E_USE_SHORT_PHRASE).setTextElementListener(
                    new TextElementListener() {

                        @Override
                        public void end(final String body) {
                            // The text is turned into a boolean by ParserUtils.getBooleanValue.
                            mParsedUseShortPhrase = ParserUtils.getBooleanValue(body);
                        }

                        @Override
                        public void start(final Attributes attributes) {
                            // The Boolean.valueOf result is unboxed, so the flag resets to false
                            // when the element opens.
                            mParsedUseShortPhrase = Boolean.valueOf(false);
                        }
                    });

        }
    }
}
