/*
 * Shared helpers for the Robolectric tests: they start and reset the local backend server, log in
 * through the real LoginActivity, and pump the main looper until asynchronous callbacks have
 * landed. Others host fragments in a bare FragmentActivity, read ListView rows after a forced
 * layout, and simulate a camera capture through a media-store provider. A last group fetches
 * backend JSON directly. login, tap and leaveBeforeTheReply all wait through idleUntil.
 */
package com.dormeza.zhizhi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormeza.zhizhi.ui.activitys.LoginActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** 测试用：后台替身、登录、等待主线程上的网络回调、放页面和读列表 */
public final class TestSupport {
    public static final String API = "http://api.example/api.php?map=";

    private TestSupport() {
    }

    public static void startServer() {
        backend.BackendServer.start();
    }

    /** 每个测试开始时：后台替身在跑，回到种子数据 */
    public static void freshServer() {
        startServer();
        backend.BackendServer.reset();
    }

    /** 空转主线程消息循环，直到条件成立（最多 30 秒，机器忙时网络回调也够时间） */
    public static void idleUntil(BooleanSupplier done) {
        // The deadline is fixed once per call; the condition is checked before each idle, so one
        // that already holds returns after a single final idle.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Network replies are posted to the main looper from background threads, so each idle
            // runs whatever has arrived, and the 20 ms sleep gives those threads time to post
            // more.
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
        // Removing the old id makes the wait below depend on this login, not on an id left by an
        // earlier test.
        sp.edit().remove("id").commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_userName)).setText(phone);
        ((EditText) activity.findViewById(R.id.edt_userPassword)).setText(pwd);
        activity.findViewById(R.id.btn_userLogin).performClick();
        // Waits for the id the login reply writes; the session key is read from the same
        // preferences afterwards and is null if it was not stored.
        idleUntil(() -> sp.getString("id", null) != null);
        return sp.getString("plum_session_api", null);
    }

    /** 后台不通时做 job：代理指向没人听的端口 */
    public static void offline(Runnable job) {
        String port = System.getProperty("http.proxyPort");
        // Port 1 has no listener, so connections through the proxy fail; the old port is restored
        // in finally even when job throws, so later tests are online again.
        System.setProperty("http.proxyPort", "1");
        try {
            job.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** 手机媒体库的替身：按 Uri 列出 DCIM/Camera、Music、Movies 里的文件，给相机照片一个 content Uri */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // A path segment "audio" selects Music, "video" selects Movies, and any other Uri
            // lists DCIM/Camera.
            File[] files = folder(uri.getPathSegments().contains("audio") ? Environment.DIRECTORY_MUSIC
                    : uri.getPathSegments().contains("video") ? Environment.DIRECTORY_MOVIES : "DCIM/Camera").listFiles();
            // Sorting gives a stable row order by path, since listFiles returns files in no fixed
            // order.
            Arrays.sort(files);
            for (File f : files) cursor.addRow(new Object[]{f.getAbsolutePath()});
            return cursor;
        }
        /** scan_file：相机照片的文件换成它的 content Uri（带着文件路径） */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // The file path travels as a query parameter of the returned Uri; takePhoto later
            // reads it back as "path" to know where to write.
            out.putParcelable(Intent.EXTRA_STREAM,
                    MediaStore.Files.getContentUri("external").buildUpon().appendQueryParameter("path", path).build());
            return out;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    public static File folder(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        return dir;
    }

    /** 九宫格“+”弹出的菜单里点相机，相机把照片写到界面给的 EXTRA_OUTPUT 那个文件，交回 RESULT_OK */
    public static void takePhoto(Activity a) throws IOException {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY); // 打开相机前系统扫描照片文件
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_camera).performClick();
        // The camera is started for a result, and its EXTRA_OUTPUT Uri is expected to carry the
        // path parameter added by MediaProvider.call.
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream photo = new FileOutputStream(out.getQueryParameter("path"))) {
            // 3000 zero bytes give the photo a non-empty size; the content is not a real image.
            photo.write(new byte[3000]);
        }
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** 像 MainActivity 那样把页面放进 FragmentActivity */
    public static FragmentActivity host(Fragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        return a;
    }

    /** 页面建好、请求发出后马上关掉，空转到回复到达：不崩 */
    public static void leaveBeforeTheReply(Fragment f) {
        FragmentActivity a = host(f);
        a.getSupportFragmentManager().beginTransaction().remove(f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        // Idles 1.5 s after removal so replies to requests sent on creation arrive while the
        // fragment is detached; the test passes if nothing throws.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** 列表里的条目数（不含刷新头和加载尾），还没有适配器时 -1 */
    public static int rows(ListView lv) {
        // E.g. an adapter count of 12 with one refresh header and one load footer gives 10; -1
        // tells "no adapter yet" apart from an empty list.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** 排好版的列表里第 i 个条目那一行 */
    public static View row(ListView lv, int i) {
        // An exact 480 by 8000 size lays out many rows at once, so getChildAt can reach rows far
        // down the list.
        lv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 8000);
        // The +1 skips one header child; with first visible position 0, item 0 is child 1.
        return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
    }

    /** 还活着的 Volley 网络线程数（每个 RequestQueue 四个） */
    public static long volleyThreads() {
        // Counts live NetworkDispatcher threads across the whole JVM, so a count that keeps rising
        // shows queues left running.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.NetworkDispatcher && t.isAlive()).count();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** 点一下，等下一个提示出来，返回被点的字 */
    public static String tap(View v) {
        // Counting before the click means an older toast with the same text cannot end the wait.
        int toasts = ShadowToast.shownToastCount();
        v.performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** 经代理请求后台替身的一个 api.php 动作 */
    public static JSONObject api(String query) throws Exception {
        return get(API + query);
    }

    /** 经代理直接请求后台替身 */
    public static JSONObject get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the body in 4 KB chunks until read reports end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
