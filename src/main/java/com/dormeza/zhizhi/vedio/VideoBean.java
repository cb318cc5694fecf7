/*
 * Serializable base for video list items, so an item can travel as an Intent extra, as
 * FullVideoActivity reads it.
 */
package com.dormeza.zhizhi.vedio;

import java.io.Serializable;

/**
 * 视频列表里的一项
 */
public class VideoBean implements Serializable {

    /**
     * 视频地址，由子类（ChuangYiBean）给出
     */
    public String getLink() {
        return null;
    }
}
