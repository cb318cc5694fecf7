/*
 * Lists posts from the api_post_list endpoint in a pull-to-refresh XListView, either for another
 * user named by the "mid" extra or for the signed-in user when no extra is given. getData builds
 * the URL from the stored session, currentPage, type and optional uid. It parses each row into a
 * PengYouQuanBean and appends it to list. With isAdapter true it installs a new ZhiYouAdapter;
 * with false it only notifies the current one. onRefresh swaps in a new list and rebuilds,
 * onLoadMore advances the page and appends, and an item click opens ZhiYouDetailActivity for the
 * tapped post.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.ZhiYouAdapter;
import com.dormeza.zhizhi.bean.PengYouQuanBean;
import com.dormeza.zhizhi.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherDongtai extends BaseActivity implements XListView.IXListViewListener {

    private RequestQueue rq;
    private ProgressBar progressbar;
    private XListView lv;
    private ZhiYouAdapter mAdapter;
    private ArrayList<PengYouQuanBean> list;
    private GoogleApiClient client;
    private SharedPreferences sp;
    private String id;
    private TextView tv_title;
    /**
     * Zero-based page index sent with each request. onRefresh resets it and onLoadMore increments
     * it.
     */
    private int currentPage = 0;
    /**
     * Sent as the request's type: 5 when viewing another user, 6 when viewing one's own posts (set
     * in initView).
     */
    private int type = 5;
    private ImageView iv_houtui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otherdongtai);

        initView();
        // The first load passes true, so the response creates the adapter.
        getData(true);

        lv.setXListViewListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // getMid holds the value parsed from the response's "pid" field (see getData), and
               // that value is what is sent as id.
               PengYouQuanBean bean= (PengYouQuanBean) parent.getItemAtPosition(position);
                String pid =bean.getMid();//pid和mid位置都对调了
                Log.i("bean", "position" + position);
                Log.i("bean", "pid" + pid);
                Log.i("bean", "size" + list.size());
                Intent intent=new Intent(OtherDongtai.this, ZhiYouDetailActivity.class);
                intent.putExtra("id",pid);
                intent.putExtra("bean",bean);
                startActivity(intent);

            }
        });
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void initView() {
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        rq = Volley.newRequestQueue(this);
        lv = (XListView) findViewById(R.id.lv);
        lv.setPullRefreshEnable(true);
        lv.setPullLoadEnable(true);
        list = new ArrayList<>();
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_houtui = (ImageView) findViewById(R.id.iv_houtui);
        iv_houtui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing "mid" extra switches to the signed-in user's own posts, with type 6 and a
        // fixed title.
        id = getIntent().getStringExtra("mid");
        if (id == null) {
            type = 6;
            tv_title.setText("我的动态");
        }

    }

    /**
     * isAdapter true builds a new adapter around list, even when the server returns an error code,
     * so an empty list is shown. false relies on an adapter already existing and only notifies it.
     */
    public void getData(boolean isAdapter) {
        progressbar.setVisibility(View.VISIBLE);
        lv.mFooterView.setVisibility(View.VISIBLE);
        lv.setPullLoadEnable(true);
        sp = getSharedPreferences("user", MODE_PRIVATE);
        sp.getString("nickname", "hehe");
        sp.getString("school", "school");
        // If no session is stored, the key's name itself is sent as the default value.
        String plum_session_api = sp.getString("plum_session_api", "plum_session_api");
        String url = "http://app-api.example/api.php?map=api_post_list&" +
                "plum_session_api="+plum_session_api +
                "&page="+currentPage+
                "&type="+type;
        // uid is added only when another user's id was passed in.
        if (id!=null){
            url=url+"&uid="+id;
        }
        JsonObjectRequest jb =new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    progressbar.setVisibility(View.GONE);
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONArray ja = jsonObject.getJSONArray("data");
                        // Fewer than 10 rows marks the last page and turns off pull-up loading; a
                        // full page of 10 keeps it on.
                        if (ja.length()<10){
                            lv.setPullLoadEnable(false);
                        }
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject temp = ja.getJSONObject(i);
                            Log.i("bean", temp.toString());
                            PengYouQuanBean bean = new PengYouQuanBean();
                            // The response's mid goes into id and its pid goes into mid. The item
                            // click relies on this crossed mapping when it reads getMid.
                            String id = temp.getString("mid");
                            bean.setId(id);
                            String mid = temp.getString("pid");
                            bean.setMid(mid);
                            String mylike = temp.getString("mylike");
                            bean.setMylike(mylike);
                            String nickname = temp.getString("nickname");
                            bean.setNickname(nickname);
                            String content = temp.getString("content");
                            bean.setContent(content);
                            String time = temp.getString("time");
                            bean.setData(time);
                            String comment = temp.getString("comment");
                            bean.setComment_count(comment);
                            String like = temp.getString("like");
                            bean.setLike_count(like);
                            // img is an array of URL strings, while thumb is an array of objects
                            // each holding a "thumb" key. If either array is missing, a
                            // JSONException stops parsing at this row.
                            JSONArray ja2 = temp.getJSONArray("img");
                            Log.i("myurl", ja2.toString());
                            String[] img = new String[ja2.length()];
                            for (int j = 0; j < ja2.length(); j++) {

                                img[j] = ja2.getString(j);
                            }
                            bean.setImg(img);
                            JSONArray ja3 = temp.getJSONArray("thumb");
                            Log.i("zhiyoumyurl", ja3.toString());
                            String[] img2 = new String[ja3.length()];
                            for (int j = 0; j < ja3.length(); j++) {
                                JSONObject jb = ja3.getJSONObject(j);
                                img2[j] = jb.getString("thumb");
                            }
                            bean.setThum(img2);

                            String avatar = temp.getString("avatar");
                            bean.setAvatar(avatar);
                            list.add(bean);
                        }
                        // The append path stops at a notify, and only if an adapter already
                        // exists; the first-load path builds its adapter below.
                        if (!isAdapter && mAdapter != null) mAdapter.notifyDataSetChanged();
                    }else{
                        String em = jsonObject.getString("em");
                        Toast.makeText(OtherDongtai.this, em, Toast.LENGTH_SHORT).show();
                        lv.mFooterView.setVisibility(View.INVISIBLE);
                        lv.setPullLoadEnable(false);
                    }

                    if (isAdapter) {
                        // Own posts (type 6) use the three-argument ZhiYouAdapter constructor with
                        // true; other users' posts use the two-argument one.
                        if (type==6){
                            mAdapter =new ZhiYouAdapter(OtherDongtai.this,list,true);
                        }else
                            mAdapter = new ZhiYouAdapter(OtherDongtai.this, list);
                        lv.setAdapter(mAdapter);
                    }
                } catch (JSONException e) {
                    // Rows parsed before the failing one stay in list; the spinner is hidden here
                    // because this path skips the normal handling.
                    e.printStackTrace();
                    progressbar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only hides the spinner; list and currentPage keep their
                // values.
                progressbar.setVisibility(View.GONE);
            }
        });
        rq.add(jb);
    }
    @Override
    public void onRefresh() {
        currentPage =0;
        // A new list drops earlier pages. The old adapter keeps showing the old list until
        // getData(true) replaces it in the response.
        list=new ArrayList<>();
        getData(true);
        onLoad();
        lv.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before fetching, so a load-more after page 0 requests page 1 and
        // appends it.
        currentPage++;
        getData(false);
        onLoad();
    }

    /**
     * Ends both pull animations as soon as the request is queued, without waiting for the
     * response.
     */
    public void onLoad() {
        lv.stopLoadMore();
        lv.stopRefresh();
        lv.setRefreshTime("刚刚");

    }
}
