/*
 * Builds one SAX root element, named by the subclass, and lets many settings parsers attach their
 * handlers to it, so a single pass over a UTF-8 XML stream feeds all of them. Around that pass,
 * the before-parse hooks and then the after-parse hooks run in registration order.
 */
package com.belronor.android.framework.map;

import android.sax.ElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

abstract class WSISettingsCompositeParser {

    private List<OnBeforeSettingsParseListener> mOnBeforeSettingsParseListeners = new ArrayList<OnBeforeSettingsParseListener>();
    private List<OnAfterSettingsParseListener> mOnAfterSettingsParseListeners = new ArrayList<OnAfterSettingsParseListener>();

    private RootElement mRoot;

    private WSIElementCompositeListener mRootElementListener;

    WSISettingsCompositeParser() {
        super();
        // getRootElementName is abstract and called from this constructor. A subclass's
        // implementation therefore runs before that subclass's own fields are initialised and must
        // not depend on them.
        mRoot = new RootElement(getRootElementName());
        mRootElementListener = new WSIElementCompositeListener();
        mRoot.setElementListener(mRootElementListener);
    }

    /**
     * A null parser is silently skipped. A non-null parser must also implement
     * OnBeforeSettingsParseListener, OnAfterSettingsParseListener and ElementListener, or the
     * casts below throw a ClassCastException after init has already attached it to the root.
     */
    public void registerSettingsParser(WSISettingsParser parser) {
        if (parser != null) {
            parser.init(mRoot);
            registerOnBeforeSettingsParseListener((OnBeforeSettingsParseListener) parser);
            registerOnAfterSettingsParseListener((OnAfterSettingsParseListener) parser);
            // The composite root listener forwards the root element's start and end to every
            // parser registered this way.
            mRootElementListener.registerElementListener((ElementListener) parser);
        }
    }

    abstract String getRootElementName();

    void parseConfigFile(InputStream stream) throws IOException, SAXException {
        notifyOnBeforeSettingsParse();
        // If reading or parsing throws, the after-parse hooks are skipped and the exception
        // propagates to the caller.
        Xml.parse(stream, Xml.Encoding.UTF_8, mRoot.getContentHandler());
        notifyOnAfterSettingsParse();
    }

    private void notifyOnBeforeSettingsParse() {
        for (OnBeforeSettingsParseListener l : mOnBeforeSettingsParseListeners) {
            l.onBeforeSettingsParse();
        }
    }

    private void notifyOnAfterSettingsParse() {
        for (OnAfterSettingsParseListener l : mOnAfterSettingsParseListeners) {
            l.onAfterSettingsParse();
        }
    }

    private void registerOnBeforeSettingsParseListener(OnBeforeSettingsParseListener listener) {
        mOnBeforeSettingsParseListeners.add(listener);
    }

    private void registerOnAfterSettingsParseListener(OnAfterSettingsParseListener listener) {
        mOnAfterSettingsParseListeners.add(listener);
    }

}
