/*
 * Supplies a pager with pages taken from a fixed fragment list, where the page count is the list
 * size and page i is element i.
 */
package com.dormeza.zhizhi.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 工作、朋友圈里的分页
 */
public class MyViewpagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> list;

    public MyViewpagerAdapter(FragmentManager fm, Context context, ArrayList<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
