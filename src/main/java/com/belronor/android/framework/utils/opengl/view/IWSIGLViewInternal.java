/*
 * Settings a view exposes to WSIGLThread, which receives the view through this interface and a
 * weak reference.
 */
package com.belronor.android.framework.utils.opengl.view;

interface IWSIGLViewInternal {

	IWSIEglConfigChooser getEGLConfigChooser();

	Object getNativeWindow();

	int getEglContextClientVersion();

	IWSIGLRenderer getRenderer();

	boolean getPreserveEGLContextOnPause();
}
