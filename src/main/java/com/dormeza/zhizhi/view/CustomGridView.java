/*
 * Grid for a post's images that measures to the full height of all its rows, so every image shows
 * inside a list row without the grid scrolling on its own. It also keeps the row's position and
 * post as set by the holder of the view.
 */
package com.dormeza.zhizhi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.dormeza.zhizhi.bean.PengYouQuanBean;

/**
 * 帖子列表里的九宫格图片：全部展开不滚动
 */
public class CustomGridView extends GridView {
    //这一行在帖子列表里的位置
    private int position;
    //这一行的帖子
    private PengYouQuanBean bean;

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //不抢列表行的点击
        setFocusable(false);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setBean(PengYouQuanBean bean) {
        this.bean = bean;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度按内容全部展开
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // AT_MOST with a very large bound lets GridView take its full content height; the value is
        // shifted right by two because the top two bits of a MeasureSpec hold the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
