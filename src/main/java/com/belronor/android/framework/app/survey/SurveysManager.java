package com.belronor.android.framework.app.survey;

/**
 * Runs the surveys an application shows when its survey settings turn the feature on. A
 * components provider hands it out; providers of applications without surveys give none.
 */
public interface SurveysManager {
}
