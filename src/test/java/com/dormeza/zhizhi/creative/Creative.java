package com.dormeza.zhizhi.creative;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.TestSupport;
import com.dormeza.zhizhi.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** 创意区测试共用：像 MainActivity 那样托管页面、读列表、问后台 */
final class Creative {
    static final String API = "http://api.example/api.php?map=";

    private Creative() {
    }

    static FragmentActivity host(Fragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        // 排一次版，ViewPager 才建出它的页面
        View root = a.getWindow().getDecorView();
        root.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return a;
    }

    static XListView list(Fragment f) {
        return (XListView) f.getView().findViewById(R.id.lv_yifu);
    }

    /** 列表里作品的个数（不算头尾） */
    static int rows(Fragment f) {
        ListAdapter a = list(f).getAdapter();
        return a == null ? 0 : ((HeaderViewListAdapter) a).getWrappedAdapter().getCount();
    }

    /** 列表排好版后第 i 个作品的那一行 */
    static View row(Fragment f, int i) {
        XListView lv = list(f);
        lv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 8000);
        return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** 后台里的一个作品（推荐列表覆盖全部作品） */
    static JSONObject work(String crId) throws Exception {
        for (int page = 0; ; page++) {
            JSONArray a = TestSupport.get(API + "api_creative_list&type=0&recommend=1&page=" + page).getJSONArray("data");
            for (int i = 0; i < a.length(); i++) {
                if (crId.equals(a.getJSONObject(i).getString("cr_id"))) {
                    return a.getJSONObject(i);
                }
            }
            if (a.length() < 10) {
                return null;
            }
        }
    }

    static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
