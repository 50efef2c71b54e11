/*
 * Callback run when a reports column's data changes.
 */
package com.belronor.android.boating.ui.adapter.reports;

interface ReportsColumnDataChangeListener {
    void onReportsColumnDataChanged();
}
