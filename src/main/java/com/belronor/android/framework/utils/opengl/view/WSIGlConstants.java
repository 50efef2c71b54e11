package com.belronor.android.framework.utils.opengl.view;

/**
 * Various constants for debugging etc
 */
public class WSIGlConstants {
	/**
	 * Bit flags, so they can be combined: 1 and 2 give 3.
	 */
	public static final int DEBUG_CHECK_GL_ERROR = 1;

	public static final int DEBUG_LOG_GL_CALLS = 2;

	/**
	 * Logging switches are compile time constants, all off.
	 */
	static final boolean LOG_ATTACH_DETACH = false;

	static final boolean LOG_EGL = false;

	static final boolean LOG_FPS = false;

	static final boolean LOG_PAUSE_RESUME = false;

	static final boolean LOG_RENDERER = false;

	static final boolean LOG_SURFACE = false;

	static final boolean LOG_THREADS = false;
	/**
	 * The renderer only renders when the surface is created, or when
	 * requested by the application.
	 */
	public final static int RENDERMODE_WHEN_DIRTY = 0;

	/**
	 * Framework will try to render frames at preferred FPS
	 */
	public final static int RENDERMODE_CONTINUOUSLY = 1;
}
