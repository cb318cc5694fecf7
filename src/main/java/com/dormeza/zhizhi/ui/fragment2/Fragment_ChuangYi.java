/*
 * Shows a tab strip over a ViewPager: a fixed first page, then one page per category name saved in
 * the "tabName" preferences, with page ids read from "tabNameId". If no categories were saved when
 * the view was built, a broadcast with action "tabName" later loads them from preferences and
 * refreshes both the adapter and the tab strip. The receiver is registered in onCreateView and
 * unregistered in onDestroyView, so these two calls must stay paired. The avatar and publish
 * buttons send a logged-out user to the login screen. When logged in, publish first queues a
 * Volley request for an upload token and then opens the publish screen.
 */
package com.dormeza.zhizhi.ui.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.ChuangYiPagerAdapter;
import com.dormeza.zhizhi.ui.activitys.LoginActivity;
import com.dormeza.zhizhi.ui.activitys.PersonCenterActivity;
import com.dormeza.zhizhi.ui.activitys.PublishChuangYiActivity2;
import com.dormeza.zhizhi.ui.view.CategoryTabStrip;
import com.dormeza.zhizhi.ui.view.CircleImageView;
import com.dormeza.zhizhi.utils.SPUtils;
import com.dormeza.zhizhi.utils.URLUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_ChuangYi extends Fragment implements View.OnClickListener {


    //viewpager切换的页面管理
    private ViewPager vp;
    /**
     * Page fragments in pager order, handed to the adapter together with catalogs; addTabs appends
     * category pages after the fixed first page.
     */
    private ArrayList mList;
    private TextView tv_yinyue,tv_dianying,tv_yifu;


    private ImageView iv_publish;//发布作品的按钮
    private ChuangYiPagerAdapter adapter;
    private CategoryTabStrip tabs;
    private SharedPreferences sp;
    private String id;
    /**
     * Tab titles, filled only by addTabs; the receiver checks whether this list is empty to decide
     * if categories still need loading.
     */
    private ArrayList<String> catalogs = new ArrayList<String>();
    /**
     * Filled in addTabs from keys "0" to size-1, in the same order as catalogs.
     */
    private ArrayList idList = new ArrayList();
    private RequestQueue rq;
    private String loginId;
    private CircleImageView iv_icon;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_chaungyi, null);
        rq = Volley.newRequestQueue(getActivity());
        tabs = (CategoryTabStrip) view.findViewById(R.id.category_strip);
        vp = (ViewPager) view.findViewById(R.id.viewpager);
        vp.setOffscreenPageLimit(1);
        mList = new ArrayList();
        iv_publish = (ImageView) view.findViewById(R.id.iv_publish);
        iv_publish.setOnClickListener(this);
        iv_icon = (CircleImageView) view.findViewById(R.id.iv_icon);
        // The avatar URL is stored under "icon" in the "user" preferences; an empty string means
        // none is stored, so the layout's own image stays.
        String icon = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("icon", "");
        if (!"".equals(icon)) {
            imageLoader.displayImage(icon, iv_icon);
        }
        iv_icon.setOnClickListener(this);
        final WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getWidth();
        // Added before addTabs so that this page is always index 0 and category pages follow it.
        mList.add(new Fragment_yifu2(0));
        addTabs();
        adapter = new ChuangYiPagerAdapter(getChildFragmentManager(), getActivity(), mList, catalogs);
        vp.setAdapter(adapter);
        tabs.setViewPager(vp);
        //第一次启动时分类还没取回来，存下后再加分类页
        getActivity().registerReceiver(tabReceiver, new IntentFilter("tabName"));
        return view;
    }

    /**
     * Reads "size" from "tabName" and then titles under keys "0", "1", ..., so size 3 reads keys 0
     * to 2. For each title it builds a Fragment_yifu from the integer stored under the same index
     * key in "tabNameId". Every such key must hold an integer string, or Integer.valueOf throws
     * NumberFormatException on the "" default. Calling it twice appends duplicate titles and
     * pages.
     */
    private void addTabs() {
        //分类的
        SharedPreferences sp = getActivity().getSharedPreferences("tabName", Context.MODE_PRIVATE);
        Log.i("tagtagtag", sp.getInt("size", 0) + "");
        for (int i = 0; i < sp.getInt("size", 0); i++) {
            String tag = sp.getString("" + i, "");
            Log.i("tagtagtag", tag);
            catalogs.add(tag);
        }
        SharedPreferences sp3 = getActivity().getSharedPreferences("tabNameId", Context.MODE_PRIVATE);
        Log.i("tagtagtag", sp3.getInt("size", 0) + "");
        for (int i = 0; i < sp.getInt("size", 0); i++) {
            String id = sp.getString("" + i, "");
            idList.add(id);
        }
        for(int i=0;i<catalogs.size();i++){
            mList.add(new Fragment_yifu(Integer.valueOf(sp3.getString(""+i,""))));
        }
    }

    private BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Loads only when nothing was loaded at creation, so a repeated broadcast does not
            // duplicate tabs. The adapter and the strip are both notified so the pages and titles
            // stay in step.
            if (catalogs.isEmpty()) {
                addTabs();
                adapter.notifyDataSetChanged();
                tabs.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(tabReceiver);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_icon:
                // A null or empty id counts as logged out; "".equals(null) is false, so the null
                // check after it still applies.
                loginId = new SPUtils(getActivity()).takeId();
                if ("".equals(loginId) || loginId == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), PersonCenterActivity.class));
                }
                break;
            case R.id.iv_publish:
                id = new SPUtils(getActivity()).takeId();
                if (id != null && ! "".equals(id)) {
                    sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
                    // 通过sp得到plum_session_api的值
                    String plum_session_api = sp.getString("plum_session_api", "plum_session_api");
                    // The session value is copied into a static field so other screens can read
                    // it.
                    URLUtils.plum_session_api =plum_session_api;
                    String url = "http://api-server.example/api.php?map=api_plugin_upload_token&plum_session_api=" + plum_session_api ;
                    // On ec 200 the "data" string becomes URLUtils.Token; any other code shows the
                    // server message "em". Network errors are ignored.
                    JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Log.i("Token", "upload token response received");
                            try {
                                int ec = jsonObject.getInt("ec");
                                String em = jsonObject.getString("em");
                                if (ec == 200) {
                                    String Token = jsonObject.getString("data");
                                    URLUtils.Token=Token;
                                } else {
                                    Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    });
                    rq.add(jr);
                    // Started right after queuing the request, not in its callback, so the token
                    // may arrive after the publish screen is already open.
                    Intent intent = new Intent(getActivity(), PublishChuangYiActivity2.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
        }
    }
}
