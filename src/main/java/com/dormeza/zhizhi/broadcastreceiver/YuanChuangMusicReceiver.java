/*
 * Records the "index" integer extra of the most recent broadcast, falling back to 0 when the
 * intent has no such extra.
 */
package com.dormeza.zhizhi.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 原创音乐页面音频控制广播接受者
 */
public class YuanChuangMusicReceiver extends BroadcastReceiver{
    //音频下标
    private int index;

    @Override
    public void onReceive(Context context, Intent intent) {
        //获取发送的广播中传过来的数据
        index = intent.getIntExtra("index", 0);
    }
}
