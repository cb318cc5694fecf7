package com.dormeza.zhizhi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dormeza.zhizhi.utils.URLUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** 测试用：后台替身、登录、等待主线程上的网络回调 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void startServer() {
        backend.BackendServer.start();
    }

    /** 空转主线程消息循环，直到条件成立（最多 10 秒） */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 像 LoginActivity 那样登录：取 session 和资料，写进 SP user */
    public static String login(String phone, String pwd) throws Exception {
        startServer();
        JSONObject login = get("http://api.backend.example/api.php?map=api_user_login&mobile=" + phone + "&pwd=" + pwd);
        String session = login.getJSONObject("data").getString("plum_session_api");
        JSONObject info = get("http://api.backend.example/api.php?map=api_member_get_info&plum_session_api=" + session)
                .getJSONObject("data");
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putString("plum_session_api", session);
        editor.putString("id", info.getString("id"));
        editor.putString("nickname", info.getString("nickname"));
        editor.putInt("sex", info.getInt("sex"));
        editor.putString("school", info.getString("school"));
        editor.putString("depart", info.getString("depart"));
        editor.putString("prof", info.getString("prof"));
        editor.putString("des", info.getString("des"));
        editor.putString("icon", info.getString("avatar"));
        editor.commit();
        URLUtils.plum_session_api = session;
        URLUtils.Login = true;
        return session;
    }

    /** 经代理直接请求后台替身 */
    public static JSONObject get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
