package com.belronor.android.framework.map.overlay;

/**
 * WSI specific interface through which a task rendering an overlay image (a tile or a ground
 * overlay frame) tells the drawing code whether it should keep on drawing.
 *
 */
public interface RenderOverlayTaskCallback {

	/**
	 * Drawing code checks this between steps and stops as soon as it returns true.
	 *
	 * @return true when the render task has been canceled and its result is no longer needed.
	 */
	boolean isCanceled();

}
