/*
 * Lists PengYouQuanBean posts as rows with avatar, nickname, date, text, like and comment counts,
 * and a grid of images; each row is built once per position and cached in a map. The
 * three-argument constructor also reads the user session and creates a Volley queue, which the
 * delete button uses to ask the server to remove a post. When a delete succeeds, the post is taken
 * out of the backing list and the list is redrawn. Tapping the left area opens AuthorDetail for
 * that row's post, and each row's grid gets its own CustomGridViewAdapter fed with paired
 * thumbnail and full-image URL lists.
 */
package com.dormeza.zhizhi.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.PengYouQuanBean;
import com.dormeza.zhizhi.ui.activitys.AuthorDetail;
import com.dormeza.zhizhi.ui.view.CircleImageView;
import com.dormeza.zhizhi.utils.SPUtils;
import com.dormeza.zhizhi.view.CustomGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的朋友圈适配器
 */
public class ZhiYouAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PengYouQuanBean> mlist;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    ImageView image;
    /**
     * Row views keyed by position. A position is inflated once and later binds reuse that view, so
     * the convertView argument is not used.
     */
    HashMap<Integer,View> list = new HashMap<Integer, View>();
    /**
     * Set only by the three-argument constructor. When true, each bind makes the delete icon
     * visible; nothing here hides it again.
     */
    private boolean canDelete;
    private String session;
    private RequestQueue rq;

    public ZhiYouAdapter(Context context, ArrayList<PengYouQuanBean> mlist) {
        this.context = context;
        this.mlist = mlist;
    }
    /**
     * Only this constructor fills session and rq, and the delete request needs both of them.
     */
    public ZhiYouAdapter(Context context, ArrayList<PengYouQuanBean> mlist,boolean canDelete) {
        this.context = context;
        this.mlist = mlist;
        this.canDelete = canDelete;
        SPUtils sp = new SPUtils(context);
        session = sp.takeUserSession();
        rq = Volley.newRequestQueue(context);
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int i) {
        return mlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final PengYouQuanBean bean = mlist.get(position);
        viewHolder holder;
        View mview = view;
        if(list.get(position) == null) {
            mview = LayoutInflater.from(context).inflate(R.layout.listitem_pic_text,null);
            holder = new viewHolder();
            holder.avatar = (CircleImageView) mview.findViewById(R.id.avatar);
            holder.nickname = (TextView) mview.findViewById(R.id.nick_name);
            holder.data = (TextView) mview.findViewById(R.id.date);
            holder.content = (TextView) mview.findViewById(R.id.content);
            holder.like_count = (TextView) mview.findViewById(R.id.like_count);
            holder.comment_count = (TextView) mview.findViewById(R.id.comment_count);
            holder.gridView = (CustomGridView) mview.findViewById(R.id.tiezi_list_grid);
            holder.left_rl = (RelativeLayout) mview.findViewById(R.id.left_rl);
            holder.iv_delete = (ImageView) mview.findViewById(R.id.coment_delete);
            list.put(position,mview);
            mview.setTag(holder);
        }else{
            mview = list.get(position);
            holder = (viewHolder) mview.getTag();
        }
        if(canDelete){
            holder.iv_delete.setVisibility(View.VISIBLE);
        }
        // Opens AuthorDetail with the list element at this position, passed as a Serializable
        // extra.
        holder.left_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("-------------------position:" + position);
                System.out.println("----------------bean:"+ bean.toString());
                Intent intent = new Intent(context, AuthorDetail.class);
                intent.putExtra("bean",(Serializable) mlist.get(position));
                context.startActivity(intent);
            }
        });
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("delete","删除朋友圈");
                // Sends a GET carrying the session and the post's mid as pid.
                String deleteUrl = "http://app-server.example/api.php?map=api_post_delete&plum_session_api="+session+"&pid="+bean.getMid();
                Log.i("delete","pid="+bean.getMid());
                JsonObjectRequest jb = new JsonObjectRequest(deleteUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        int ec;
                        try {
                            ec = jsonObject.getInt("ec");
                            String em = jsonObject.getString("em");
                            // On ec 200 it shows data.msg, removes the bean from mlist with
                            // ArrayList.remove(Object), which matches by equals, and redraws the
                            // list. Other codes show em, and a network error shows the netErro
                            // string.
                            if (ec == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String msg = data.getString("msg");
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                mlist.remove(bean);
                                ZhiYouAdapter.this.notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, em, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(context, context.getResources().getString(R.string.netErro), Toast.LENGTH_SHORT).show();
                    }
                });
                rq.add(jb);
            }
        });
        // Image options are rebuilt on each bind and cache avatars in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        imageLoader.displayImage(bean.getAvatar(),holder.avatar,options);
        holder.nickname.setText(bean.getNickname());
        holder.like_count.setText(bean.getLike_count());
        holder.like_count.setSelected("1".equals(bean.getMylike())); // 赞过的红心
        holder.content.setText(bean.getContent());
        holder.comment_count.setText(bean.getComment_count());
        holder.data.setText(bean.getData());
        // Builds two lists whose length is the smaller of the two array lengths, pairing thumbnail
        // i with image i. Example: 3 images and 2 thumbnails give 2 entries in each list. If
        // either array is null, both lists stay empty.
        String[] images = bean.getImg();
        String[] thums = bean.getThum();
        ArrayList<String> thums1 =new ArrayList<String>();
        ArrayList<String> images1=new ArrayList<String>();
        for(int i=0;images != null && i< images.length;i++){
            if(thums != null && i< thums.length){
                thums1.add(thums[i]);
            }
        }
        if(thums != null){
            for(int i=0;images != null && i< thums.length && i< images.length;i++){
                images1.add(images[i]);
            }
        }

        CustomGridViewAdapter adapter = new CustomGridViewAdapter(context,thums1,images1);
        // The grid gets its row position and bean before its adapter is set.
        holder.gridView.setPosition(position);
        holder.gridView.setBean(bean);
        holder.gridView.setAdapter(adapter);
        return mview;
    }
    class viewHolder {
        CircleImageView avatar;
        TextView nickname,data,content,like_count,comment_count;
        CustomGridView gridView;
        RelativeLayout left_rl;
        ImageView iv_delete;

    }
}
