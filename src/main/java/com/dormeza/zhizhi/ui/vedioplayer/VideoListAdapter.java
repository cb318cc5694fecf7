/*
 * List adapter that loads its own rows: the constructor sends the first page request, each
 * successful page appends ChuangYiBean items and advances currentPage, and getView asks for the
 * next page when the last row is drawn. hasMore and loading gate that trigger, so only one request
 * is pending at a time and paging stops after a short page or a non-200 reply. Each row binds one
 * JCVideoPlayer to its item's link, cover and title.
 */
package com.dormeza.zhizhi.ui.vedioplayer;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.ChuangYiBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * 微电影列表：自己从服务器取微电影（type=2），每行一个 JCVideoPlayer；显示到最后一行时取下一页
 */
public class VideoListAdapter extends BaseAdapter {
    private Context context;
    private RequestQueue rq;
    private ArrayList<ChuangYiBean> mList = new ArrayList<ChuangYiBean>();
    /**
     * Zero-based number of the next page to request; it advances only after a successful page, so
     * a failed request asks for the same page again.
     */
    private int currentPage = 0;
    /**
     * Turns false on a short page or a non-200 reply and is never set back to true.
     */
    private boolean hasMore = true;
    /**
     * True from the start of a request until either callback runs.
     */
    private boolean loading = false;

    public VideoListAdapter(Context context) {
        this.context = context;
        rq = Volley.newRequestQueue(context);
        getData();
    }

    private void getData() {
        // Set before the request is queued so getView cannot start a second one while this one is
        // pending.
        loading = true;
        String url = "http://app.example/api.php?map=api_creative_list&page=" + currentPage + "&type=2";
        Log.i("url", "微电影列表" + url);
        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                loading = false;
                try {
                    if (jsonObject.getInt("ec") == 200) {
                        JSONArray jr = jsonObject.getJSONArray("data");
                        //不足一页说明没有下一页了
                        hasMore = jr.length() >= 10;
                        for (int i = 0; i < jr.length(); i++) {
                            JSONObject jb = jr.getJSONObject(i);
                            // Only these four keys are read; a missing one throws JSONException,
                            // leaving any rows parsed so far in mList without a refresh and
                            // currentPage unchanged.
                            ChuangYiBean bean = new ChuangYiBean("");
                            bean.setCr_id(jb.getString("cr_id"));
                            bean.setTitle(jb.getString("title"));
                            bean.setLink(jb.getString("link"));
                            bean.setCover(jb.getString("cover"));
                            mList.add(bean);
                        }
                        currentPage++;
                        notifyDataSetChanged();
                    } else {
                        hasMore = false;
                        Toast.makeText(context, jsonObject.getString("em"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only clears loading; hasMore and currentPage stay, so the same
                // page is requested the next time the last row is drawn.
                loading = false;
                Toast.makeText(context, "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
        rq.add(jr);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView keeps its player, and setUp below rebinds it to this item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_videolist, parent, false);
        }
        ChuangYiBean bean = mList.get(position);
        JCVideoPlayer jcVideoPlayer = (JCVideoPlayer) convertView.findViewById(R.id.jc_video);
        jcVideoPlayer.setUp(bean.getLink(), bean.getCover(), bean.getTitle());
        // Next page only when the last row is drawn, more pages are expected and no request is
        // pending. Example: with 10 rows and hasMore true, drawing position 9 requests page
        // currentPage.
        if (position == mList.size() - 1 && hasMore && !loading) {
            getData();
        }
        return convertView;
    }
}
