package com.belronor.android.framework.utils.opengl.view;

/**
 * Client side interface to be implemented by custom 'drawable' classes.
 */
public interface WSIGLDrawable {
    /**
     * Returns the JNI pointer to the native drawable.
     */
     long getNativeDrawable();
}
