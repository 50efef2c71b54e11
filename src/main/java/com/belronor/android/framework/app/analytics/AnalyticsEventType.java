/*
 * Declares the six kinds a report can have; code that picks content or a page by kind has to
 * handle each constant.
 */
package com.belronor.android.framework.app.analytics;

/**
 * Kinds of analytics report, after the IAnalyticsProvider callbacks that make them; macros pick the
 * content or the page of a report by its kind.
 */
public enum AnalyticsEventType {

    PAGE_OPEN,
    EVENT,
    VIDEO_PLAYED,
    RSS_ITEM_OPENED,
    LAYER_SELECTION,
    ERROR
}
