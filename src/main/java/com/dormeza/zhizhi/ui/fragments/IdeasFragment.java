/*
 * Fills the shared three-tab pager with micro movie, original music and garment design pages,
 * labelled in the same order, and shows the header dot.
 */
package com.dormeza.zhizhi.ui.fragments;

import android.view.View;

import com.dormeza.zhizhi.factorys.FragmentFactory;
import com.dormeza.zhizhi.utils.Constants;

import java.util.ArrayList;

/**
 * 想法
 */
public class IdeasFragment extends BasePagerFragment {

    @Override
    protected void setView() {
        // Of the three pagers shown, only this one makes the dot visible.
        top_dot.setVisibility(View.VISIBLE);
        top_tv_first.setText("微电影");
        top_tv_second.setText("原创音乐");
        top_tv_thrid.setText("衣服设计");
    }

    /**
     * 获取想法页面中子fragment
     */
    @Override
    protected void initFragments() {
        // Builds a new list on each call; its three entries must line up with the three labels and
        // the three-slot underline math.
        fragments=new ArrayList<>();
        fragments.add(FragmentFactory.createFragment(Constants.MICRO_MOVIE_FRAG_FLAG));
        fragments.add(FragmentFactory.createFragment(Constants.ORIGINAL_MUSIC_FRAG_FLAG));
        fragments.add(FragmentFactory.createFragment(Constants.GARMENT_DESIGN_FRAG_FLAG));

    }
}
