/*
 * Sets up process-wide services when the app starts and holds shared picture-path state. It also
 * fetches the idea categories in the background. onCreate publishes the instance, then starts the
 * image loader, the crash handler, the RongIM listeners and the SMS SDK. It then sends a request
 * whose reply is saved through SPUtils and announced with a "tabName" broadcast. The static lists
 * are created once per process, and their getters hand out the same objects.
 */
package com.dormeza.zhizhi.adapters;

import android.app.Application;
import android.content.Intent;

import cn.smssdk.SMSSDK;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.rongyun.MyConnectionStatusListener;
import com.dormeza.zhizhi.rongyun.MyConversationBehaviorListener;
import com.dormeza.zhizhi.rongyun.MyReceiveMessageListener;
import com.dormeza.zhizhi.rongyun.MyReceivePushMessageListener;
import com.dormeza.zhizhi.rongyun.MyReceiveUnreadCountChangedListener;
import com.dormeza.zhizhi.utils.SPUtils;
import com.dormeza.zhizhi.utils.URLUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.testin.agent.crash.AgentState;
import com.testin.agent.crash.CrashHandler;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用入口：全局实例、图片路径列表和启动时的初始化
 */
public class MyApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance is only usable after application start.
     */
    private static MyApplication instance;
    //接口地址 map=<action> 之后追加的参数
    public String ANDROID = "";
    //还能选择的图片张数
    public static int restPic1 = 9;
    //选中图片的路径
    private static List<String> bmpPath = new ArrayList<String>();
    //链接图片的路径
    private static List<String> linkBmpPath = new ArrayList<String>();
    //已上传的链接图片
    private static List<String> linkUploadPic = new ArrayList<String>();

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Returns the live list, not a copy, so changes made by one screen are seen by every other
     * caller.
     */
    public static List<String> getBmpPath() {
        return bmpPath;
    }

    public static List<String> getLinkBmpPath() {
        return linkBmpPath;
    }

    public static List<String> getLinkUploadPic() {
        return linkUploadPic;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so later code run during startup can already reach the instance.
        instance = this;
        //图片加载
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        //崩溃收集
        AgentState.context = this;
        // Replaces the default handler for every thread in the process, so uncaught exceptions go
        // to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(this));
        //融云初始化，注册 rongyun 里的监听
        RongIM.init(this);
        RongIM.setConnectionStatusListener(new MyConnectionStatusListener());
        RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
        RongIM.setOnReceivePushMessageListener(new MyReceivePushMessageListener());
        RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());
        RongIM.setOnReceiveUnreadCountChangedListener(new MyReceiveUnreadCountChangedListener(),
                Conversation.ConversationType.PRIVATE);
        //短信验证码（找回密码）
        SMSSDK.initSDK(this, "zhizhi", "zhizhi");
        //创意分类：名称和id存到 tabName/tabNameId，创意页按它们分页
        Volley.newRequestQueue(this).add(new JsonObjectRequest(URLUtils.GetCreationName, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                JSONArray data = jsonObject.optJSONArray("data");
                // A non-200 ec or a missing data array saves nothing and sends no broadcast. A
                // network failure also saves nothing, because no error listener is passed.
                if (jsonObject.optInt("ec") != 200 || data == null) {
                    return;
                }
                ArrayList<String> names = new ArrayList<String>();
                ArrayList<String> ids = new ArrayList<String>();
                // Names and ids are added at the same index, so data [{name:A,id:3},{name:B,id:7}]
                // gives names [A,B] and ids [3,7], paired by position.
                for (int i = 0; i < data.length(); i++) {
                    names.add(data.optJSONObject(i).optString("name"));
                    ids.add(data.optJSONObject(i).optString("id"));
                }
                new SPUtils(MyApplication.this).saveTab(names);
                new SPUtils(MyApplication.this).saveTabId(ids);
                // Sent only after both lists are saved, so receivers reading the tabs get the new
                // values.
                sendBroadcast(new Intent("tabName"));
            }
        }, null));
    }
}
