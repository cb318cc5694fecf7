package com.dormeza.zhizhi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.dormeza.zhizhi.ui.activitys.LoginActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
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

    /** 在 LoginActivity 里登录：填手机号和密码，点登录，等它把资料写进 SP user */
    public static String login(String phone, String pwd) throws Exception {
        startServer();
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        sp.edit().remove("id").commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_userName)).setText(phone);
        ((EditText) activity.findViewById(R.id.edt_userPassword)).setText(pwd);
        activity.findViewById(R.id.btn_userLogin).performClick();
        idleUntil(() -> sp.getString("id", null) != null);
        return sp.getString("plum_session_api", null);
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
