/*
 * Part-time job list (request type=2) shown inside the work pager. getDate fetches one page of
 * jobs into GongZuoBean items that back an XListView. Pull-to-refresh restarts at page 0 with a
 * new list, and load-more advances the page and appends to the same list. Each successful response
 * is cached to "jianzhi.txt", and a network failure while on page 0 parses that cache instead. The
 * isAdapter flag decides whether a response binds a new adapter or only notifies the existing one.
 * Tapping an item opens the detail screen, and the search button opens a results screen with the
 * keyword.
 */
package com.dormeza.zhizhi.ui.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.JianZhiAdapter;
import com.dormeza.zhizhi.bean.GongZuoBean;
import com.dormeza.zhizhi.ui.activitys.WorkActivity;
import com.dormeza.zhizhi.ui.activitys.ZiYoukeDetail;
import com.dormeza.zhizhi.utils.NetWorkUtils;
import com.dormeza.zhizhi.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 作为工作界面的viewpage里的fragment  兼职
 */
public class Fragment_JianZhi extends Fragment implements XListView.IXListViewListener, View.OnClickListener {

    //布局里的ListView
    private XListView mLv;
    private JianZhiAdapter mAdapter;
    private ArrayList<GongZuoBean> mList;
    //加载框
    private ProgressBar progressBar;

    private RequestQueue rq;
    /**
     * Zero-based page sent in the URL; reset to 0 on refresh and whenever the server answers with
     * a code other than 200.
     */
    private int CurrentPage = 0;
    private EditText cEdt;

    private String tv_content = null;

    private String url;
    private TextView tv_search;




    /**
     * Ten colors; (int)(Math.random()*10) always falls in 0 to 9, so each item gets one of them at
     * random.
     */
    int[] colors = new int[] { R.color.chuangyi_diy, R.color.chuangyi_dongman,
            R.color.chuangyi_duanzi, R.color.chuangyi_fuzhuang,R.color.chuangyi_lol, R.color.chuangyi_sheying,
            R.color.chuangyi_shipin,R.color.chuangyi_tiancai,R.color.chuangyi_yinyue,R.color.chuangyi_weimixiu
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_ziyouke, null);
        rq = Volley.newRequestQueue(getActivity());
        cEdt = (EditText) view.findViewById(R.id.cEdt);
        mLv = (XListView) view.findViewById(R.id.lv_ziyouke);
        mLv.setPullLoadEnable(true);
        mLv.setPullRefreshEnable(true);
        mList = new ArrayList<GongZuoBean>();
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        // isAdapter is true here, so the adapter is created when the first response arrives; until
        // then mAdapter is null.
        getDate(true);

