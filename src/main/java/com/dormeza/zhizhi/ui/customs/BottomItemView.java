/*
 * Passes only the XML inflation constructor through and adds no behavior of its own.
 */
package com.dormeza.zhizhi.ui.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 底部的一个选项卡，选中时文字变红
 */
public class BottomItemView extends TextView {

    public BottomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
