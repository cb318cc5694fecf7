/*
 * Custom view that shows a MediaPlayer on a SurfaceView under a control bar and reports close,
 * full-screen and completion through VideoPlayCallbackImpl. It does not own the player:
 * loadAndPlay attaches whichever one the caller passes, such as the MediaHelp instance, and close
 * detaches it. The display is attached in either order, because both surfaceCreated and
 * loadAndPlay check whether the other side is already present. A runnable posted on the view
 * refreshes the seek bar and time label every 500 ms until the player is detached or throws
 * IllegalStateException.
 */
package com.dormeza.zhizhi.vedio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.utils.SS2Minite;

import java.io.IOException;

/**
 * 视频播放控件：画面加底部控制条（播放/暂停、时间、进度、全屏）和关闭按钮
 */
public class VideoSuperPlayer extends RelativeLayout {
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; setDisplay is only called while this
     * holds.
     */
    private boolean surfaceReady = false;
    //正在拖进度条时不更新进度
    private boolean tracking = false;
    private View mLoading;
    private ImageView mPlayBtn;
    private TextView mTime;
    private SeekBar mSeekBar;
    /**
     * May be null; every button and the completion listener check it before calling.
     */
    private VideoPlayCallbackImpl mVideoPlayCallback;

    public interface VideoPlayCallbackImpl {
        void onCloseVideo();

        void onSwitchPageType();

        void onPlayFinish();
    }

    //播放时每半秒更新进度和时间
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            // close sets the player to null, which ends this loop without reposting.
            if (mMediaPlayer == null) {
                return;
            }
            try {
                int duration = mMediaPlayer.getDuration();
                int position = mMediaPlayer.getCurrentPosition();
                if (!tracking) {
                    // The bar's range is the duration in milliseconds, so a drag's progress can go
                    // straight to seekTo; skipped while dragging so the thumb stays under the
                    // finger.
                    mSeekBar.setMax(duration);
                    mSeekBar.setProgress(position);
                }
                // Positions are divided by 1000 because the formatter is given whole seconds; e.g.
                // 65400 ms is passed as 65.
                mTime.setText(SS2Minite.formate2(position / 1000) + "/" + SS2Minite.formate2(duration / 1000));
            } catch (IllegalStateException e) {
                return;
            }
            postDelayed(this, 500);
        }
    };

    /**
     * Only the two-argument constructor used for layout inflation is provided.
     */
    public VideoSuperPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.video_super_player, this);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.video_surface);
        mLoading = findViewById(R.id.video_loading);
        mPlayBtn = (ImageView) findViewById(R.id.video_play);
        mTime = (TextView) findViewById(R.id.video_time);
        mSeekBar = (SeekBar) findViewById(R.id.video_seek);
        // Hidden until loadAndPlay starts preparing a source.
        mLoading.setVisibility(View.GONE);

        mHolder = surfaceView.getHolder();
        mHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Covers the case where the player was attached before the surface existed.
                surfaceReady = true;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
            }
        });

        mPlayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaPlayer == null) {
                    return;
                }
                //图标表示当前状态：播放中 img_play，暂停 img_pause
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    mPlayBtn.setImageResource(R.mipmap.img_pause);
                } else {
                    // startUpdate replaces any running loop, so resuming never leaves two loops
                    // posting.
                    mMediaPlayer.start();
                    mPlayBtn.setImageResource(R.mipmap.img_play);
                    startUpdate();
                }
            }
        });
        findViewById(R.id.video_full).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoPlayCallback != null) {
                    mVideoPlayCallback.onSwitchPageType();
                }
            }
        });
        findViewById(R.id.video_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoPlayCallback != null) {
                    mVideoPlayCallback.onCloseVideo();
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                if (mMediaPlayer != null) {
                    // Progress is already in milliseconds because the bar's max is the duration.
                    mMediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
        mVideoPlayCallback = callback;
    }

    /**
     * 用 player 播放 url，从 seekTime 毫秒处开始。isGoOn 为真且 player 正在播放时接着播（全屏时用），不重新加载
     */
    public void loadAndPlay(MediaPlayer player, String url, final int seekTime, boolean isGoOn) {
        mMediaPlayer = player;
        // On a shared player this replaces the previous owner's completion listener, so only the
        // most recent view receives onPlayFinish.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mVideoPlayCallback != null) {
                    mVideoPlayCallback.onPlayFinish();
                }
            }
        });
        // Covers the case where the surface was created first; otherwise surfaceCreated attaches
        // it.
        if (surfaceReady) {
            player.setDisplay(mHolder);
        }
        // Go-on path: the player keeps its source and position, so url and seekTime are not used
        // and only the controls and updates resume.
        if (isGoOn && player.isPlaying()) {
            mPlayBtn.setImageResource(R.mipmap.img_play);
            startUpdate();
            return;
        }
        mLoading.setVisibility(View.VISIBLE);
        try {
            // reset returns the player to the idle state that setDataSource needs, whatever state
            // the previous user left it in.
            player.reset();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mLoading.setVisibility(View.GONE);
                    // Zero or less means start at the beginning, e.g. 0 when no saved position was
                    // passed.
                    if (seekTime > 0) {
                        mp.seekTo(seekTime);
                    }
                    mp.start();
                    mPlayBtn.setImageResource(R.mipmap.img_play);
                    startUpdate();
                }
            });
            // Prepares in the background; the loading view stays visible until onPrepared seeks,
            // starts and begins updates.
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // On failure only the loading view is hidden; the player stays reset and no updates
            // are started.
            Log.e("video", "无法播放：" + url, e);
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 当前播放到的毫秒数
     */
    public int getCurrentPosition() {
        try {
            return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            // A released or unprepared player throws here, so 0 is returned instead.
            return 0;
        }
    }

    /**
     * 停下这个控件：暂停它的播放器并不再显示进度（播放器由 MediaHelp 释放）
     */
    public void close() {
        removeCallbacks(updateProgress);
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                Log.i("video", "播放器已释放");
            }
            // With the reference gone, the update loop stops and the play button and seek bar
            // ignore input.
            mMediaPlayer = null;
        }
        mLoading.setVisibility(View.GONE);
        mPlayBtn.setImageResource(R.mipmap.img_pause);
        mSeekBar.setProgress(0);
    }

    private void startUpdate() {
        // Removing first guarantees one update loop however often playback restarts.
        removeCallbacks(updateProgress);
        post(updateProgress);
    }
}
