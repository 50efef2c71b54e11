package com.belronor.android.framework.utils.opengl.view;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A generic renderer interface.
 *
 * Will be called by {@link com.belronor.android.framework.utils.opengl.view.WSIGLThread},
 * after when thread gets started, or when GL surface is changed.
 *
 */
public interface IWSIGLRenderer {

    /**
     * Called when the surface is created or recreated.
     *
     * Called when the rendering thread starts and whenever the surface
     * is needed to (re-)configure
     *
     * @param gl      the GL interface. Use <code>instanceof</code> to test if the interface supports GL11 or higher interfaces.
     * @param eglConfig the EGLConfig of the created surface. Can be used to create matching pbuffers.
     */
    void onSurfaceCreated(GL10 gl, EGLConfig eglConfig);

    /**
     * Called when the surface changed size.
     *
     * Called after the surface is created and whenever the OpenGL ES surface size changes.
     *
     * @param gl     the GL interface. Use <code>instanceof</code> to test if the interface supports GL11 or higher interfaces.
     * @param width  width of changed surface
     * @param height height of changed surface
     */
    void onSurfaceChanged(GL10 gl, int width, int height);

    /**
     * Called to draw the current frame.
     *
     * This method is responsible for drawing the current frame.
     *
     * @param gl                the GL interface. Can be casted to GL11 interface, if needed
     * @param timeSinceLastFrame time since last drawn frame in ms
     */
    void onDrawFrame(GL10 gl, long timeSinceLastFrame);

    /**
     * Called when renderer need to release all GL resources.
     */
    void onDestroy();

    /**
     * Called when GL surface is lost.
     */
    void onSurfaceLost();
}
