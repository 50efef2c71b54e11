/*
 * Holds the display flag and the two advertising IDs read from the app config XML. createParser
 * returns a parser that binds android.sax listeners to three child elements of the settings root
 * and records their values in the parser's own fields. When the parse finishes,
 * onAfterSettingsParse copies those values into the instance fields under the write lock. The
 * getters read the instance fields under the read lock, so a reader never sees a field while a
 * parse result is being written.
 */
package com.belronor.android.framework.app.settings;

import android.sax.Element;
import android.sax.TextElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.utils.ParserUtils;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.xml.sax.Attributes;

class WSIAppAdvertisingSettingsImpl extends AbstractWSIAppSettingsImpl
        implements WSIAppAdvertisingSettings {
    
    // Default value is always 'true'
    private static final boolean DISPLAY_ADVERTISING_DEFAULT_VALUE = true;
    
    /**
     * Guards the three instance fields below; they are written only in onAfterSettingsParse, under
     * the write lock.
     */
    private final ReadWriteLock mInstanceStateLock = new ReentrantReadWriteLock();
    
    /**
     * Stays true until a parse supplies a different value.
     */
    private boolean mDisplayAdvertising = DISPLAY_ADVERTISING_DEFAULT_VALUE;
    
    private String mClientAdvertisingID;
    
    private String mWsiAdvertisingID;
    
    WSIAppAdvertisingSettingsImpl(WSIApp wsiApp, WSIAppSettingsManager settingsManager) {
        super(wsiApp, settingsManager);
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new WSIAdvertisingSettingsParser();
    }

    @Override
    public boolean shouldDisplayAdvertising() {
        try {
            // The read lock lets readers run together but blocks them while a parse result is
            // being written.
            mInstanceStateLock.readLock().lock();
            
            return mDisplayAdvertising;
            
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public String getClientAdvertisingID() {
        try {
            mInstanceStateLock.readLock().lock();
            
            return mClientAdvertisingID;
            
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public String getWSIAdvertisingID() {
        try {
            mInstanceStateLock.readLock().lock();
            
            return mWsiAdvertisingID;
            
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }
    
    /**
     * XML parser for App Config Advertising settings section.
     */
    private class WSIAdvertisingSettingsParser
            extends AbstractWSIAppSettingsParser<String> {
        
        private static final String E_DISPLAY_ADVERTISING = "DisplayAdvertising";
        private static final String E_CLIENT_ADVERTISING_ID = "ClientAdvertisingID";
        private static final String E_WSI_ADVERTISING_ID = "WSIAdvertisingID";
        
        /**
         * Each new parser starts from these values: the flag is true and both IDs are null. A
         * config without DisplayAdvertising therefore leaves advertising shown.
         */
        private boolean mParsedDisplayAdvertising = DISPLAY_ADVERTISING_DEFAULT_VALUE;
        private String mParsedClientAdvertisingID;
        private String mParsedWsiAdvertisingID;
        
        @Override
        protected void initSettingsElement(Element elementRoot) {
            initAdvertising(elementRoot);
        }
        
        @Override
        public void onAfterSettingsParse() {
            try {
                // All three values are copied under one write lock, so no getter observes the copy
                // half done.
                mInstanceStateLock.writeLock().lock();
                
                mDisplayAdvertising = mParsedDisplayAdvertising;
                
                mClientAdvertisingID = mParsedClientAdvertisingID;
                
                mWsiAdvertisingID = mParsedWsiAdvertisingID;
                
            } finally {
                mInstanceStateLock.writeLock().unlock();
            }
        }

        private void initAdvertising(Element parent) {
            // Children are looked up under the element that initSettingsElement receives, so these
            // names are relative to the settings root.
            parent.getChild(E_CLIENT_ADVERTISING_ID)
                  .setTextElementListener(new TextElementListener() {
                      @Override
                      public void end(String body) {
                          mParsedClientAdvertisingID = body;
                      }

                      @Override
                      public void start(Attributes attributes) {
                          // Clearing the ID at start means the value stored at end comes only from
                          // this element's body.
                          mParsedClientAdvertisingID = null;
                      }
                  });
            
            parent.getChild(E_WSI_ADVERTISING_ID)
                  .setTextElementListener(new TextElementListener() {
                      @Override
                      public void end(String body) {
                          mParsedWsiAdvertisingID = body;
                      }

                      @Override
                      public void start(Attributes attributes) {
                          mParsedWsiAdvertisingID = null;
                      }
                  });
            
            parent.getChild(E_DISPLAY_ADVERTISING)
                  .setTextElementListener(new TextElementListener() {
                      @Override
                      public void end(String body) {
                          // The body is converted by ParserUtils.getBooleanValue. Start does
                          // nothing, so the flag keeps its earlier value until this element ends.
                          mParsedDisplayAdvertising = ParserUtils.getBooleanValue(body);
                      }

                      @Override
                      public void start(Attributes attributes) {
                      }
                  });
        }
    
    } // End of WSIAdvertisingSettingsParser
    
}
