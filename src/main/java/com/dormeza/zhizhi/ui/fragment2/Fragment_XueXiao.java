/*
 * Shows a paged feed of posts for one school, fetched with Volley. On creation it loads the school
 * list, picks the school whose name matches the one saved through SPUtils (else the first), and
 * requests page 0 of posts for that school id held in mId. Pull-to-refresh resets currentPage to 0
 * and rebuilds the list and adapter, while load-more bumps the page and appends to the same list
 * the adapter already holds. A receiver registered in onCreateView and unregistered in onDestroy
 * applies like changes to the last tapped post and switches school on a "selectSchool" broadcast.
 * Successful responses are saved to files, and a failed first-page request falls back to the saved
 * post response.
 */
package com.dormeza.zhizhi.ui.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.XueXiaoAdapter;
import com.dormeza.zhizhi.bean.PengYouQuanBean;
import com.dormeza.zhizhi.bean.SchoolBean;
import com.dormeza.zhizhi.ui.activitys.SchoolSelectActivity;
import com.dormeza.zhizhi.ui.activitys.ZhiYouDetailActivity;
import com.dormeza.zhizhi.utils.NetWorkUtils;
import com.dormeza.zhizhi.utils.SPUtils;
import com.dormeza.zhizhi.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_XueXiao extends Fragment implements XListView.IXListViewListener {

    private RequestQueue rq;
    private XListView lv;
    private RelativeLayout btn_search;
    private EditText cEdt;
    private ProgressBar progressBar;
    /**
     * Set to the item count of the most recently parsed page.
     */
    private int index;
    /**
     * Page number sent as "page": 0 on first load, refresh or school change, and incremented by
     * onLoadMore.
     */
    private int currentPage = 0;
    /**
     * School id sent as "sch", taken from the school list response or from a "selectSchool"
     * broadcast.
     */
    private String mId;
    /**
     * Posts accumulated across pages; the adapter built when isAdapter is true wraps this same
     * list, so pages appended later show up after notifyDataSetChanged.
     */
    private ArrayList<PengYouQuanBean> list;
    private XueXiaoAdapter mAdapter;
    private SharedPreferences sp;
    private DianzanReciver reciver = new DianzanReciver();
    /**
     * Post most recently tapped in the list; the receiver changes its like state.
     */
    private PengYouQuanBean bean;
    /**
     * School names in response order, filled alongside schoolList so the same index refers to the
     * same school.
     */
    private ArrayList school;
    private ArrayList<SchoolBean> schoolList;
    private Spinner spiner;
    private TextView tv_tongxiao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_xuexiao_item, null);
        // 注册点赞广播
        IntentFilter filter = new IntentFilter();
        // "pengyoudianzan" carries like changes and "selectSchool" carries a newly chosen school;
        // both go to the same receiver.
        filter.addAction("pengyoudianzan");
        filter.addAction("selectSchool");
        // Registered on the activity here and unregistered in onDestroy, so each created view adds
        // one registration that only onDestroy removes.
        getActivity().registerReceiver(reciver, filter);
        Log.i("oncreate", "xuexiao");
        rq = Volley.newRequestQueue(getActivity());
        tv_tongxiao = (TextView) view.findViewById(R.id.tv_tongxiao);
        btn_search = (RelativeLayout) view.findViewById(R.id.btn_search);
        lv = (XListView) view.findViewById(R.id.lv);
        spiner = (Spinner) view.findViewById(R.id.spinner);
        cEdt = (EditText) view.findViewById(R.id.cEdt);

        cEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SchoolSelectActivity.class);
                startActivity(intent);
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SchoolSelectActivity.class);
                startActivity(intent);
            }
        });

        // Reloading the school list resets the choice to the saved school and reloads page 0 of
        // its posts.
        tv_tongxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSchoolList();
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

        // Starts the chain: school list response, then getData(true) for the chosen school.
        getSchoolList();

        lv.setXListViewListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Kept in the field so a later like broadcast can update this post; getMid returns
                // the post id because the parser stores "pid" through setMid.
                bean = (PengYouQuanBean) parent.getItemAtPosition(position);
                String pid = bean.getMid();
                Log.i("bean", "bean==null" + (bean == null));
                Log.i("bean", "position" + position);
                Log.i("bean", "pid" + pid);
                Log.i("bean", "size" + list.size());

                Intent intent = new Intent(getActivity(), ZhiYouDetailActivity.class);
                intent.putExtra("id", pid);
                intent.putExtra("content", bean.getContent());
                intent.putExtra("bean", bean);
                // Type "4" matches the value the receiver checks before applying a like change.
                intent.putExtra("type", "4");
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(reciver);
    }

    /**
     * 获取学校列表
     */
    private void getSchoolList() {
        String url = "http://api.example/api.php?map=api_user_get_school&type=1&fid=0";
        school = new ArrayList();
        schoolList = new ArrayList<>();
        JsonObjectRequest jb = new JsonObjectRequest(url, null
                , new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                // The response can arrive after the fragment has left its activity; nothing is
                // touched then.
                if (getActivity() == null) return;
                try {
                    NetWorkUtils nw = new NetWorkUtils(getActivity());
                    // Raw school list is written to a file through NetWorkUtils.
                    nw.saveJson("xuexiao.txt", jsonObject.toString());
                    JSONArray ja = jsonObject.getJSONArray("data");
                    // Stays 0 when no name matches, so the first school is used; with names [A, B,
                    // C] and saved "B" it becomes 1.
                    int myPosition = 0;
                    String sh = new SPUtils(getActivity()).takeSchool();
                    cEdt.setText(sh);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jb = ja.getJSONObject(i);
                        SchoolBean bean = new SchoolBean();
                        String id = jb.getString("id");
                        bean.setSchoolId(id);
                        String name = jb.getString("name");
                        if (name.equals(sh)) {
                            myPosition = i;
                        }
                        Log.i("name", name);
                        bean.setSchoolName(name);
                        school.add(name);
                        schoolList.add(bean);
                        lv.setPullRefreshEnable(true);
                        lv.setPullLoadEnable(true);
                        // Runs once per school, so after the loop list is a fresh empty list
                        // before the first page is requested.
                        list = new ArrayList<>();
                    }
                    SchoolBean bean = schoolList.get(myPosition);
                    mId = bean.getSchoolId();
                    // A new school means starting again from page 0.
                    currentPage = 0;
                    getData(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        rq.add(jb);
    }

    /**
     * 获取数据的方法
     */
    public void getData(final boolean isAdapter) {
        // Footer and load-more are turned back on for every request; the response handler turns
        // them off on a short or failed page.
        lv.mFooterView.setVisibility(View.VISIBLE);
        lv.setPullLoadEnable(true);
        // The full-screen spinner appears only while nothing is shown yet, so loading more pages
        // does not cover existing posts.
        if (list == null || list.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        sp.getString("nickname", "hehe");
        // Defaults are the key names themselves, which the server receives when nothing was
        // stored.
        String id = sp.getString("id", "id");
        sp.getString("school", "school");
        String plum_session_api = sp.getString("plum_session_api", "plum_session_api");
        // For page 2 of school 5 this builds "...&page=2&type=4&sch=5&uid=" followed by the stored
        // user id.
        String url = "http://api.example/api.php?map=api_post_list"
                + "&plum_session_api=" + plum_session_api
                + "&page=" + currentPage + "&type=4"
                + "&sch=" + mId + "&uid=" + id;
        JsonObjectRequest jb = new JsonObjectRequest(url, null
                , new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (getActivity() == null) return;
                PengYouQuanBean bean;
                try {
                    new NetWorkUtils(getActivity());
                    // Saved so that a failed first-page request can rebuild the feed from this
                    // copy in the error listener.
                    NetWorkUtils.saveJson("xuexiao_post.txt", jsonObject.toString());
                    int ec = jsonObject.getInt("ec");
                    Log.i("url", ec + "");
                    // Only ec 200 carries posts in "data"; any other code carries a message in
                    // "em".
                    if (ec == 200) {
                        JSONArray ja = jsonObject.getJSONArray("data");
                        progressBar.setVisibility(View.GONE);
                        // A page with fewer than 10 posts is treated as the last one: 7 posts
                        // disables load-more, 10 keeps it on.
                        if (ja.length() < 10) {
                            lv.setPullLoadEnable(false);

                        }
                        for (int i = 0; i < ja.length(); i++) {
                            index = ja.length();
                            JSONObject temp = ja.getJSONObject(i);
                            Log.i("bean", temp.toString());
                            bean = new PengYouQuanBean();
                            //1,用户id
                            String id = temp.getString("mid");
                            bean.setId(id);
                            //2.帖子id
                            String mid = temp.getString("pid");
                            bean.setMid(mid);
                            // Read as an int and kept as a string; the receiver later writes "1"
                            // or "0" into the same field.
                            int mylike = temp.getInt("mylike");
                            bean.setMylike(mylike + "");
                            //3.昵称
                            String nickname = temp.getString("nickname");
                            bean.setNickname(nickname);
                            //4.内容
                            String content = temp.getString("content");
                            bean.setContent(content);

                            //5.发布时间
                            String time = temp.getString("time");
                            bean.setData(time);
                            //6.回复量
                            String comment = temp.getString("comment");
                            bean.setComment_count(comment);
                            //7.点赞量
                            String like = temp.getString("like");
                            bean.setLike_count(like);
                            // "img" is an array of plain strings, whereas "thumb" below is an
                            // array of objects each holding a "thumb" string.
                            JSONArray ja2 = temp.getJSONArray("img");
                            Log.i("myurl", ja2.toString());
                            String img[];
                            img = new String[ja2.length()];
                            for (int j = 0; j < ja2.length(); j++) {
                                img[j] = ja2.getString(j);
                            }
                            bean.setImg(img);
                            //解析缩略图
                            JSONArray ja3 = temp.getJSONArray("thumb");
                            Log.i("zhiyoumyurl", ja3.toString());
                            String img2[];
                            img2 = new String[ja3.length()];
                            for (int j = 0; j < ja3.length(); j++) {
                                JSONObject jb = ja3.getJSONObject(j);
                                img2[j] = jb.getString("thumb");
                            }
                            bean.setThum(img2);
                            //8.头像
                            String avatar = temp.getString("avatar");
                            bean.setAvatar(avatar);
                            // Appended, never replaced, so load-more pages follow earlier ones;
                            // refresh and school change empty the list first.
                            list.add(bean);
                        }
                        // Appending a page only needs the existing adapter to redraw; a first page
                        // gets a new adapter bound to list.
                        if (!isAdapter && mAdapter != null) mAdapter.notifyDataSetChanged();
                        if (isAdapter) {
                            mAdapter = new XueXiaoAdapter(getActivity(), list);
                            lv.setVisibility(View.VISIBLE);
                            lv.setAdapter(mAdapter);
                            Log.i("url", "" + list.size());
                        }

                    } else {
                        String em = jsonObject.getString("em");
                        Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
                        lv.mFooterView.setVisibility(View.INVISIBLE);
                        lv.setPullLoadEnable(false);
                        progressBar.setVisibility(View.GONE);
                        // On the first page an empty adapter replaces any posts from the previous
                        // school or refresh.
                        if (currentPage == 0) {
                            mAdapter = new XueXiaoAdapter(getActivity(), new ArrayList<PengYouQuanBean>());
                            lv.setAdapter(mAdapter);
                        }
                    }

                } catch (JSONException e) {
                    // Posts parsed before the bad item are already in list but the adapter is not
                    // told here.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                // Only the first page falls back to the saved response; later pages just show the
                // failure toast.
                if (currentPage == 0) {
                    NetWorkUtils nw = new NetWorkUtils(getActivity());
                    String json = nw.getJson("xuexiao_post.txt");
                    // Null means no post response has been saved yet.
                    if (json == null) {
                        Toast.makeText(getActivity(), "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    PengYouQuanBean bean;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int ec = jsonObject.getInt("ec");
                        if (ec == 200) {
                            JSONArray ja = jsonObject.getJSONArray("data");
                            progressBar.setVisibility(View.GONE);
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject temp = ja.getJSONObject(i);
                                Log.i("bean", temp.toString());
                                bean = new PengYouQuanBean();
                                //1,用户id
                                String id = temp.getString("mid");
                                bean.setId(id);
                                //2.帖子id
                                String mid = temp.getString("pid");
                                bean.setMid(mid);
                                int mylike = temp.getInt("mylike");
                                bean.setMylike(mylike + "");
                                //3.昵称
                                String nickname = temp.getString("nickname");
                                bean.setNickname(nickname);
                                //4.内容
                                String content = temp.getString("content");
                                bean.setContent(content);

                                //5.发布时间
                                String time = temp.getString("time");
                                bean.setData(time);
                                //6.回复量
                                String comment = temp.getString("comment");
                                bean.setComment_count(comment);
                                //7.点赞量
                                String like = temp.getString("like");
                                bean.setLike_count(like);
                                JSONArray ja2 = temp.getJSONArray("img");
                                Log.i("myurl", ja2.toString());
                                String img[];
                                img = new String[ja2.length()];
                                for (int j = 0; j < ja2.length(); j++) {
                                    img[j] = ja2.getString(j);
                                }
                                bean.setImg(img);

                                //解析缩略图
                                JSONArray ja3 = temp.getJSONArray("thumb");
                                Log.i("zhiyoumyurl", ja3.toString());
                                String img2[];
                                img2 = new String[ja3.length()];
                                for (int j = 0; j < ja3.length(); j++) {
                                    JSONObject jb = ja3.getJSONObject(j);
                                    img2[j] = jb.getString("thumb");
                                }
                                bean.setThum(img2);

                                //8.头像
                                String avatar = temp.getString("avatar");
                                bean.setAvatar(avatar);
                                // Cached posts are added to list, which was emptied by refresh,
                                // school change or the school list load before this request.
                                list.add(bean);
                            }

                        } else {
                            String em = jsonObject.getString("em");
                            Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
                            lv.mFooterView.setVisibility(View.INVISIBLE);
                            lv.setPullLoadEnable(false);
                        }
                        // The cached posts become visible only when a new adapter is bound;
                        // without isAdapter they wait in list.
                        if (isAdapter) {
                            mAdapter = new XueXiaoAdapter(getActivity(), list);
                            lv.setAdapter(mAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    progressBar.setVisibility(View.GONE);
                }
                // Shown for every failure, including after cached posts were loaded.
                Toast.makeText(getActivity(), "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
        // 将请求提交给RequestQueue。
        rq.add(jb);
    }

    /**
     * 停止刷新
     */
    public void onLoad() {
        //停止刷新
        lv.stopLoadMore();
        // getData only queues the request, so these indicators stop before the response arrives.
        lv.stopRefresh();
        lv.setRefreshTime("刚刚");
    }

    /**
     * 设置listview刷新
     */
    @Override
    public void onRefresh() {
        // Refresh restarts from page 0 with a new list, and getData(true) builds a new adapter for
        // it.
        currentPage = 0;
        list = new ArrayList<>();
        getData(true);
        onLoad();
        // Re-enables load-more after a short last page had turned it off; a short first page turns
        // it off again when it arrives.
        lv.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        // The next page is appended to list and shown through notifyDataSetChanged, with no new
        // adapter.
        currentPage++;
        getData(false);
        onLoad();
    }

    /**
     * Handles both registered actions: like changes for the last tapped post, and a switch to
     * another school.
     */
    class DianzanReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts tagged with type "4" (the type sent when opening a post from this
            // feed) change the like state; "zan" is "1" for liked and "0" for not liked.
            if ("4".equals(intent.getStringExtra("type"))) {
                switch (intent.getStringExtra("zan")) {
                    case "1":
                        Log.i("cast", "接受点赞广播");
                        bean.setMylike("1");
                        mAdapter.notifyDataSetChanged();
                        break;
                    case "0":
                        Log.i("cast", "接受点赞广播");
                        bean.setMylike("0");
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            }

            // Checked separately from the like branch, so one intent is handled by both when it
            // matches both.
            if (intent.getAction().equals("selectSchool")) {
                if (list != null) {
                    // Cleared in place rather than replaced, so the bound adapter empties at once
                    // while the new school's posts load.
                    list.clear();
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                }
                // The chosen school arrives as a Serializable SchoolBean under "school"; its id
                // drives the next request and its name fills the search box.
                SchoolBean bean = (SchoolBean) intent.getSerializableExtra("school");
                mId = bean.getSchoolId();
                cEdt.setText(bean.getSchoolName());
                currentPage = 0;
                getData(true);
            }
        }
    }


}
