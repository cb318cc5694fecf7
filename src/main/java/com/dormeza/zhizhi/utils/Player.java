/*
 * Wraps one MediaPlayer for audio and copies its position onto a SeekBar once per second on the
 * main thread. playUrl loads and starts a track and sets the prepared flag that play and pause
 * check. Each start posts the progress runnable, which reschedules itself only while the player is
 * playing. release removes that runnable before freeing the player.
 */
package com.dormeza.zhizhi.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.SeekBar;

import java.io.IOException;

/**
 * 音乐播放器：包一个 MediaPlayer，每秒把播放进度写到进度条上
 */
public class Player {
    public MediaPlayer mediaPlayer;
    private SeekBar skbProgress;
    //已经准备好一首曲子
    private boolean prepared = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    //播放时每秒更新一次进度条，进度条的最大值由调用者设置（秒）
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    // Works in long so that max times position cannot overflow int; e.g. max 240,
                    // position 60000 of 240000 ms gives 60.
                    long pos = (long) skbProgress.getMax() * mediaPlayer.getCurrentPosition() / duration;
                    skbProgress.setProgress((int) pos);
                }
                // Not reposted once playback stops, so after pause the loop ends on its next tick
                // and play restarts it.
                handler.postDelayed(this, 1000);
            }
        }
    };

    public Player(SeekBar skbProgress) {
        this.skbProgress = skbProgress;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public void play() {
        if (prepared) {
            mediaPlayer.start();
            startUpdate();
        }
    }

    public void pause() {
        if (prepared) {
            mediaPlayer.pause();
        }
    }

    /**
     * 同步准备并开始播放；返回时已经可以读时长
     */
    public void playUrl(String url) {
        // Cleared first so a failed load leaves play and pause as no-ops.
        prepared = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // prepare blocks the calling thread until the source is ready.
            mediaPlayer.prepare();
            prepared = true;
            mediaPlayer.start();
            startUpdate();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e("player", "播放失败：" + url, e);
        }
    }

    /**
     * 停止进度更新并释放 MediaPlayer（页面销毁时）
     */
    public void release() {
        handler.removeCallbacks(updateProgress);
        mediaPlayer.release();
    }

    private void startUpdate() {
        // Removing first keeps a single update loop however often playback starts.
        handler.removeCallbacks(updateProgress);
        handler.postDelayed(updateProgress, 1000);
    }
}
