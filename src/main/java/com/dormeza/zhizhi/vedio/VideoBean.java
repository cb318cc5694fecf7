package com.dormeza.zhizhi.vedio;

import java.io.Serializable;

/**
 * 视频列表里的一项
 */
public class VideoBean implements Serializable {
}
