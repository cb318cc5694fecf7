/*
 * MainActivity hosts five tab screens in one container and switches between them by hiding,
 * showing and adding fragments in a transaction each time a bottom tab view is clicked. On
 * creation it reads the stored session values. If no chat token is set yet, it downloads the
 * friend list into a local SQLite table and registers a user-info provider for the chat library.
 * That provider checks the table first and falls back to a network request that fills it. The
 * activity also loads a header picture, restores fragments by tag after recreation, and resets to
 * the default tab when an "exists" broadcast arrives.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.RongUser;
import com.dormeza.zhizhi.ui.customs.BottomItemView;
import com.dormeza.zhizhi.ui.fragment2.Fragment_ChuangYi;
import com.dormeza.zhizhi.ui.fragment2.Fragment_GongZuo;
import com.dormeza.zhizhi.ui.fragment2.Fragment_LiaoTian;
import com.dormeza.zhizhi.ui.fragment2.Fragment_Moment;
import com.dormeza.zhizhi.ui.fragment2.Fragment_TongXunlu;
import com.dormeza.zhizhi.utils.RongYunUtils;
import com.dormeza.zhizhi.utils.SPUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义标签的主页
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private DbUtils dbUtils;
    private RequestQueue rq;
    private String nickName;
    /**
     * onCreate and the login-gated tab clicks read the id from SPUtils again, so the value set
     * here is replaced before any of them use it.
     */
    private String id = new SPUtils(this).takeId();
    private String icon;
    private String session;
    /**
     * Kept in a field so that onDestroy can unregister the same receiver instance that registBroad
     * registered.
     */
    private ExistsUser existsUser;
    /**
     * tab栏
     */
    private BottomItemView ideas;//创意圈
    private BottomItemView work;//工作圈
    private BottomItemView moments;//朋友圈
    private BottomItemView chat;//聊天
    private BottomItemView contacts;//通讯录

    private ImageView ic_image;
    /**
     * 五个Fragment,和FragmentManager
     */
    private FragmentManager fragmentManager;
    /**
     * Each fragment is created the first time its tab is clicked and then reused through hide and
     * show; after the activity is recreated, the fragments are found again by their tags.
     */
    private Fragment_ChuangYi frag_chuangyi;
    private Fragment_GongZuo frag_gongzuo;
    private Fragment_Moment frag_moment;
    private Fragment_LiaoTian frag_liaotian;
    private Fragment_TongXunlu frag_tongxunlu;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both the bulk friend save and the per-user lookups go through this "mydb" handle.
        dbUtils = DbUtils.create(this, "mydb");
        rq = Volley.newRequestQueue(this);
        nickName = new SPUtils(this).takeNickName();
        icon = new SPUtils(this).takeUserAvatar();
        id = new SPUtils(this).takeId();
        session = new SPUtils(this).takeUserSession();
        // The friend download and provider registration run only while RongYunUtils.Token is still
        // null; when a token is already set, this block only logs it.
        if (RongYunUtils.Token == null) {
            new RongYunUtils(getApplicationContext());
            String plum_session_api = new SPUtils(this).takeUserSession();
            String url = "http://api.service.example/api.php?map=api_friends_list&plum_session_api=" + plum_session_api;
            JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // Only an ec of 200 is stored. Each element of data is mapped by Gson to a
                        // RongUser and saved one at a time, so a JSON or database error ends the
                        // loop at that element and keeps the rows saved before it.
                        if (jsonObject.getInt("ec") == 200) {
                            JSONArray ja = jsonObject.getJSONArray("data");
                            int len = ja.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject jb1 = ja.getJSONObject(i);
                                RongUser user = gson.fromJson(jb1.toString(), RongUser.class);
                                dbUtils.save(user);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // A network failure is ignored and leaves the local table unchanged.
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            rq.add(jr);
            if (RongIM.getInstance() != null) {
                RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                    @Override
                    public UserInfo getUserInfo(String userId) {
                        //设置用户信息。
                        //在这里你可以根据用户 ID 去你的服务器上获取用户信息,然后以 UserInfo 对象形式返回等作处理。
                        //为了避免频繁向服务器发起请求影响性能，获取到的用户信息建议在本地做缓存处理。
                        UserInfo user = findUserByDb(userId);
                        // On a database miss, findUserById only queues a request and returns null.
                        // The first lookup of an unknown user therefore yields null, and later
                        // lookups can hit the row that the response saved.
                        if (user==null){
                            user = findUserById(userId);
                        }
                        return user;
                    }
                }, true);
            }
        } else {
            Log.i("Token", RongYunUtils.Token);
        }

        //设置当前用户信息
        if (!"".equals(id) && id != null) {
            RongIM.getInstance().setCurrentUserInfo(new UserInfo(id, nickName, Uri.parse(icon)));
            RongIM.getInstance().setMessageAttachedUserInfo(true);
        }

        initView();
        registerListener();
        //tab栏默认点击创意
        ideas.setSelected(true);
        //在activity中默认显示创意界面
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // After recreation the fragment manager brings the fragments back itself, so they are only
        // looked up here. A tab never opened before comes back null and is added on its first
        // click. On a fresh start only the default fragment is added and committed.
        if (savedInstanceState != null) {
            //如果activity销毁了
            frag_chuangyi = (Fragment_ChuangYi) fragmentManager.findFragmentByTag("chuangyi");
            frag_gongzuo = (Fragment_GongZuo) fragmentManager.findFragmentByTag("gongzuo");
            frag_moment = (Fragment_Moment) fragmentManager.findFragmentByTag("moment");
            frag_liaotian = (Fragment_LiaoTian) fragmentManager.findFragmentByTag("chat");
            frag_tongxunlu = (Fragment_TongXunlu) fragmentManager.findFragmentByTag("tongxunlu");
        } else {
            //activity没有销毁
            if (frag_chuangyi == null) {
                frag_chuangyi = new Fragment_ChuangYi();
            }
            transaction.add(R.id.frag_container, frag_chuangyi, "chuangyi");
            transaction.commit();
        }

        // For private conversations, the extension panel is replaced with just the image and
        // camera providers.
        InputProvider.ExtendProvider[] provider = {
                new ImageInputProvider(RongContext.getInstance()),//图片
                new CameraInputProvider(RongContext.getInstance()),//相机
        };
        //添加自定义扩展功能(调用照相机/图片))
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
        //注册广播接收器
        registBroad();
    }

    //注册广播接收器
    public void registBroad() {
        //过滤器
        IntentFilter filter = new IntentFilter("exists");
        existsUser = new ExistsUser();
        // Registered against this activity and undone in onDestroy through unRegistBroad.
        registerReceiver(existsUser, filter);
    }

    //判断是否退出登录的广播接收器
    class ExistsUser extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "exists" action is handled. Everything happens in one transaction: all tab
            // states are cleared, every fragment is hidden (contacts is removed), and the default
            // fragment is shown or added. The work, chat and moments references are then dropped,
            // so the next click on those tabs adds fresh fragments. commitAllowingStateLoss lets
            // the commit go through even if the broadcast arrives after the activity state was
            // saved.
            switch (intent.getAction()) {
                case "exists":
                    Log.e("tag", "退出登录");
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    resetSelectedStatu();
                    ideas.setSelected(true);
                    hideFragment(transaction);
                    initTab(transaction);
                    frag_gongzuo = null;
                    frag_liaotian = null;
                    frag_moment = null;
                    frag_liaotian = null;
                    transaction.commitAllowingStateLoss();
                    break;
            }
        }
    }

    /**
     * 广播接收器注销
     */
    public void unRegistBroad() {
        //过滤器
        IntentFilter filter = new IntentFilter("exists");
        // Unregisters the instance stored in existsUser; calling this without a prior registBroad
        // would throw IllegalArgumentException.
        unregisterReceiver(existsUser);
    }

    //从DB中查找
    private UserInfo findUserByDb(String userId) {
        try {
            // Takes the first row whose mid column equals userId and turns it into a UserInfo. It
            // returns null when no row matches or the query throws DbException.
            RongUser user = dbUtils.findFirst(Selector.from(RongUser.class).where("mid", "=", userId));
            if (user != null) {
                String id = user.getMid();
                String name = user.getNickname();
                String avatar = user.getAvatar();
                UserInfo info = new UserInfo(id, name, Uri.parse(avatar));
                Log.i("userinfo", user.toString());
                return info;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    //向网络查询请求
    private UserInfo findUserById(final String userId) {
        String session = new SPUtils(this).takeUserSession();
        // The session and member id are concatenated into the query string unencoded; the log line
        // below masks the session value.
        String url = "http://api.service.example/api.php?map=api_user_member_info&plum_session_api=" + session + "&mid=" + userId;
        Log.i("url", url.replace("plum_session_api=" + session, "plum_session_api=***"));
        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    // On ec 200, the id, nickname and avatar from data are copied into a new
                    // RongUser and saved. A later findUserByDb call for that id can then find it.
                    if (jsonObject.getInt("ec") == 200) {
                        JSONObject jb = jsonObject.getJSONObject("data");
                        String id = jb.getString("id");
                        String nickName = jb.getString("nickname");
                        String avatar = jb.getString("avatar");
                        RongUser user = new RongUser();
                        user.setMid(id);
                        user.setNickname(nickName);
                        user.setAvatar(avatar);
                        dbUtils.save(user);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        rq.add(jr);
        // The response arrives asynchronously, so the caller always gets null here and the result
        // reaches only the database.
        return null;
    }

    private void initView() {
        // 初始化图标
        ic_image = (ImageView) findViewById(R.id.ic_img);
        // 初始化选项卡
        ideas = (BottomItemView) getViewByID(R.id.ideas);
        work = (BottomItemView) getViewByID(R.id.work);
        moments = (BottomItemView) getViewByID(R.id.moments);
        chat = (BottomItemView) getViewByID(R.id.chat);
        contacts = (BottomItemView) getViewByID(R.id.contacts);

        // Requests the header picture without a session. On ec 200 the URL is stored through
        // saveicImage and shown in ic_image with memory and disk caching; any other code shows em
        // as a toast.
        String url = "http://api.service.example/api.php?map=api_index_client&platform=android";
        JsonObjectRequest jr = new JsonObjectRequest(url,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec == 200){
                        JSONObject jb = jsonObject.getJSONObject("data");
                        String picture = jb.getString("picture");
                        Log.i("picture",picture);
                        new SPUtils(MainActivity.this).saveicImage(picture);

                        // 加载初始背景图

                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .build();
                        mImageLoader.displayImage(picture, ic_image,options);
                    }else {
                        Toast.makeText(MainActivity.this, em, Toast.LENGTH_SHORT).show();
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
        rq.add(jr);
    }

    /*
     * tab按钮的监听
     */
    private void registerListener() {
        ideas.setOnClickListener(this);
        work.setOnClickListener(this);
        moments.setOnClickListener(this);
        chat.setOnClickListener(this);
        contacts.setOnClickListener(this);
    }

    /**
     * 隐藏Fragment
     */
    private void hideFragment(FragmentTransaction transaction) {
        // The first four fragments are only hidden, but contacts is removed and its reference
        // cleared. Each visit to the contacts tab therefore builds a new Fragment_TongXunlu.
        if (frag_chuangyi != null) {
            transaction.hide(frag_chuangyi);
        }
        if (frag_gongzuo != null) {
            transaction.hide(frag_gongzuo);
        }
        if (frag_moment != null) {
            transaction.hide(frag_moment);
        }
        if (frag_liaotian != null) {
            transaction.hide(frag_liaotian);
        }
        if (frag_tongxunlu != null) {
            transaction.remove(frag_tongxunlu);
            frag_tongxunlu = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Every click resets all tab states, hides everything, then shows or adds the clicked
        // tab's fragment, and commits once at the end.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //重置选项卡状态
        resetSelectedStatu();
        hideFragment(transaction);
        switch (v.getId()) {
            case R.id.ideas:
                initTab(transaction);
                break;
            case R.id.work:
                // resetSelectedStatu has just set every tab to false, so toggling here always
                // selects the tab.
                work.setSelected(!work.isSelected());
                if (frag_gongzuo == null) {
                    frag_gongzuo = new Fragment_GongZuo();
                    transaction.add(R.id.frag_container, frag_gongzuo, "gongzuo");
                } else {
                    transaction.show(frag_gongzuo);
                }
                break;
            case R.id.moments:
                // The id is read again on each click so that a login or logout since onCreate is
                // seen. An empty or null id opens LoginActivity and shows the default tab behind
                // it instead.
                id = new SPUtils(this).takeId();
                if ("".equals(id) || id == null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    initTab(transaction);
                } else {
                    if (frag_moment == null) {
                        moments.setSelected(!moments.isSelected());
                        id = new SPUtils(this).takeId();
                        frag_moment = new Fragment_Moment();
                        transaction.add(R.id.frag_container, frag_moment, "moment");
                    } else {
                        moments.setSelected(!moments.isSelected());
                        transaction.show(frag_moment);
                    }
                }
                break;
            case R.id.chat:
                id = new SPUtils(this).takeId();
                if ("".equals(id) || id == null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    initTab(transaction);
                } else {
                    if (frag_liaotian == null) {
                        chat.setSelected(!chat.isSelected());
                        id = new SPUtils(this).takeId();
                        frag_liaotian = new Fragment_LiaoTian();
                        transaction.add(R.id.frag_container, frag_liaotian, "chat");
                    } else {
                        chat.setSelected(!chat.isSelected());
                        transaction.show(frag_liaotian);
                    }
                }
                break;
            case R.id.contacts:
                id = new SPUtils(this).takeId();
                if ("".equals(id) || id == null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    initTab(transaction);
                } else {
                    if (frag_tongxunlu == null) {
                        contacts.setSelected(!contacts.isSelected());
                        id = new SPUtils(this).takeId();
                        frag_tongxunlu = new Fragment_TongXunlu();
                        transaction.add(R.id.frag_container, frag_tongxunlu, "tongxunlu");
                    } else {
                        contacts.setSelected(!contacts.isSelected());
                        transaction.show(frag_tongxunlu);
                    }
                }
                break;
        }
        transaction.commit();
    }

    /**
     * After resetSelectedStatu, the toggle always leaves ideas selected. The creative fragment is
     * added on its first use and shown afterwards.
     */
    private void initTab(FragmentTransaction transaction) {
        Log.e("tag", "显示默认页");
        resetSelectedStatu();
        ideas.setSelected(!ideas.isSelected());
        if (frag_chuangyi == null) {
            frag_chuangyi = new Fragment_ChuangYi();
            transaction.add(R.id.frag_container,
                    frag_chuangyi, "chuangyi");
        } else {
            transaction.show(frag_chuangyi);
        }
    }

    /*
     * 一开始将所有的选项卡重置为未选中状态
     */
    private void resetSelectedStatu() {
        ideas.setSelected(false);
        work.setSelected(false);
        moments.setSelected(false);
        chat.setSelected(false);
        contacts.setSelected(false);
    }

    /**
     * The caller's target type decides the cast, which is unchecked; a mismatched type throws
     * ClassCastException where the result is assigned.
     */
    private <VT extends View> VT getViewByID(int resID) {
        return (VT) findViewById(resID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and unregisters the "exists" receiver, so it receives no
        // broadcasts after the activity is gone.
        unRegistBroad();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs; results are not handled here.
        Log.i("schoolselect","main");
    }
}
