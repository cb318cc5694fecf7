/*
 * Steps an image-view animation, returning whether it should keep running.
 */
package com.dormeza.zhizhi.view;

public interface Animation {
	boolean update(GestureImageView view, long duration);
}
