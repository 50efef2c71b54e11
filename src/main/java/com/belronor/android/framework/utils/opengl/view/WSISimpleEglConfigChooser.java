package com.belronor.android.framework.utils.opengl.view;

/**
 * This class will provide simple way of creating configuration which will be used if 
 * none provided and allow to some degree to specify depthBuffer
 */
public class WSISimpleEglConfigChooser extends WSIEglComponentSizeChooser {

	/**
	 * Setup default configuration for rendering which will pick all available components to fulfill
	 * requested requirements and will select it sorted by first provided first fetched
	 * @param withDepth - specify if depth buffer will require
	 */
	public WSISimpleEglConfigChooser(boolean withDepth) {
		// RGBA 8 bits each, a 16-bit depth buffer or none, and no stencil.
		super(8, 8, 8, 8, withDepth ? 16 : 0, 0);
	}

}
