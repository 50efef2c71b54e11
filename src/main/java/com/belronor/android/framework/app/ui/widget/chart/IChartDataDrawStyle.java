package com.belronor.android.framework.app.ui.widget.chart;

/**
 * How a data painter draws its data; each painter takes the style kind it knows.
 */
public interface IChartDataDrawStyle {
}
