/*
 * Fills the shared pager with three pages from FragmentFactory, labels the tabs, and hides the
 * header dot.
 */
package com.dormeza.zhizhi.ui.fragments;

import android.view.View;

import com.dormeza.zhizhi.factorys.FragmentFactory;
import com.dormeza.zhizhi.utils.Constants;

import java.util.ArrayList;

/**
 * 校招
 */
public class WorkFragment extends BasePagerFragment {

    @Override
    protected void setView() {
        top_dot.setVisibility(View.GONE);
        top_tv_first.setText("自由客");
        top_tv_second.setText("兼职");
        top_tv_thrid.setText("全职");
    }

    /**
     * 获取校招页面中子fragment
     */
    @Override
    protected void initFragments() {
        // The freedom page is created twice, once for the first tab and once for the third, with
        // an original-music page between them.
        fragments=new ArrayList<>();
        fragments.add(FragmentFactory.createFragment(Constants.FREEDOM_FRAG_FLAG));
        fragments.add(FragmentFactory.createFragment(Constants.ORIGINAL_MUSIC_FRAG_FLAG));
        fragments.add(FragmentFactory.createFragment(Constants.FREEDOM_FRAG_FLAG));

    }

}
