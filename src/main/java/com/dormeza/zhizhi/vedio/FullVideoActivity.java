/*
 * Plays one video full screen in landscape on the MediaPlayer shared through MediaHelp, starting
 * from the "position" extra in milliseconds. Because loadAndPlay is told to go on, a player still
 * playing from the list keeps running without reloading. Close, page switch, end of playback and
 * Back all lead to back, which returns RESULT_OK with the current position so the caller can
 * resume from there.
 */
package com.dormeza.zhizhi.vedio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.dormeza.zhizhi.R;

/**
 * 全屏播放：从列表传来的位置接着播，返回时把播放位置带回去
 */
public class FullVideoActivity extends Activity {
    private VideoSuperPlayer mVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, since window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_full_video);

        VideoBean video = (VideoBean) getIntent().getSerializableExtra("video");
        int position = getIntent().getIntExtra("position", 0);
        mVideo = (VideoSuperPlayer) findViewById(R.id.video);
        mVideo.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallbackImpl() {
            @Override
            public void onCloseVideo() {
                back();
            }

            @Override
            public void onSwitchPageType() {
                back();
            }

            @Override
            public void onPlayFinish() {
                back();
            }
        });
        mVideo.loadAndPlay(MediaHelp.getInstance(), video.getLink(), position, true);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back always goes through back and sets the result before
        // finishing.
        back();
    }

    //带着当前位置回到列表
    private void back() {
        Intent data = new Intent();
        data.putExtra("position", mVideo.getCurrentPosition());
        setResult(RESULT_OK, data);
        finish();
    }
}
