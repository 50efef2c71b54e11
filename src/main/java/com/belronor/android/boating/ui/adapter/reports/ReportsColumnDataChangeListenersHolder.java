/*
 * Keeps a list of column-change listeners and calls each of them on notify, in registration order.
 */
package com.belronor.android.boating.ui.adapter.reports;

import java.util.ArrayList;
import java.util.List;

class ReportsColumnDataChangeListenersHolder {
    private List<ReportsColumnDataChangeListener> listeners = new ArrayList<ReportsColumnDataChangeListener>();

    void registerListener(ReportsColumnDataChangeListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice per notification.
        listeners.add(listener);
    }

    void unRegisterListener(ReportsColumnDataChangeListener listener) {
        listeners.remove(listener);
    }

    void notifyColumnDataChanged() {
        for (ReportsColumnDataChangeListener listener : listeners) {
            listener.onReportsColumnDataChanged();
        }
    }
}
