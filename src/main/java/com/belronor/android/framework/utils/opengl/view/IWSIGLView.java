package com.belronor.android.framework.utils.opengl.view;

/**
* An interface definition for an object that shows both GL surface view and GL texture view.
*
*/
public interface IWSIGLView {

	// =========================================================
	// Public abstract methods
	// =========================================================

	/**
	* An initialization callback, that must be called inside each Android's activity lifecycle, which use current GL view.
	*/
	void onResume();

	/**
	* An initialization callback, that must be called inside each Android's activity lifecycle, which use current GL view.
	*/
	void onPause();

	/**
	* An initialization callback, that must be called inside each Android's activity lifecycle, which use current GL view.
	*/
	void onDestroy();

	/**
	* Get the rendering mode. When renderMode is<br>
	* <b>RENDERMODE_CONTINUOUSLY:</b> the renderer is called repeatedly to re-render the scene<br>
	* <b>RENDERMODE_WHEN_DIRTY:</b> the renderer only rendered when surface is created, or when requestRender is called.<br>
	* Defaults to RENDERMODE_CONTINUOUSLY.
	*
	* @return The renderMode
	*/
	int getRenderMode();

	/**
	* Set the rendering mode. When renderMode is<br>
	* <b>RENDERMODE_CONTINUOUSLY:</b> the renderer is called repeatedly to re-render the scene<br>
	* <b>RENDERMODE_WHEN_DIRTY:</b> the renderer only rendered when surface is created, or when requestRender is called.<br>
	* Defaults to RENDERMODE_CONTINUOUSLY.
	*
	* @param renderMode
	*/
	void setRenderMode(int renderMode);

	/**
	* Request that the renderer render a frame. This method is typically used only when the render mode has been set to<br>
	* <b>RENDERMODE_WHEN_DIRTY</b><br>
	* so that frames are only rendered on demand. May be called from any thread. Must not be called before a renderer has been set.
	*/
	void requestRender();

	/**
	* Queue a runnable to be run on the GL rendering thread.
	*
	* @param r
	*/
	void queueEvent(Runnable r);

	/**
	* Sets which parts of the View layout to show optical debugging for.
	*
	* @param debugFlags
	*/
	void setDebugFlags(int debugFlags);

	/**
	* Gets current debug flags.
	*
	* @return the current debug flags
	*/
	int getDebugFlags();

    /**
     * Add single drawable to GL view.
     * Each drawable will be picked (one by one, by instrument) and drawn one by one.
     *
     * WSI: IMPORTANT: drawable wil not be added immediately, but after some latency - it will be added on Native GL Thread.
     *
     * @param drawable - {@link com.belronor.android.framework.utils.opengl.view.WSIGLDrawable}
     */
    void addDrawable(WSIGLDrawable drawable);

    /**
     * Remove single drawable from GL view.
     * Each drawable will be picked (one by one, by instrument) and drawn one by one.
     *
     * WSI: IMPORTANT: drawable wil not be removed immediately, but after some latency - it will be removed on Native GL Thread.
     *
     * @param drawable - {@link com.belronor.android.framework.utils.opengl.view.WSIGLDrawable}
     */
	void removeDrawable(WSIGLDrawable drawable);
}
