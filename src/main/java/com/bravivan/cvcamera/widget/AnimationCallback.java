package com.bravivan.cvcamera.widget;

/**
 * The Interface AnimationCallback.
 */
public interface AnimationCallback {

	/**
	 * Animation finished.
	 */
	void animationFinished();
	
}
