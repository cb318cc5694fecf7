/*
 * MyChuangYi shows a paged, pull-to-refresh list of creative-circle posts. These are the current
 * user's own posts, or another member's when an "mid" extra is passed, in which case the title
 * changes. getData builds the request from the session and currentPage and parses each item into a
 * ChuangYiBean. It then either installs a new adapter (first load and refresh) or notifies the
 * existing one (load more). Tapping an item opens ChuangyiDetail with that bean.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.MyChuangYiAdapter;
import com.dormeza.zhizhi.bean.ChuangYiBean;
import com.dormeza.zhizhi.utils.SPUtils;
import com.dormeza.zhizhi.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的创意圈和他人创意圈
 */
public class MyChuangYi extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener {

    private RequestQueue rq;
    private XListView lv;
    private ProgressBar progressBar;
    private ArrayList<ChuangYiBean> mList = new ArrayList<ChuangYiBean>();
    private MyChuangYiAdapter mAdapter;
    /**
     * Zero-based page index that onRefresh sets to 0 and onLoadMore increments. getData builds its
     * URL from this field, not from its Page argument, so callers set it first.
     */
    private int currentPage = 0;
    private String mid;
    private ImageView iv_houtui;
    private TextView tv_title;
    private final String OTHERCHUANGYI = "创意圈详情";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mychuangyi);
        rq = Volley.newRequestQueue(this);
        initView();
    }

    private void initView() {
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        lv = (XListView)findViewById(R.id.lv_myChuangYi);
        lv.setPullRefreshEnable(true);
        lv.setPullLoadEnable(true);
        lv.setXListViewListener(this);
        iv_houtui = (ImageView)findViewById(R.id.iv_houtui);
        iv_houtui.setOnClickListener(this);
        tv_title = (TextView)findViewById(R.id.tv_title);
        // A null mid means the current user's own list; otherwise it is added as m_id.
        mid = getIntent().getStringExtra("mid");
        // Type 1 is the first load, which builds the adapter once the response arrives.
        getData(0,1);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MyChuangYi.this,ChuangyiDetail.class);
                ChuangYiBean bean = (ChuangYiBean) adapterView.getItemAtPosition(i);
                intent.putExtra("bean",bean);
                startActivity(intent);
            }
        });


    }
    /**
     * Called right after a request is queued, so the refresh and load-more indicators stop before
     * the response comes back.
     */
    public void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        currentPage = 0;
        getData(currentPage,2);
        onLoad();
        lv.setPullLoadEnable(true);
    }
    @Override
    public void onLoadMore() {
        // The page advances before the request is sent, e.g. from 0 to 1 for the second page.
        currentPage++;
        getData(currentPage,3);
        onLoad();
    }

    /**
     * Type codes: 1 is the first load, 2 is a refresh that replaces the list, and 3 is load-more,
     * which appends to it. The footer and pull-load are re-enabled on every call and turned off
     * again by the response if needed.
     */
    public void getData(int Page,final int type) {
        progressBar.setVisibility(View.VISIBLE);
        lv.mFooterView.setVisibility(View.VISIBLE);
        lv.setPullLoadEnable(true);
        switch (type) {
            case 2:
                // On refresh a new list replaces the old one; the adapter still showing the old
                // list is swapped in the response.
                mList = new ArrayList<>();
                break;
        }
        String session = new SPUtils(this).takeUserSession();
        String url = "http://api.service.example/api.php?map=api_mycreative_list&plum_session_api="+session+"&page="+currentPage;
        if (mid!=null) {
            url = url + "&m_id=" + mid;
            tv_title.setText("创意圈详情");
        }
        Log.i("url", "我的创意列表" + url.replace("plum_session_api=" + session, "plum_session_api=***"));
        JsonObjectRequest jr = new JsonObjectRequest(url,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    progressBar.setVisibility(View.GONE);
                    String em = jsonObject.getString("em");
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        lv.mFooterView.setVisibility(View.VISIBLE);
                        JSONArray jr = jsonObject.getJSONArray("data");
                        // A page shorter than 10 items is treated as the last, e.g. 7 items turns
                        // off pull-to-load.
                        if (jr.length() < 10) {
                            lv.setPullLoadEnable(false);
                        }
                        for (int i = 0; i < jr.length(); i++) {
                            // Every field is read with getString, so a missing key throws
                            // JSONException and stops the loop. Items parsed before it stay in
                            // mList, but the adapter is not updated.
                            ChuangYiBean bean = new ChuangYiBean("");
                            JSONObject jb = jr.getJSONObject(i);
                            bean.setMid(jb.getString("mid"));
                            bean.setName(jb.getString("name"));
                            bean.setAvatar(jb.getString("avatar"));
                            bean.setCr_id(jb.getString("cr_id"));
                            bean.setTitle(jb.getString("title"));
                            bean.setLink(jb.getString("link"));
                            bean.setCover(jb.getString("cover"));
                            bean.setLike(jb.getString("like"));
                            bean.setNolike(jb.getString("nolike"));
                            bean.setCommnents(jb.getString("commnents"));
                            bean.setTypeNote(jb.getString("typeNote"));
                            bean.setDate(jb.getString("date"));
                            mList.add(bean);
                        }

                        //设置Adapter
                        switch (type) {
                            // Types 1 and 2 create a new adapter over mList. Type 3 only notifies
                            // the existing adapter, so it relies on an earlier load having created
                            // mAdapter.
                            case 1:
                            case 2:
                                mAdapter = new MyChuangYiAdapter(MyChuangYi.this, mList);
                                lv.setAdapter(mAdapter);
                                break;
                            case 3:
                                mAdapter.notifyDataSetChanged();
                                break;

                        }

                    } else {
                        // Any code other than 200 shows em and disables further loading.
                        Toast.makeText(MyChuangYi.this, em, Toast.LENGTH_SHORT).show();
                        lv.mFooterView.setVisibility(View.INVISIBLE);
                        lv.setPullLoadEnable(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the spinner is hidden and the paging state is left unchanged.
                Toast.makeText(MyChuangYi.this, "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);

            }
        });
        rq.add(jr);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back arrow closes this screen.
            case R.id.iv_houtui:
                finish();
                break;

        }
    }
}
