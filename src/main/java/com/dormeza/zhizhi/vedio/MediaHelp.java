/*
 * Keeps one lazily created static MediaPlayer so the list and the full-screen screen drive the
 * same playback. Creation is not synchronized.
 */
package com.dormeza.zhizhi.vedio;

import android.media.MediaPlayer;

/**
 * 列表和全屏共用的一个视频播放器
 */
public class MediaHelp {
    private static MediaPlayer mPlayer;

    public static MediaPlayer getInstance() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        return mPlayer;
    }

    //释放播放器，下次 getInstance 时重新创建
    public static void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
