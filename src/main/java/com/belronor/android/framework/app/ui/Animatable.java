/*
 * Lets implementers report int values for their enter and exit animations.
 */
package com.belronor.android.framework.app.ui;

public interface Animatable {

	public int getExitAnimation();
	public int getEnterAnimation();
}
