/*
 * Fans one element's start and end callbacks out to every registered ElementListener. Several
 * parsers can then watch an element through this single listener. Registration and notification
 * lock the same set, so a thread that registers waits until any notification in progress has
 * finished.
 */
package com.belronor.android.framework.map;

import android.sax.ElementListener;

import java.util.HashSet;
import java.util.Set;

import org.xml.sax.Attributes;

class WSIElementCompositeListener implements ElementListener {

        /**
         * A HashSet, so adding an equal listener again has no effect, and listeners are called in
         * no defined order.
         */
        private final Set<ElementListener> mElementListeners = new HashSet<ElementListener>();

        public void registerElementListener(final ElementListener elementListener) {
            synchronized (mElementListeners) {
                mElementListeners.add(elementListener);
            }
        }

        public void unRegisterElementListener(final ElementListener filterElementListener) {
            synchronized (mElementListeners) {
                mElementListeners.remove(filterElementListener);
            }
        }

        @Override
        public void start(final Attributes attributes) {
            notifyListenersElementStarted(attributes);
        }

        @Override
        public void end() {
            notifyListenersElementEnded();
        }

        private void notifyListenersElementStarted(final Attributes attributes) {
            synchronized (mElementListeners) {
                // The lock is held while callbacks run and is reentrant. A callback that registers
                // or unregisters on this thread therefore changes the set mid-iteration and can
                // throw ConcurrentModificationException.
                for (final ElementListener currentElementListener : mElementListeners) {
                    currentElementListener.start(attributes);
                }
            }
        }

        private void notifyListenersElementEnded() {
            synchronized (mElementListeners) {
                for (final ElementListener currentElementListener : mElementListeners) {
                    currentElementListener.end();
                }
            }
        }

    }
