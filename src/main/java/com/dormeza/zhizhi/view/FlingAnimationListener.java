/*
 * Receives each fling frame's displacement, then notice when it stops.
 */
package com.dormeza.zhizhi.view;

public interface FlingAnimationListener {
	void onMove(float moveX, float moveY);
	void onComplete();
}
