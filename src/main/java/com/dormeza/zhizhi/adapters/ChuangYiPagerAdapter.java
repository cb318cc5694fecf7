/*
 * Builds the category pager for the idea screen from a prepared list of fragments and a shorter
 * list of category titles. Pages and fragments share one index, but titles are shifted by one
 * because page 0 takes its title from a string resource.
 */
package com.dormeza.zhizhi.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dormeza.zhizhi.R;

import java.util.ArrayList;

/**
 * 创意页的分页：第0页是推荐，后面每个分类一页
 */
public class ChuangYiPagerAdapter extends FragmentPagerAdapter {
    private FragmentActivity context;
    /**
     * Raw list, so each element must be a Fragment or getItem fails its cast.
     */
    private ArrayList fragments;
    //分类名称，比页面少一个（推荐页没有）
    private ArrayList<String> titles;

    public ChuangYiPagerAdapter(FragmentManager fm, FragmentActivity context, ArrayList fragments, ArrayList<String> titles) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getString(R.string.chuangyi_recommend);
        }
        // Titles start at page 1, so page 3 reads titles.get(2); the titles list needs at least
        // getCount() - 1 entries.
        return titles.get(position - 1);
    }
}
