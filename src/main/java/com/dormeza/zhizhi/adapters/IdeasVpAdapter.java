/*
 * Supplies a pager with a fixed list of BaseFrament pages, where the page count is the list size
 * and page i is element i.
 */
package com.dormeza.zhizhi.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dormeza.zhizhi.ui.fragments.BaseFrament;

import java.util.List;

/**
 * 顶部三个标签下的页面
 */
public class IdeasVpAdapter extends FragmentPagerAdapter {
    private List<BaseFrament> fragments;

    public IdeasVpAdapter(FragmentManager fm, List<BaseFrament> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
