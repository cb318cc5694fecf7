/*
 * Shows a paged, pull-to-refresh list of original music entries fetched as JSON with Volley, and
 * plays a chosen entry through a Player tied to this layout's seek bar, time labels and play icon.
 * getData drives every load: the refresh and load-more callbacks pick the page and a type code
 * that decides whether the list is rebuilt or appended. A failed first page is rebuilt from the
 * last saved response. The adapter calls back into playMusic, which prepares the track off the
 * main thread and then sizes the seek bar in seconds. Broadcast receivers pause playback and
 * refresh the list, and they are unregistered in onDestroyView, where the player is released.
 */
package com.dormeza.zhizhi.ui.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.YuanChuangMusicAdapter;
import com.dormeza.zhizhi.bean.ChuangYiBean;
import com.dormeza.zhizhi.ui.fragments.BaseFrament;
import com.dormeza.zhizhi.utils.NetWorkUtils;
import com.dormeza.zhizhi.utils.Player;
import com.dormeza.zhizhi.utils.SS2Minite;
import com.dormeza.zhizhi.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_yuanchuangMusic extends BaseFrament implements XListView.IXListViewListener, YuanChuangMusicAdapter.PlayMusicListener {
    private XListView lv;
    private RequestQueue rq;
    /**
     * Page counter for load-more; it is reset to 0 by refresh and stepped back when a load-more
     * request fails.
     */
    private int currentPage = 0;
    private ArrayList<ChuangYiBean> mList;
    private YuanChuangMusicAdapter adapter;
    private SeekBar mSeekBar;
    /**
     * The field has the same name as its class, so expressions such as Player.mediaPlayer and
     * Player.pause() below go through this instance.
     */
    private Player Player;
    private TextView tv_TimeSum, tv_TimeCurrent, tv_title;
    private ImageView iv_play;
    private int index;
    /**
     * Holds the last index received through the currentIndex broadcast, and -1 until one arrives.
     */
    private int currentIndex = -1;
    private ProgressBar progressBar;
    private YuanChuangMusicBr br, text;// 播放和点赞广播，各注册一次，onDestroyView 时注销

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("lifyCycle", "onCreate------------原创音乐");
        View view = inflater.inflate(R.layout.frag_yuanchuangyinyue, null);
        // A fresh request queue is built each time the view is created.
        rq = Volley.newRequestQueue(getActivity());
        initView(view);
        registerBroadcast();
        mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        Player = new Player(mSeekBar);
        // The list must exist before getData(0, 1), whose type 1 branch shows the spinner only
        // while the list is empty.
        mList = new ArrayList<>();

        getData(0, 1);
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon tracks the new state: img_pause after pausing, img_play after resuming.
                if (Player.mediaPlayer.isPlaying()) {
                    Player.pause();
                    iv_play.setImageResource(R.mipmap.img_pause);
                } else {
                    Player.play();
                    iv_play.setImageResource(R.mipmap.img_play);
                }
            }
        });
        return view;
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        // No case in the receiver handles this action, so it is received and ignored; only
        // viewPagerIndex and stopOther do anything for this receiver.
        filter.addAction("action");
        filter.addAction("viewPagerIndex");
        filter.addAction("stopOther");
        br = new YuanChuangMusicBr();
        getActivity().registerReceiver(br, filter);
    }

    private void initView(View view) {
        lv = (XListView) view.findViewById(R.id.lv_yuanchuangyinyue);
        lv.setPullLoadEnable(true);
        lv.setPullRefreshEnable(true);
        lv.setXListViewListener(this);
        lv.setSelector(new ColorDrawable(0));

        mSeekBar = (SeekBar) view.findViewById(R.id.pro);
        tv_TimeSum = (TextView) view.findViewById(R.id.tv_sumTime);
        tv_TimeCurrent = (TextView) view.findViewById(R.id.tv_currentTime);
        iv_play = (ImageView) view.findViewById(R.id.img_icon);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
    }

    public void getData(final int currentPage, final int type) {
        lv.setVisibility(View.VISIBLE);
        // Pull-load is enabled again on every call, and a short or failed page turns it off once
        // the response arrives.
        lv.setPullLoadEnable(true);
        //type:1-第一次获取数据  type:2-刷新  type:3-加载更多
        switch (type) {
            case 1:
                if (mList == null || mList.size() == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // A refresh starts a new list rather than clearing the old one, so the adapter
                // built in the response gets this new list.
                mList = new ArrayList<>();
                break;
        }
        // The page parameter is used, not the field, so the caller's value is what is requested.
        String path = "http://api.example/api.php?map=api_creative_list&page=" + currentPage + "&type=1";
        Log.i("url", "原创音乐列表" + path);
        JsonObjectRequest jr = new JsonObjectRequest(path, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A response that arrives after the fragment has left its activity is dropped
                // before any view or cache work.
                if (getActivity() == null) return;
                try {
                    new NetWorkUtils(getActivity());
                    // Each successful response is saved under this name, and the error path reads
                    // it back when the first page fails.
                    NetWorkUtils.saveJson("yinyue.txt", jsonObject.toString());
                    // If the response has no em key, getString throws JSONException, so the whole
                    // response is skipped, including the ec check.
                    String em = jsonObject.getString("em");

                    if (jsonObject.getInt("ec") == 200) {
                        lv.mFooterView.setVisibility(View.VISIBLE);
                        JSONArray jr = jsonObject.getJSONArray("data");
                        // A page with fewer than 10 entries is treated as the last one: 7 entries
                        // disables pull-load, while exactly 10 leaves it on.
                        if (jr.length() < 10) {
                            lv.setPullLoadEnable(false);
                        }
                        for (int i = 0; i < jr.length(); i++) {
                            ChuangYiBean bean = new ChuangYiBean("");
                            JSONObject jb = jr.getJSONObject(i);
                            // Every key is read with getString, so one missing key throws and ends
                            // the loop; entries already added stay in mList, but the adapter step
                            // below is skipped.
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
                            mList.add(bean);

                            //注册广播
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("chuangyidianzan");
                            filter.addAction("currentIndex");
                            // The like/position receiver is registered once, and only when a page
                            // has at least one entry; onDestroyView nulls it so a later view
                            // registers it again.
                            if (text == null) {
                                text = new YuanChuangMusicBr();
                                getActivity().registerReceiver(text, filter);
                            }
                        }

                        // Types 1 and 2 build a new adapter over mList because a refresh replaced
                        // the list. Type 3 appends to the same list the adapter was given and only
                        // asks it to redraw.
                        switch (type) {
                            case 1:
                            case 2:
                                adapter = new YuanChuangMusicAdapter(getActivity(), mList);
                                lv.setAdapter(adapter);
                                adapter.setPlayMusicListener(Fragment_yuanchuangMusic.this);
                                progressBar.setVisibility(View.GONE);
                                break;
                            case 3:
                                adapter.notifyDataSetChanged();
                                break;
                        }

                    } else {
                        Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
                        lv.mFooterView.setVisibility(View.INVISIBLE);
                        lv.setPullLoadEnable(false);
                        progressBar.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) return;
                // 加载更多失败时页码退回，下次还取这一页
                if (type == 3) Fragment_yuanchuangMusic.this.currentPage--;
                Toast.makeText(getActivity(), "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                // This is the method parameter, not the field, so only a failed first page falls
                // back to the cache and a failed load-more only shows the toast (the page counter
                // was stepped back above).
                if (currentPage == 0) {
                    new NetWorkUtils(getActivity());
                    String result = NetWorkUtils.getJson("yinyue.txt");
                    // With nothing saved yet, the failure ends at the toast and hidden spinner.
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String em = jsonObject.getString("em");

                            if (jsonObject.getInt("ec") == 200) {
                                lv.mFooterView.setVisibility(View.VISIBLE);
                                JSONArray jr = jsonObject.getJSONArray("data");
                                // Unlike the live path, the cached copy is not checked for a short
                                // page, so pull-load stays as set at the start of getData.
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
                                    mList.add(bean);

                                    //注册广播
                                    IntentFilter filter = new IntentFilter();
                                    filter.addAction("chuangyidianzan");
                                    filter.addAction("currentIndex");
                                    if (text == null) {
                                        text = new YuanChuangMusicBr();
                                        getActivity().registerReceiver(text, filter);
                                    }
                                }

                                switch (type) {
                                    case 1:
                                    case 2:
                                        adapter = new YuanChuangMusicAdapter(getActivity(), mList);
                                        lv.setAdapter(adapter);
                                        adapter.setPlayMusicListener(Fragment_yuanchuangMusic.this);
                                        progressBar.setVisibility(View.GONE);
                                        break;
                                    case 3:
                                        adapter.notifyDataSetChanged();
                                        break;
                                }

                            } else {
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

    public void onLoad() {
        // Runs right after getData has only queued its request, so the refresh and load-more
        // indicators stop before the response arrives.
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        currentPage = 0;
        // The request runs as type 2, which swaps in a new list rather than appending to the old
        // one.
        getData(currentPage, 2);
        onLoad();
        lv.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request. If page 2 fails, the error listener steps it
        // back to 1, so the next load-more asks for page 2 again.
        currentPage++;
        getData(currentPage, 3);
        onLoad();
    }

    @Override
    public void playMusic(int index, String url, String title) {
        Log.i("tag", "" + index);
        tv_title.setText(title);
        // Preparing the URL runs on a background thread. The seek bar and labels are updated in
        // onPostExecute on the main thread once preparation returns.
        new AsyncTask<String, Integer, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                Player.playUrl(params[0]);
                // The completion listener is set on the media player after playUrl returns, and it
                // switches the icon back to img_pause when the track ends.
                Player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        iv_play.setImageResource(R.mipmap.img_pause);
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (getView() == null) return;// 页面已销毁，播放器已释放
                // The seek bar range is in seconds: a duration of 185000 ms gives a max of 185.
                mSeekBar.setMax(Player.mediaPlayer.getDuration() / 1000);
                tv_TimeSum.setText(SS2Minite.formate2(Player.mediaPlayer.getDuration() / 1000));
                iv_play.setImageResource(R.mipmap.img_play);
            }
        }.execute(url);
    }

    /**
     * Converts seek bar positions to milliseconds and seeks only when the user releases the thumb.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Target position in milliseconds, taken from the latest onProgressChanged, whether the
         * user dragged or the bar was set in code.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int maxDuration = seekBar.getMax();
            if (maxDuration == 0)
                maxDuration = Player.mediaPlayer.getDuration();
            // Scales seconds to milliseconds through the duration: progress 60 with a duration of
            // 185000 and a max of 185 gives 60 * 185000 / 185 = 60000.
            this.progress = progress * Player.mediaPlayer.getDuration() / maxDuration;
            // The label is given the raw progress, which is in seconds.
            tv_TimeCurrent.setText(SS2Minite.formate2(progress));

            Log.i("seekbar", "progress:" + progress);
            Log.i("seekbar", "progress:" + SS2Minite.formate2(progress));
            Log.i("seekbar", "duration:" + Player.mediaPlayer.getDuration() / 1000);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Player.mediaPlayer.seekTo(progress);
            Log.i("seekbar", "stopchange");
        }

    }

    /**
     * One receiver class serves both registrations. br gets viewPagerIndex and stopOther, and text
     * gets chuangyidianzan and currentIndex.
     */
    class YuanChuangMusicBr extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "chuangyidianzan":
                    // The like count is read but not kept; the list is only redrawn from the
                    // adapter's data.
                    intent.getIntExtra("likeCount", 0);
                    Log.i("broadcast", "接收点赞广播----------");
                    adapter.notifyDataSetChanged();
                    break;
                case "currentIndex":
                    currentIndex = intent.getIntExtra("currentIndex", -1);
                    Log.i("broadcast", "接收位置广播----------" + currentIndex);
                    break;
                case "viewPagerIndex":
                    int position = intent.getIntExtra("position", -1);
                    Log.i("broadcaset", "viewpager----------music" + position);

                    // Playback is paused for any page position other than 1, and only while the
                    // player is playing.
                    if (position != 1 && Player.mediaPlayer.isPlaying()) {
                        Player.pause();
                        iv_play.setImageResource(R.mipmap.img_pause);
                    }
                    break;
                case "stopOther":
                    int mPosition = intent.getIntExtra("mPosition", -1);
                    // Only mPosition 2 pauses this player; any other value leaves it alone.
                    if (mPosition == 2 && Player.mediaPlayer.isPlaying()) {
                        Player.pause();
                        iv_play.setImageResource(R.mipmap.img_pause);
                    }
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("lifyCycle", "onPause------------原创音乐");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("lifyCycle", "onStop------------原创音乐");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // br is registered in every onCreateView, so it is unregistered unconditionally here to
        // keep each registration paired.
        getActivity().unregisterReceiver(br);
        if (text != null) {
            getActivity().unregisterReceiver(text);
            text = null;
        }
        // 离开页面时停止播放并释放 MediaPlayer
        Player.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("lifyCycle", "onDestroy------------原创音乐");
    }
}
