/*
 * Shows a pull-to-refresh, load-more list of entries fetched as JSON pages through Volley, and
 * each row can play its linked video inline. onCreateView resets paging and calls getData with
 * type 1. onRefresh and onLoadMore call it with types 2 and 3, and the response handler appends
 * parsed ChuangYiBean items to mList1, then either builds a new MAdapter or notifies the current
 * one. A broadcast receiver registered in onCreateView redraws rows and records which item was
 * opened. MAdapter keeps at most one row's player visible through indexPostion.
 */
package com.dormeza.zhizhi.ui.fragment2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.WeiDianyingAdapter;
import com.dormeza.zhizhi.bean.ChuangYiBean;
import com.dormeza.zhizhi.interfaces.callBack;
import com.dormeza.zhizhi.vedio.FullVideoActivity;
import com.dormeza.zhizhi.vedio.MediaHelp;
import com.dormeza.zhizhi.vedio.VideoBean;
import com.dormeza.zhizhi.vedio.VideoSuperPlayer;
import com.dormeza.zhizhi.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微电影
 */
public class Fragement_Movie extends Fragment implements XListView.IXListViewListener {
    private RequestQueue rq;// 请求Queue

    private XListView lv;
    /**
     * Backing list shared by reference with adapter2 after a type 1 or 2 reply, so appending here
     * and notifying is enough for load-more.
     */
    private ArrayList<ChuangYiBean> mList1 = new ArrayList<>();
    private WeiDianyingAdapter adapter;
    private MAdapter adapter2;

    private VideoView mVideoView;//微电影vedioView
    /**
     * Zero-based page number put into the request URL; onRefresh resets it to 0 and onLoadMore
     * increments it before requesting.
     */
    private int currentPage = 0;
    /**
     * List position reported by the currentIndex broadcast, -1 until one arrives; onScroll only
     * reads it for logging.
     */
    private int currentIndex = -1;
    private GetDianZan text;
    /**
     * Static, so one dialog reference is shared across instances of this fragment; each first load
     * on an empty list replaces it.
     */
    private static ProgressDialog dialog;
    private boolean isPaused = false;
    private boolean isPlaying1 = false;
    private callBack callback;

    public void setCallback(callBack callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_weidianying, null);

        // getData calls rq.add, so it must not run before this queue is created.
        rq = Volley.newRequestQueue(getActivity());

        lv = (XListView) view.findViewById(R.id.lv_weidianying);
        lv.setPullLoadEnable(true);
        lv.setPullRefreshEnable(true);
        lv.setXListViewListener(this);
        // A fully transparent drawable, color 0, removes the visible row selection highlight.
        lv.setSelector(new ColorDrawable(0));


        // Type 1 is the first load and shows the progress dialog only while mList1 is empty.
        // Volley delivers the response on the main thread after this method returns, so the
        // adapter set below already exists when the response handler uses it.
        // The fragment keeps its list and page when its view is recreated, so the first load
        // starts again from page 0 on an empty list.
        currentPage = 0;
        mList1.clear();
        getData(0, 1);

        adapter2 = new MAdapter(getActivity(), mList1);
        lv.setAdapter(adapter2);


        // Registered on the activity here and paired with the unregisterReceiver call in
        // onDestroyView.
        IntentFilter filter = new IntentFilter();
        filter.addAction("chuangyidianzan");
        filter.addAction("currentIndex");
        filter.addAction("viewPagerIndex");
        text = new GetDianZan();
        getActivity().registerReceiver(text, filter);