        mLv.setXListViewListener(this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GongZuoBean bean = (GongZuoBean) parent.getItemAtPosition(position);
                String pid = bean.getId();
                Intent intent = new Intent(getActivity(), ZiYoukeDetail.class);
                intent.putExtra("id", pid);
                intent.putExtra("bean",bean);
                startActivity(intent);
            }
        });
        rq = Volley.newRequestQueue(getActivity());
        return view;
    }

    /**
     * Re-shows the footer and re-enables load-more before each request. The progress bar appears
     * only while the list is empty, which is the first load or a refresh.
     */
    private void getDate(final boolean isAdapter) {
        mLv.mFooterView.setVisibility(View.VISIBLE);
        mLv.setPullLoadEnable(true);
        if (mList == null || mList.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            }
        tv_content = cEdt.getText().toString();
        Log.i("url",tv_content+"----------兼职");
            url = "http://api-server.example/api.php?map=api_work_list&page=" + CurrentPage + "&type=2";
            JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // The response can arrive after the fragment is detached; getActivity is then
                    // null, and returning early avoids using a null context.
                    if (getActivity() == null) return;
                    Log.i("url",jsonObject.toString());
                    try {
                        NetWorkUtils netWorkUtils = new NetWorkUtils(getActivity());
                        // Saved before the ec check, so the cache holds the latest response,
                        // whatever its code or page.
                        netWorkUtils.saveJson("jianzhi.txt",jsonObject.toString());

                        int ec = jsonObject.getInt("ec");
                        Log.i("ec", ec + "获取数据");
                        if (ec == 200) {
                            JSONArray ja = jsonObject.getJSONArray("data");
                            progressBar.setVisibility(View.GONE);
                            //当ja的长度小于10的时候，禁止滑动
                            if (ja.length() < 10) {
                                mLv.setPullLoadEnable(false);
                            }
                            // Each field is read with getString, so a missing key throws
                            // JSONException and stops the loop; items already added stay in mList.
                            for (int i = 0; i < ja.length(); i++) {
                                GongZuoBean bean = new GongZuoBean();
                                bean.setTitle(ja.getJSONObject(i).getString("title"));
                                bean.setDate(ja.getJSONObject(i).getString("date"));
                                bean.setPrice(ja.getJSONObject(i).getString("price"));
                                bean.setId(ja.getJSONObject(i).getString("id"));
                                bean.setKey(ja.getJSONObject(i).getString("key"));
                                bean.setDesc(ja.getJSONObject(i).getString("desc"));
                                int n = (int) (Math.random()*10);
                                bean.setIconColor(colors[n]);
                                mList.add(bean);
                                Log.i("bean", bean.toString());
                            }
                            // Load-more path: items were appended to the list the current adapter
                            // already holds, so a notify is enough.
                            if (!isAdapter && mAdapter != null) mAdapter.notifyDataSetChanged();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            // 取出错误信息
                            String em = jsonObject.getString("em");
                            // A non-200 answer is treated as the end of data: page reset, footer
                            // hidden and load-more turned off.
                            CurrentPage = 0;
                            Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
                            mLv.mFooterView.setVisibility(View.INVISIBLE);
                            mLv.setPullLoadEnable(false);

                        }
                        // Refresh replaces mList with a new list, which the old adapter does not
                        // hold, so this path must build a new adapter over the current list.
                        if (isAdapter) {
                            Log.i("LOG", mList.size() + "");
                            mAdapter = new JianZhiAdapter(getActivity(), mList);
                            mLv.setAdapter(mAdapter);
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
                    progressBar.setVisibility(View.GONE);
                    // Only page 0 falls back to the cache, using whatever response was saved last.
                    if (CurrentPage == 0) {
                        NetWorkUtils netWorkUtils = new NetWorkUtils(getActivity());
                        String result = netWorkUtils.getJson("jianzhi.txt");
                        // A null result means nothing has been cached yet, so there is nothing to
                        // show.
                        if(result == null){
                            Toast.makeText(getActivity(), "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int ec = jsonObject.getInt("ec");
                            if (ec == 200) {
                                JSONArray ja = jsonObject.getJSONArray("data");
                                progressBar.setVisibility(View.GONE);
                                for (int i = 0; i < ja.length(); i++) {
                                    GongZuoBean bean = new GongZuoBean();
                                    bean.setTitle(ja.getJSONObject(i).getString("title"));
                                    bean.setDate(ja.getJSONObject(i).getString("date"));
                                    bean.setPrice(ja.getJSONObject(i).getString("price"));
                                    bean.setId(ja.getJSONObject(i).getString("id"));
                                    bean.setKey(ja.getJSONObject(i).getString("key"));
                                    bean.setDesc(ja.getJSONObject(i).getString("desc"));
                                    int n = (int) (Math.random()*10);
                                    Log.i("quanzhicolor",n+"");
                                    bean.setIconColor(colors[n]);
                                    mList.add(bean);
                                }
                            } else {
                                // 取出错误信息
                                String em = jsonObject.getString("em");
                                Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
                                CurrentPage = 0;
                                mLv.mFooterView.setVisibility(View.INVISIBLE);
                                mLv.setPullLoadEnable(false);

                            }
                            // Same binding rule as the success path, so a refresh that falls back
                            // to the cache still shows its items.
                            if (isAdapter) {
                                Log.i("LOG", mList.size() + "");
                                mAdapter = new JianZhiAdapter(getActivity(), mList);
                                mLv.setAdapter(mAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressBar.setVisibility(View.GONE);

                    }
                    // Shown after the cache fallback as well; only the missing-cache case returns
                    // before reaching it.
                    Toast.makeText(getActivity(), "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                }
            });
            rq.add(jr);
    }



    /**
     * Called right after a request is queued, so both indicators stop before the response arrives.
     */
    public void onLoad() {
        mLv.stopLoadMore();
        mLv.stopRefresh();
        mLv.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // A new list plus isAdapter true means the response binds a fresh adapter instead of
        // appending to stale items.
        CurrentPage = 0;
        mList = new ArrayList<GongZuoBean>();
        getDate(true);
        onLoad();
        mLv.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        // Appends the next page into the same list; isAdapter false only notifies the adapter.
        CurrentPage++;
        getDate(false);
        onLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_search:
                Intent intent = new Intent(getActivity(), WorkActivity.class);
                // "2" is the same type value used in the list request.
                intent.putExtra("type","2");
                intent.putExtra("keyword",cEdt.getText().toString());
                startActivity(intent);
                break;
        }
    }

    //接收搜索广播，重新请求数据
    class getEdit extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Switching on a String throws NullPointerException if the intent has no action.
            // "search" clears the list and reloads with a new adapter; other actions are ignored.
            switch (intent.getAction()){
                case "search":


                    mList = new ArrayList<GongZuoBean>();
                    getDate(true);

                    Log.i("ziyouke","接收广播");
                    break;
                default:
                    break;
            }
        }
    }



}
