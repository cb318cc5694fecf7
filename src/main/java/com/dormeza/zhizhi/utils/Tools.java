/*
 * Static helpers for one shared progress dialog, dp and px conversion with rounding, and the MD5
 * signature used for password recovery. Showing the dialog replaces the static reference, and
 * dismissing it is posted to the main looper so any thread may call it.
 */
package com.dormeza.zhizhi.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;

/**
 * 进度框、尺寸换算和签名
 */
public class Tools {
    /**
     * Holds only the most recent dialog; a second show before a dismiss replaces the reference,
     * and dismiss then closes only the newer one.
     */
    private static ProgressDialog dialog;
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 显示进度框
     */
    public static void ShowProgressDialog(String message, Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 关闭进度框，子线程里也可以调用
     */
    public static void DissmisProgressDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        });
    }

    public static int dip2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round; 10 dp at density 2.75 gives 27.5 + 0.5, truncated
        // to 28 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int px2dip(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding the other way: 28 px at density 2.75 gives about 10.18 + 0.5, truncated to
        // 10 dp.
        return (int) (px / scale + 0.5f);
    }

    /**
     * 找回密码的签名：手机号加时间戳的 MD5
     */
    public static String encrypt(String phone, String timestamp) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((phone + timestamp).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking makes each byte non-negative so it prints as exactly two hex digits, 32
                // characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure yields an empty string rather than an exception.
            return "";
        }
    }
}
