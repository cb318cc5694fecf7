/*
 * Lists work postings in a paged, pull-to-refresh XListView, filtered by the type from the
 * launching Intent and the keyword in the search box. getDate requests one page, turns each item
 * into a GongZuoBean with a random color, appends it to mList and then either installs a new
 * QuanZhiAdapter or notifies the existing one. Refresh and search reset to page 0 with a new list;
 * load-more moves to the next page and appends. Tapping a row opens ZiYoukeDetail with the bean's
 * id and the bean.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.dormeza.zhizhi.adapters.QuanZhiAdapter;
import com.dormeza.zhizhi.bean.GongZuoBean;
import com.dormeza.zhizhi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
    private XListView mLv;
    private RequestQueue rq;
    private QuanZhiAdapter mAdapter;
    private ArrayList<GongZuoBean> mList;
    private String url;
    /**
     * Page sent to the server; it starts at 0, is reset to 0 by refresh, search and an error
     * response, and goes up by one on each load-more.
     */
    private int CurrentPage = 0;
    private ImageView iv_houtui;
    private TextView tv_search;
    private EditText cEdt;
    private String tv_content = null;
    private String type;
    /**
     * 发布工作的颜色
     */
    int[] colors = {R.color.chuangyi_diy, R.color.chuangyi_dongman, R.color.chuangyi_duanzi, R.color.chuangyi_fuzhuang,
            R.color.chuangyi_lol, R.color.chuangyi_sheying, R.color.chuangyi_shipin, R.color.chuangyi_tiancai,
            R.color.chuangyi_yinyue, R.color.chuangyi_weimixiu};
    private ProgressBar progressBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        String keyword = intent.getStringExtra("keyword");
        Log.i("type", type);
        Log.i("type", keyword);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        rq = Volley.newRequestQueue(this);
        cEdt = (EditText) findViewById(R.id.cEdt);
        // getDate reads the search box, not this extra, so later fetches use whatever the user has
        // typed there.
        cEdt.setText(keyword);
        mLv = (XListView) findViewById(R.id.lv_ziyouke);
        rq = Volley.newRequestQueue(this);
        //返回
        iv_houtui = (ImageView) findViewById(R.id.iv_houtui);
        iv_houtui.setOnClickListener(this);
        mLv.setPullLoadEnable(true);
        mLv.setPullRefreshEnable(true);
        mList = new ArrayList<>();
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        getDate(true);
        //刷新
        mLv.setXListViewListener(this);
        //点击条目进入详情
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GongZuoBean bean = (GongZuoBean) parent.getAdapter().getItem(position);
                String pid = bean.getId();
                Intent intent = new Intent(WorkActivity.this, ZiYoukeDetail.class);
                intent.putExtra("id", pid);
                intent.putExtra("bean", bean);
                startActivity(intent);
            }
        });
    }


    /**
     * isAdapter true means the caller has just replaced mList, so the response builds a fresh
     * adapter over the new list; false means rows are appended and only a notify is needed. The
     * request is asynchronous, so mList and mAdapter change only inside the callback.
     */
    private void getDate(final boolean isAdapter) {
        // Footer and load-more are switched back on before every fetch, so an earlier short page
        // or error response does not leave paging off.
        mLv.mFooterView.setVisibility(View.VISIBLE);
        mLv.setPullLoadEnable(true);
        tv_content = cEdt.getText().toString();
        Log.i("url", tv_content+"----------全职");
        try {
            // With CurrentPage 2 and keyword "java dev" the query ends
            // page=2&type=…&keyword=java+dev; type is appended without encoding.
            url = "http://backend.example/api.php?map=api_work_list&page=" + CurrentPage
                    + "&type=" + type + "&keyword=" + URLEncoder.encode(tv_content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("url", jsonObject.toString());
                try {
                    progressBar.setVisibility(View.GONE);
                    int ec = jsonObject.getInt("ec");
                    Log.i("ec", ec+"获取数据");
                    if (ec == 200) {
                        JSONArray ja = jsonObject.getJSONArray("data");
                        // A page of fewer than 10 items is treated as the last one; for example, 7
                        // items turn load-more off.
                        if (ja.length() < 10){
                            mLv.setPullLoadEnable(false);
                        }
                        for (int i = 0; i < ja.length(); i++) {
                            GongZuoBean bean = new GongZuoBean();
                            bean.setTitle(ja.getJSONObject(i).getString("title"));
                            bean.setDate(ja.getJSONObject(i).getString("date"));
                            bean.setPrice(ja.getJSONObject(i).getString("price"));
                            bean.setId(ja.getJSONObject(i).getString("id"));
                            bean.setKey(ja.getJSONObject(i).getString("key"));
                            bean.setDesc(ja.getJSONObject(i).getString("desc"));
                            // Math.random() lies in [0,1), so colorIndex runs from 0 to 9, one for
                            // each of the ten colors; 0.87 gives 8.
                            int colorIndex = (int) (Math.random() * 10);
                            Log.i("quanzhicolor", colorIndex+"");
                            bean.setIconColor(colors[colorIndex]);
                            mList.add(bean);
                            Log.i("bean", bean.toString());

                        }
                        if (!isAdapter && mAdapter != null) mAdapter.notifyDataSetChanged();
                    } else {
                        String em = jsonObject.getString("em");
                        // An error response resets paging to page 0 and hides the footer, so the
                        // next fetch starts over.
                        CurrentPage = 0;
                        Toast.makeText(WorkActivity.this, em, Toast.LENGTH_SHORT).show();
                        mLv.mFooterView.setVisibility(View.INVISIBLE);
                        mLv.setPullLoadEnable(false);
                    }
                    // This also runs after an error response, so a failed refresh or search still
                    // installs an adapter over the new, empty list.
                    if (isAdapter) {
                        Log.i("LOG", mList.size() + "");
                        mAdapter = new QuanZhiAdapter(WorkActivity.this, mList);
                        mLv.setAdapter(mAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
            }

        });
        rq.add(jr);
    }


    /**
     * Stops both list indicators and sets the refresh label; callers run it right after queuing a
     * request, so the indicators stop before the response arrives.
     */
    public void onLoad() {
        mLv.stopLoadMore();
        mLv.stopRefresh();
        mLv.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        CurrentPage = 0;
        mList = new ArrayList<>();
        getDate(true);
        onLoad();
        mLv.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        // Incremented first so the request asks for the next page, whose rows are appended to
        // mList.
        CurrentPage++;
        getDate(false);
        onLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_houtui:
                finish();
                break;
            case R.id.tv_search:
                // Search runs the same reset as refresh, so results for the new keyword replace
                // the old list.
                CurrentPage = 0;
                mList = new ArrayList<>();
                getDate(true);
                Log.i("ziyouke", "接收广播");
                break;
            default:
                break;
        }
    }
}
