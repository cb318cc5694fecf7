/*
 * Binds a list of ChuangYiBean records to rows showing a play button, title, author avatar and
 * name, date, and like, unlike and comment counts. getView inflates each row once per position and
 * keeps it in a map, then re-attaches click handlers on every bind. Play taps go to a
 * PlayMusicListener that the host registers, and avatar, title or comment taps open detail
 * activities carrying the bean. Like and unlike taps send a Volley GET with the stored user
 * session; a successful vote raises the count on the bean and sends a "chuangyidianzan" broadcast.
 */
package com.dormeza.zhizhi.adapters;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.dormeza.zhizhi.ui.view.CircleImageView;
import com.dormeza.zhizhi.utils.Player;
import com.dormeza.zhizhi.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YuanChuangMusicAdapter extends BaseAdapter {
    private Context context;
    private DisplayImageOptions options;
    private ArrayList<ChuangYiBean> list;
    /**
     * Receives play requests. It must be set through setPlayMusicListener before any play button
     * is tapped, because the play click handler calls it directly.
     */
    private PlayMusicListener mListener;
    private int i = 0;
    private boolean isFir = true;
    private boolean isPlaying = false;
    private int index = -1;
    /**
     * Position whose play button was last passed to the listener; -1 means none yet, so the first
     * tap on any row reaches the listener. Nothing here resets it, so a second tap on the same row
     * only shows a toast.
     */
    private int currentPosition = -1;
    /**
     * Created lazily on the first getView call and then shared by every like and unlike request
     * from all rows.
     */
    private RequestQueue requestQueue;
    private MediaPlayer mediaPlayer;
    private ImageLoader imageLoader;
    private Player player;
    /**
     * Row views keyed by list position. Once a position has a view, that same view is returned on
     * every later bind, and the convertView passed in by the list is not used.
     */
    HashMap<Integer, View> mapList = new HashMap<Integer, View>();

    /**
     * Keeps a reference to the caller's list, so later changes to it appear after
     * notifyDataSetChanged. The raw ArrayList is read as holding ChuangYiBean items.
     */
    public YuanChuangMusicAdapter(Context context, ArrayList list){
        this.context = context;
        this.list = list;
    }

    /**
     * Callback for play taps, given the row position, the bean's link and its title.
     */
    public interface PlayMusicListener{
        public void playMusic(int position,String url,String title);
    }
    public void setPlayMusicListener(PlayMusicListener listener){
        this.mListener = listener;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).build();
        View mview = view;
        ViewHolder viewHolder ;
        final ChuangYiBean bean = list.get(position);
        // The first bind of a position inflates the layout and stores a holder as the view's tag.
        // Later binds of the same position take the view and its holder from mapList.
        if(mapList.get(position) ==  null) {
            viewHolder = new ViewHolder();
            mview = inflater.inflate(R.layout.item_yuanchangyinyue, null);
            viewHolder.iv_start = (ImageView) mview.findViewById(R.id.img_play);
            viewHolder.title = (TextView) mview.findViewById(R.id.tv_title);
            viewHolder.avatar = (CircleImageView) mview.findViewById(R.id.avatar);
            viewHolder.nick_name = (TextView) mview.findViewById(R.id.nick_name);
            viewHolder.date = (TextView) mview.findViewById(R.id.date);
            viewHolder.like_count = (TextView) mview.findViewById(R.id.like_count);
            viewHolder.unlike_count = (TextView) mview.findViewById(R.id.unlike_count);
            viewHolder.comment_count = (TextView) mview.findViewById(R.id.comment_count);
            viewHolder.iv_comment = (ImageView) mview.findViewById(R.id.comment);
            viewHolder.iv_like = (ImageView) mview.findViewById(R.id.like);
            viewHolder.iv_unlike = (ImageView) mview.findViewById(R.id.unlike);
            mapList.put(position, mview);
            mview.setTag(viewHolder);
        }else{
            mview = mapList.get(position);
           viewHolder = (ViewHolder) mview.getTag();
        }
        viewHolder.iv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the position already recorded shows only a toast. Any other tap records
                // the position as current and passes the link and title to the listener. Example:
                // taps on rows 2, 2 and then 5 call the listener for row 2, show a toast, and then
                // call the listener for row 5.
                if (position == currentPosition) {
                    Toast.makeText(context,"该曲目正在播放",Toast.LENGTH_SHORT).show();
                }else {
                    currentPosition = position;
                    mListener.playMusic(position, bean.getLink(),bean.getTitle());
                }
            }
        });
        viewHolder.title.setText(bean.getTitle());
        // Avatar loading is skipped for a null or empty URL, which leaves whatever image the view
        // already holds.
        if(bean.getAvatar()!=null && !bean.getAvatar().equals("")){
            imageLoader.displayImage(bean.getAvatar(),viewHolder.avatar,options);
        }
        viewHolder.nick_name.setText(bean.getName());
        viewHolder.date.setText(bean.getDate());
        viewHolder.like_count.setText(bean.getLike());
        viewHolder.unlike_count.setText(bean.getNolike());
        viewHolder.comment_count.setText(bean.getCommnents());
        // Opens AuthorDetail with the bean and a type extra of "chuangyi". The title and comment
        // icon below both open ChuangyiDetail with only the bean.
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AuthorDetail.class);
                intent.putExtra("bean",bean);
                intent.putExtra("type","chuangyi");
                context.startActivity(intent);
            }
        });
        viewHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChuangyiDetail.class);
                intent.putExtra("bean",bean);
                context.startActivity(intent);
            }
        });
        viewHolder.iv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,ChuangyiDetail.class);
                intent.putExtra("bean",bean);
                context.startActivity(intent);
            }
        });
        // Final copy so the response callbacks can read the count text shown in this row.
        final ViewHolder holder = viewHolder;
        viewHolder.iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DianZan();
            }
            // Builds a GET from the bean's cr_id and the session read through SPUtils, sends
            // like=1, and queues it. Volley delivers the response later on the main thread.
            private void DianZan() {
                String cid = bean.getCr_id();
                SPUtils sp = new SPUtils(context);
                String session = sp.takeUserSession();
                String url = "http://app-server.example/api.php?map=api_creative_like&plum_session_api="+session+"&cid="+cid+"&like=1";
                JsonObjectRequest jb = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        int ec;
                        try {
                            ec = jsonObject.getInt("ec");
                            String em = jsonObject.getString("em");
                            Log.i("dianzan",jsonObject.toString());
                            Log.i("dianzan",ec+"");
                            Log.i("dianzan",(ec == 200)+"");
                            // An ec of 200 counts as success: the server's data.msg is shown, and
                            // the new count comes from the row's displayed text, not from the
                            // bean. Example: the text "12" gives 13, which is stored on the bean
                            // as "13" and broadcast as likeCount. The TextView is not changed
                            // here; it shows 13 only when getView next binds this bean. Any other
                            // ec shows the em message instead.
                            if (ec == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String msg = data.getString("msg");
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                int likeCount = Integer.parseInt((String) holder.like_count.getText());
                                Intent intent = new Intent();
                                intent.putExtra("likeCount",likeCount + 1);
                                bean.setLike((likeCount+1)+"");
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

                requestQueue.add(jb);
            }
        });
        viewHolder.iv_unlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DianUnlike();
            }

            // Same request and handling as the like button, but it sends like=3. It raises the
            // count read from the unlike_count text and stores it with setNolike, and the
            // broadcast uses the same action and the same extra key.
            private void DianUnlike() {
                String cid = bean.getCr_id();
                SPUtils sp = new SPUtils(context);
                String session = sp.takeUserSession();
                String url = "http://app-server.example/api.php?map=api_creative_like&plum_session_api="+session+"&cid="+cid+"&like=3";
                JsonObjectRequest jb = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        int ec;
                        try {
                            ec = jsonObject.getInt("ec");
                            String em = jsonObject.getString("em");
                            Log.i("dianzan",jsonObject.toString());
                            Log.i("dianzan",ec+"");
                            Log.i("dianzan",(ec == 200)+"");
                            if (ec == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String msg = data.getString("msg");
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                int NolikeCount = Integer.parseInt((String) holder.unlike_count.getText());
                                Intent intent = new Intent();
                                intent.putExtra("likeCount", NolikeCount + 1);
                                bean.setNolike((NolikeCount+1)+"");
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

                requestQueue.add(jb);
            }
        });
        // Returns the cached view for this position, which is not necessarily the convertView that
        // was supplied.
        return mview;
    }
    /**
     * Holds the row's child views that were looked up once, so later binds skip findViewById.
     */
    class ViewHolder{
        public ImageView iv_start ;
        TextView title, nick_name, date, like_count, unlike_count, comment_count;
        CircleImageView avatar;
        ImageView iv_comment,iv_like,iv_unlike;
    }
}
