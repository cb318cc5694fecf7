/*
 * Shows a paged list of creative posts of one category, fetched as JSON from a remote API with
 * Volley, and opens a detail screen when a row is tapped. The pull-down refresh and pull-up
 * load-more callbacks of the custom list view both go through getData, whose type code (1 = first
 * load, 2 = refresh, 3 = load more) decides whether items replace the list or are appended to it,
 * and whether the adapter is rebuilt or only notified. Each successful response is saved to a
 * per-category text cache, and a failed request for page 0 falls back to that cache. On the first
 * parsed response, a broadcast receiver is registered for like and position updates; it is
 * unregistered when the view is destroyed.
 */
package com.dormeza.zhizhi.ui.fragment2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.YiFuAdapter;
import com.dormeza.zhizhi.bean.ChuangYiBean;
import com.dormeza.zhizhi.ui.activitys.ChuangyiDetail;
import com.dormeza.zhizhi.utils.NetWorkUtils;
import com.dormeza.zhizhi.utils.Tools;
import com.dormeza.zhizhi.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression allows the constructor that takes a category. When Android re-creates the
 * fragment it calls the no-argument constructor, so a restored instance always gets category 3.
 */
@SuppressLint("ValidFragment")
public class Fragment_yifu extends Fragment implements XListView.IXListViewListener {


    private XListView lv;
    private RequestQueue rq;
    private ArrayList<ChuangYiBean> mList;
    private YiFuAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Zero-based page number sent to the API. It is reset by refresh, incremented by load-more and
     * decremented again when a load-more request fails.
     */
    private int currentPage = 0;
    /**
     * Holds -1 until a "currentIndex" broadcast delivers a position.
     */
    private int currentIndex = -1;
    private int ChuangYiType = 0;
    /**
     * Set to true only when ChuangYiType is 10. Every adapter built in the response handlers
     * receives this flag.
     */
    private Boolean isDUanzi = false;
    private GetDianZan text;// 点赞和位置广播，只注册一次

    public Fragment_yifu() {
        this(3);
    }

    public Fragment_yifu(int ChuangYiType) {
        this.ChuangYiType = ChuangYiType;
    }

