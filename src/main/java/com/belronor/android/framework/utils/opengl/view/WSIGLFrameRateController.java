/*
 * Picks the frame pacer by API level: a Handler message loop below Jelly Bean, and Choreographer
 * vsync callbacks from Jelly Bean on.
 */
package com.belronor.android.framework.utils.opengl.view;

import android.os.Build;

class WSIGLFrameRateController {
    public static IWSIGLFrameRateController getFrameRateController(final IWSIGLFrameRateTarget target, final int frameStep) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                ? new MessageFrameRateController(target, frameStep)
                : new ChoreographerFrameRateController(target, frameStep);
    }
}
