/*
 * Vertical picker built on a ScrollView holding one TextView per item, with offset blank rows
 * added above and below so the first and last real items can reach the middle. After the finger
 * lifts, a runnable checks the scroll position every 50 ms until it stops changing, snaps to the
 * nearest row, marks that row selected and reports it. setOffset has to be called before setItems,
 * since setItems pads the list and sizes the view from offset.
 */
package com.dormeza.zhizhi.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormeza.zhizhi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下各补 offset 个空行，停下时选中正中那一行。
 * 回调的 selectedIndex 含补的空行，offset 为 1 时从 1 开始
 */
public class WheelView extends ScrollView {

    /**
     * A class with an empty method, so callers override only onSelected.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private LinearLayout views;
    private List<String> items = new ArrayList<String>();
    //上下补的空行数
    private int offset = 1;
    //正中那一行在 items 里的位置
    private int selectedIndex = 1;
    /**
     * Height of one row, measured in setItems; while it is 0 the scroll task does nothing.
     */
    private int itemHeight = 0;
    /**
     * Last scroll position the polling task saw; two equal readings 50 ms apart mean scrolling has
     * stopped.
     */
    private int initialY;
    private OnWheelViewListener onWheelViewListener;

    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            if (initialY != getScrollY()) {
                //还在滚，过一会再看
                initialY = getScrollY();
                postDelayed(scrollerTask, 50);
                return;
            }
            if (itemHeight == 0) {
                return;
            }
            // Index of the row at the top of the viewport, which is the middle row's index minus
            // offset. Example: offset 1, items a, b, c padded to "", a, b, c, "", row height 50
            // and scroll 70 give round(1.4) = 1, so the view snaps to 50 and selectedIndex becomes
            // 2, item b.
            int position = Math.round(initialY / (float) itemHeight);
            // Clamps to real items only; with 3 real items and offset 1 the largest value is 5 - 2
            // - 1 = 2.
            position = Math.max(0, Math.min(position, items.size() - offset * 2 - 1));
            // Scrolls only when not already aligned, so a stop exactly on a row starts no further
            // scroll.
            if (position * itemHeight != initialY) {
                smoothScrollTo(0, position * itemHeight);
            }
            selectedIndex = position + offset;
            refreshItemView();
            onSelectedCallBack();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        //前面和后面补全
        for (int i = 0; i < offset; i++) {
            // Inserting at 0 and appending in each pass adds offset blanks at each end.
            items.add(0, "");
            items.add("");
        }
        views.removeAllViews();
        for (String item : items) {
            views.addView(createView(item));
        }
        View first = views.getChildAt(0);
        // Unspecified measure specs give the row's natural height; all rows share text size and
        // padding, so the first stands for every row.
        first.measure(0, 0);
        itemHeight = first.getMeasuredHeight();
        //只露出 offset * 2 + 1 行
        if (getLayoutParams() != null) {
            // Applied only when layout params already exist.
            getLayoutParams().height = itemHeight * (offset * 2 + 1);
            requestLayout();
        }
        //在 setItems 前后调用 setSeletion 都行
        setSeletion(selectedIndex - offset);
    }

    /**
     * 选中第 position 项（从 0 开始，不含补的空行）
     */
    public void setSeletion(int position) {
        // selectedIndex counts the padding, so position 0 with offset 1 selects row 1. Before
        // setItems itemHeight is 0 and y is 0; setItems calls this again with the stored selection
        // once the height is known, which is why either order works.
        selectedIndex = position + offset;
        final int y = position * itemHeight;
        refreshItemView();
        // Posted so scrollTo runs after the new rows are laid out.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, y);
            }
        });
    }

    public String getSeletedItem() {
        // The index counts the blank rows, so it addresses the padded list.
        return items.get(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }

    //选中的一行用深色
    private void refreshItemView() {
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            // Child indexes and selectedIndex both count the padding rows, so they match directly.
            tv.setTextColor(i == selectedIndex ? getResources().getColor(R.color.red_zhizhi) : Color.parseColor("#bbbbbb"));
        }
    }

    private void onSelectedCallBack() {
        // The bounds check keeps items.get from throwing when the selection lies past the list.
        if (null != onWheelViewListener && selectedIndex < items.size()) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            //松手后等滚动停下再定位
            initialY = getScrollY();
            // Scrolling can go on after ACTION_UP, so the first check is delayed and repeats until
            // the position holds.
            removeCallbacks(scrollerTask);
            postDelayed(scrollerTask, 50);
        }
        return handled;
    }
}
