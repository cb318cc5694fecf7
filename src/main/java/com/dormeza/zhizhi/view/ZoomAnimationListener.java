/*
 * Receives scale and pivot per zoom step, plus a completion signal.
 */
package com.dormeza.zhizhi.view;

public interface ZoomAnimationListener {
	
	void onZoom(float scale, float pivotX, float pivotY);
	void onComplete();
}
