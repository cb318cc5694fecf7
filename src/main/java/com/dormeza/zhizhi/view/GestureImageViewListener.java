/*
 * Callbacks reporting a view's position, touch coordinates and scale.
 */
package com.dormeza.zhizhi.view;

public interface GestureImageViewListener {
	void onPosition(float x, float y);
	void onTouch(float x, float y);
	void onScale(float scale);
}
