package com.dormeza.zhizhi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dormeza.zhizhi.bean.PengYouQuanBean;

/**
 * 帖子列表里的九宫格图片：全部展开不滚动；点在图片以外的空白处时当作点了这一行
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

    public int getPosition() {
        return position;
    }

    public void setBean(PengYouQuanBean bean) {
        this.bean = bean;
    }

    public PengYouQuanBean getBean() {
        return bean;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度按内容全部展开
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            //空白处：交给外层列表，打开这一行
            ViewParent parent = getParent();
            while (parent != null && !(parent instanceof AdapterView)) {
                parent = parent.getParent();
            }
            if (parent != null) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int row = list.getPositionForView(this);
                if (row != INVALID_POSITION) {
                    list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()),
                            row, list.getItemIdAtPosition(row));
                    return true;
                }
            }
        }
        return super.onTouchEvent(ev);
    }
}
