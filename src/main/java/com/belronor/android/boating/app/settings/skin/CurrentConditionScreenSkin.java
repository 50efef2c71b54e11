/*
 * Mutable holder of the fonts used by the current-conditions summary, the object getNowScreenSkin
 * returns. It covers the screen title, the temperature box, the spark-line condition rows, the
 * wind widget and the last-N-hours text. Every field stays null until its setter runs. No setter
 * validates its argument, and a later call overwrites an earlier one.
 */
package com.belronor.android.boating.app.settings.skin;

import com.belronor.android.framework.app.settings.skin.TextFont;

public class CurrentConditionScreenSkin {

	/**
	 * Used for the title text of the summary screen.
	 */
	private TextFont currentSummaryScreenTitle;
	/**
	 * The temperature box has two fonts: one for the temperature reading and one for its
	 * description.
	 */
	private TextFont currentSummaryTempBoxTemperature;
	private TextFont currentSummaryTempBoxDescr;
	/**
	 * Spark-line rows split each condition into a label font and a value font, set independently.
	 */
	private TextFont currentSummarySparkLineRowConditionLabel;
	private TextFont currentSummarySparkLineRowConditionValue;
	/**
	 * The wind widget has four fonts, for direction, value, units and gusts. Any of them may still
	 * be null when the others are set.
	 */
	private TextFont currentSummaryWindWidgetDirection;
	private TextFont currentSummaryWindWidgetValue;
	private TextFont currentSummaryWindWidgetUnits;
	private TextFont currentSummaryWindWidgetGusts;
	/**
	 * Used for the last-N-hours text. This class does not hold N.
	 */
	private TextFont currentSummaryLastNHours;

	/**
	 * Returns null until setCurrentSummaryLastNHours has been called.
	 */
	public TextFont getCurrentSummaryLastNHours() {
		return currentSummaryLastNHours;
	}

	public void setCurrentSummaryLastNHours(TextFont currentSummaryLastNHours) {
		this.currentSummaryLastNHours = currentSummaryLastNHours;
	}

	public TextFont getCurrentSummaryScreenTitle() {
		return currentSummaryScreenTitle;
	}

	public void setCurrentSummaryScreenTitle(TextFont currentSummaryScreenTitle) {
		this.currentSummaryScreenTitle = currentSummaryScreenTitle;
	}

	public TextFont getCurrentSummaryTempBoxTemperature() {
		return currentSummaryTempBoxTemperature;
	}

	/**
	 * Passing null clears the font, because no check guards the assignment.
	 */
	public void setCurrentSummaryTempBoxTemperature(
			TextFont currentSummaryTempBoxTemperature) {
		this.currentSummaryTempBoxTemperature = currentSummaryTempBoxTemperature;
	}

	public TextFont getCurrentSummaryTempBoxDescr() {
		return currentSummaryTempBoxDescr;
	}

	public void setCurrentSummaryTempBoxDescr(
			TextFont currentSummaryTempBoxDescr) {
		this.currentSummaryTempBoxDescr = currentSummaryTempBoxDescr;
	}

	public TextFont getCurrentSummarySparkLineRowConditionLabel() {
		return currentSummarySparkLineRowConditionLabel;
	}

	public void setCurrentSummarySparkLineRowConditionLabel(
			TextFont currentSummarySparkLineRowConditionLabel) {
		this.currentSummarySparkLineRowConditionLabel = currentSummarySparkLineRowConditionLabel;
	}

	public TextFont getCurrentSummarySparkLineRowConditionValue() {
		return currentSummarySparkLineRowConditionValue;
	}

	public void setCurrentSummarySparkLineRowConditionValue(
			TextFont currentSummarySparkLineRowConditionValue) {
		this.currentSummarySparkLineRowConditionValue = currentSummarySparkLineRowConditionValue;
	}

	public TextFont getCurrentSummaryWindWidgetDirection() {
		return currentSummaryWindWidgetDirection;
	}

	/**
	 * The four wind-widget setters are independent, so a caller must set each one to style the
	 * whole widget.
	 */
	public void setCurrentSummaryWindWidgetDirection(
			TextFont currentSummaryWindWidgetDirection) {
		this.currentSummaryWindWidgetDirection = currentSummaryWindWidgetDirection;
	}

	public TextFont getCurrentSummaryWindWidgetValue() {
		return currentSummaryWindWidgetValue;
	}

	public void setCurrentSummaryWindWidgetValue(
			TextFont currentSummaryWindWidgetValue) {
		this.currentSummaryWindWidgetValue = currentSummaryWindWidgetValue;
	}

	public TextFont getCurrentSummaryWindWidgetUnits() {
		return currentSummaryWindWidgetUnits;
	}

	public void setCurrentSummaryWindWidgetUnits(
			TextFont currentSummaryWindWidgetUnits) {
		this.currentSummaryWindWidgetUnits = currentSummaryWindWidgetUnits;
	}

	public TextFont getCurrentSummaryWindWidgetGusts() {
		return currentSummaryWindWidgetGusts;
	}

	public void setCurrentSummaryWindWidgetGusts(
			TextFont currentSummaryWindWidgetGusts) {
		this.currentSummaryWindWidgetGusts = currentSummaryWindWidgetGusts;
	}

}
