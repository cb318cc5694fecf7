/*
 * Requests an IM token for the stored user session through Volley and, on success, saves it,
 * publishes it in the static Token field and connects RongIM with it. Constructing an instance
 * starts the request, and everything after that runs in asynchronous callbacks, so Token stays
 * null until a good response arrives. A rejected token or a connection error sets Token back to
 * null.
 */
package com.dormeza.zhizhi.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.bean.Constant;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融云：用当前 session 取 IM token，保存后连接
 */
public class RongYunUtils {
    //已取得的 token，为 null 表示还没连接
    public static String Token;

    private Context context;
    private RequestQueue rq;

    public RongYunUtils(Context context) {
        this.context = context;
        // Each instance builds its own request queue.
        rq = Volley.newRequestQueue(context);
        getToken();
    }

    private void getToken() {
        String url = Constant.GETTOKEN + new SPUtils(context).takeUserSession();
        // With a null body this Volley request is sent as a GET, and the session is appended
        // directly to the token URL.
        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    int ec = jsonObject.getInt("ec");
                    // Only ec 200 carries data.token; any other code logs the server's em text and
                    // nothing is saved or connected.
                    if (ec == 200) {
                        String token = jsonObject.getJSONObject("data").getString("token");
                        new SPUtils(context).saveToken(token);
                        // Set before connecting, so Token is non-null while the connection result
                        // is still pending.
                        Token = token;
                        connect(token);
                    } else {
                        Log.i("Token", jsonObject.getString("em"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("Token", "获取token失败");
            }
        });
        rq.add(jr);
    }

    private void connect(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Log.i("Token", "token 错误");
                Token = null;
            }

            @Override
            public void onSuccess(String userId) {
                Log.i("Token", "连接成功 " + userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.i("Token", "连接失败 " + errorCode);
                Token = null;
            }
        });
    }
}
