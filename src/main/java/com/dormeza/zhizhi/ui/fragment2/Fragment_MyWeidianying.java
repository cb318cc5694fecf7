/*
 * Lists videos through VideoListAdapter and, on pause, releases every JCVideoPlayer so playback
 * stops once the fragment leaves the foreground.
 */
package com.dormeza.zhizhi.ui.fragment2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.ui.vedioplayer.VideoListAdapter;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * 微电影
 */
public class Fragment_MyWeidianying extends Fragment {

    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_weidianying, null);
        listView = (ListView) view.findViewById(R.id.lv_weidianying);
        listView.setAdapter(new VideoListAdapter(getActivity()));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here rather than in onDestroy stops playback as soon as the hosting screen
        // pauses.
        JCVideoPlayer.releaseAllVideos();
    }
}
