/*
 * Shows one job posting passed in the starting Intent under the "bean" extra. The back arrow
 * finishes the screen, and each GongZuoBean field fills one TextView; with no bean the activity
 * closes before any text is set.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.GongZuoBean;

/**
 * 工作详情：显示列表传来的那条招聘
 */
public class ZiYoukeDetail extends BaseActivity {

    private ImageView iv_houtui;
    private TextView tv_icon;
    private TextView tv_title;
    private TextView tv_price;
    private TextView tv_date;
    private TextView tv_des;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ziyouke_detail);
        iv_houtui = (ImageView) findViewById(R.id.iv_houtui);
        iv_houtui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_icon = (TextView) findViewById(R.id.tv_icon);
        tv_title = (TextView) findViewById(R.id.tv_gongzuo_title);
        tv_price = (TextView) findViewById(R.id.tv_gongzuo_price);
        tv_date = (TextView) findViewById(R.id.tv_gongzuo_date);
        tv_des = (TextView) findViewById(R.id.tv_des);

        // Only logs the "id" extra; the string concatenation logs a missing extra as the text
        // "null" instead of passing null to Log.
        Log.i("id", "" + getIntent().getStringExtra("id"));
        GongZuoBean bean = (GongZuoBean) getIntent().getSerializableExtra("bean");
        if (bean == null) {
            finish();
            return;
        }
        tv_icon.setText(bean.getKey());
        // An iconColor of 0 means no color resource was given, so the layout's background stays.
        // mutate() gives this view its own drawable state, so the recolor does not spread to other
        // views using the same background; the cast requires that background to be a
        // GradientDrawable shape.
        if (bean.getIconColor() != 0) {
            ((GradientDrawable) tv_icon.getBackground().mutate())
                    .setColor(getResources().getColor(bean.getIconColor()));
        }
        tv_title.setText(bean.getTitle());
        tv_price.setText(bean.getPrice());
        tv_date.setText(bean.getDate());
        tv_des.setText(bean.getDesc());
    }
}
