/*
 * Callback for each paced frame, given the milliseconds elapsed since the previous paced frame.
 */
package com.belronor.android.framework.utils.opengl.view;

interface IWSIGLFrameRateTarget {
    void doFrame(long timeSinceLastFrame);
}
