/*
 * Single callback receiving a movement offset for each move step.
 */
package com.dormeza.zhizhi.view;

public interface MoveAnimationListener {
	void onMove(float moveX, float moveY);
}