        lv.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //空闲状态
                        Log.i("tag", "SCROLL_STATE_IDLE");
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        //滚动状态
                        Log.i("tag", "SCROLL_STATE_TOUCH_SCROLL");
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        //惯性滑动状态
                        Log.i("tag", "SCROLL_STATE_FLING");
                        break;

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only logs, when the opened item has scrolled out of view: for example
                // currentIndex 2 with firstVisibleItem 5 matches because 2 < 4, as does any
                // currentIndex past lv.getLastVisiblePosition(); -1 never matches.
                if (currentIndex < firstVisibleItem-1 && currentIndex >= 0 || currentIndex > lv.getLastVisiblePosition() && currentIndex >= 0) {
                    Log.i("broadcast", "firstVisibleItem" + firstVisibleItem);
                    Log.i("broadcast", "currentIndex" + currentIndex);
                    Log.i("broadcast", "lv.getLastVisiblePosition()" + lv.getLastVisiblePosition());
                }

            }
        });


        return view;
    }


    /**
     * 获取数据
     */
    public void getData(int Page, final int type) {
        // Builds one page request and handles its reply by type: 1 is the first load with a
        // dialog, 2 a refresh into a new list, 3 a load-more appended to the current list. Footer
        // and load-more are turned back on first because a non-200 reply turns them off.
        lv.mFooterView.setVisibility(View.VISIBLE);
        lv.setPullLoadEnable(true);

        switch (type) {
            case 1:
                if (mList1 == null || mList1.size() == 0) {
                    dialog = new ProgressDialog(getActivity());
                    dialog.setMessage("正在加载中");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                break;
            case 2:
                // Refresh starts a new list. adapter2 keeps showing the old list until the
                // response builds an adapter around this one; a failed refresh goes back to it.
                mList1 = new ArrayList<>();
                break;
        }
        // The page comes from the field currentPage, which callers set before calling; the type
        // query value is fixed and does not follow the type argument.
        String url = "http://api.example/api.php?map=api_creative_list&page=" + currentPage + "&type=" + 2;
        Log.i("url", "微电影列表" + url);
        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A reply arriving after the fragment is detached is dropped, since toasts and
                // adapters need the activity.
                if (getActivity() == null) return;
                try {
                    // A missing key inside the loop makes getString throw JSONException, caught
                    // below; beans added before it stay in mList1.
                    if (jsonObject.getInt("ec") == 200) {
                        lv.mFooterView.setVisibility(View.VISIBLE);
                        JSONArray jr = jsonObject.getJSONArray("data");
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
                            bean.setLink(jb.getString("link"));
                            mList1.add(bean);
                        }
                        switch (type) {
                            case 1:
                            case 2:
                                // Type 2 needs a new adapter because mList1 is a new object there
                                // while adapter2 still holds the old list; type 1 does the same on
                                // the list cleared in onCreateView.
                                adapter2 = new MAdapter(getActivity(), mList1);
                                lv.setAdapter(adapter2);
                                Log.i("setadapter", "setadapter");
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                break;
                            case 3:
                                // For type 3, adapter2 already wraps mList1, so notifying redraws
                                // the appended rows in place.
                                adapter2.notifyDataSetChanged();
                                break;
                        }
                    } else {
                        // Any ec other than 200 shows its em text, hides the footer and disables
                        // load-more until the next getData call enables them again.
                        String em = jsonObject.getString("em");
                        Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
                        lv.mFooterView.setVisibility(View.INVISIBLE);
                        lv.setPullLoadEnable(false);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) return;
                // On a network error the list and footer are left as they were; only the dialog is
                // closed, and a failed refresh keeps adding to the list adapter2 shows.
                if (type == 2) mList1 = (ArrayList<ChuangYiBean>) adapter2.mList;
                Toast.makeText(getActivity(), "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });

        rq.add(jr);
    }

    /**
     * 刷新完成
     */
    public void onLoad() {
        // Runs right after getData queues its request in onRefresh and onLoadMore, so the header
        // and footer indicators stop before the reply arrives; the refresh time label gets fixed
        // text.
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts at page 0; with type 2 the list is replaced only when a 200
        // reply is parsed.
        currentPage = 0;
        getData(currentPage, 2);
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // The page advances before requesting, so after the first load of page 0 the first
        // load-more asks for page 1.
        currentPage++;
        getData(currentPage, 3);
        onLoad();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("lifecycle", "microMovie---------onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("lifecycle", "microMovie---------onPause");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("lifecycle", "microMovie---------onDestroyView");
        // Pairs with the registerReceiver call in onCreateView, so each created view registers and
        // removes one receiver.
        getActivity().unregisterReceiver(text);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("lifecycle", "microMovie---------onDetach");
    }

    /**
     * 处理点赞、点开位置和页面切换广播
     */
    class GetDianZan extends BroadcastReceiver {
        /**
         * Handles the three actions registered in onCreateView; a receiver registered this way
         * runs on the main thread, so it can touch the adapter directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "chuangyidianzan":
                    intent.getIntExtra("likeCount", 0);
                    Log.i("broadcast", "接收点赞广播----------");
                    // Redraws every visible row from the current list.
                    adapter2.notifyDataSetChanged();
                    break;

                case "currentIndex":
                    //获取点开的item的位置
                    currentIndex = intent.getIntExtra("currentIndex", -1);
                    Log.i("broadcast", "接收位置广播----------" + currentIndex);
                    break;

                case "viewPagerIndex":
                    // position is -1 when the extra is absent; the check below acts only for a
                    // non-null, playing mVideoView and a position other than 0.
                    int position = intent.getIntExtra("position", -1);
                    //position-->viewPager当前滑动到的位置
                    Log.i("broadcaset", "viewpager----------microMovie" + position);
                    if (mVideoView != null && mVideoView.isPlaying() && position != 0) {
                        onDestroyView();
                    }
                    break;
            }

        }
    }

    /**
     * Binds each ChuangYiBean row to an inline VideoSuperPlayer and play button; indexPostion
     * holds the one row whose player stays visible, -1 for none, and getView hides and closes the
     * player in every other row.
     */
    class MAdapter extends BaseAdapter {

        private List<ChuangYiBean> mList;
        private String url = "http://ht-mobile.cdn.turner.com/nba/big/teams/kings/2014/12/12/HollinsGlassmov-3462827_8382664.mp4";
        private int indexPostion = -1;
        private MAdapter mAdapter;
        private ListView mListView;
        private Context context;
        LayoutInflater inflater;
        private boolean isPlaying;

        public MAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public MAdapter(Context context, ArrayList mList) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // The list is kept by reference, so later additions to the caller's list appear after
            // notifyDataSetChanged.
            this.mList = mList;
        }



        @Override
        public ChuangYiBean getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        /**
         * Recycles rows through the GameVideoViewHolder stored as the view tag, so findViewById
         * runs only when a row is first inflated.
         */
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            GameVideoViewHolder holder;
            if (v == null) {
                holder = new GameVideoViewHolder();
                v = inflater.inflate(R.layout.item_movie, null);
                holder.mVideoViewLayout = (VideoSuperPlayer) v
                        .findViewById(R.id.video);
                holder.mPlayBtnView = (ImageView) v.findViewById(R.id.play_btn);
                v.setTag(holder);
            } else {
                holder = (GameVideoViewHolder) v.getTag();
            }

            // The listener is replaced on every bind because a recycled row may now show a
            // different position.
            holder.mPlayBtnView.setOnClickListener(new MyOnclick(holder.mPlayBtnView, holder.mVideoViewLayout, position));
            // With row 3 playing, a recycled view rebound for row 10 takes the else branch, so its
            // player is hidden and closed instead of keeping row 3's video.
            if (indexPostion == position) {
                holder.mVideoViewLayout.setVisibility(View.VISIBLE);
            } else {
                holder.mVideoViewLayout.setVisibility(View.GONE);
                holder.mVideoViewLayout.close();

            }
            return v;
        }

        class GameVideoViewHolder {
            private VideoSuperPlayer mVideoViewLayout;
            private ImageView mPlayBtnView;

        }

        /**
         * Captures one row's button, player and position at bind time so the click acts on that
         * row.
         */
        class MyOnclick implements View.OnClickListener {

            VideoSuperPlayer mSuperVideoPlayer;
            ImageView mPlayBtnView;
            int position;


            public MyOnclick(ImageView mPlayBtnView, VideoSuperPlayer mSuperVideoPlayer, int position) {
                this.position = position;
                this.mSuperVideoPlayer = mSuperVideoPlayer;
                this.mPlayBtnView = mPlayBtnView;
            }

            @Override
            public void onClick(View v) {
                // MediaHelp is released before the new load; setting indexPostion and then
                // notifying rebinds every row, hiding and closing the player in all rows but this
                // one.
                MediaHelp.release();
                indexPostion = position;
                isPlaying = true;
                mSuperVideoPlayer.setVisibility(View.VISIBLE);

                // The row's link is played, and its bean is passed to the callback where a
                // VideoBean is expected, so ChuangYiBean must be assignable to VideoBean.
                mSuperVideoPlayer.loadAndPlay(
                        MediaHelp.getInstance(), mList.get(position).getLink(), 0,
                        false);
                // 横竖屏切换回调监听
                mSuperVideoPlayer
                        .setVideoPlayCallback(new MyVideoPlayCallback(
                                mPlayBtnView, mSuperVideoPlayer, mList.get(
                                position
                                )));
                MAdapter.this.notifyDataSetChanged();

            }
        }

        /**
         * 横竖屏切换回调处理类
         */
        class MyVideoPlayCallback implements
                VideoSuperPlayer.VideoPlayCallbackImpl {
            /**
             * Holds the row's bean, button and player so closing and full screen act on the row
             * that started playing.
             */
            VideoBean info;
            ImageView mPlayBtnView;
            VideoSuperPlayer mSuperVideoPlayer;

            public MyVideoPlayCallback(ImageView mPlayBtnView,
                                       VideoSuperPlayer mSuperVideoPlayer, VideoBean info) {
                this.mPlayBtnView = mPlayBtnView;
                this.info = info;
                this.mSuperVideoPlayer = mSuperVideoPlayer;
            }

            /**
             * 关闭视频
             */
            @Override
            public void onCloseVideo() {
                closeVideo();
            }

            /**
             * 切换视频全屏
             */

            @Override
            public void onSwitchPageType() {

                // Full screen opens only from portrait. The context must be an Activity, which
                // holds because the adapter is built from getActivity(). The bean and current
                // playback position go to FullVideoActivity under request code 1.
                if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    Intent intent = new Intent(new Intent(context,
                            FullVideoActivity.class));
                    intent.putExtra("video", info);
                    intent.putExtra("position",
                            mSuperVideoPlayer.getCurrentPosition());
                    ((Activity) context).startActivityForResult(intent, 1);
                }
            }

            /**
             * 视频播放完成
             */
            @Override
            public void onPlayFinish() {
                closeVideo();
            }

            /**
             * 释放并复位资源
             */
            private void closeVideo() {
                // Clears indexPostion to -1 so the next rebind shows no row's player, then resets
                // this row directly: closes the player, releases MediaHelp, shows the play button
                // and hides the player.
                isPlaying = false;
                indexPostion = -1;
                mSuperVideoPlayer.close();
                MediaHelp.release();
                mPlayBtnView.setVisibility(View.VISIBLE);
                mSuperVideoPlayer.setVisibility(View.GONE);
            }
        }


    }
}
