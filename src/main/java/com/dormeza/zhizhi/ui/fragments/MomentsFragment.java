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
 * 朋友圈
 */
public class MomentsFragment extends BasePagerFragment {


    @Override
    protected void setView() {
        top_dot.setVisibility(View.GONE);
        top_tv_first.setText("朋友圈");
        top_tv_second.setText("同校");
        top_tv_thrid.setText("操场");
    }

    /**
     * 获取朋友圈页面中子fragment
     */
    @Override
    protected void initFragments() {
        // Page order follows the labels: the moments sub page first, the original-music page under
        // the second label, and the freedom page under the third.
        fragments=new ArrayList<>();
        fragments.add(FragmentFactory.createFragment(Constants.MOMENTS_SUB_FRAG_FLAG));
        fragments.add(FragmentFactory.createFragment(Constants.ORIGINAL_MUSIC_FRAG_FLAG));
        fragments.add(FragmentFactory.createFragment(Constants.FREEDOM_FRAG_FLAG));

    }
}