    /**
     * getData is started before the adapter exists. This works because the Volley response arrives
     * asynchronously, and the type-1 handler then builds a fresh adapter on the same mList anyway.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_yifu, null);
        lv = (XListView) view.findViewById(R.id.lv_yifu);
        lv.setPullLoadEnable(true);// 设置加载更多
        lv.setPullRefreshEnable(true);// 设置下拉刷新
        lv.setXListViewListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        rq = Volley.newRequestQueue(getActivity());
        mList = new ArrayList<ChuangYiBean>();
        getData(0, 1);
        // Type 10 gets the three-argument adapter (isDUanzi); the responses keep the same flag.
        if (ChuangYiType == 10) {
            isDUanzi = true;
            Log.i("duanzi", "段子为true");
            adapter = new YiFuAdapter(getActivity(), mList, true);
        } else {
            adapter = new YiFuAdapter(getActivity(), mList);
        }
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 列表第一项是下拉刷新头部
                ChuangYiBean bean = (ChuangYiBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), ChuangyiDetail.class);
                // The tapped item is passed to the detail activity under the key "bean".
                intent.putExtra("bean", bean);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Called right after each request is queued, so the spinners stop as soon as the request is
     * sent rather than when the data arrives. It also stamps the refresh time label.
     */
    public void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime("刚刚");
    }

    /**
     * Unregisters the receiver and clears the field, so the next response after the view is
     * re-created registers a fresh receiver instead of skipping registration.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (text != null) {
            getActivity().unregisterReceiver(text);
            text = null;
        }
    }

    /**
     * Re-enables load-more, because a short page or an error code may have switched it off.
     */
    @Override
    public void onRefresh() {
        currentPage = 0;
        getData(currentPage, 2);
        onLoad();
        lv.setPullLoadEnable(true);
    }

    /**
     * The field is incremented before the request. If the request fails, the error handler undoes
     * it. Example: at page 2, load-more asks for page 3; on failure the field returns to 2, so the
     * next attempt asks for page 3 again.
     */
    @Override
    public void onLoadMore() {
        currentPage++;
        getData(currentPage, 3);
        onLoad();
    }

    /**
     * The currentPage parameter shadows the field. The response handlers capture this parameter,
     * so the cache check uses the page that was requested, not the field's later value.
     */
    public void getData(int currentPage, final int type) {
        lv.mFooterView.setVisibility(View.VISIBLE);
        lv.setPullLoadEnable(true);
        // Colour 0 is fully transparent, so tapped rows show no selection highlight.
        lv.setSelector(new ColorDrawable(0));

        switch (type) {


            // The spinner appears only when nothing is shown yet, so a first load over existing
            // items does not cover them.
            case 1:
                if (mList == null || mList.size() == 0) {
                    progressBar.setVisibility(View.VISIBLE);

                }
                break;
            case 2:
                // Refresh starts a new empty list, so parsed items replace the old ones. The
                // adapter still holds the old list until the success path builds a new adapter.
                mList = new ArrayList<ChuangYiBean>();

                break;
            // Load-more keeps mList, so new items are appended to the list the current adapter
            // already shows.
            case 3:

                break;
            default:
                break;
        }
        String url = "http://api.example/api.php?map=api_creative_list&page="
                + currentPage + "&type=" + ChuangYiType;// 创意页面

        // Category 0 additionally asks the API for recommended posts only.
        if (ChuangYiType == 0) {
            url = url + "&recommend=1";
        }
        Log.i("url", "图文列表" + url);
        JsonObjectRequest jr = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // If the fragment is no longer attached there is no activity for toasts or
                        // adapters, so the response is dropped.
                        if (getActivity() == null) return;
                        try {
                            new NetWorkUtils(getActivity());
                            // The raw response is cached before "ec" is checked, so the file per
                            // category ("yifu" + type + ".txt") holds the latest reply even when
                            // it is an error reply.
                            NetWorkUtils.saveJson("yifu" + ChuangYiType + ".txt", jsonObject.toString());
                            String em = jsonObject.getString("em");
                            int code = jsonObject.getInt("ec");
                            // An "ec" value of 200 means success. Any other value shows the
                            // server's "em" message and stops paging.
                            if (code == 200) {

                                // 请求成功
                                Tools.DissmisProgressDialog();

                                final IntentFilter filter = new IntentFilter();
                                filter.addAction("chuangyidianzan");//点赞广播
                                filter.addAction("currentIndex");//位置广播
                                // The receiver is registered only once. Later responses see the
                                // non-null field and skip registration.
                                if (text == null) {
                                    text = new GetDianZan();
                                    getActivity().registerReceiver(text, filter);
                                }

                                Log.i("url", jsonObject.toString());
                                lv.mFooterView.setVisibility(View.VISIBLE);
                                JSONArray jr = jsonObject.getJSONArray("data");
                                Log.i("url", "数据量---------------" + jr.length());
                                // A page with fewer than 10 items is treated as the last page.
                                // Example: if page 2 returns 7 items, load-more is switched off
                                // until the next refresh re-enables it.
                                if (jr.length() < 10) {
                                    lv.setPullLoadEnable(false);// 设置加载更多
                                }
                                // Every field read uses a getter that throws on a missing key. If
                                // item 4 of 10 is missing a key, items 1 to 3 stay in mList and
                                // the catch runs, but the adapter is neither rebuilt nor notified.
                                for (int i = 0; i < jr.length(); i++) {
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
                                    bean.setDate(jb.getString("date"));
                                    bean.setDetail(jb.getString("detail"));
                                    bean.setHasMore(jb.getInt("hasMore"));
                                    JSONArray ja = jb.getJSONArray("path");
                                    String path;
                                    // Only the first image of "path" is kept. An empty array falls
                                    // back to a fixed logo URL.
                                    if (ja.length() >= 1) {
                                        path = ja.getString(0);
                                    } else {
                                        path = "http://api.example//public//site//img//zhilogo-1x.png";
                                    }
                                    bean.setPath(path);
                                    mList.add(bean);
                                    Log.i("bean", bean.toString());
                                }
                                Log.i("url", "添加的数据量----------" + mList.size());

                                // First load and refresh rebind a new adapter to the current mList
                                // and hide the spinner. Load-more only notifies, because the
                                // adapter already wraps the same list.
                                switch (type) {
                                    case 1:
                                        adapter = new YiFuAdapter(getActivity(), mList, isDUanzi);
                                        lv.setAdapter(adapter);
                                        progressBar.setVisibility(View.GONE);
                                        break;
                                    case 2:
                                        adapter = new YiFuAdapter(getActivity(), mList, isDUanzi);
                                        lv.setAdapter(adapter);
                                        progressBar.setVisibility(View.GONE);
                                        break;
                                    case 3:

                                        adapter.notifyDataSetChanged();//当数据变化时刷新

                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // 没有数据
                                Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
                                lv.mFooterView.setVisibility(View.INVISIBLE);
                                lv.setPullLoadEnable(false);
                                progressBar.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) return;
                // 加载更多失败时页码退回，下次还取这一页
                if (type == 3) Fragment_yifu.this.currentPage--;
                Toast.makeText(getActivity(), "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);


                // 第一页请求失败时读取缓存
                if (currentPage == 0) {
                    new NetWorkUtils(getActivity());
                    String result = NetWorkUtils.getJson("yifu" + ChuangYiType + ".txt");
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String em = jsonObject.getString("em");
                            int code = jsonObject.getInt("ec");
                            if (code == 200) {
                                Tools.DissmisProgressDialog();

                                final IntentFilter filter = new IntentFilter();
                                filter.addAction("chuangyidianzan");//点赞广播
                                filter.addAction("currentIndex");//位置广播
                                // Registers the receiver if no earlier response has done so, so
                                // offline use still receives broadcasts.
                                if (text == null) {
                                    text = new GetDianZan();
                                    getActivity().registerReceiver(text, filter);
                                }

                                Log.i("url", jsonObject.toString());
                                lv.mFooterView.setVisibility(View.VISIBLE);
                                JSONArray jr = jsonObject.getJSONArray("data");
                                Log.i("url", "数据量---------------" + jr.length());

                                // Cached items are appended to mList. After a refresh, mList is
                                // the new empty list, so the screen shows only the cached page.
                                for (int i = 0; i < jr.length(); i++) {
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
                                    bean.setDate(jb.getString("date"));
                                    bean.setDetail(jb.getString("detail"));
                                    bean.setHasMore(jb.getInt("hasMore"));
                                    JSONArray ja = jb.getJSONArray("path");
                                    String path;
                                    if (ja.length() >= 1) {
                                        path = ja.getString(0);
                                    } else {
                                        path = "http://api.example//public//site//img//zhilogo-1x.png";
                                    }
                                    bean.setPath(path);
                                    mList.add(bean);
                                    Log.i("bean", bean.toString());
                                }
                                Log.i("url", "添加的数据量----------" + mList.size());

                                switch (type) {
                                    case 1:
                                        adapter = new YiFuAdapter(getActivity(), mList, isDUanzi);
                                        lv.setAdapter(adapter);
                                        progressBar.setVisibility(View.GONE);
                                        break;
                                    case 2:
                                        adapter = new YiFuAdapter(getActivity(), mList, isDUanzi);
                                        lv.setAdapter(adapter);
                                        progressBar.setVisibility(View.GONE);
                                        break;
                                    case 3:
                                        adapter.notifyDataSetChanged();//当数据变化时刷新
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // 没有数据
                                Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
                                lv.mFooterView.setVisibility(View.INVISIBLE);
                                lv.setPullLoadEnable(false);
                                progressBar.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        rq.add(jr);
    }

    /**
     * Inner class that reads and refreshes the enclosing fragment's adapter and currentIndex
     * fields. Registered for exactly the two actions added in the response handlers.
     */
    class GetDianZan extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "chuangyidianzan": //点赞广播
                    intent.getIntExtra("likeCount", 0);
                    Log.i("broadcast", "接收点赞广播----------");
                    // Redraws the visible rows so they pick up a changed like state from the
                    // shared bean objects.
                    adapter.notifyDataSetChanged();//当数据变化时刷新
                    break;
                case "currentIndex": //位置广播
                    // Stores the position sent by the sender, or -1 when the extra is absent.
                    currentIndex = intent.getIntExtra("currentIndex", -1);
                    Log.i("broadcast", "接收位置广播----------" + currentIndex);

                    break;

                default:

                    break;
            }

        }

    }

}
