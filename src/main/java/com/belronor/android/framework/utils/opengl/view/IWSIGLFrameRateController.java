/*
 * Start/stop contract for a frame pacer that calls an IWSIGLFrameRateTarget once per paced frame.
 */
package com.belronor.android.framework.utils.opengl.view;

interface IWSIGLFrameRateController {
    void start();
    void stop();
}
