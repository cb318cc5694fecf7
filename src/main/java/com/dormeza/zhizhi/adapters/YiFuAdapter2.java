/*
 * Binds each ChuangYiBean in the list to a row inflated from item_yifu2 and wires the row's taps.
 * Besides the title, author, date, counts, text and picture, each row shows a category badge whose
 * colour is chosen from the bean's type. getView reuses recycled rows through a ViewHolder kept in
 * the view tag and attaches new listeners that capture the current bean. Taps on the avatar,
 * title, comment area and picture start other activities. Taps on the like and unlike areas send
 * requests through one shared Volley queue, and on success update the bean and send a
 * chuangyidianzan broadcast.
 */
package com.dormeza.zhizhi.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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
import com.dormeza.zhizhi.bean.ChuangYiBean;
import com.dormeza.zhizhi.ui.activitys.AuthorDetail;
import com.dormeza.zhizhi.ui.activitys.ChuangyiDetail;
import com.dormeza.zhizhi.ui.activitys.TieZiBigPicActivity;
import com.dormeza.zhizhi.ui.view.CircleImageView;
import com.dormeza.zhizhi.utils.SPUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 衣服适配器
 *
 */
public class YiFuAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is kept by reference and not copied, so this adapter reads its current
     * contents on every call.
     */
    private ArrayList<ChuangYiBean> list;
    /**
     * Fetched from the Universal Image Loader singleton on each bind; that loader has to be
     * initialised before displayImage is called.
     */
    private ImageLoader mImageLoader;
    private Boolean isDuanzi = false;
    /**
     * Created on the first getView from the adapter's context and then reused for every like and
     * unlike request.
     */
    private RequestQueue rq;
    private int flag;
    /**
     * Badge colours indexed by the bean's type. There are ten entries, so a type must parse to a
     * number from 0 to 9.
     */
    int[] colors ={R.color.chuangyi_diy,R.color.chuangyi_dongman,R.color.chuangyi_duanzi,R.color.chuangyi_fuzhuang,
            R.color.chuangyi_lol,R.color.chuangyi_sheying,R.color.chuangyi_shipin,R.color.chuangyi_tiancai,
            R.color.chuangyi_yinyue,R.color.chuangyi_weimixiu};

    /**
     * The raw ArrayList is stored as the typed list, so any element that is not a ChuangYiBean
     * fails with ClassCastException in getView.
     */
    public YiFuAdapter2(Context context, ArrayList list) {
        this.context = context;
        this.list = list;

    }

    /**
     * Also records isDuanzi and sets flag to 1; getView writes both values to the log.
     */
    public YiFuAdapter2(Context context, ArrayList list, boolean isDuanzi) {
        this.context = context;
        this.list = list;
        this.isDuanzi = isDuanzi;
        flag = 1;
        Log.i("duanzi", "flag" + flag);
        Log.i("duanzi", "设置适配器duanzi");

    }

    public void setIsDuanzi(Boolean isDuanzi) {
        this.isDuanzi = isDuanzi;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so it changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Final so the listeners below close over the item for this position rather than the item
        // a recycled view showed before.
        final ChuangYiBean bean = list.get(position);
        if (rq == null) rq = Volley.newRequestQueue(context);


        ViewHolder viewHolder = null;
        // With no recycled row, inflate item_yifu2 with no parent, look up the child views once,
        // including the badge, and keep them in the tag. Otherwise the stored holder is read back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_yifu2, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            viewHolder.nick_name = (TextView) convertView.findViewById(R.id.nick_name);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.like_count = (TextView) convertView.findViewById(R.id.like_count);
            viewHolder.unlike_count = (TextView) convertView.findViewById(R.id.unlike_count);
            viewHolder.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.content);
            viewHolder.rl_comment = (RelativeLayout) convertView.findViewById(R.id.rl_comment);
            viewHolder.rl_like = (RelativeLayout) convertView.findViewById(R.id.rl_like);
            viewHolder.rl_unlike = (RelativeLayout) convertView.findViewById(R.id.rl_unlike);
            viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.tv_chuangyi = (TextView) convertView.findViewById(R.id.tv_chuangyi);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //显示图片的配置
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        Log.i("url", "viewholder" + (viewHolder == null));
        Log.i("url", "bean" + (bean == null));
        viewHolder.title.setText(bean.getTitle());
        // mutate gives this badge its own drawable state, so setting its colour does not recolour
        // other views that share the same background resource. The background must be a
        // GradientDrawable or the cast fails.
        GradientDrawable mygradien = (GradientDrawable) viewHolder.tv_chuangyi.getBackground().mutate();

        viewHolder.tv_chuangyi.setText(bean.getTypeNote());
        // For example, type "3" selects colors[3], chuangyi_fuzhuang. A non-numeric type throws
        // NumberFormatException, and a value outside 0 to 9 throws ArrayIndexOutOfBoundsException.
        mygradien.setColor(context.getResources().getColor(colors[Integer.valueOf(bean.getType())]));


        mImageLoader = ImageLoader.getInstance();
        // The avatar is loaded only for a non-null, non-empty URL, while the picture is requested
        // for any path.
        if (bean.getAvatar() != null && !"".equals(bean.getAvatar())) {
            mImageLoader.displayImage(bean.getAvatar(), viewHolder.avatar, options);
        }
        mImageLoader.displayImage(bean.getPath(), viewHolder.iv_pic, options);
        Log.i("duanzi", "" + flag);
        Log.i("duanzi", "" + isDuanzi);
        viewHolder.nick_name.setText(bean.getName());
        viewHolder.date.setText(bean.getDate());
        // Counts are strings on the bean and are shown as they are; the like handlers parse this
        // text back into ints.
        viewHolder.like_count.setText(bean.getLike());
        viewHolder.unlike_count.setText(bean.getNolike());
        viewHolder.comment_count.setText(bean.getCommnents());
        viewHolder.detail.setText(bean.getDetail());
        // Listeners are set again on every bind, so a recycled view always acts on the bean for
        // its current position.
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AuthorDetail.class);
                intent.putExtra("bean", bean);
                intent.putExtra("type", "chuangyi");
                context.startActivity(intent);
            }
        });
        viewHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title passes the image path as an extra as well as the bean; the comment
                // area below opens the same screen with the bean only.
                Intent intent = new Intent(context, ChuangyiDetail.class);
                intent.putExtra("bean", bean);
                intent.putExtra("displayImage", bean.getPath());
                context.startActivity(intent);
            }
        });

        viewHolder.rl_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChuangyiDetail.class);
                intent.putExtra("bean", bean);
                context.startActivity(intent);
            }
        });

        viewHolder.iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The big-picture screen reads a list of paths under piclist, and this one holds
                // the item's single path. The local list hides the adapter's list field here.
                Intent intent = new Intent(context, TieZiBigPicActivity.class);
                ArrayList<String> list = new ArrayList<String>();
                list.add(bean.getPath());
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("piclist", list);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // Final copy so the anonymous listeners and their Volley callbacks can read this row's
        // count TextViews.
        final ViewHolder holder = viewHolder;
        viewHolder.rl_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DianZan();
            }

            private void DianZan() {

                String cid = bean.getCr_id();
                // The session is read from SPUtils at click time and joined into the query with
                // the item id and like=1. A JsonObjectRequest with a null body goes out as GET.
                String session = new SPUtils(context).takeUserSession();
                String url = "http://app-server.example/api.php?map=api_creative_like&plum_session_api=" + session + "&cid=" + cid + "&like=" + "1";
                JsonObjectRequest jb = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // An ec of 200 means success, and data.msg is toasted; for any other
                            // code em is toasted. Missing keys throw JSONException, which is
                            // caught and printed.
                            int ec = jsonObject.getInt("ec");
                            String em = jsonObject.getString("em");
                            Log.i("dianzan", jsonObject.toString());
                            Log.i("dianzan", ec + "");
                            Log.i("dianzan", (ec == 200 ? true : false) + "");
                            if (ec == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String msg = data.getString("msg");
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                // The new count is the shown like text plus one, so "12" gives 13.
                                // The text has to be a plain integer for parseInt. The bean gets
                                // the new value, but the TextView keeps the old one until the row
                                // is bound again.
                                int likeCount = Integer.parseInt((String) holder.like_count.getText());

                                Intent intent = new Intent();
                                intent.putExtra("likeCount", likeCount + 1);
                                bean.setLike("" + (likeCount + 1));
                                intent.setAction("chuangyidianzan");
                                context.sendBroadcast(intent);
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
                    }

                });
                // Volley runs callbacks on the main thread, so they can toast and read the holder
                // without switching threads.
                rq.add(jb);
            }
        });


        // Same flow as the like handler, but it sends like=3 and increments the unlike count. The
        // broadcast reuses the likeCount extra key and the chuangyidianzan action.
        viewHolder.rl_unlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DianUnlike();
            }

            private void DianUnlike() {

                String cid = bean.getCr_id();
                String session = new SPUtils(context).takeUserSession();
                String url = "http://app-server.example/api.php?map=api_creative_like&plum_session_api=" + session + "&cid=" + cid + "&like=" + "3";
                JsonObjectRequest jb = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            int ec = jsonObject.getInt("ec");
                            String em = jsonObject.getString("em");
                            Log.i("dianzan", jsonObject.toString());
                            Log.i("dianzan", ec + "");
                            Log.i("dianzan", (ec == 200 ? true : false) + "");
                            if (ec == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String msg = data.getString("msg");
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                // For example, a shown "4" becomes 5, which is stored through
                                // setNolike and broadcast.
                                int NolikeCount = Integer.parseInt((String) holder.unlike_count.getText());
                                Intent intent = new Intent();
                                intent.putExtra("likeCount", NolikeCount + 1);
                                bean.setNolike("" + (NolikeCount + 1));
                                intent.setAction("chuangyidianzan");
                                context.sendBroadcast(intent);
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
                    }

                });
                rq.add(jb);
            }
        });


        // Returns the recycled or newly inflated row, now bound to this position.
        return convertView;
    }

    /**
     * Caches each inflated row's child views, including the category badge, so rebinding needs no
     * findViewById calls.
     */
    class ViewHolder {
        CircleImageView avatar; //头像
        TextView nick_name; //昵称
        TextView date;  //日期
        TextView like_count; //赞个数
        TextView unlike_count;  //踩
        TextView comment_count; //评论数
        TextView detail;    //详情
        ImageView iv_pic; //创艺的具体图片
        TextView title;
        RelativeLayout rl_comment;
        RelativeLayout rl_like;
        RelativeLayout rl_unlike;
        TextView tv_chuangyi;//创艺分类名称

    }


}
