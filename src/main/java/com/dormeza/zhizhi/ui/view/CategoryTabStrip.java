/*
 * Horizontal tab strip built from a ViewPager's page titles: setViewPager stores the pager,
 * listens for page selection and builds one TextView per page in a single horizontal LinearLayout.
 * Tapping a tab moves the pager, the pager's selection callback calls select, and select recolors
 * every tab and scrolls the strip to center the chosen one. setViewPager must be called, with the
 * pager's adapter already set, before notifyDataSetChanged is used.
 */
package com.dormeza.zhizhi.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormeza.zhizhi.R;

/**
 * 创意分类的标签栏：按 ViewPager 的页标题画出标签，选中的标红
 */
public class CategoryTabStrip extends HorizontalScrollView {
    private LinearLayout tabsContainer;
    private ViewPager pager;

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The scroll view holds only this container; its width wraps all tabs, so the strip
        // scrolls when they are wider than the view.
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Swipes reach select through this listener, so the tabs follow the pager without being
        // tapped.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * 按页标题重建标签
     */
    public void notifyDataSetChanged() {
        // Removing every old tab lets a call after the adapter's titles or count change rebuild
        // the strip from scratch.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // 12dp of side padding converted to pixels for this screen's density, e.g. 36px at density
        // 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Marks the pager's current page right after the rebuild, since the new tabs start
        // uncolored.
        select(pager.getCurrentItem());
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    public TextView getTab(int position) {
        return (TextView) tabsContainer.getChildAt(position);
    }

    private void select(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(getResources().getColor(i == position ? R.color.red_zhizhi : R.color.comment));
        }
        // getChildAt returns null for a position outside the tabs, such as with an empty adapter,
        // so the scroll is skipped then.
        View current = tabsContainer.getChildAt(position);
        if (current != null) {
            // Scroll x that puts the tab's center at the strip's center: a tab at left 600 and 200
            // wide in a 1080-wide strip gives 600 - 540 + 100 = 160; HorizontalScrollView clamps
            // values past either end.
            smoothScrollTo(current.getLeft() - getWidth() / 2 + current.getWidth() / 2, 0);
        }
    }
}
